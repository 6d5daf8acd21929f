/*
 * Drives the UV panel of the main screen. It inflates one layout, binds its widgets through the
 * inner UVHolder, and repaints them from the first stored UV reading. refreshHeadDate shows a
 * reading from today as a level, a band of highlighted protection items and advice text. Without
 * such a reading it falls back to the placeholders from UVHolder.initData. startUVTest and
 * stopUVTest switch a test mode held in isUVTestStart; while it is set, refreshHeadDate leaves the
 * panel alone and the detail button does nothing. Countdown ticks from CircleProgressBar are shown
 * in the level text and forwarded to the OnUVRealyTimeListener.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.DetailDataActivity;
import com.fd036.lidl.db.info.UVDayInfo;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.view.CircleProgressBar;

import java.util.List;
import java.util.Locale;

public class MainUVViewRelease extends MainBaseView<UVInfo>{

	/**
	 * Loaded once in initView with fill-after, so each countdown digit stays at its end scale
	 * instead of snapping back; it is restarted on every non-zero tick.
	 */
	Animation scaleAnimation;

	String TAG = "MainUVView";
    boolean DEBUG = false;
	/**
	 * True between a successful startUVTest and the next stopUVTest. While it is set,
	 * refreshHeadDate returns early and a tap on uv_bt opens no detail screen.
	 */
	boolean isUVTestStart = false;

	/**
	 * ARGB colours that setColor picks by band: below 3, 3 to 5, 6 to 9, and 10 or more.
	 */
	int UV_1_2_COLOR = 0xff0fd14e;
	int UV_3_5_COLOR = 0xffffff5e;
	int UV_6_9_COLOR = 0xffffa835;
	int UV_10_15_COLOR = 0xffff3434;

	/**
	 * Set by setCurrentTimeTest and read only in refreshHeadDate, where it chooses between the
	 * current-test note and the last-test note.
	 */
	boolean mIsCurrentTime = false;

	/**
	 * 实时测试监听
	 */
	public interface OnUVRealyTimeListener{
		/**
		 * Receives each countdown tick as time, with isSuss passed as true by OnTimeCount; a time
		 * of 0 marks the end of the countdown.
		 */
		void onTestEnd(int time, boolean isSuss);
		void onClickDown();
		void onClickUp();
	}

	/**
	 * Null until setOnUVRealyTimeListener is called; every use checks for null, so without a
	 * listener ticks and button taps are not forwarded.
	 */
	OnUVRealyTimeListener listener;

	/**
	 * initView runs right after super, so the panel and its holder exist as soon as the object is
	 * built; it uses the context field that the inflater and resource lookups read.
	 */
	public MainUVViewRelease(Context context, OnMainViewClickListener ll, String title) {
		super(context, ll, title);
		initView();
	}

	@Override
	protected void initView() {
		// Inflated without a parent; getHeadView hands this same view to the caller to attach.
		view = LayoutInflater.from(context).inflate(R.layout.view_main_uv_release, null);
		// viewHolder has to be assigned before initView is called on it. UVHolder.initView ends in
		// initData, whose initIcon reaches the icons through MainUVViewRelease.this.viewHolder,
		// and that field would otherwise still be null.
		viewHolder = new UVHolder();
		viewHolder.initView(view);
		scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_big);
		scaleAnimation.setFillAfter(true);
	}

	/**
	 * Repaints the panel from the first entry of the stored UV list. When that entry is from today
	 * it shows the level, note, advice and rate, and fills the ring to 360. In every other case (a
	 * null or empty list, a null entry, a null day string, or a reading from another day) the
	 * holder's initData placeholders come back.
	 */
	public void refreshHeadDate(boolean status, UVDayInfo info) {
	    // During a running test the panel is left as it is, so the countdown is not overwritten.
	    // Otherwise the four result texts are made visible again, undoing the hiding done by
	    // stopUVTest.
	    if (!isUVTestStart) {
            ((UVHolder) viewHolder).showUV();
        } else {
            // 如果是测试过程中则不刷新数据
            return;
        }

		// Only index 0 is examined, so the order of the list decides which reading is shown.
		List<UVInfo> uvListInfos = HealthDatasManagerUtils.getInstance().getUVListInfos();
		if (uvListInfos != null && uvListInfos.size() > 0) {
            UVInfo info1 = uvListInfos.get(0);
            String todayString = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");
            if (info1 != null && todayString != null) {
        	    // The reading time is in seconds and is scaled to milliseconds before formatting.
        	    // For example, 1,700,000,000 becomes 1,700,000,000,000 ms. It counts as today only
        	    // if it formats to the same eight-digit yyyyMMdd string as the current time.
        	    if (todayString.equals(DateConvertUtils.convertUTCToUser(info1.getTime() * 1000L, "yyyyMMdd"))) {
                    int level = info1.getLevel();
                    // Each band lights some of the ten advice items with title_color and a non-b
                    // icon, and greys the rest with title_no_sel and a b icon. Level 0 to 2 lights
                    // item 1; 3 to 5 lights items 2 to 4; 6 to 9 lights items 2, 6, 7 and 8. Any
                    // other level, including values below 0 or above 9, lights items 2, 6, 7, 9
                    // and 10. Each branch sets all nine items other than 5, so no highlight from
                    // an earlier level survives.
                    if (level >= 0 && level <= 2) {
                        ((UVHolder) viewHolder).testUvTv1.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvIv1.setImageResource(R.drawable.uv_icon_spf15);

                        ((UVHolder) viewHolder).testUvIv2.setImageResource(R.drawable.uv_icon_protectionb);
                        ((UVHolder) viewHolder).testUvIv3.setImageResource(R.drawable.uv_icon_hatb);
                        ((UVHolder) viewHolder).testUvIv4.setImageResource(R.drawable.uv_icon_spf30b);
                        ((UVHolder) viewHolder).testUvIv6.setImageResource(R.drawable.uv_icon_coverb);
                        ((UVHolder) viewHolder).testUvIv7.setImageResource(R.drawable.uv_icon_umbrellab);
                        ((UVHolder) viewHolder).testUvIv8.setImageResource(R.drawable.uv_icon_spf50b);
                        ((UVHolder) viewHolder).testUvIv9.setImageResource(R.drawable.uv_icon_spf70b);
                        ((UVHolder) viewHolder).testUvIv10.setImageResource(R.drawable.uv_icon_waterb);

                        ((UVHolder) viewHolder).testUvTv2.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv3.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv4.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv6.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv7.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv8.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv9.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv10.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                    } else if (level >= 3 && level <= 5) {
                        ((UVHolder) viewHolder).testUvTv2.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvTv3.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvTv4.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvIv2.setImageResource(R.drawable.uv_icon_protection);
                        ((UVHolder) viewHolder).testUvIv3.setImageResource(R.drawable.uv_icon_hat);
                        ((UVHolder) viewHolder).testUvIv4.setImageResource(R.drawable.uv_icon_spf30);

                        ((UVHolder) viewHolder).testUvIv1.setImageResource(R.drawable.uv_icon_spf15b);
                        ((UVHolder) viewHolder).testUvIv6.setImageResource(R.drawable.uv_icon_coverb);
                        ((UVHolder) viewHolder).testUvIv7.setImageResource(R.drawable.uv_icon_umbrellab);
                        ((UVHolder) viewHolder).testUvIv8.setImageResource(R.drawable.uv_icon_spf50b);
                        ((UVHolder) viewHolder).testUvIv9.setImageResource(R.drawable.uv_icon_spf70b);
                        ((UVHolder) viewHolder).testUvIv10.setImageResource(R.drawable.uv_icon_waterb);

                        ((UVHolder) viewHolder).testUvTv1.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv6.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv7.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv8.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv9.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv10.setTextColor(context.getResources().getColor(R.color.title_no_sel));

                    } else if (level >= 6 && level <= 9) {
                        ((UVHolder) viewHolder).testUvTv2.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvTv6.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvTv7.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvTv8.setTextColor(context.getResources().getColor(R.color.title_color));

                        ((UVHolder) viewHolder).testUvIv2.setImageResource(R.drawable.uv_icon_protection);
                        ((UVHolder) viewHolder).testUvIv6.setImageResource(R.drawable.uv_icon_cover);
                        ((UVHolder) viewHolder).testUvIv7.setImageResource(R.drawable.uv_icon_umbrella);
                        ((UVHolder) viewHolder).testUvIv8.setImageResource(R.drawable.uv_icon_spf50);

                        ((UVHolder) viewHolder).testUvIv1.setImageResource(R.drawable.uv_icon_spf15b);
                        ((UVHolder) viewHolder).testUvIv3.setImageResource(R.drawable.uv_icon_hatb);
                        ((UVHolder) viewHolder).testUvIv4.setImageResource(R.drawable.uv_icon_spf30b);
                        ((UVHolder) viewHolder).testUvIv9.setImageResource(R.drawable.uv_icon_spf70b);
                        ((UVHolder) viewHolder).testUvIv10.setImageResource(R.drawable.uv_icon_waterb);

                        ((UVHolder) viewHolder).testUvTv1.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv3.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv4.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv9.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv10.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                    } else {
                        ((UVHolder) viewHolder).testUvTv2.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvTv6.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvTv7.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvTv9.setTextColor(context.getResources().getColor(R.color.title_color));
                        ((UVHolder) viewHolder).testUvTv10.setTextColor(context.getResources().getColor(R.color.title_color));

                        ((UVHolder) viewHolder).testUvIv2.setImageResource(R.drawable.uv_icon_protection);
                        ((UVHolder) viewHolder).testUvIv6.setImageResource(R.drawable.uv_icon_cover);
                        ((UVHolder) viewHolder).testUvIv7.setImageResource(R.drawable.uv_icon_umbrella);
                        ((UVHolder) viewHolder).testUvIv9.setImageResource(R.drawable.uv_icon_spf70);
                        ((UVHolder) viewHolder).testUvIv10.setImageResource(R.drawable.uv_icon_water);

                        ((UVHolder) viewHolder).testUvIv1.setImageResource(R.drawable.uv_icon_spf15b);
                        ((UVHolder) viewHolder).testUvIv3.setImageResource(R.drawable.uv_icon_hatb);
                        ((UVHolder) viewHolder).testUvIv4.setImageResource(R.drawable.uv_icon_spf30b);
                        ((UVHolder) viewHolder).testUvIv8.setImageResource(R.drawable.uv_icon_spf50b);

                        ((UVHolder) viewHolder).testUvTv1.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv3.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv4.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                        ((UVHolder) viewHolder).testUvTv8.setTextColor(context.getResources().getColor(R.color.title_no_sel));
                    }
                    ((UVHolder) viewHolder).mainUVCicrlLevelTv.setText(FoodAndSleepQualityNoteUtils.getUVLevelQuality(context, level));
                    // The flag is not reset after use, so this wording stays until
                    // setCurrentTimeTest changes it.
                    if (mIsCurrentTime) {
                        ((UVHolder) viewHolder).mainUVCirclLevelNoteTv.setText(context.getString(R.string.main_uv_current_test));
                    } else {
                        ((UVHolder) viewHolder).mainUVCirclLevelNoteTv.setText(context.getString(R.string.main_uv_last_time_test));
                    }
                    ((UVHolder) viewHolder).mainUVAdviceNoteTv.setText(FoodAndSleepQualityNoteUtils.getUVLevelNote(context, level));
                    ((UVHolder) viewHolder).mainUVLevelRateTv.setText(FoodAndSleepQualityNoteUtils.getUVLevelRate(context, level));
                    ((UVHolder) viewHolder).circleProgressBar.setProgress(360, true); // 显示的时候进度满格显示
				} else {
                    ((UVHolder) viewHolder).initData();
                }
            } else {
                ((UVHolder) viewHolder).initData();
            }
		} else {
            ((UVHolder) viewHolder).initData();
        }
    }

	/**
	 * Only stores the flag; it takes effect at the next refreshHeadDate that finds a reading from
	 * today.
	 */
	public void setCurrentTimeTest(boolean isCurrentTime) {
		this.mIsCurrentTime = isCurrentTime;
	}

	/**
	 * Starts a test only when the progress bar reports getAnimalProgress of exactly 100. Otherwise
	 * nothing changes and false is returned, so the caller can tell the test did not begin. On
	 * success startUV hides the result texts, the button and note switch to testing text, and the
	 * wave starts over a full 360 ring.
	 */
	public boolean startUVTest() {
		if (viewHolder != null && ((UVHolder)viewHolder).circleProgressBar.getAnimalProgress() == 100) {
			// Set first, so any refreshHeadDate that arrives during the test is ignored.
			isUVTestStart = true;
			((UVHolder)viewHolder).startUV();
			((UVHolder)viewHolder).mUVTV.setText(R.string.main_uv_testonging);
			((UVHolder)viewHolder).circleProgressBar.startUVWare();
			((UVHolder)viewHolder).circleProgressBar.setProgress(360, true);
			((UVHolder)viewHolder).mainUVAdviceNoteTv.setText(context.getString(R.string.main_uv_advice_note));
			((UVHolder)viewHolder).mainUVCirclLevelNoteTv.setText(context.getString(R.string.main_uv_testing));
			return true;
		}

		return false;
	}

	/**
	 * Ends test mode, stops the wave and hides the four result texts. They stay hidden until
	 * refreshHeadDate calls showUV. Nothing happens if viewHolder is null.
	 */
	public void stopUVTest() {
		if (viewHolder != null) {
			isUVTestStart = false;
			((UVHolder)viewHolder).circleProgressBar.stopUVWare();
			((UVHolder)viewHolder).mUVTV.setText(R.string.main_uv_start);
			((UVHolder)viewHolder).mainUVAdviceNoteTv.setVisibility(View.INVISIBLE);
			((UVHolder)viewHolder).mainUVCirclLevelNoteTv.setVisibility(View.INVISIBLE);
			((UVHolder)viewHolder).mainUVCicrlLevelTv.setVisibility(View.INVISIBLE);
			((UVHolder)viewHolder).mainUVLevelRateTv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Colours referenceTv and mainUVAdviceNoteTv by band, and returns unchanged if referenceTv or
	 * level_up is null. The bands are upper-bound tests checked in order. For example, level 7
	 * fails <3 and <6 and passes <10, giving UV_6_9_COLOR; negative levels land in the first band
	 * and 10 or more in the last.
	 */
	public void setColor(int level, TextView referenceTv, TextView level_up, TextView mainUVAdviceNoteTv) {
		if (referenceTv == null || level_up == null) {
			return;
		}

		if (level < 3) {
			referenceTv.setTextColor(UV_1_2_COLOR);
			mainUVAdviceNoteTv.setTextColor(UV_1_2_COLOR);
		} else if (level < 6) {
			referenceTv.setTextColor(UV_3_5_COLOR);
			mainUVAdviceNoteTv.setTextColor(UV_3_5_COLOR);
		} else if (level < 10) {
			referenceTv.setTextColor(UV_6_9_COLOR);
			mainUVAdviceNoteTv.setTextColor(UV_6_9_COLOR);
		} else {
			referenceTv.setTextColor(UV_10_15_COLOR);
			mainUVAdviceNoteTv.setTextColor(UV_10_15_COLOR);
		}
	}


	/**
	 * Returns the layout inflated in initView, the same instance on every call.
	 */
	@Override
	public View getHeadView() {
		return view;
	}

	/**
	 * Replaces any earlier listener; passing null stops the forwarding of ticks and taps.
	 */
	public void setOnUVRealyTimeListener(OnUVRealyTimeListener listener){
		this.listener = listener;
	}

	/**
	 * Holds the panel's widgets and wires their callbacks. As an inner class it reads the outer
	 * context, listener, scaleAnimation and isUVTestStart directly.
	 */
	class UVHolder extends MainBaseView<UVInfo>.ViewHolder{
		TextView mainUVLevelRateTv;
		TextView mainUVCirclLevelNoteTv;
		TextView mainUVCicrlLevelTv;
		TextView mainUVAdviceNoteTv;
		/**
		 * Ten advice icons, each paired with a label of the same index; index 5 is bound here but
		 * never given a new icon or colour in this class.
		 */
		ImageView testUvIv1;
		ImageView testUvIv2;
		ImageView testUvIv3;
		ImageView testUvIv4;
		ImageView testUvIv5;
		ImageView testUvIv6;
		ImageView testUvIv7;
		ImageView testUvIv8;
		ImageView testUvIv9;
		ImageView testUvIv10;
		TextView testUvTv1;
		TextView testUvTv2;
		TextView testUvTv3;
		TextView testUvTv4;
		TextView testUvTv5;
		TextView testUvTv6;
		TextView testUvTv7;
		TextView testUvTv8;
		TextView testUvTv9;
		TextView testUvTv10;
		/**
		 * Start/test button whose text switches between the start and testing strings.
		 */
		Button mUVTV;
		@Override
		public void initView(View v) {
			mainUVLevelRateTv = (TextView) v.findViewById(R.id.main_uv_level_rate);
			mUVTV = (Button) v.findViewById(R.id.main_uv_tv_btn);
			mainUVCicrlLevelTv = (TextView) v.findViewById(R.id.main_cicrl_uv_level);
			mainUVCirclLevelNoteTv = (TextView) v.findViewById(R.id.main_cicrl_uv_level_note);
			mainUVAdviceNoteTv = (TextView) v.findViewById(R.id.main_uv_advice_note);
			testUvIv1 = (ImageView) v.findViewById(R.id.test_uv_iv1);
			testUvIv2 = (ImageView) v.findViewById(R.id.test_uv_iv2);
			testUvIv3 = (ImageView) v.findViewById(R.id.test_uv_iv3);
			testUvIv4 = (ImageView) v.findViewById(R.id.test_uv_iv4);
			testUvIv5 = (ImageView) v.findViewById(R.id.test_uv_iv5);
			testUvIv6 = (ImageView) v.findViewById(R.id.test_uv_iv6);
			testUvIv7 = (ImageView) v.findViewById(R.id.test_uv_iv7);
			testUvIv8 = (ImageView) v.findViewById(R.id.test_uv_iv8);
			testUvIv9 = (ImageView) v.findViewById(R.id.test_uv_iv9);
			testUvIv10 = (ImageView) v.findViewById(R.id.test_uv_iv10);
			testUvTv1 = (TextView) v.findViewById(R.id.test_uv_tv1);
			testUvTv2 = (TextView) v.findViewById(R.id.test_uv_tv2);
			testUvTv3 = (TextView) v.findViewById(R.id.test_uv_tv3);
			testUvTv4 = (TextView) v.findViewById(R.id.test_uv_tv4);
			testUvTv5 = (TextView) v.findViewById(R.id.test_uv_tv5);
			testUvTv6 = (TextView) v.findViewById(R.id.test_uv_tv6);
			testUvTv7 = (TextView) v.findViewById(R.id.test_uv_tv7);
			testUvTv8 = (TextView) v.findViewById(R.id.test_uv_tv8);
			testUvTv9 = (TextView) v.findViewById(R.id.test_uv_tv9);
			testUvTv10 = (TextView) v.findViewById(R.id.test_uv_tv10);

			// circleProgressLayout and circleProgressBar are not declared in UVHolder; they are
			// members of MainBaseView.ViewHolder, which is why the outer class can reach them
			// through the holder.
			circleProgressLayout = (RelativeLayout) v.findViewById(R.id.circle_uv_layout);
			circleProgressBar = (CircleProgressBar)v.findViewById(R.id.circle_uv);
			// Draws the progress bar in a software layer instead of a hardware-accelerated one.
			circleProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			circleProgressBar.setOnProgressChangerListner(new CircleProgressBar.OnProgressChangerListner() {
				
				@Override
				public void OnTimeCount(int progress) {
					// Tick 0 ends the countdown: the wave stops, the button returns to its start
					// text and the scaling digit is halted. isUVTestStart is not cleared here and
					// stays true until stopUVTest is called.
					if (progress == 0) {
						circleProgressBar.stopUVWare();
						mUVTV.setText(R.string.main_uv_start);
						mainUVCicrlLevelTv.clearAnimation();
					} else {
						// A non-zero tick shows the remaining count as digits in a fixed blue,
						// with the seconds unit in the rate text, and restarts the scale animation
						// each time; progress 5 shows "5".
						mainUVCicrlLevelTv.setVisibility(View.VISIBLE);
						mainUVCicrlLevelTv.setTextColor(0xff077bb8);
						mainUVCicrlLevelTv.setText(""+progress);
						mainUVCicrlLevelTv.startAnimation(scaleAnimation);
						mainUVLevelRateTv.setVisibility(View.VISIBLE);
						mainUVLevelRateTv.setText(context.getString(R.string.unit_seconde));
					}

					// Every tick, including 0, is forwarded with success set to true.
					if (listener != null) {
						listener.onTestEnd(progress, true);
					}
				}
				
				@Override
				public void OnProgressChanger(int progress) {
				}
			});
			v.findViewById(R.id.uv_bt).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The detail screen opens only outside a test, with FROM_UV passed under the
					// FROM extra.
					if (!isUVTestStart) {
						Intent mIntent = new Intent(context, DetailDataActivity.class);
						mIntent.putExtra(DetailDataActivity.FROM, DetailDataActivity.FROM_UV);
						context.startActivity(mIntent);
					}
				}
			});
			// The button only reports onClickUp to the listener; starting or stopping the test is
			// up to the code that handles that call.
			mUVTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickUp();
					}
				}
			});
			// Runs last because initData touches the texts, icons and circleProgressBar bound
			// above.
			initData();
		}

		/**
		 * Resets the panel to its empty state; it runs at bind time and from refreshHeadDate when
		 * there is no reading from today. In a CZ locale the label of item 2 is shrunk to text
		 * size 8. The bar ends at progress 100, the same number startUVTest compares
		 * getAnimalProgress against.
		 */
		public void initData(){
			if(Locale.getDefault().getCountry().equalsIgnoreCase("CZ")){
				testUvTv2.setTextSize(8);
			}
			mainUVLevelRateTv.setVisibility(View.GONE);
			mainUVCicrlLevelTv.setText(context.getString(R.string.main_uv_defaul_value));
			mainUVLevelRateTv.setText(context.getString(R.string.main_uv_defaul_value));
			mainUVCirclLevelNoteTv.setText(context.getString(R.string.main_uv_defaul_value));
			mainUVAdviceNoteTv.setText(context.getString(R.string.main_uv_zero_note));
			initIcon();
			circleProgressBar.setProgress(100, true);
		}
		
		/**
		 * Greys every item except 5 with b icons and title_no_sel. It reaches the widgets through
		 * the outer viewHolder field, which must already point at this holder.
		 */
		public void initIcon(){
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvIv1.setImageResource(R.drawable.uv_icon_spf15b);
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvIv2.setImageResource(R.drawable.uv_icon_protectionb);
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvIv3.setImageResource(R.drawable.uv_icon_hatb);
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvIv4.setImageResource(R.drawable.uv_icon_spf30b);
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvIv8.setImageResource(R.drawable.uv_icon_spf50b);
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvIv6.setImageResource(R.drawable.uv_icon_coverb);
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvIv7.setImageResource(R.drawable.uv_icon_umbrellab);
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvIv9.setImageResource(R.drawable.uv_icon_spf70b);
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvIv10.setImageResource(R.drawable.uv_icon_waterb);

			((UVHolder)MainUVViewRelease.this.viewHolder).testUvTv1.setTextColor(context.getResources().getColor(R.color.title_no_sel));
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvTv2.setTextColor(context.getResources().getColor(R.color.title_no_sel));
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvTv3.setTextColor(context.getResources().getColor(R.color.title_no_sel));
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvTv4.setTextColor(context.getResources().getColor(R.color.title_no_sel));
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvTv6.setTextColor(context.getResources().getColor(R.color.title_no_sel));
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvTv7.setTextColor(context.getResources().getColor(R.color.title_no_sel));
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvTv8.setTextColor(context.getResources().getColor(R.color.title_no_sel));
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvTv9.setTextColor(context.getResources().getColor(R.color.title_no_sel));
			((UVHolder)MainUVViewRelease.this.viewHolder).testUvTv10.setTextColor(context.getResources().getColor(R.color.title_no_sel));

		}

		/**
		 * Hides the result texts while a test runs. The rate text uses GONE, while the level and
		 * note use INVISIBLE and keep their space. The advice note stays visible so it can carry
		 * the testing hint.
		 */
		public void startUV(){
			mainUVLevelRateTv.setVisibility(View.GONE);
			mainUVCicrlLevelTv.setVisibility(View.INVISIBLE);
			mainUVCirclLevelNoteTv.setVisibility(View.INVISIBLE);
		}

		/**
		 * Makes the four result texts visible; refreshHeadDate calls it before it fills or resets
		 * them.
		 */
		public void showUV(){
			mainUVLevelRateTv.setVisibility(View.VISIBLE);
			mainUVCicrlLevelTv.setVisibility(View.VISIBLE);
			mainUVAdviceNoteTv.setVisibility(View.VISIBLE);
			mainUVCirclLevelNoteTv.setVisibility(View.VISIBLE);
		}
		
	}

}
