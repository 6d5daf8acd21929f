/*
 * Shows a three-page swipeable pairing guide with a dot indicator that follows the current page,
 * and offers buttons to go back or to start a device scan. Each page view is inflated once and
 * cached in mLayouts, so paging back reuses the same view. On creation the activity registers with
 * ActManger. When a USERID string is stored in shared preferences, it also sets the
 * IS_JUMP_PERSONALINFOSET_ACTIVITY flag.
 */
package com.fd036.lidl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.fd036.lidl.ActManger;
import com.fd036.lidl.R;
import com.fd036.lidl.view.DotInitView;

public class ConnectGuideActivity extends BaseActivity
{
    DotInitView connectDot;
    ViewPager connectGuideViewPager;
    
    /**
     * Layouts of the guide pages in page order; their count sets both the page count and the
     * number of dots.
     */
    int[] mImages = new int[] { R.layout.view_connect_guide_1,
            R.layout.view_connect_guide_2, R.layout.view_connect_guide_3 };
    
    /**
     * Must be declared after mImages, since its length is read from mImages during field setup;
     * slot i holds the inflated view of page i or null.
     */
    View[] mLayouts = new View[mImages.length];
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_connect_guide);

        initView();
        
        ActManger.getInstance().addAct(this);
        // The flag is set only when a user id exists; otherwise the stored flag is left as it was.
        if (SharedPreferencesUtils.getSharedStringData(
                this,
                SharedPreferencesUtils.USERID) != null)
        {
            SharedPreferencesUtils.setSharedBooleanData(this,
                    SharedPreferencesUtils.IS_JUMP_PERSONALINFOSET_ACTIVITY,
                    true);
        }
    }
    
    private void initView()
    {
        connectDot = (DotInitView) findViewById(R.id.connect_dot);
        // Starts with the first dot marked, to match the pager's first page; mPagerAdapter is a
        // field initializer, so it already exists when onCreate calls this.
        connectDot.setDotCount(mPagerAdapter.getCount(), 0);
        connectGuideViewPager = (ViewPager) findViewById(R.id.connect_guide_viewpager);
        connectGuideViewPager.setAdapter(mPagerAdapter);
        connectGuideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int index)
            {
                // Redraws the dots with the selected page highlighted.
                connectDot.setDotCount(mPagerAdapter.getCount(), index);
            }
            
            @Override
            public void onPageScrollStateChanged(int index)
            {
            }
            
            @Override
            public void onPageScrolled(int index, float v, int dis)
            {
            }
        });
    }
    
    private PagerAdapter mPagerAdapter = new PagerAdapter()
    {

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Works because instantiateItem returns the page View itself as the key object.
            return view == object;
        }

        @Override
        public int getCount()
        {
            return mImages.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Detaches the view but keeps it in mLayouts, so instantiateItem can add it again
            // later without inflating it a second time.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Inflates with a null parent, because the view is attached to the container
            // separately, just below.
            if (mLayouts[position] == null)
            {
                mLayouts[position] = LayoutInflater.from(
                        ConnectGuideActivity.this).inflate(mImages[position],
                        null);
            }
            
            View view = mLayouts[position];
            container.addView(view);
            return view;
        }

    };
    
    /**
     * Back and "previous" both close this screen; "pair" opens ScanActivity and leaves this one on
     * the stack beneath it.
     */
    public void onViewClick(View v)
    {
        switch (v.getId())
        {
            case R.id.act_about_back:
                finish();
                break;
            case R.id.connect_guide_pre_btn:
                finish();
                break;
            case R.id.connect_guide_pair_btn:
                startActivity(new Intent(this, ScanActivity.class));
                break;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    
}
