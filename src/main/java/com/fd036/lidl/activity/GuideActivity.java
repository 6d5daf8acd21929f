/*
 * Shows a four-page swipeable intro with a dot indicator that follows the current page, clears a
 * step notification, and asks at runtime for any of five listed permissions not yet granted. The
 * notification check through NotifyPermission runs in one of two places: directly when nothing
 * needs requesting, or in onRequestPermissionsResult once the system answers. The pager adapter
 * inflates each page layout on first use and keeps it in mLayouts, so later visits reuse the same
 * view. The next button moves on to PremissInitActivity, stores the first-launch flag and
 * finishes.
 */
package com.fd036.lidl.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.notification.NotifyPermission;
import com.fd036.lidl.notification.PushMessageUtils;
import com.fd036.lidl.view.DotView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    DotView dotImageView;
    ViewPager guideViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        initView();
        PushMessageUtils.getInstance(GuideActivity.this).cleanStepNotify(GuideActivity.this);
        // PERMISSION is already filled here even though it is declared below, because instance
        // field initializers run at construction, before onCreate.
        requestPermission(PERMISSION);
	}
    /**
     * Order here is the order in which the missing ones are passed to the system request.
     */
    private final String[] PERMISSION = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
    };
    /**
     * Collects only the permissions still denied; for example, if only the two storage entries are
     * missing, a two-element array goes out with request code 1.
     */
    private void requestPermission(String[] permissions) {
        List<String> mPermissionList = new ArrayList<>();//声明一个空集合，集合里面可以填Permission字符串
        for (int i = 0; i < permissions.length; i++) {//循环遍历集合
            if (ContextCompat.checkSelfPermission(GuideActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {//检测权限有没有申请
                mPermissionList.add(permissions[i]);//把没有申请的权限存入集合
            }
        }
        //判断集合是否为空
        if (!mPermissionList.isEmpty()) {//不为空,则有权限没有申请,开始申请权限
            String[] requestPermissins = mPermissionList.toArray(new String[mPermissionList.size()]);//将集合转换成数组
            // The answer arrives asynchronously with code 1, so the notification check for this
            // path happens in onRequestPermissionsResult, not here.
            ActivityCompat.requestPermissions(GuideActivity.this, requestPermissins, 1);//动态申请
        } else {
            // Nothing is requested, so no result callback will fire; the notification check must
            // run right away.
            if(!NotifyPermission.isEnabled(this)){
                showNotifyDialog();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults are not inspected, so the check runs whether the user granted or denied.
        if(requestCode==1){
            if(!NotifyPermission.isEnabled(this)){
                showNotifyDialog();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private void showNotifyDialog() {
        NotifyPermission.launchAccessibilitySettings(this,true);
    }

    /**
     * Holds layout resource ids; its length (4) sets both the page count and the number of dots.
     */
    int[] mImages = {
            R.layout.view_guide_1,
            R.layout.view_guide_2,
            R.layout.view_guide_3,
            R.layout.view_guide_4,
    };
    /**
     * Same length as mImages; an entry stays null until that page is first instantiated.
     */
    View[] mLayouts = new View[mImages.length];
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached from the pager but stays cached in mLayouts, so returning to
            // the page re-adds it without inflating again.
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(mLayouts[position] == null) {
                mLayouts[position] = LayoutInflater.from(GuideActivity.this).inflate(mImages[position], null);
            }
            View view = mLayouts[position];
            container.addView(view);

            return view;
        }
    };

    private void initView(){
        dotImageView=(DotView) findViewById(R.id.dot);
        // Passes the page count and position 0 for the first page shown.
        dotImageView.setDotCount(mPagerAdapter.getCount(),0);
        guideViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        guideViewPager.setAdapter(mPagerAdapter);
        guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position)
            {
                // Swiping to the third page, for example, calls this with (4, 2).
                dotImageView.setDotCount(mPagerAdapter.getCount(),position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    /**
     * next stores true under IS_FIRST_TIME_LAUNCH and finishes so back cannot return to the intro;
     * act_about_back only finishes.
     */
    public void onViewClick(View v){
        switch (v.getId()) {
            case R.id.next:
                startActivity(new Intent(GuideActivity.this, PremissInitActivity.class));
                SharedPreferencesUtils.setSharedBooleanData(this, SharedPreferencesUtils.IS_FIRST_TIME_LAUNCH, true);
                finish();
                break;
            case R.id.act_about_back:
            	finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }

}
