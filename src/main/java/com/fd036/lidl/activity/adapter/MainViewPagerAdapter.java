/*
 * Supplies a ViewPager with three fixed pages: sport at index 0, sleep at 1 and UV at 2. Each page
 * is a pull-to-refresh list whose header is the head view of the matching main view. The
 * constructor builds every page up front. instantiateItem then attaches a page and, through
 * setPullToRefreshListView, sizes its header once and redraws it from the day info last stored by
 * upgradeDayInfo. Refresh and gesture callbacks from any page go to the single
 * OnPullRefreshListener, and notifyDataSetChanged makes the pager rebuild its current pages so
 * their headers redraw with the isAnimal flag set.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fd036.lidl.R;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.UVDayInfo;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.fd036.lidl.utils.ResourceUtil;
import com.fd036.lidl.view.pullrefresh.ILoadingLayout;
import com.fd036.lidl.view.pullrefresh.PullToRefreshBase;
import com.fd036.lidl.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MainViewPagerAdapter extends PagerAdapter {
    boolean DEBUG = false;
    /**
     * Set by notifyDataSetChanged and cleared after the next header refresh in
     * setPullToRefreshListView, so only the first page set up after a data-set change passes true
     * to refreshHeadDate.
     */
    boolean isAnimal = false;
    Context mContext;
    SportDayInfo sportDayInfo = null;
    SleepDayInfo sleepDayInfo = null;
    UVDayInfo uvInfo = null;
    protected static final String TAG = "MainViewPagerAdapter";

    /**
     * Number of remaining getItemPosition calls that must answer POSITION_NONE;
     * notifyDataSetChanged sets it to the page count (3) and each such call uses up one.
     */
    private int mChildCount = 0;
    Intent intent = new Intent();
    /**
     * The order in this list is the page index used everywhere else: 0 sport, 1 sleep, 2 UV.
     */
    private List<PullToRefreshListView> listViews = new ArrayList<PullToRefreshListView>(3);
    PullToRefreshListView mainSportListView;
    PullToRefreshListView mainSleepListView;
    PullToRefreshListView mainUVListView;

    MainSportView mainSportView;
    MainSleepView mainSleepView;
    MainUVViewRelease uvView;

    Handler handler;
    OnPullRefreshListener listener;

    public MainViewPagerAdapter(Handler handler, Context mContext, MainBaseView.OnMainViewClickListener clicklistener, OnPullRefreshListener listener) {
        super();
        this.mContext = mContext;
        this.handler = handler;
        this.listener = listener;
        mainSportListView = new PullToRefreshListView(mContext);
        mainSleepListView = new PullToRefreshListView(mContext);
        mainUVListView = new PullToRefreshListView(mContext);
        mainSportListView = new PullToRefreshListView(mContext);
        mainSportListView.setTag("SportView");
        mainSleepListView.setTag("SleepView");
        mainUVListView.setTag("UVView");
        listViews.add(mainSportListView);
        listViews.add(mainSleepListView);
        listViews.add(mainUVListView);

        mainSportView = new MainSportView(this.mContext, clicklistener, MainBaseView.STEP_TYPE);
        mainSleepView = new MainSleepView(this.mContext, clicklistener, MainBaseView.SLEEP_TYPE);
        uvView = new MainUVViewRelease(this.mContext, clicklistener, MainBaseView.UV_TYPE);
        // Headers go onto the inner ListView here, before setPullToRefreshListView sets its
        // adapter, since older ListView versions accept headers only before setAdapter.
        listViews.get(0).getRefreshableView().addHeaderView(mainSportView.getHeadView());
        listViews.get(1).getRefreshableView().addHeaderView(mainSleepView.getHeadView());
        listViews.get(2).getRefreshableView().addHeaderView(uvView.getHeadView());
        listViews.get(0).getRefreshableView().setBackgroundColor(Color.WHITE);
        listViews.get(1).getRefreshableView().setBackgroundColor(Color.WHITE);
        listViews.get(2).getRefreshableView().setBackgroundColor(Color.WHITE);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 返回携带listviews数组
     * 
     * @return
     */
    public List<PullToRefreshListView> getAllPullToRefreshListViews() {
        return listViews;
    }

    /**
     * Only stores the three records and redraws nothing. The records reach the headers when a page
     * is next instantiated, for example after notifyDataSetChanged.
     */
    public void upgradeDayInfo(SportDayInfo sportinfo,
            SleepDayInfo sleepinfo, UVDayInfo uvinfo) {
        this.sleepDayInfo = sleepinfo;
        this.sportDayInfo = sportinfo;
        this.uvInfo = uvinfo;
    }

    public int getCount() {
        return listViews.size();
    }

    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(listViews.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // With mChildCount at 3 after notifyDataSetChanged, the first three calls return
        // POSITION_NONE, so the pager removes and re-instantiates those pages; later calls get the
        // default answer.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The count must be set before super.notifyDataSetChanged, because that call is what makes
        // the pager query getItemPosition.
        mChildCount = getCount();
        isAnimal = true;
        super.notifyDataSetChanged();
    }

    /**
     * Returns the list view itself as the page key, which isViewFromObject compares by identity.
     */
    public Object instantiateItem(View container, final int position) {
        try {
            ((ViewPager) container).addView(listViews.get(position), 0);
            setPullToRefreshListView(listViews.get(position), position);
        } catch (Exception e) {
        }
        return listViews.get(position);
    }

    /**
     * 初始化PullToRefreshListView的参数信息
     * 
     * @param view pull
     */
    private void setPullToRefreshListView(final PullToRefreshListView view, final int position) {
        // 设定下拉刷新功能开关
        if (position == 2) {
            // Pull-down refresh is off on the UV page (index 2) and on for sport and sleep.
            view.setPullRefreshEnabled(false);
        } else {
            view.setPullRefreshEnabled(true);
        }
        // 设定上拉刷新功能开关
        view.setPullLoadEnabled(false);

        // 设定滚动至底端自动加载开关
        view.setScrollLoadEnabled(false);
        view.setClickable(false);
        view.setFocusable(false);

        // The callbacks read the listener field when they fire, so a listener set later through
        // setOnPullRefreshListener still receives them. Pull-up events go nowhere.
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, boolean isHead) {
                if (listener != null) {
                    listener.onPullDownToRefresh(view, position, isHead);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onLeftGesture() {
                if (listener != null) {
                    listener.onLeftGesture();
                }
            }

            @Override
            public void onRightGesture() {
                if (listener != null) {
                    listener.onRightGesture();
                }
            }

            @Override
            public void onStateChanged(ILoadingLayout.State state, boolean isHead) {
                if (listener != null) {
                    listener.onStateChanged(state, isHead);
                }
            }
        });

        // position % 2 gives variant 0 for sport and UV and variant 1 for sleep.
        MainListViewAdapter adapter = MainListViewAdapter.getinitMainListViewAdapter(mContext,
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE), position % 2);

        view.getRefreshableView().setDivider(null);
        view.getRefreshableView().setVerticalScrollBarEnabled(false);
        // A fully transparent selector (alpha 0) hides the row press highlight.
        view.getRefreshableView().setSelector(new ColorDrawable(Color.argb(0, 255, 255, 255)));

        switch (position) {
            case 0:
                setHeadLayout(mainSportView, mContext);
                mainSportView.refreshHeadDate(isAnimal, sportDayInfo);
                break;
            case 1:
                setHeadLayout(mainSleepView, mContext);
                mainSleepView.refreshHeadDate(isAnimal, sleepDayInfo);
                break;
            case 2:
                setHeadLayout(uvView, mContext);
                uvView.refreshHeadDate(isAnimal, uvInfo);
                break;
            default:
                break;
        }
        isAnimal = false;
        // 绑定自定义的ListView的Adapter
        view.getRefreshableView().setAdapter(adapter);
    }

    public void setisCurrentUVTest(boolean currentTimeTest) {
        if (uvView != null) {
            uvView.setCurrentTimeTest(currentTimeTest);
        }
    }

    /**
     * Redraws the UV header with a new, empty UVDayInfo and no animation flag, ignoring the stored
     * uvInfo.
     */
    public void refreshUV() {
        if (uvView != null) {
            uvView.refreshHeadDate(false, new UVDayInfo());
        }
    }

    /**
     * Returns false when there is no UV view, otherwise whatever startUVTest reports.
     */
    public boolean startUVCircleWare() {
        if (uvView != null) {
            return uvView.startUVTest();
        }
        return false;
    }

    public void stopUVCircleWare() {
        if (uvView != null) {
            uvView.stopUVTest();
        }
    }

    /**
     * Sizes each header only once: isChange is set before sizing, so any later call for the same
     * view returns at once.
     */
    public void setHeadLayout(MainBaseView view, Context context) {
        if (view.isChange) {
            return;
        }
        view.setChange(true);

        int height = getDisplayHeight(context);
        int width = getDisplayWidth(context);
        RelativeLayout linearLayout = (RelativeLayout) view.getHeadView().findViewById(R.id.head_layout);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // 获取状态条高度
        ResourceUtil.getStatusBarHeight(context);
        ViewConfiguration.get(context).hasPermanentMenuKey();
        KeyCharacterMap.deviceHasKey(4);

        ResourceUtil.isFlyme();

        int titleHeight = (int) context.getResources().getDimension(R.dimen.main_title_layout);
        if (view instanceof MainUVViewRelease) {
            // Header height is the screen height minus the title-bar dimension minus a margin of
            // 26dp for UV or 80dp otherwise. For example, a 1920px screen, a 144px title and 80dp
            // converting to 240px give 1536px.
            params.height = height - titleHeight - ConvertUtils.dip2px(context, 26f);
        } else {
            params.height = height - titleHeight - ConvertUtils.dip2px(context, 80f);
        }

        // 宽度默认是全屏的
        params.width = width;
        // The params object was changed in place, so the layout pass has to be requested
        // explicitly.
        linearLayout.requestLayout();

        RelativeLayout circlprogressLayout = view.viewHolder.circleProgressLayout;
        View mainBgLayout = view.viewHolder.mainBgLayout;

    }

    /**
     * Get display height;
     * 
     * @param context
     * @return
     */
    public int getDisplayHeight(Context context) {
        // The header sizing takes raw pixels from the context's resource display metrics.
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Get display width;
     * 
     * @param context
     * @return
     */
    public int getDisplayWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Page key and page view are the same object, as returned by instantiateItem.
     */
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void finishUpdate(View arg0) {
    }

    public void setUVRealyTimeListener(MainUVViewRelease.OnUVRealyTimeListener listener) {
        if (uvView != null) {
            uvView.setOnUVRealyTimeListener(listener);
        }
    }


    /**
     * Receives events from whichever page raised them; index is that page's position, 0 to 2.
     */
    public interface OnPullRefreshListener {

        public void onPullDownToRefresh(PullToRefreshListView refreshView, int index, boolean isHead);

        public void onLeftGesture();

        public void onRightGesture();

        public void onStateChanged(ILoadingLayout.State state, boolean isHead);
    }
}
