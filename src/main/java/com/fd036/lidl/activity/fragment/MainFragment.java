/*
 * Runs the main screen of a band companion app. It binds to BandService and follows the band's
 * connection state, starting scans and reconnects. It triggers data sync and stores the synced
 * sport, sleep and UV readings, then redraws the pager, the timeline drawer, the status bar and
 * the notification from stored data. Service and scan callbacks post codes to uiHandler, which
 * chains the steps on the main thread: a connection leads to getBandInfo, whose database callback
 * starts sync, and stored sync data leads to UPDATA_UI and refreashMainView. The static act field
 * is shared with the static reboot method.
 */
package com.fd036.lidl.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.baseadpter.provider.IBandVersionCallBack;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IOnSyncDatasListener;
import com.zenvaza.baseadpter.provider.IOnUVDatasListener;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.service.BandDataParse;
import com.zenvaza.bluetooth.utils.LockUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.BandUpgradePop;
import com.fd036.lidl.activity.ScanActivity;
import com.fd036.lidl.activity.adapter.MainTimelineAdapter;
import com.fd036.lidl.activity.adapter.MainUVViewRelease;
import com.fd036.lidl.activity.adapter.MainViewPagerAdapter;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.UVDB;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.imp.SleepAllDB;
import com.fd036.lidl.db.imp.SportAllDB;
import com.fd036.lidl.db.info.AW600Info;
import com.fd036.lidl.db.info.CheckAllInfo;
import com.fd036.lidl.db.info.SetGoalInfo;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.SportInfo;
import com.fd036.lidl.db.info.UVDayInfo;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.notification.NotifyPermission;
import com.fd036.lidl.notification.PushMessageUtils;
import com.fd036.lidl.scan.BleDeviceScan;
import com.fd036.lidl.scan.DeviceScan;
import com.fd036.lidl.service.BandService;
import com.fd036.lidl.upgrade.APPUpgradeManager;
import com.fd036.lidl.utils.BluetoothUtils;
import com.fd036.lidl.utils.CommonUtil;
import com.fd036.lidl.utils.DateConvertUtils;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.view.DotView;
import com.fd036.lidl.view.MainViewPager;
import com.fd036.lidl.view.pullrefresh.ILoadingLayout;
import com.fd036.lidl.view.pullrefresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 主页面
 */
public class MainFragment extends Fragment implements OnClickListener {

    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult for the system enable-Bluetooth screen, and
     * matched again in onActivityResult to handle the user's answer.
     */
    private static final int BLUETOOTH_ENABLE_REQUEST = 1;
    /**
     * Static, so the last attached activity is shared by every instance and by the static reboot
     * method; it is reassigned in onActivityCreated and again in each onResume.
     */
    static Activity act;
    MainTimelineAdapter timelineAdapter;
    private SlidingDrawer slidingDrawer;
    private MainViewPager mPage;
    DotView mainDotView;
    private MainViewPagerAdapter mAdapter;
    /**
     * Copied from currentPageIndex only when a page scroll settles to the idle state.
     */
    private int oldPageIndex = 0;
    /**
     * Index of the selected pager page; it picks which pull-to-refresh list autoRefreshing and
     * CloseRefreshing act on, and decides whether a swipe passes the first or last page.
     */
    private int currentPageIndex = 0;
    private ImageView arrowImageView;
    RelativeLayout timeCountLayout;
    RelativeLayout firstTimelineLayout;
    RelativeLayout mainBgLayout;
    TextView timeCountTextView;
    TextView timelineFirstStyle;
    TextView timelineFirstDetail;
    TextView timelineFirstCastTime;
    ImageView mainUpArrow;
    ImageView bindIconImage;
    ImageView appUeserImage;
    TextView timelineFirstSegmentTimeCenter;
    /**
     * Set true once initView has found the views and built both adapters.
     */
    boolean isLayoutIflater = false;
    ListView timelineListView;
    boolean isSynFinish = false;
    RelativeLayout synStatebarLayout;
    TextView synDatasNote;
    TextView synDataSuccessful;
    private TextView sliding_drag_data;
    private View sliding_drag_line;
    Button synStateBtn01;
    Button synStateBtn02;
    ImageView timelineFirstImage;
    Dialog rebootDialog;
    /**
     * Set in onServiceConnected and cleared on service disconnect or in removeBind; most methods
     * test it for null before asking for the connection state.
     */
    BandService.BandServiceBinder bandServiceBinder;
    /**
     * True until the first onResume; that call binds the service instead of re-registering
     * listeners on an existing binder, and it skips the icon refresh.
     */
    boolean isOnCreate = true;
    Dialog Notedialog;
    /**
     * Last real-time and history sleep batches received; the save callbacks use their own captured
     * batch, not these fields.
     */
    List<SleepData> mRealySleepDatas;
    List<SleepData> mHistorySleepDatas;
    /**
     * Pull-to-refresh lists taken from the pager adapter, one per page, so currentPageIndex
     * selects the list to animate.
     */
    List<PullToRefreshListView> listViews;
    BleDeviceScan bleDeviceScan;
    private String country;
    private boolean isRemind;
    private String isFirstTimeMeetWechat = "isFirstTimeMeetWechat";
    /**
     * Message codes for uiHandler: BT_CONNECTED to BT_SYN_SUCCESSFUL follow the link and the sync,
     * SCAN_NEW_DEVCIE to RECONNECT_COUNT carry a device or MAC to connect to, and
     * JUMP_UPLOAD_DATAS only reposts UPDATA_UI.
     */
    private final int BT_CONNECTED = 100;
    private final int BT_DISCONNECTED = 101;
    private final int BT_SYN_SUCCESSFUL = 102;
    private final int UPDATA_UI = 103;
    private final int SCAN_NEW_DEVCIE = 104;
    private final int SCAN_NO_DEVICE_BUT_CONNECT_OLD_MAC = 105;
    private final int RECONNECT_COUNT = 106;
    private final int JUMP_UPLOAD_DATAS = 107;
    /**
     * Reconnect counter: scanAndConnect sets it to 1, and each disconnect while it is between 1
     * and 3 raises it and retries the stored MAC. A scan-started connect therefore gets three
     * retries (1 to 2, 2 to 3, 3 to 4) before the value 4 ends the loop; a connection or a shown
     * failure resets it to 0.
     */
    int connectCount = 0;
    /**
     * Working copy of the persisted failure count; SharedPreferences holds the real value, which
     * is re-read before each increment, so failures add up across sessions and the third one
     * offers to turn Bluetooth off.
     */
    int scanAndNoConnectedCount = 0;
    /**
     * Marks that the current connect attempt came from scanAndConnect, so a later failed
     * disconnect counts toward the failure total; it is cleared at the end of every handled
     * disconnect.
     */
    boolean isFromScan = false;
    /**
     * UV test toggle: an odd value means a test is running, so UV readings are kept and the next
     * tap ends the test; an even value means idle.
     */
    int clickCount = 0;
    /**
     * Static, so a listener set through any instance serves all of them; it is told when a swipe
     * goes past the first or last page.
     */
    private static OnMainPageChangeListener onPageChangeListener;
    /**
     * set 返回接口：获得 bandServiceBinder
     **/
    private static IOnConnectStateChangeListener mOnConnectStateChangeListener;
    /**
     * set 返回接口：获得 设备版本
     **/
    private static IBandVersionCallBack mBandVersionCallBack;
    /**
     * set 返回接口：获得 设备电量
     **/
    private static IDevicePowerCallBack mDevicePowerCallBack;

    /**
     * Main-thread dispatcher for connection, scan and sync events. Service and scan callbacks post
     * here, so binder calls and view changes run on the UI thread in the order the events arrive.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // RECONNECT_COUNT and SCAN_NO_DEVICE_BUT_CONNECT_OLD_MAC both carry a MAC string and
            // connect by address; without a binder the failure bar is shown and the pull refresh
            // is ended.
            if (msg.what == RECONNECT_COUNT) {
                String mac = (String) msg.obj;
                if (bandServiceBinder != null) {
                    bandServiceBinder.connect(mac);
                } else {
                    showConnectFailedUI(6);
                    CloseRefreshing(100);
                }
            } else if (msg.what == SCAN_NEW_DEVCIE) {
                // Carries the BluetoothDevice that the scan matched against the stored MAC; the
                // binder connects to the device object itself.
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                if (bandServiceBinder != null && device != null) {
                    bandServiceBinder.connect(device);
                } else {
                    showConnectFailedUI(5);
                }
            } else if (msg.what == SCAN_NO_DEVICE_BUT_CONNECT_OLD_MAC) {
                String mac = (String) msg.obj;
                if (bandServiceBinder != null) {
                    bandServiceBinder.connect(mac);
                } else {
                    showConnectFailedUI(6);
                    CloseRefreshing(100);
                }
            } else if (msg.what == BT_CONNECTED) {
                // Connection succeeded: both the field and the persisted failure count go back to
                // 0, then getBandInfo starts the user-info query whose callback begins the sync.
                scanAndNoConnectedCount = 0;
                SharedPreferencesUtils.setSharedIntData(act, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT, 0);
                getBandInfo();
                showIconImage();
                clickCount = connectCount = 0;
            } else if (msg.what == BT_DISCONNECTED) {
                // Disconnect handling with Bluetooth on: a retry by stored MAC is tried first and
                // returns early so connectCount keeps its raised value; otherwise the bar explains
                // the failure, choosing between a bound band that failed and no band bound at all.
                if (BluetoothUtils.isBluetoothEnable(act)) {
                    if (connectCount != 0 && connectCount <= 3) {
                        connectCount++;
                        String mac = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.MAC);
                        if (mac != null && !"".equals(mac)) {
                            uiHandler.obtainMessage(RECONNECT_COUNT, mac).sendToTarget();
                            return;
                        }
                    }
                    if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
                        showConnectFailedUI(1);
                        if (isFromScan) {
                            scanAndNoConnectedCount = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
                            scanAndNoConnectedCount++;
                            SharedPreferencesUtils.setSharedIntData(act, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT, scanAndNoConnectedCount);
                            // The offer to turn Bluetooth off appears once three scan-started
                            // failures have built up, counted across sessions through
                            // SharedPreferences; isAdded keeps a detached fragment from building
                            // the dialog.
                            if (scanAndNoConnectedCount >= 3 && isAdded()) {
                                noteToDisableBluetoothDialog();
                            }
                        }
                    } else {
                        showNoConnectUI("1");
                    }
                } else {
                    showBluetoothDisenableUI();
                }

                // Cleanup after any disconnect that was not retried: the counter is reset, the
                // icon set to off, the refresh closed, a running scan stopped, and an upgrade
                // popup on top is finished.
                connectCount = 0;
                bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch_off));
                MainFragment.this.CloseRefreshing(1);
                if (MainFragment.this.bleDeviceScan != null && MainFragment.this.bleDeviceScan.isScan())
                    MainFragment.this.bleDeviceScan.stopScanDevice();
                if (isTopActivity("BandUpgradePop") && BandUpgradePop.getInstance() != null)
                    BandUpgradePop.getInstance().finish();
                isFromScan = false;
            } else if (msg.what == BT_SYN_SUCCESSFUL) {
                // Runs 2000 ms after the success bar appears; the bar is hidden only if the band
                // is still connected, so a link lost in between leaves the bar that the disconnect
                // path set.
                if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                    MainFragment.this.closeSynNoteBarUI(1);
                }
            } else if (msg.what == UPDATA_UI) {
                // Skips when the pager adapter is missing or the fragment is detached, since the
                // refresh reads views and resources.
                if (mAdapter == null || !isAdded()) {
                    return;
                }
                notifyDataSetChanged(true);
            } else if (msg.what == JUMP_UPLOAD_DATAS) {
                uiHandler.sendEmptyMessage(UPDATA_UI);
            }
        }
    };

    /**
     * Raised when a pull-down starts and lowered by the next completed database query in
     * notifyDataSetChanged.
     */
    public void setPushFlag(boolean isPush) {
        this.isPush = isPush;
    }

    public boolean isPush() {
        return isPush;
    }

    boolean isPush = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // act must be assigned before initView and initData, which find views and read preferences
        // through it; the scanner is built here, before any scanAndConnect can use it.
        act = getActivity();
        synStateBarAnim = AnimationUtils.loadAnimation(act, R.anim.syn_state_bar_anim);
        bleDeviceScan = new BleDeviceScan(act, null);
        // The country code picks US units, miles and yards, in setFirstTimelineLayout.
        country = Locale.getDefault().getCountry();

        initView();
        initData();
    }

    public void initData() {
        //查询运动睡眠的历史数据
        List<SportDayInfo> sportDayInfoList = HealthDatasManagerUtils.getInstance().getSportDayInfoList();
        List<SleepDayInfo> sleepDayInfoList = HealthDatasManagerUtils.getInstance().getSleepDayInfoList();
        List<CheckAllInfo> checkAllInfoList = HealthDatasManagerUtils.getInstance().getTimeLineInfos();
        List<UVDayInfo> uvDayInfos = HealthDatasManagerUtils.getInstance().getUVDayInfoList();
        goalSteps = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.SPORT_TARGET_STEP);
        if (goalSteps == 0) {
            goalSteps = 10000;
        }
        refreashMainView(sportDayInfoList, sleepDayInfoList, checkAllInfoList, uvDayInfos);
    }

    /**
     * service连接上后 展示数据
     */
    private void showRefreshWhileServiceConnected() {
        // Only called after the binder has been set. Connected: the bar is hidden and the refresh
        // animation starts. Otherwise the stale charging flag is cleared, so the notification does
        // not report charging, and a scan with auto refresh begins.
        if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
            closeSynNoteBarUI(0);
            showIconImage();
            autoRefreshing();
        } else {
            SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING, false);
            scanAndConnect(true);
        }
    }

    /**
     * Refreshes the band icon when connected and sends the upgrade broadcast; any exception from
     * sendBroadcast is swallowed.
     */
    private void sendUpgradeUI() {
        if (isAdded()) {
            if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                showIconImage();
            }
            try {
                act.sendBroadcast(new Intent("com.huawei.zenvaza.upgrade"));
            } catch (Exception e) {

            }
        }
    }

    private void showIconImage() {
        if (isAdded()) {
            // The stored band version gets a V prefix before comparison with the cloud version;
            // when APPUpgradeManager reports a newer one the abnormal icon shows, otherwise the
            // normal icon, and without a link the off icon.
            String bandVersion = "V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION);
            String bandVer = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.SERVICE_BAND_VERSION);
            if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                if (APPUpgradeManager.isHasNewBandVersion(act, bandVer, bandVersion)) {
                    bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch_abnormal));
                } else {
                    bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch));
                }
            } else {
                bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch_off));
            }
        }
    }

    private void notifyDataSetChanged(final boolean isFromBT) {
        // Queries the database asynchronously; the callback redraws only if the fragment is still
        // attached when the result arrives.
        HealthDatasManagerUtils.getInstance().queryDatasFromDB(act, new HealthDatasManagerUtils.ISleepSportDatasCallBack() {
            @Override
            public void onDatasQuerySuccesful(List<SportDayInfo> sportDayInfoList, List<SleepDayInfo> sleepDayInfoList, List<CheckAllInfo> timelineInfos, List<UVDayInfo> uvDayInfos) {
                if (isPush()) {
                    setPushFlag(false);
                }
                // After a Bluetooth-driven refresh, closing the spinner is delayed 500 ms;
                // removing the pending runnable first means several quick batches close it once,
                // 500 ms after the last one.
                if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED && isFromBT) {
                    uiHandler.removeCallbacks(closeRefreshRunnable);
                    uiHandler.postDelayed(closeRefreshRunnable, 500);
                }
                if (isAdded()) {
                    refreashMainView(sportDayInfoList, sleepDayInfoList, timelineInfos, uvDayInfos);
                }
            }
        });
    }

    /**
     * Reads the latest day from the last element of each list; the first timeline entry fills the
     * drawer header and the whole timeline list feeds the drawer adapter.
     */
    private void refreashMainView(List<SportDayInfo> sportDayInfoList, List<SleepDayInfo> sleepDayInfoList, List<CheckAllInfo> timelineInfos, List<UVDayInfo> uvDayInfos) {
        SportDayInfo sportDayInfo = null;
        if (sportDayInfoList != null && sportDayInfoList.size() > 0) {
            sportDayInfo = sportDayInfoList.get(sportDayInfoList.size() - 1);
            int sportTime = sportDayInfo.getTime();
            long currentTime = System.currentTimeMillis();
            String sportTimeString = DateConvertUtils.convertUTCToUser(sportTime, "yyMMMMdd");
            String currentTimeString = DateConvertUtils.convertUTCToUser(currentTime, "yyMMMMdd");
            // day_steps is taken before sportDayInfo may be replaced by null: when the latest
            // record formats to the same yyMMMMdd string as now, null goes to the adapter and the
            // notification branch below reports 0 steps.
            day_steps = sportDayInfo.getDay_steps();
            sportDayInfo = sportTimeString.equals(currentTimeString) ? null : sportDayInfo;

            // A goal from the band's goal info overrides the stored goal; a value of 0 falls back
            // to 10000 steps.
            SetGoalInfo goalInfo = AW600Info.getInstance().getGoalInfoData();
            if (goalInfo != null)
                goalSteps = goalInfo.getGoalSteps();
            if (goalSteps == 0) {
                goalSteps = 10000;
            }
        }

        SleepDayInfo sleepDayInfo = null;
        if (sleepDayInfoList != null && sleepDayInfoList.size() > 0) {
            sleepDayInfo = sleepDayInfoList.get(sleepDayInfoList.size() - 1);
        }
        // The UV day is passed only when the UV list has entries; otherwise the adapter receives
        // null for that slot.
        if (uvDayInfos != null && uvDayInfos.size() > 0) {
            UVDayInfo uvDayInfo = uvDayInfos.get(uvDayInfos.size() - 1);
            mAdapter.upgradeDayInfo(sportDayInfo, sleepDayInfo, uvDayInfo);
        } else {
            mAdapter.upgradeDayInfo(sportDayInfo, sleepDayInfo, null);
        }

        mAdapter.notifyDataSetChanged();

        // With timeline data the drag hint is hidden and the header shows entry 0; with none, the
        // hint shows, the header is hidden and the adapter is cleared.
        if (timelineInfos != null && timelineInfos.size() > 0) {

            sliding_drag_data.setVisibility(View.GONE);
            sliding_drag_line.setVisibility(View.VISIBLE);
            firstTimelineLayout.setVisibility(View.VISIBLE);
            setFirstTimelineLayout(timelineInfos.get(0));
            timelineAdapter.refresh(timelineInfos);
        } else {
            sliding_drag_data.setVisibility(View.VISIBLE);
            sliding_drag_line.setVisibility(View.GONE);
            sliding_drag_line.setVisibility(View.GONE);
            firstTimelineLayout.setVisibility(View.GONE);
            timelineAdapter.clear();
        }
        // Power value for the notification: charging at 100 becomes CHARGING_FULL, charging below
        // 100 becomes CHARGING, not charging and disconnected becomes 0, and otherwise the stored
        // percentage is used. Without a binder the notification is left untouched.
        if (bandServiceBinder != null) {
            boolean isConnected;
            if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                isConnected = true;
            } else {
                isConnected = false;
            }
            int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
            if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING)) {
                if (power == 100) {
                    power = PushMessageUtils.CHARGING_FULL;
                } else {
                    power = PushMessageUtils.CHARGING;
                }
            } else {
                if (!isConnected) {
                    power = 0;
                }
            }
            if (sportDayInfo != null) {
                // 设置常驻通知栏
                PushMessageUtils.getInstance(act).setPushNotify(act, sportDayInfo.getDay_steps(), power, 1);
            } else {
                PushMessageUtils.getInstance(act).setPushNotify(act, 0, power, 1);
            }
        }
    }

    int currentNumber = 0;

    /**
     * Fills the drawer header from one timeline entry: a duration, a clock range, and a detail
     * line built from steps, calories and distance that walk and run show in full and bike shows
     * as calories only.
     */
    private void setFirstTimelineLayout(CheckAllInfo checkInfo) {
        if (isAdded()) {
            if (checkInfo == null)
                return;
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat df = new DecimalFormat("0.0", symbols);
            int startTime = checkInfo.getStatTime();
            int endTime = checkInfo.getEndTime();
            // Inclusive minute count: a start of 3600 and an end of 5400 seconds give 1800 / 60 +
            // 1 = 31 minutes.
            int minuter = (endTime - startTime) / 60 + 1;
            String castTime = minuterConvertHour(minuter);
            timelineFirstCastTime.setText(castTime);
            // Times are stored in seconds; multiplying by 1000L keeps the product in long
            // arithmetic, since epoch seconds times 1000 overflows an int.
            String startTimeLabel = DateConvertUtils.convertUTCToUser(startTime * 1000L, "HH:mm");
            String endTimeLabel = DateConvertUtils.convertUTCToUser(endTime * 1000L, "HH:mm");
            timelineFirstSegmentTimeCenter.setText(startTimeLabel + "~" + endTimeLabel);
            timelineFirstDetail.setVisibility(View.GONE);
            StringBuilder kcalAnMetersBuilder = new StringBuilder();
            kcalAnMetersBuilder.append(CommonUtil.dataType(checkInfo.getStepValue())).append(getString(R.string.unit_step)).append(" , ");
            // Calories are held in tenths, so 1234 prints as 123.4; the US symbols keep the
            // decimal point a dot in every locale.
            kcalAnMetersBuilder.append(df.format((float) checkInfo.getKcalValue() / 10)).append(getString(R.string.unit_cal)).append(" , ");
            // Above 1000 metres the distance shows as kilometres with two decimals, so 1500 gives
            // 1.50, or as converted miles in the US; 1000 and below stays in metres, or yards in
            // the US.
            if (checkInfo.getDistanceValue() > 1000) {
                df = new DecimalFormat("0.00", symbols);
                float distance = (float) checkInfo.getDistanceValue() / 1000;
                if (country.equalsIgnoreCase("us")) {
                    kcalAnMetersBuilder.append(ConvertUtils.kmToMile(distance)).append(getString(R.string.unit_km));
                } else {
                    kcalAnMetersBuilder.append(df.format(distance)).append(getString(R.string.unit_km));
                }
            } else {
                int distance = checkInfo.getDistanceValue();
                if (country.equalsIgnoreCase("us")) {
                    kcalAnMetersBuilder.append(ConvertUtils.mToYd(distance)).append(getString(R.string.unit_m));
                } else {
                    kcalAnMetersBuilder.append(distance).append(getString(R.string.unit_m));
                }
            }

            // Sleep entries keep the detail line hidden from the earlier GONE and show only the
            // time range.
            switch (checkInfo.getDataType()) {
                case STEP: {
                    timelineFirstStyle.setText(getString(R.string.time_line_walk));
                    timelineFirstDetail.setText(kcalAnMetersBuilder.toString());
                    timelineFirstDetail.setVisibility(View.VISIBLE);
                    break;
                }
                case BIKE: {
                    timelineFirstStyle.setText(getString(R.string.time_line_cyling));
                    timelineFirstDetail.setText(df.format((float) checkInfo.getKcalValue() / 10) + getString(R.string.unit_cal));
                    timelineFirstDetail.setVisibility(View.VISIBLE);
                    break;
                }
                case RUN: {
                    timelineFirstStyle.setText(getString(R.string.time_line_run));
                    timelineFirstDetail.setText(kcalAnMetersBuilder.toString());
                    timelineFirstDetail.setVisibility(View.VISIBLE);
                    break;
                }
                case SLEEP: {
                    timelineFirstStyle.setText(getString(R.string.time_line_sleep));
                    timelineFirstSegmentTimeCenter.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }


    /**
     * Formats minutes: 45 gives 45 and the minute unit, 125 gives 2 hours and 5 minutes, and 120
     * gives 2 hours and 0 minutes.
     */
    private String minuterConvertHour(int totalMinute) {
        if (totalMinute < 60) {
            return totalMinute + act.getString(R.string.unit_mimuter);
        } else {
            int hour = totalMinute / 60;
            int minuter = totalMinute % 60;
            return hour + act.getString(R.string.unit_hour) + minuter + act.getString(R.string.unit_mimuter);
        }
    }


    /**
     * Raised when a UV test starts so the first positive tick of onTestEnd shows the in-progress
     * toast even for a number above 6; lowered after that toast.
     */
    boolean isWeakNote = false;

    @Override
    public void onResume() {
        super.onResume();
        act = getActivity();
        // After the first resume, the listeners and callbacks are set again on the existing
        // binder. The first resume, or one after removeBind cleared the binder, binds the service
        // instead, and onServiceConnected does the registration.
        if (bandServiceBinder != null && !isOnCreate) {
            bandServiceBinder.setOnDeviceStateListener(onDeviceStateListener);
            bandServiceBinder.setOnSyncDataListener(onSyncDatasListener);
            bandServiceBinder.setOnUVDataListener(onUVDatasListener);
            bandServiceBinder.getDevicePower(mDevicePowerCallBack);
            if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                closeSynNoteBarUI(2);
                // IS_GO_BACKGROUND marks a return from another screen; it triggers one auto
                // refresh and is cleared, so the next resume only reloads from the database.
                if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_GO_BACKGROUND)) {
                    autoRefreshing();
                    SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_GO_BACKGROUND, false);
                } else {
                    if (null != mAdapter) {
                        notifyDataSetChanged(false);
                    }
                }
            } else {
                // Without a link the charging flag is stale, so it is cleared before the
                // notification is rebuilt.
                SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING, false);
                boolean isBluetoothEnable = BluetoothUtils.isBluetoothEnable(act);
                if (isBluetoothEnable) {
                    if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_GO_BACKGROUND)) {
                        //从其他Activity 回到 MainActivity
                        SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_GO_BACKGROUND, false);
                        showIconImage();
                        autoRefreshing();
                        return;
                    } else if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                        showIconImage();
                    } else if (bandServiceBinder.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                        MainFragment.this.CloseRefreshing(8);
                        if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
                            showConnectFailedUI(2);
                        } else {
                            showNoConnectUI("onResume");
                        }
                    }

                    if (null != mAdapter) {
                        notifyDataSetChanged(false);
                    }
                } else {
                    showBluetoothDisenableUI();
                    if (null != mAdapter) {
                        notifyDataSetChanged(false);
                    }
                }
            }
        } else {
            Intent intent = new Intent(act, BandService.class);
            act.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The first resume skips the icon update; the flag is lowered afterwards so later resumes
        // take the listener branch.
        if (!isOnCreate)
            showIconImage();
        isOnCreate = false;


    }

    /**
     * Finds views through the activity rather than the fragment's own view, so the layout must
     * already be attached to act; it also builds both adapters, the page listeners and the UV test
     * callbacks.
     */
    private void initView() {
        sliding_drag_data = (TextView) act.findViewById(R.id.sliding_drag_data);
        sliding_drag_line = act.findViewById(R.id.sliding_drag_line);
        mainBgLayout = (RelativeLayout) act.findViewById(R.id.main_bg_layout);
        synStatebarLayout = (RelativeLayout) act.findViewById(R.id.syn_state_bar);
        synDatasNote = (TextView) act.findViewById(R.id.syn_datas_note);
        synDataSuccessful = (TextView) act.findViewById(R.id.syn_datas_successful);
        synStateBtn01 = (Button) act.findViewById(R.id.syn_btn_1);
        synStateBtn02 = (Button) act.findViewById(R.id.syn_btn_2);
        synStateBtn01.setOnClickListener(MainFragment.this);
        synStateBtn02.setOnClickListener(MainFragment.this);

        timeCountLayout = (RelativeLayout) act.findViewById(R.id.main_fragment_timne_count_layout);
        timeCountTextView = (TextView) act.findViewById(R.id.main_fragment_time_count);
        timelineFirstDetail = (TextView) act.findViewById(R.id.time_line_first_detail);
        timelineFirstStyle = (TextView) act.findViewById(R.id.time_line_first_style);
        firstTimelineLayout = (RelativeLayout) act.findViewById(R.id.main_fragment_first_timeline_layout);

        timelineFirstImage = (ImageView) act.findViewById(R.id.sliding_drag);

        timelineFirstCastTime = (TextView) act.findViewById(R.id.time_line_first_time);

        timelineFirstSegmentTimeCenter = (TextView) act.findViewById(R.id.time_line_time_first_segment_center);

        mainDotView = (DotView) act.findViewById(R.id.main_dot);

        timelineListView = (ListView) act.findViewById(R.id.sliding_content);
        timelineAdapter = new MainTimelineAdapter(act, (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        timelineListView.setAdapter(timelineAdapter);
        timelineListView.setDivider(null);
        timelineListView.setVerticalScrollBarEnabled(false);
        // A fully transparent selector hides the highlight on pressed timeline rows.
        timelineListView.setSelector(new ColorDrawable(Color.argb(00, 255, 255, 255)));
        appUeserImage = (ImageView) act.findViewById(R.id.main_personal_btn);

        mainUpArrow = (ImageView) act.findViewById(R.id.main_up_arrow);

        bindIconImage = (ImageView) act.findViewById(R.id.main_setting_btn);

        arrowImageView = (ImageView) act.findViewById(R.id.main_top_arrow);
        slidingDrawer = (SlidingDrawer) act.findViewById(R.id.slidingdrawer);
        // Copies the drawer's size into new RelativeLayout params so that a top margin from
        // resources and right alignment can be applied.
        ViewGroup.LayoutParams linearPara = slidingDrawer.getLayoutParams();
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(linearPara);
        margin.topMargin = (int) getResources().getDimension(R.dimen.main_drawer_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        slidingDrawer.setLayoutParams(layoutParams);
        mPage = (MainViewPager) act.findViewById(R.id.main_viewpager);
        mPage.setScrollble(true);
        // The pager adapter receives mOnPullRefreshListener, so pull-downs on any page call back
        // into this fragment; its lists are kept in listViews in page order.
        mAdapter = new MainViewPagerAdapter(null, act, null, mOnPullRefreshListener);
        mPage.setAdapter(mAdapter);
        mPage.setCurrentItem(0);
        mainDotView.setDotCount(mAdapter.getCount(), 0);
        listViews = mAdapter.getAllPullToRefreshListViews();
        initListener();

        // Only acts when a binder already exists, while Bluetooth being off shows the disabled bar
        // in any case.
        if (BluetoothUtils.isBluetoothEnable(act)) {
            if (null != bandServiceBinder) {
                if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                    closeSynNoteBarUI(4);
                } else {
                    showNoConnectUI("3");
                }
            }
        } else {
            showBluetoothDisenableUI();
        }
        isLayoutIflater = true;

        mAdapter.setUVRealyTimeListener(new MainUVViewRelease.OnUVRealyTimeListener() {
            @Override
            public void onClickUp() {
                // Taps change the test only while connected. An odd count starts a test: old
                // readings and the last number are cleared, and if the animation starts but the
                // start command fails, the count returns to 0, the view is reset and a toast is
                // shown. An even count is set back to 1 and calls onTestEnd with the last number,
                // unforced.
                if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                    clickCount++;
                    if (clickCount % 2 == 1) {
                        isWeakNote = true;
                        if (uvInfos != null)
                            uvInfos.clear();
                        currentNumber = 0;
                        if (mAdapter.startUVCircleWare()) {
                            if (!AW600Command.sendStartUVTest(act)) {
                                clickCount = 0;
                                mAdapter.stopUVCircleWare();
                                uiHandler.sendEmptyMessage(UPDATA_UI);
                                CustomeToast.createToastConfig().showToast(act, act.getString(R.string.left_fragment_not_connected));
                            } else {
                                clickCount = 1;
                            }
                        } else {
                            clickCount = 0;
                        }
                    } else {
                        clickCount = 1;
                        onTestEnd(currentNumber, false);
                    }
                } else {
                    // Disconnected: a running animation, marked by a count of 1, is stopped and
                    // the not-connected toast is shown.
                    if (clickCount == 1)
                        mAdapter.stopUVCircleWare();
                    uiHandler.sendEmptyMessage(UPDATA_UI);
                    CustomeToast.createToastConfig().showToast(act, act.getString(R.string.left_fragment_not_connected));
                }
            }

            @Override
            public void onClickDown() {

            }


            @Override
            public void onTestEnd(int number, boolean isForced) {
                currentNumber = number;
                if (number <= 0) {
                    if ((!isForced && number != 0) || (number == 0 && isForced)) {
                        AW600Command.sendStopUVTest();
                        clickCount = 0;
                        if (uvInfos != null && uvInfos.size() > 0) {
                            UVInfo uvInfo = getMaxLevelUV(uvInfos);
                            mAdapter.stopUVCircleWare();
                            if (uvInfo != null) {

                                if (mAdapter != null)
                                    mAdapter.setisCurrentUVTest(true);
                                UVDB.getIntance(act).insertUVInfo(uvInfo, new DBListener<Long>() {
                                    @Override
                                    public void restult(Long aLong) {
                                        uiHandler.sendEmptyMessage(UPDATA_UI);
                                    }
                                });
                            } else {
                                if (mAdapter != null)
                                    mAdapter.setisCurrentUVTest(false);
                                uiHandler.sendEmptyMessage(UPDATA_UI);
                            }
                        } else {
                            mAdapter.stopUVCircleWare();
                            if (mAdapter != null)
                                mAdapter.setisCurrentUVTest(false);
                            uiHandler.sendEmptyMessage(UPDATA_UI);
                        }
                    }
                } else {

                    // For positive numbers the toast shows when not forced and either the test
                    // just started or the number is 6 or less; a number above 6 after the first
                    // tick stays silent.
                    if (isForced || (!isWeakNote && number > 6)) {

                    } else {
                        isWeakNote = false;
                        CustomeToast.createToastConfig().showToast(act, act.getString(R.string.main_uv_testonging));
                    }
                }
            }
        });
    }


    /**
     * Readings gathered during the current test; cleared at each start and sorted in place by
     * getMaxLevelUV.
     */
    List<UVInfo> uvInfos = new ArrayList<>();
    IOnUVDatasListener onUVDatasListener = new IOnUVDatasListener() {
        @Override
        public void onResult(int status, UVInfo uvInfo) {
            // Readings are kept only while the toggle count is odd, that is, while a test is
            // running.
            if (isAdded() && clickCount % 2 == 1) {
                if (uvInfo != null)
                    uvInfos.add(uvInfo);
            }
        }
    };

    /**
     * Sorts the list in place by ascending level and converts the last, highest entry; equal
     * levels keep their order because Collections.sort is stable.
     */
    private UVInfo getMaxLevelUV(List<UVInfo> uvInfos) {
        if (uvInfos != null && uvInfos.size() > 0) {
            Collections.sort(uvInfos, new Comparator<UVInfo>() {
                @Override
                public int compare(UVInfo o1, UVInfo o2) {
                    int result = 0;
                    if (o1.getLevel() > o2.getLevel()) {
                        result = 1;
                    } else if (o1.getLevel() < o2.getLevel()) {
                        result = -1;
                    }
                    return result;
                }
            });
            return calNewUV(uvInfos.get(uvInfos.size() - 1));
        }
        return null;
    }

    private UVInfo calNewUV(UVInfo mostUVInfo) {
        if (mostUVInfo != null) {
            // Rebuilds two 16-bit values from high and low bytes: a high byte of 0x01 and a low
            // byte of 0x2C give 256 + 44 = 300; masking with 0xff keeps negative bytes in range.
            float bullValue = (((mostUVInfo.getBh() << 8) & 0xff00) + (mostUVInfo.getBl() & 0xff));
            float aullValue = (((mostUVInfo.getAh() << 8) & 0xff00) + (mostUVInfo.getAl() & 0xff));
            // The A value divided by the B value, or 0 when B is 0 to avoid dividing by zero. It
            // goes with the raw level and the leather flag value into BandDataParse, and only the
            // returned level and the current epoch second are kept.
            float busu = bullValue == 0 ? 0 : (aullValue / bullValue);
            int ouriguleLevel = mostUVInfo.getLevel();
            int isLeather = SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.UVSTATE_LEATHER) ? 101 : 100;
            int level = BandDataParse.getInstance(act).getUVLevelWithDPU(ouriguleLevel, busu, isLeather);
            UVInfo newUVInfo = new UVInfo();
            newUVInfo.setLevel(level);
            newUVInfo.setTime((int) (System.currentTimeMillis() / 1000));
            return newUVInfo;
        }
        return null;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bluetooth turned on: with a bound band IS_GO_BACKGROUND is raised so the next onResume
        // refreshes; without one the scan screen opens and the service is unbound. A refusal keeps
        // the disabled bar.
        if (requestCode == BLUETOOTH_ENABLE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
                    SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_GO_BACKGROUND, true);
                } else {
                    closeSynNoteBarUI(5);
                    Intent intent = new Intent(act, ScanActivity.class);
                    intent.putExtra("from", "MainActivity");
                    startActivity(intent);
                    removeBind();
                }
            } else {
                showBluetoothDisenableUI();
            }
        }
    }

    private void initListener() {
        // Swaps between the top and bottom arrows as the timeline drawer opens and closes.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                arrowImageView.setVisibility(View.VISIBLE);
                mainUpArrow.setVisibility(View.GONE);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                arrowImageView.setVisibility(View.GONE);
                mainUpArrow.setVisibility(View.VISIBLE);
            }
        });
        slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {

            @Override
            public void onScrollEnded() {
            }

            @Override
            public void onScrollStarted() {
            }
        });

        mPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Index 2 refreshes the UV view and hides the timeline drawer; other indexes show
                // the drawer and mark the UV test view as not current.
                currentPageIndex = position;
                mainDotView.setDotCount(mAdapter.getCount(), currentPageIndex);
                if (currentPageIndex == 2) {
                    if (null != mAdapter) {
                        mAdapter.refreshUV();
                    }
                    // The UV dialog opens only while connected and until its remind box has been
                    // ticked, which stores IS_NEED_REMIND; errors while showing it are printed
                    // rather than thrown.
                    if (!SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_NEED_REMIND) && bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                        try {
                            showUVDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    slidingDrawer.setVisibility(View.GONE);
                } else {
                    slidingDrawer.setVisibility(View.VISIBLE);
                    if (mAdapter != null) {
                        mAdapter.setisCurrentUVTest(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE, so oldPageIndex follows only settled
                // pages.
                if (state == 0) {
                    oldPageIndex = currentPageIndex;
                }
            }
        });
    }

    /**
     * Builds a dialog as wide as the display and as tall as the display minus the status bar
     * height, which is read from the platform dimen resource.
     */
    private void showUVDialog() {
        final RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(act).inflate(R.layout.act_uv_test, null);
        Dialog dialog = new AlertDialog.Builder(act).create();
        dialog.show();
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);

        int resourceId = relativeLayout.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = relativeLayout.getResources().getDimensionPixelSize(resourceId);

        lay.width = point.x;
        lay.height = point.y - height;
        lay.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lay);
        dialog.getWindow().setContentView(relativeLayout);

        ((CheckBox) relativeLayout.findViewById(R.id.uv_test_remind_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stores the box state at once, so a ticked box stops later automatic showings
                // when page 2 is selected.
                isRemind = b;
                SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_NEED_REMIND, isRemind);
            }
        });
        relativeLayout.findViewById(R.id.uv_test_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Writes the static listener, replacing one set through any other instance.
     */
    public void setOnMainPageChangeListener(OnMainPageChangeListener mOnPageChangeListener) {
        onPageChangeListener = mOnPageChangeListener;
    }

    public static interface OnMainPageChangeListener {
        public void onLeftMost();

        public void onRightMost();
    }


    MainViewPagerAdapter.OnPullRefreshListener mOnPullRefreshListener = new MainViewPagerAdapter.OnPullRefreshListener() {
        @Override
        public void onPullDownToRefresh(PullToRefreshListView listview, int pager, boolean isAutoRefresh) {
            setPushFlag(true);
            mPage.setScrollble(false);
            closeSynNoteBarUI(3);
            if (BluetoothUtils.isBluetoothEnable(act)) {
                if (null != bandServiceBinder) {
                    if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                        bandServiceBinder.startSyncData();
                    } else {
                        //手动
                        if (!isAutoRefresh) {
                            scanAndConnect(false);
                        } else {
                            if (bandServiceBinder.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED)
                                scanAndConnect(true);
                        }
                    }
                } else {
                    MainFragment.this.CloseRefreshing(3);
                    showNoConnectUI("12");
                }
            } else {
                MainFragment.this.CloseRefreshing(4);
                showBluetoothDisenableUI();
            }
            // The icon and upgrade broadcast are refreshed after every pull, whichever branch ran.
            sendUpgradeUI();
        }

        @Override
        public void onStateChanged(ILoadingLayout.State state, boolean isAutoRefresh) {
            if (state == ILoadingLayout.State.PULL_TO_REFRESH) {
                // 正在拉动数据时，不再显示指示点
                mainDotView.setVisibility(View.GONE);
            } else if (state == ILoadingLayout.State.RETURN_TOP) {
                // 拉动结束时，继续显示指示点
                mainDotView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onLeftGesture() {
            // A swipe left on the last page goes past the right end.
            if (onPageChangeListener != null && currentPageIndex == mAdapter.getCount() - 1) {
                onPageChangeListener.onRightMost();
            }
        }

        @Override
        public void onRightGesture() {
            // A swipe right on the first page goes past the left end.
            if (onPageChangeListener != null && currentPageIndex == 0) {
                onPageChangeListener.onLeftMost();
            }
        }
    };

    /**
     * Converts sleep samples to rows, shallow as 2, deep as 1 and awake as 3, dropping other
     * types. It writes them as a set, then posts JUMP_UPLOAD_DATAS and marks history saving done
     * in LockUtils; a null or empty list does both at once.
     */
    private void saveHistorySleepData(List<SleepData> sleepDatas) {
        // Locks on the fragment so the history save and the real-time save do not build their
        // lists at the same time.
        synchronized (this) {
            if (null != sleepDatas && sleepDatas.size() > 0) {
                List<SleepInfo> sleepInfos = new ArrayList<SleepInfo>();
                for (int i = 0; i < sleepDatas.size(); i++) {
                    SleepInfo info = new SleepInfo();
                    if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_SHALLOW) {
                        info.setSleepType(2);
                    } else if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_DEEP) {
                        info.setSleepType(1);
                    } else if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_AWAKE) {
                        info.setSleepType(3);
                    } else {
                        continue;
                    }

                    info.setTime((int) sleepDatas.get(i).getTime());
                    sleepInfos.add(info);
                }

                new SleepAllDB(act).insertSleepInfoList(sleepInfos, new DBListener<String>() {
                    @Override
                    public void restult(String state) {
                        uiHandler.sendEmptyMessage(JUMP_UPLOAD_DATAS);
                        LockUtils.setIsSaveHistoryDone(true);
                    }
                });

            } else {
                //没有睡眠到数据
                uiHandler.sendEmptyMessage(JUMP_UPLOAD_DATAS);
                LockUtils.setIsSaveHistoryDone(true);
            }
        }
    }

    /**
     * Same conversion as saveHistorySleepData but written with insertSingleSleepInfoList.
     * Afterwards it posts JUMP_UPLOAD_DATAS once history saving is marked done and UPDATA_UI
     * otherwise; both end in UPDATA_UI.
     */
    private void saveRealySleepData(List<SleepData> sleepDatas) {
        synchronized (this) {
            if (null != sleepDatas && sleepDatas.size() > 0) {
                List<SleepInfo> sleepInfos = new ArrayList<SleepInfo>();
                for (int i = 0; i < sleepDatas.size(); i++) {
                    SleepInfo info = new SleepInfo();
                    if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_SHALLOW) {
                        info.setSleepType(2);
                    } else if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_DEEP) {
                        info.setSleepType(1);
                    } else if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_AWAKE) {
                        info.setSleepType(3);
                    } else {
                        continue;
                    }

                    info.setTime((int) sleepDatas.get(i).getTime());
                    sleepInfos.add(info);
                }

                new SleepAllDB(act).insertSingleSleepInfoList(sleepInfos, new DBListener<String>() {
                    @Override
                    public void restult(String state) {
                        if (LockUtils.isSaveHistoryDone()) {
                            uiHandler.sendEmptyMessage(JUMP_UPLOAD_DATAS);
                        } else {
                            uiHandler.sendEmptyMessage(UPDATA_UI);
                        }
                    }
                });

            } else {
                //没有睡眠到数据
                if (LockUtils.isSaveHistoryDone()) {
                    uiHandler.sendEmptyMessage(JUMP_UPLOAD_DATAS);
                } else {
                    uiHandler.sendEmptyMessage(UPDATA_UI);
                }
            }
        }
    }

    /*******************************以下代码是同步数据的显示UI ***************************/

    private Animation synStateBarAnim = null;

    /**
     * Step goal, falling back to 10000 when neither the preference nor the band gives a non-zero
     * value.
     */
    int goalSteps;
    /**
     * Steps of the latest day record, read in refreashMainView before that record may be set to
     * null.
     */
    private int day_steps;

    /**
     * Hides the bar and resets the second button to the red Ignore label, which onClick reads to
     * choose its action.
     */
    private void closeSynNoteBarUI(int fromWhere) {
        if (null != synStatebarLayout) {
            if (isAdded()) {
                MainFragment.this.synStatebarLayout.clearAnimation();
                synStatebarLayout.setVisibility(View.GONE);
                synStateBtn02.setTextColor(Color.rgb(255, 2, 2));
                synStateBtn02.setText(R.string.syn_btn_ignore);
            }
        }
    }

    /**
     * Shows the success message with both buttons gone and the connected background;
     * closeRefreshRunnable schedules its removal 2000 ms later.
     */
    private void showSynDatasSuccessfulUI(int fromWhere) {
        if (null != synStatebarLayout) {
            if (isAdded()) {
                MainFragment.this.synStatebarLayout.clearAnimation();
                MainFragment.this.synStatebarLayout.startAnimation(synStateBarAnim);
                synStatebarLayout.setVisibility(View.VISIBLE);
                synDatasNote.setVisibility(View.GONE);
                synDataSuccessful.setVisibility(View.VISIBLE);
                synDataSuccessful.setText(R.string.syn_state_successful);
                synStateBtn01.setVisibility(View.GONE);
                synStateBtn02.setVisibility(View.GONE);
                mainBgLayout.setBackground(getResources().getDrawable(R.drawable.main_new_bg));
            }
        }
    }

    /**
     * Failure bar: the first button is invisible but keeps its space, and the second becomes a
     * white Retry, which onClick turns into a reconnect or refresh.
     */
    private void showConnectFailedUI(int fromWhere) {

        if (null != synStatebarLayout) {
            if (isAdded()) {
                MainFragment.this.synStatebarLayout.clearAnimation();
                MainFragment.this.synStatebarLayout.startAnimation(synStateBarAnim);
                synStatebarLayout.setVisibility(View.VISIBLE);
                synDatasNote.setVisibility(View.VISIBLE);
                synDatasNote.setText(R.string.syn_state_connect_failed);
                synDataSuccessful.setVisibility(View.GONE);
                synStateBtn01.setVisibility(View.INVISIBLE);
                synStateBtn02.setVisibility(View.VISIBLE);
                synStateBtn02.setTextColor(Color.rgb(255, 255, 255));
                synStateBtn02.setText(R.string.syn_btn_retry);
                bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch_off));
                mainBgLayout.setBackground(getResources().getDrawable(R.drawable.main_no_connect_bg));
            }
        }
    }

    /**
     * Public so the host can request the not-connected bar; the refresh is closed first. The
     * Connect and Ignore labels select onClick's branches.
     */
    public void showNoConnectUI(String from) {
        CloseRefreshing(4);
        if (null != synStatebarLayout) {
            if (isAdded()) {
                MainFragment.this.synStatebarLayout.clearAnimation();
                MainFragment.this.synStatebarLayout.startAnimation(synStateBarAnim);
                synStatebarLayout.setVisibility(View.VISIBLE);
                synDatasNote.setVisibility(View.VISIBLE);
                synDatasNote.setText(R.string.syn_state_please_connect_band_first);
                synDataSuccessful.setVisibility(View.GONE);
                synStateBtn01.setText(R.string.syn_btn_connect);
                synStateBtn01.setVisibility(View.VISIBLE);
                synStateBtn02.setVisibility(View.VISIBLE);

                synStateBtn02.setTextColor(Color.rgb(255, 2, 2));
                synStateBtn02.setText(R.string.syn_btn_ignore);
                bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch_off));
                mainBgLayout.setBackground(getResources().getDrawable(R.drawable.main_no_connect_bg));
            }
        }

    }

    /**
     * The first button reads Setting, which onClick turns into the system enable request;
     * checkBandVersion runs afterwards while attached.
     */
    private void showBluetoothDisenableUI() {
        if (null != synStatebarLayout) {
            if (isAdded()) {
                MainFragment.this.synStatebarLayout.clearAnimation();
                MainFragment.this.synStatebarLayout.startAnimation(synStateBarAnim);
                synStatebarLayout.setVisibility(View.VISIBLE);
                synDatasNote.setVisibility(View.VISIBLE);
                synDatasNote.setText(R.string.syn_state_bt_disenable);
                synDataSuccessful.setVisibility(View.GONE);
                synStateBtn01.setVisibility(View.VISIBLE);
                synStateBtn02.setVisibility(View.VISIBLE);
                synStateBtn01.setText(R.string.syn_btn_setting);

                synStateBtn02.setTextColor(Color.rgb(255, 2, 2));
                synStateBtn02.setText(R.string.syn_btn_ignore);
                bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch_off));
                mainBgLayout.setBackground(getResources().getDrawable(R.drawable.main_no_connect_bg));
            }
        }
        if (isAdded())
            checkBandVersion();
    }

    /**
     * Timeout bar: keeps the current icon and background and offers Retry.
     */
    private void showSynTimeOutUI() {
        if (null != synStatebarLayout) {
            if (isAdded()) {
                MainFragment.this.synStatebarLayout.clearAnimation();
                MainFragment.this.synStatebarLayout.startAnimation(synStateBarAnim);
                synStatebarLayout.setVisibility(View.VISIBLE);
                synDatasNote.setVisibility(View.VISIBLE);
                synDatasNote.setText(R.string.syn_state_timeout);
                synDataSuccessful.setVisibility(View.GONE);
                synStateBtn01.setVisibility(View.INVISIBLE);
                synStateBtn02.setVisibility(View.VISIBLE);
                synStateBtn02.setTextColor(Color.rgb(255, 255, 255));
                synStateBtn02.setText(R.string.syn_btn_retry);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The two bar buttons are told apart by their current text, so the labels set by the bar
        // methods decide what a tap does.
        switch (v.getId()) {
            case R.id.main_touch_view:
                break;
            case R.id.syn_btn_1:
                String btn01Text = synStateBtn01.getText().toString();
                if (btn01Text.equals(getString(R.string.syn_btn_setting))) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, BLUETOOTH_ENABLE_REQUEST);

                } else if (btn01Text.equals(getString(R.string.syn_btn_connect))) {
                    // scanAndConnect returns false when no band is bound, and then the scan screen
                    // opens and the service is unbound.
                    if (!scanAndConnect(true)) {
                        Intent intent = new Intent(act, ScanActivity.class);
                        intent.putExtra("from", "MainActivity");
                        startActivity(intent);
                        removeBind();
                    }
                }
                break;
            case R.id.syn_btn_2:
                String btn02Text = synStateBtn02.getText().toString();
                if (btn02Text.equals(getString(R.string.syn_btn_ignore))) {
                    closeSynNoteBarUI(6);

                } else if (btn02Text.equals(getString(R.string.syn_btn_retry))) {
                    // Retry: connected or in-between states restart the refresh, fully
                    // disconnected rescans, and no binder shows the not-connected bar.
                    if (null != bandServiceBinder) {
                        if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                            autoRefreshing();
                        } else if (bandServiceBinder.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                            scanAndConnect(true);
                        } else {
                            autoRefreshing();
                        }
                    } else {
                        showNoConnectUI("5");
                    }
                }
                break;


            default:
                break;
        }
    }

    /**
     * @param isAotuSync 是否是自动同步
     * @return 未绑定设备时返回 false
     */
    private boolean scanAndConnect(final boolean isAotuSync) {
        // Needs a bound band with a non-empty stored MAC. With a disconnected binder and a usable
        // scanner it starts an 8000 scan and returns true at once, with results arriving through
        // the scan callbacks. A binder in another state is disconnected, still returning true.
        // Without a bound MAC it shows the not-connected bar, reloads from the database and
        // returns false.
        final String oldMac = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.MAC);
        // 未绑定过设备 oldMac = null
        boolean isBind = SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND);
        if (isBind && null != oldMac && !oldMac.equals("")) {
            if (bandServiceBinder != null) {
                // Reset before each scan so a device found in an earlier scan cannot suppress the
                // MAC fallback of this one.
                isOldDeviceFound = false;
                if (bandServiceBinder.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                    if (null != bleDeviceScan && bleDeviceScan.isBluetoothValid()) {
                        // 进行 连接
                        connectCount = 1;
                        // connectCount of 1 arms the retry loop in the disconnect handler, and
                        // isFromScan makes a final failure count toward the Bluetooth-off offer.
                        isFromScan = true;
                        bleDeviceScan.scanDevice(new DeviceScan.IScanListener() {
                            @Override
                            public void OnScanning() {
                                //自动同步，显示同步中
                                if (isAotuSync) {
                                    autoRefreshing();
                                }
                            }

                            @Override
                            public void OnScanNewDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
                                // 扫描到旧设备 停止扫描并连接
                                if (device != null && oldMac.equals(device.getAddress())) {
                                    // This stops OnScanEnd from also connecting by MAC.
                                    isOldDeviceFound = true;
                                    bleDeviceScan.stopScanDevice();
                                    uiHandler.obtainMessage(SCAN_NEW_DEVCIE, device).sendToTarget();
                                }
                            }

                            @Override
                            public void OnStopScanByHuman() {
                            }

                            @Override
                            public void OnScanEnd() {
                                // 扫描结束，如果没有扫描到设备，则直接连接旧mac
                                if (!isOldDeviceFound) {
                                    // oldMac passed the non-null check above, so this posts the
                                    // connect-by-MAC message.
                                    if (oldMac != null) {
                                        uiHandler.obtainMessage(SCAN_NO_DEVICE_BUT_CONNECT_OLD_MAC, oldMac).sendToTarget();

                                    } else {
                                        showConnectFailedUI(6);
                                        CloseRefreshing(100);
                                    }
                                }
                            }

                            @Override
                            public void OnScanNoDevice() {
                                // No device at all: failure bar, refresh closed, and the persisted
                                // failure count rises, with the Bluetooth-off offer from the third
                                // failure on.
                                showConnectFailedUI(4);
                                CloseRefreshing(101);
                                scanAndNoConnectedCount = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
                                scanAndNoConnectedCount++;
                                SharedPreferencesUtils.setSharedIntData(act, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT, scanAndNoConnectedCount);
                                if (scanAndNoConnectedCount >= 3 && isAdded()) {
                                    noteToDisableBluetoothDialog();
                                }
                            }
                        }, 8000);
                        return true;
                    }
                }
                // Reached when the binder is not fully disconnected or the scanner is unusable;
                // the current link is dropped and true is still returned.
                bandServiceBinder.disconnect();
            } else {
                showNoConnectUI("5");
            }
            return true;
        }
        showNoConnectUI("7");
        if (null != mAdapter) {
            notifyDataSetChanged(false);
        }
        return false;
    }

    /**
     * Set when the scan sees the stored MAC and read by OnScanEnd.
     */
    boolean isOldDeviceFound = false;

    /**
     * Scrolls the current page's list 60 dp down to reveal its header, starts its refresh, hides
     * the dots and locks paging until CloseRefreshing.
     */
    private void autoRefreshing() {
        if (null != listViews) {
            listViews.get(currentPageIndex).smoothScrollTo(-ConvertUtils.dip2px(act, 60));
            listViews.get(currentPageIndex).startRefreshing(true);
            mainDotView.setVisibility(View.GONE);
            mPage.setScrollble(false);
        }
    }

    /**
     * Ends the current page's refresh and unlocks paging. Every call also runs checkBandVersion
     * and showRebootDialog, so closing a refresh can open the upgrade popup or the time zone
     * dialog.
     */
    public void CloseRefreshing(int from) {
        if (null != listViews) {
            listViews.get(currentPageIndex).onPullDownRefreshComplete();
            mainDotView.setVisibility(View.VISIBLE);
            mPage.setScrollble(true);
        }
        checkBandVersion();
        showRebootDialog();
    }

    /**
     * Reads the class name of the top activity of the first running task and matches by substring,
     * so any class whose name contains activityName counts.
     */
    private boolean isTopActivity(String activityName) {

        String topActivityName;

        if (act == null && activityName == null) {
            return false;
        }
        ActivityManager aManager = (ActivityManager) act.getSystemService(act.ACTIVITY_SERVICE);
        topActivityName = aManager.getRunningTasks(1).get(0).topActivity.getClassName();
        // 判断名字是否相等
        if (topActivityName.contains(activityName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Preference keys for the reboot dialog: a cancel counter reset on OK, and the last seen raw
     * time zone offset.
     */
    final String CANCEL_COUNT = "cancelCount";
    final String TIME_ZONE = "timeZoom";

    /**
     * Only while MainActivity is on top. The raw offset in milliseconds is stored each time; a
     * first run with nothing stored, or an unchanged offset, returns, while a change such as
     * 3600000 to 7200000 opens the reboot dialog unless one is showing.
     */
    private void showRebootDialog() {
        if (isTopActivity("MainActivity")) {
            String saveTimeZoom = SharedPreferencesUtils.getSharedStringData(act, TIME_ZONE);
            String currentTimeZoom = "" + TimeZone.getDefault().getRawOffset();
            if (saveTimeZoom == null || "".equals(currentTimeZoom) || currentTimeZoom.equals(saveTimeZoom)) {
                SharedPreferencesUtils.setSharedStringData(act, TIME_ZONE, currentTimeZoom);
                return;
            } else {
                SharedPreferencesUtils.setSharedStringData(act, TIME_ZONE, currentTimeZoom);
            }

            if (null == rebootDialog || (null != rebootDialog && !rebootDialog.isShowing())) {
                timeZoneChangeDialog();
            }
        }
    }

    private void dismissRebootDialog() {
        if (null != rebootDialog && rebootDialog.isShowing()) {
            rebootDialog.dismiss();
        }
    }

    /**
     * OK stores the current offset, clears IS_UPGRADE_DB and restarts the app; cancel only
     * dismisses, and the offset already saved keeps the dialog away until it changes again.
     */
    private void timeZoneChangeDialog() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fragment_main_reboot_dialog, null);
        rebootDialog = new AlertDialog.Builder(act).create();
        rebootDialog.show();

        rebootDialog.getWindow().setContentView(linearLayout);
        ((TextView) linearLayout.findViewById(R.id.reboot_dialog_title)).setText(act.getString(R.string.reboot_title));
        ((TextView) linearLayout.findViewById(R.id.reboot_dialog_context)).setText(act.getString(R.string.reboot_content));
        Button rebootOK = (Button) linearLayout.findViewById(R.id.reboot_dialog_ok);
        rebootOK.setText(act.getString(R.string.reboot_btn));
        rebootOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setSharedIntData(act, CANCEL_COUNT, 0);
                SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_UPGRADE_DB, false);
                String currentTimeZoom = "" + TimeZone.getDefault().getRawOffset();
                SharedPreferencesUtils.setSharedStringData(act, TIME_ZONE, currentTimeZoom);
                reboot();
            }
        });

        Button rebootCancel = (Button) linearLayout.findViewById(R.id.reboot_dialog_cancel);
        rebootCancel.setText(act.getString(R.string.btn_cancel_text));
        rebootCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rebootDialog.dismiss();
            }
        });
    }

    /**
     * Static and reliant on act having been set. The service is stopped, the launcher intent
     * starts a new task that clears the old one, and the process exits; without a launch intent
     * only the service stop happens.
     */
    public static void reboot() {
        try {
            act.stopService(new Intent(act, BandService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent i = act.getPackageManager().
                getLaunchIntentForPackage(act.getPackageName());
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            act.startActivity(i);
            System.exit(0);
        }
    }

    /**
     * Cancels both pending runnables so neither the success bar nor the delayed close fires later.
     */
    public void removeCallBack(int from) {
        if (null != uiHandler && null != closeRefreshRunnable && null != runnable) {
            uiHandler.removeCallbacks(closeRefreshRunnable);
            uiHandler.removeCallbacks(runnable);
        }

    }

    /**
     * Static setters store callbacks shared by every instance; onServiceConnected hands them to
     * the binder and reports the bind, and the connection listener also hears each state change.
     */
    public static void setOnConnectStateChangeListener(IOnConnectStateChangeListener listener) {
        mOnConnectStateChangeListener = listener;
        if (null != mOnConnectStateChangeListener) {
            mOnConnectStateChangeListener = listener;
        }
    }

    public static void setOnBandVersionCallBack(IBandVersionCallBack listener) {
        mBandVersionCallBack = listener;
        if (null != mBandVersionCallBack) {
            mBandVersionCallBack = listener;
        }
    }

    public static void setOnDecivePowerCallBack(IDevicePowerCallBack callBack) {
        mDevicePowerCallBack = callBack;
        if (null != mDevicePowerCallBack) {
            mDevicePowerCallBack = callBack;
        }
    }

    /**
     * OnBindSuccessful receives the binder and the connection so the host can use or unbind the
     * service; OnConnectStateChangeListener receives each raw connection state.
     */
    public interface IOnConnectStateChangeListener {
        void OnBindSuccessful(BandService.BandServiceBinder bandServiceBinder, ServiceConnection mServiceConnection);

        void OnConnectStateChangeListener(int connectSate);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen resets the UV toggle and test view and hides the bar.
        clickCount = 0;
        if (null != mAdapter) {
            mAdapter.setisCurrentUVTest(false);
            mAdapter.stopUVCircleWare();
            uiHandler.sendEmptyMessage(UPDATA_UI);
        }
        closeSynNoteBarUI(5);
    }


    @Override
    public void onDestroy() {
        // The pending runnables are removed and the binder's listeners and power callback are set
        // to null before the fragment goes.
        dismissRebootDialog();
        uiHandler.removeCallbacks(runnable);
        uiHandler.removeCallbacks(closeRefreshRunnable);
        if (bandServiceBinder != null) {
            bandServiceBinder.setOnDeviceStateListener(null);
            bandServiceBinder.setOnSyncDataListener(null);
            bandServiceBinder.setOnUVDataListener(null);
            bandServiceBinder.getDevicePower(null);
        }
        super.onDestroy();
    }

    /**
     * Raises BandService.isDisconnect before unbinding and drops the binder so the next onResume
     * binds again; unbind errors are swallowed.
     */
    public void removeBind() {
        if (isAdded() && act != null) {
            if (serviceConnection != null) {
                try {
                    BandService.isDisconnect = true;
                    act.unbindService(serviceConnection);
                    bandServiceBinder = null;
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Posts BT_SYN_SUCCESSFUL so the success bar can be hidden.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(BT_SYN_SUCCESSFUL);
        }
    };

    /**
     * Runs 500 ms after the last sync refresh: it shows success, schedules the bar to hide 2000 ms
     * later, and closes the refresh.
     */
    Runnable closeRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.removeCallbacks(runnable);
            uiHandler.postDelayed(runnable, 2000);
            showSynDatasSuccessfulUI(3);
            CloseRefreshing(2);
        }
    };

    /**
     * On bind the binder is stored, the host is told, the screen is updated and every listener and
     * static callback is registered; on service loss the binder is dropped.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bandServiceBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            bandServiceBinder = (BandService.BandServiceBinder) binder;
            if (bandServiceBinder != null) {
                if (null != mOnConnectStateChangeListener) {
                    mOnConnectStateChangeListener.OnBindSuccessful(bandServiceBinder, serviceConnection);
                }
                if (BluetoothUtils.isBluetoothEnable(act)) {
                    showRefreshWhileServiceConnected();
                } else {
                    showBluetoothDisenableUI();
                }
                bandServiceBinder.setOnDeviceStateListener(onDeviceStateListener);
                bandServiceBinder.setOnSyncDataListener(onSyncDatasListener);
                bandServiceBinder.setOnUVDataListener(onUVDatasListener);
                bandServiceBinder.getDevicePower(mDevicePowerCallBack);
                bandServiceBinder.setOnVersionListener(mBandVersionCallBack);
            }
        }
    };

    public IOnDeviceStateListener onDeviceStateListener = new IOnDeviceStateListener() {
        @Override
        public void onDeviceConnectionStateChanged(int state) {
            // Events after detach are ignored entirely, including the host callback.
            if (isAdded()) {
                //连接状态发变化时, 返回连接状态（3 为已连接）
                if (state == XwConnection.STATE_CONNECTED) {
                    // BT_CONNECTED is delayed 2000 ms, so getBandInfo and the sync it starts run two
                    // seconds after the link comes up.
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(BT_CONNECTED), 2000);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    uiHandler.sendEmptyMessage(BT_DISCONNECTED);
                } else {
                    // Intermediate states re-arm the one-time notification access prompt in
                    // checkBandVersion.
                    isShowNotifyDialog = true;
                }
                if (null != mOnConnectStateChangeListener) {
                    mOnConnectStateChangeListener.OnConnectStateChangeListener(state);
                }
            }
        }

        @Override
        public void onResponse(byte[] result) {
            // 收到响应消息时，返回该条命令和对应的实体对象
        }

        @Override
        public void onErrorHappen(int errorCode, String message) {
            // 发生错误时，返回错误码和错误信息
        }
    };


    IOnSyncDatasListener onSyncDatasListener = new IOnSyncDatasListener() {

        /**
         * 同步超时，返回无数据
         */
        @Override
        public void onTimeOut() {
            // Sync timeout: the timeout bar shows and the refresh closes.
            if (isAdded()) {
                showSynTimeOutUI();
                CloseRefreshing(3);
            }
        }

        /**
         * 同步成功，返回数据
         */
        @Override
        public void onRealyResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) {
            // Real-time batch: sport samples become rows marked not uploaded, with slow walk, fast
            // walk and climbing mapped to step, slow and fast run to run, riding to bike and
            // anything else to unknown.
            if (isAdded()) {
                mRealySleepDatas = sleepDatas;
                final List<SleepData> batchSleepDatas = sleepDatas;
                List<SportInfo> sportInfos = null;
                if (sportDatas != null && sportDatas.size() > 0) {
                    sportInfos = new ArrayList<>(sportDatas.size());
                    for (SportData sportData : sportDatas) {
                        SportInfo info = new SportInfo();
                        info.setIsisUpload(false);
                        info.setkCalories((int) sportData.getKCal());
                        info.setMeters(sportData.getDistance());
                        info.setSteps(sportData.getSteps());
                        info.setTime((int) sportData.getTime());
                        SportData.SportDataType sportDataType = sportData.getType();
                        switch (sportDataType) {
                            case S_WALK_SLOW:
                            case S_WALK_FAST:
                            case S_CLIMBING_MOUNT: {
                                info.setSportType(SportInfo.SPORT_TYPE_STEP);
                                break;
                            }
                            case S_RUN_SLOW:
                            case S_RUN_FAST: {
                                info.setSportType(SportInfo.SPORT_TYPE_RUN);
                                break;
                            }
                            case S_RIDING: {
                                info.setSportType(SportInfo.SPORT_TYPE_BIKE);
                                break;
                            }
                            default: {
                                info.setSportType(SportInfo.SPORT_TYPE_UNKNOWN);
                                break;
                            }
                        }
                        sportInfos.add(info);
                    }
                }

                if (null != sportInfos && sportInfos.size() > 0) {
                    SportAllDB.getInstance(act).udpteSingleSportSet(sportInfos, new DBListener<String>() {
                        @Override
                        public void restult(String s) {
                            // The callback saves the sleep data of its own batch, even if a later
                            // batch arrives before the sport write completes. Sport is written
                            // before sleep, and the UI refresh follows the sleep write.
                            saveRealySleepData(batchSleepDatas);
                        }
                    });
                } else {
                    saveRealySleepData(sleepDatas);
                }

                sendUpgradeUI();
            }
        }

        @Override
        public void onResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) {
            if (isAdded()) {
                // History batch: the same sport mapping as the real-time path, then its own sleep
                // save.
                mHistorySleepDatas = sleepDatas;
                final List<SleepData> batchSleepDatas = sleepDatas;
                List<SportInfo> sportInfos = null;
                if (sportDatas != null && sportDatas.size() > 0) {
                    sportInfos = new ArrayList<>(sportDatas.size());
                    for (SportData sportData : sportDatas) {
                        SportInfo info = new SportInfo();
                        info.setIsisUpload(false);
                        info.setkCalories((int) sportData.getKCal());
                        info.setMeters(sportData.getDistance());
                        info.setSteps(sportData.getSteps());
                        info.setTime((int) sportData.getTime());
                        SportData.SportDataType sportDataType = sportData.getType();
                        switch (sportDataType) {
                            case S_WALK_SLOW:
                            case S_WALK_FAST:
                            case S_CLIMBING_MOUNT: {
                                info.setSportType(SportInfo.SPORT_TYPE_STEP);
                                break;
                            }
                            case S_RUN_SLOW:
                            case S_RUN_FAST: {
                                info.setSportType(SportInfo.SPORT_TYPE_RUN);
                                break;
                            }
                            case S_RIDING: {
                                info.setSportType(SportInfo.SPORT_TYPE_BIKE);
                                break;
                            }
                            default: {
                                info.setSportType(SportInfo.SPORT_TYPE_UNKNOWN);
                                break;
                            }
                        }
                        sportInfos.add(info);
                    }
                }

                if (null != sportInfos && sportInfos.size() > 0) {
                    // History sport data goes through udpteSportSet, while real-time data goes
                    // through udpteSingleSportSet. History sleep data follows with its own
                    // batch.
                    SportAllDB.getInstance(act).udpteSportSet(sportInfos, new DBListener<String>() {
                        @Override
                        public void restult(String s) {
                            saveHistorySleepData(batchSleepDatas);
                        }
                    });
                } else {
                    saveHistorySleepData(sleepDatas);
                }
                sendUpgradeUI();

            }
        }
    }

            ;

    /**
     * Runs when the user-info query returns: missing info gets default values, a weight above 255
     * is capped at 0xFF since it is sent as one byte, gender 1 is sent as 0x00 and any other as
     * 0x01, and then sync starts.
     */
    DBListener<UseInfoData> dbListener = new DBListener<UseInfoData>() {
        @Override
        public void restult(UseInfoData userInfo) {
            if (userInfo == null) {
                userInfo = new UseInfoData();
                userInfo.setAge((byte) 27);
                userInfo.setHeight((byte) 0xAA);
                userInfo.setWeight(60);
            }
            AW600Command.sendPernalInfoMessage(userInfo.getHeight(), userInfo.getWeight() > 255 ? (byte) 0xFF : (byte) userInfo.getWeight(), userInfo.getAge(), userInfo.getGender() == 1 ? (byte) 0X00 : (byte) 0X01);
            if (bandServiceBinder != null)
                bandServiceBinder.startSyncData();
        }
    };

    /**
     * Sync entry after a connection: the query's callback sends personal data and then starts
     * sync.
     */
    private void getBandInfo() {
        //同步数据
        UseInfoDB.getInstance(act).quert(dbListener);
    }

    /**
     * Opens BandUpgradePop when connected, a newer cloud version exists, MainActivity is on top,
     * OTA failures are under the limit, stored battery is above 20 and IS_START_NOTIFY is false.
     * Otherwise, when connected and on top, a disabled notification permission opens the
     * accessibility settings once per arming. The icon is refreshed either way.
     */
    private void checkBandVersion() {
        String cloudbandVersion = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.SERVICE_BAND_VERSION);
        boolean isTop = isTopActivity("MainActivity");

        String bandVersion = "V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION);
        if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED && APPUpgradeManager.isHasNewBandVersion(act, cloudbandVersion, bandVersion) && isTop) {
            int batter = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
            if (!SharedPreferencesUtils.isOTAFailedCountOutOfLimit(act) && batter > 20) {
                if (!SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_START_NOTIFY)) {
                    Intent intent = new Intent(act, BandUpgradePop.class);
                    startActivity(intent);
                }
            }
        } else {
            if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED && isTop) {
                boolean isEnable = NotifyPermission.isEnabled(act);
                if (!isEnable && isShowNotifyDialog) {
                    isShowNotifyDialog = false;
                    NotifyPermission.launchAccessibilitySettings(act, true);
                }
            }
        }
        showIconImage();
    }

    /**
     * Starts true; lowered after one settings prompt and raised again when the link enters an
     * intermediate state.
     */
    private boolean isShowNotifyDialog = true;

    public boolean isConnected() {
        return true;
    }


    /**
     * Only one such dialog at a time; touching outside cannot close it, its OK button tries to
     * disable the Bluetooth adapter while ignoring failures, and the cancel button is hidden.
     */
    private void noteToDisableBluetoothDialog() {
        if (Notedialog != null && Notedialog.isShowing())
            return;
        final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fragment_left_dialog, null);
        Notedialog = new AlertDialog.Builder(act).create();
        Notedialog.show();
        Notedialog.getWindow().setContentView(linearLayout);
        Notedialog.setCanceledOnTouchOutside(false);
        ((TextView) linearLayout.findViewById(R.id.dialog_title)).setText(getString(R.string.act_map_track_real_dialog_title));
        ((TextView) linearLayout.findViewById(R.id.dialog_context)).setText(getString(R.string.bluetooth_many_times_connect_failed));
        Button rebootOK = (Button) linearLayout.findViewById(R.id.dialog_ok);
        rebootOK.setText(getString(R.string.bluetooth_close_btn));
        rebootOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bleAdapter != null) {
                        bleAdapter.disable();
                    }
                } catch (Exception e) {

                }
                Notedialog.dismiss();
            }
        });
        Button rebootCancel = (Button) linearLayout.findViewById(R.id.dialog_cancel);
        rebootCancel.setVisibility(View.GONE);
        rebootCancel.setText(getString(R.string.wechat_goback));
        rebootCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Notedialog.dismiss();
            }
        });

    }

    /**
     * Returns true when there is no binder or the band is fully disconnected, and false while
     * connected or connecting.
     */
    public boolean onBackPressed() {
        if (bandServiceBinder == null || bandServiceBinder.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
            return true;
        } else {
            return false;
        }
    }
}
