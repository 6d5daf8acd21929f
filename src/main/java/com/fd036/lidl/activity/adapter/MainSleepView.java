/*
 * Main-screen sleep card. The constructor inflates the layout, loads three pools of tip strings,
 * and builds a MainSleepHolder that binds views, wires the button to the detail screen and shows
 * zeros. refreshHeadDate fills the four durations and works out awake and light shares for the
 * ring. It also sets a quality label and a random tip from the pool that matches that label. Null
 * data or a zero total resets the card to its zero state.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fd036.lidl.R;
import com.fd036.lidl.activity.DetailDataActivity;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.view.CircleProgressBar;

import java.util.Random;

public class MainSleepView extends MainBaseView<SleepDayInfo> {
    final String TAG = "MainSleepView";
    boolean DEBUG = false;


    public MainSleepView(Context context, OnMainViewClickListener listener, String viewType) {
        super(context, listener, viewType);
        this.context = context;
        this.listener = listener;
        // Must run after the super constructor has set context, because it inflates with it and
        // reads the string resources.
        initView();
    }

    /**
     * Holds the card's text views on top of the base ring fields. initView must be called on the
     * inflated card view before any refresh.
     */
    class MainSleepHolder extends ViewHolder {
        TextView mainSleepTimeTv;
        TextView mainSleepNoteTv;
        TextView mainSleepNoteTv1;
        TextView mainSleepQualityTv;
        TextView mainLightSleepTimeTv;
        TextView mainDeepSleepTimeTv;
        TextView mainAwakeSleepTimeTv;


        @Override
        public void initView(View view) {
            mainSleepTimeTv = (TextView) view.findViewById(R.id.main_sleep_time);
            mainSleepNoteTv = (TextView) view.findViewById(R.id.main_sleep_note);
            mainSleepNoteTv1 = (TextView) view.findViewById(R.id.main_sleep_note_1);
            mainSleepQualityTv = (TextView) view.findViewById(R.id.main_sleep_quality);
            mainLightSleepTimeTv = (TextView) view.findViewById(R.id.main_light_sleep_time);
            mainDeepSleepTimeTv = (TextView) view.findViewById(R.id.main_deep_sleep_time);
            mainAwakeSleepTimeTv = (TextView) view.findViewById(R.id.main_awake_time);
            circleProgressLayout = (RelativeLayout) view.findViewById(R.id.circle_sleep_layout);
            circleProgressBar = (CircleProgressBar) view.findViewById(R.id.circle_sleep);
            circleProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The sleep button opens DetailDataActivity with FROM_SLEEP as its "from" extra.
            view.findViewById(R.id.sleep_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailDataActivity.class);
                    intent.putExtra(DetailDataActivity.FROM, DetailDataActivity.FROM_SLEEP);
                    context.startActivity(intent);
                }
            });
            initData();
        }


        public void initData() {
            mainSleepNoteTv.setText(context.getString(R.string.main_sleep_quality_note));
            mainSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepCircleValueForm(context, 0));
            mainLightSleepTimeTv.setText(TextSpannableUtils.CreateMainLightSleepValueForm(context, 0));
            mainDeepSleepTimeTv.setText(TextSpannableUtils.CreateMainDeepSleepValueForm(context, 0));
            mainAwakeSleepTimeTv.setText(TextSpannableUtils.CreateMainSoberSleepValueForm(context, 0));
            mainSleepQualityTv.setText(context.getString(R.string.main_uv_defaul_value));
            // Ring values are {max, awake, light, rest}. The zero state shows a full scale of 100
            // with no segments.
            int[] mainSleepDetailMaxValue = {100, 0, 0, 0};
            circleProgressBar.setSleepProgress(mainSleepDetailMaxValue, true);
        }
    }

    /**
     * Tip pools of 6, 6 and 4 entries. The random bounds in refreshHeadDate match these sizes.
     */
    private String[] sleepBadNote = null;
    private String[] sleepNormalNote = null;
    private String[] sleepNiceNote = null;

    @Override
    protected void initView() {
        // Inflated with a null parent and returned by getHeadView for the caller to attach.
        view = LayoutInflater.from(context).inflate(R.layout.view_main_sleep, null);
        sleepBadNote = new String[]{context.getString(R.string.main_sleep_quality_note_bad1)
                , context.getString(R.string.main_sleep_quality_note_bad2)
                , context.getString(R.string.main_sleep_quality_note_bad3)
                , context.getString(R.string.main_sleep_quality_note_bad4)
                , context.getString(R.string.main_sleep_quality_note_bad5)
                , context.getString(R.string.main_sleep_quality_note_bad6)};
        sleepNormalNote = new String[]{context.getString(R.string.main_sleep_quality_note_normal1)
                , context.getString(R.string.main_sleep_quality_note_normal2)
                , context.getString(R.string.main_sleep_quality_note_normal3)
                , context.getString(R.string.main_sleep_quality_note_normal4)
                , context.getString(R.string.main_sleep_quality_note_normal5)
                , context.getString(R.string.main_sleep_quality_note_normal6)};
        sleepNiceNote = new String[]{context.getString(R.string.main_sleep_quality_note_nice1)
                , context.getString(R.string.main_sleep_quality_note_nice2)
                , context.getString(R.string.main_sleep_quality_note_nice3)
                , context.getString(R.string.main_sleep_quality_note_nice4)};
        viewHolder = new MainSleepHolder();
        viewHolder.initView(view);
    }

    @Override
    public void refreshHeadDate(boolean animi, SleepDayInfo data) {
        if (data != null) {

            int lightSleepTime = data.getLightDuration();
            int deepSleepTime = data.getDeepDuration();
            int awakeTime = data.getAwakeTime();
            int daySleep = data.getDaySleeps();

            ((MainSleepHolder) viewHolder).mainSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepCircleValueForm(context, daySleep));
            ((MainSleepHolder) viewHolder).mainLightSleepTimeTv.setText(TextSpannableUtils.CreateMainLightSleepValueForm(context, lightSleepTime));
            ((MainSleepHolder) viewHolder).mainDeepSleepTimeTv.setText(TextSpannableUtils.CreateMainDeepSleepValueForm(context, deepSleepTime));
            ((MainSleepHolder) viewHolder).mainAwakeSleepTimeTv.setText(TextSpannableUtils.CreateMainSoberSleepValueForm(context, awakeTime));
            // A zero total would divide by zero, so it takes the reset branch instead.
            if (daySleep != 0) {
                // awake share in percent; a share below 1% is rounded up to 1
                float awakePercent = awakeTime / (daySleep * 1.0f) * 100.0f;
                // For example, awake 3 of 480 gives 0.625, which is lifted to 1. An exact 0 stays
                // 0, and larger shares are truncated.
                int mainSleepAwake = (int) (awakePercent > 0.0f && awakePercent < 1.0f ? Math.ceil(awakePercent) : awakePercent);

                // Truncated, so light 250 of 480 gives 52.08, which becomes 52.
                int mainSleepLight = (int) (lightSleepTime / (daySleep * 1.0) * 100.0);

                // The last segment is the remainder, not the deep duration. With the numbers above
                // it is 100 - 52 - 1 = 47, which absorbs the rounding so the three shares total
                // 100.
                int[] mainSleepDetailMaxValue = {100, mainSleepAwake, mainSleepLight, 100 - mainSleepLight - mainSleepAwake};
                viewHolder.circleProgressBar.setSleepProgress(mainSleepDetailMaxValue, true);
                ((MainSleepHolder) viewHolder).mainSleepQualityTv.setText(FoodAndSleepQualityNoteUtils.getSleepQuality(context, deepSleepTime, daySleep));
                ((MainSleepHolder) viewHolder).mainSleepNoteTv.setText(FoodAndSleepQualityNoteUtils.getSleepQualityNote(context, deepSleepTime, daySleep));
                ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setVisibility(View.VISIBLE);
                // The label is compared with the localized strings to choose a pool. If it matches
                // none, the tip line keeps its previous text.
                String quality = FoodAndSleepQualityNoteUtils.getSleepQuality(context, deepSleepTime, daySleep);
                if (quality.equals(context.getString(R.string.sleep_quality_bad))) {
                    // Bound 6 gives an index from 0 to 5, covering all six bad tips.
                    int noteIndex = new Random().nextInt(6);
                    ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setText(sleepBadNote[noteIndex]);
                } else if (quality.equals(context.getString(R.string.sleep_quality_normal))) {
                    int noteIndex = new Random().nextInt(6);
                    ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setText(sleepNormalNote[noteIndex]);
                } else if (quality.equals(context.getString(R.string.sleep_quality_nice))) {
                    // Bound 4 matches the four entries in sleepNiceNote.
                    int noteIndex = new Random().nextInt(4);
                    ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setText(sleepNiceNote[noteIndex]);
                }


            } else {

                // This branch resets the ring and quality label only. The tip lines keep their
                // last text and visibility.
                int[] mainSleepDetailMaxValue = {100, 0, 0, 0};
                viewHolder.circleProgressBar.setSleepProgress(mainSleepDetailMaxValue, true);
                ((MainSleepHolder) viewHolder).mainSleepQualityTv.setText(context.getString(R.string.main_uv_defaul_value));
            }
        } else {
            ((MainSleepHolder) viewHolder).mainSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepCircleValueForm(context, 0));
            ((MainSleepHolder) viewHolder).mainLightSleepTimeTv.setText(TextSpannableUtils.CreateMainLightSleepValueForm(context, 0));
            ((MainSleepHolder) viewHolder).mainDeepSleepTimeTv.setText(TextSpannableUtils.CreateMainDeepSleepValueForm(context, 0));
            ((MainSleepHolder) viewHolder).mainAwakeSleepTimeTv.setText(TextSpannableUtils.CreateMainSoberSleepValueForm(context, 0));
            ((MainSleepHolder) viewHolder).mainSleepQualityTv.setText(context.getString(R.string.main_uv_defaul_value));
            // With no data, every field and the ring return to the same zero values initData
            // shows.
            int[] mainSleepDetailMaxValue = {100, 0, 0, 0};
            ((MainSleepHolder) viewHolder).circleProgressBar.setSleepProgress(mainSleepDetailMaxValue, true);
        }
    }

    @Override
    public View getHeadView() {
        return view;
    }
}
