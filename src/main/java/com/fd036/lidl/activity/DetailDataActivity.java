/*
 * Shows sport, sleep and UV detail fragments in a pager controlled by three tab labels, opening on
 * the page given by the "from" extra. The order in the fragments list (sport, sleep, UV) must
 * match FROM_STEP, FROM_SLEEP, FROM_UV and the tab indices 0, 1, 2, because all of them are used
 * as pager positions. Tab clicks restyle the labels and move the pager. Page changes tell the
 * sport and sleep fragments to show or close. Layout clicks are passed to the sport and sleep
 * fragments before this activity handles its own back button.
 */
package com.fd036.lidl.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fd036.lidl.R;
import com.fd036.lidl.activity.fragment.DetailSleepFragment;
import com.fd036.lidl.activity.fragment.DetailSportFragment;
import com.fd036.lidl.activity.fragment.DetailUVFragment;
import com.fd036.lidl.view.DetailViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailDataActivity extends FragmentActivity
{
    private static String TAG = DetailDataActivity.class.getSimpleName();

    /**
     * Key of the int extra that picks the opening page; its values are the FROM_* constants below.
     */
    public static String FROM = "from";
    public static final int FROM_STEP = 0;
    public static final int FROM_SLEEP = 1;
    public static final int FROM_UV = 2;

    private DetailViewPager mPage;
    private List<Fragment> fragments = new ArrayList<>();
    private DetailFragmentPagerAdapter fragmentPagerAdapter;

    DetailSleepFragment sleepFragment;
    DetailSportFragment sportFragment;
    DetailUVFragment uvFragment;

    Drawable drawable = null;

    TextView radioSport;
    TextView radioSleep;
    TextView radioUV;

    Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail);

        // A non-null state means the activity is being recreated, and then the app restarts at
        // WelcomeActivity in a cleared task. The rest of onCreate still runs for this instance.
        if (savedInstanceState != null)
        {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        
        Bundle extras = getIntent().getExtras();
        // Stays FROM_STEP with no extras; getInt also gives 0, which is FROM_STEP, when the key is
        // missing.
        int from = FROM_STEP;
        if (extras != null)
            from = extras.getInt(FROM);
        act = this;
        initView(from);
        
    }
    

    private void initView(int from)
    {
        radioSport = (TextView) act.findViewById(R.id.radio_sport);
        radioSleep = (TextView) act.findViewById(R.id.radio_sleep);
        radioUV = (TextView) act.findViewById(R.id.radio_uv);

        radioSport.setOnClickListener(onClickListener);
        radioSleep.setOnClickListener(onClickListener);
        radioUV.setOnClickListener(onClickListener);
        
        // Spanish labels get a smaller 10sp text size on all three tabs.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
        {
            radioSport.setTextSize(10f);
            radioSleep.setTextSize(10f);
            radioUV.setTextSize(10f);
        }

        mPage = (DetailViewPager) act.findViewById(R.id.detail_viewpager);

        sleepFragment = new DetailSleepFragment();
        sportFragment = new DetailSportFragment();
        uvFragment = new DetailUVFragment();
        
        fragments.add(sportFragment);
        fragments.add(sleepFragment);
        fragments.add(uvFragment);

        fragmentPagerAdapter = new DetailFragmentPagerAdapter(getSupportFragmentManager(),
                fragments);

        mPage.setScrollEnable(false);
        mPage.setAdapter(fragmentPagerAdapter);
        mPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Position 2 (UV) closes both sport and sleep; the UV fragment gets no show or
                // close call here. Every branch checks that both sport and sleep are non-null.
                if (position == 0 && sportFragment != null
                        && sleepFragment != null)
                {
                    sportFragment.showPage();
                    sleepFragment.closePage();
                }
                else if (position == 1 && sportFragment != null
                        && sleepFragment != null)
                {
                    sleepFragment.showPage();
                    sportFragment.closePage();
                }
                else if (position == 2 && sportFragment != null
                        && sleepFragment != null)
                {
                    sportFragment.closePage();
                    sleepFragment.closePage();
                }
            }

        });
        
        // ViewPager clamps the item into 0..2. A from value outside that range still opens a page,
        // but none of the branches below selects a tab.
        mPage.setCurrentItem(from);

        // Selected tab gets selected state and the white colour, the others the gray colour; the
        // click listener below repeats the same styling.
        if (from == FROM_STEP)
        {
            radioSport.setSelected(true);
            radioSleep.setSelected(false);
            radioUV.setSelected(false);

            radioSport.setTextColor(getResources().getColor(R.color.text_normal_white));
            radioSleep.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
            radioUV.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
        }
        else if (from == FROM_SLEEP)
        {
            radioSport.setSelected(false);
            radioSleep.setSelected(true);
            radioUV.setSelected(false);

            radioSport.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
            radioSleep.setTextColor(getResources().getColor(R.color.text_normal_white));
            radioUV.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
        }
        else if (from == FROM_UV)
        {
            radioSport.setSelected(false);
            radioSleep.setSelected(false);
            radioUV.setSelected(true);

            radioSport.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
            radioSleep.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
            radioUV.setTextColor(getResources().getColor(R.color.text_normal_white));
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int viewId = view.getId();
            if (viewId == R.id.radio_sport)
            {
                radioSport.setSelected(true);
                radioSleep.setSelected(false);
                radioUV.setSelected(false);
                radioSport.setTextColor(getResources().getColor(R.color.text_normal_white));
                radioSleep.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                radioUV.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                mPage.setCurrentItem(0);
            }
            else if (viewId == R.id.radio_sleep)
            {
                radioSport.setSelected(false);
                radioSleep.setSelected(true);
                radioUV.setSelected(false);

                radioSport.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                radioSleep.setTextColor(getResources().getColor(R.color.text_normal_white));
                radioUV.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                mPage.setCurrentItem(1);
            }
            else if (viewId == R.id.radio_uv)
            {
                radioSport.setSelected(false);
                radioSleep.setSelected(false);
                radioUV.setSelected(true);
                radioSport.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                radioSleep.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                radioUV.setTextColor(getResources().getColor(R.color.text_normal_white));
                mPage.setCurrentItem(2);
            }
        }
    };
    /**
     * Serves the fragments straight from the shared list, so the list order is the page order.
     */
    class DetailFragmentPagerAdapter extends FragmentPagerAdapter
    {
        List<Fragment> mFragments;

        public DetailFragmentPagerAdapter(FragmentManager fm, List<Fragment> mFragments)
        {
            super(fm);
            this.mFragments = mFragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount()
        {
            return mFragments.size();
        }
        
        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild them.
            return POSITION_NONE;
        }

    }

    /**
     * Every click is first passed to the sleep and sport fragments, which check the view id
     * themselves. The UV fragment is not called. go_back then closes the activity.
     */
    public void onViewClick(View v)
    {
        int vId = v.getId();
        
        if(sleepFragment != null)
        {
            sleepFragment.onViewClick(v);
        }
        
        if(sportFragment != null)
        {
            sportFragment.onViewClick(v);
        }
        
        if(vId == R.id.go_back)
        {
            finish();
        }
    }

}
