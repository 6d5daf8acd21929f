/*
 * Hosts MainFragment in the center and LeftFragment and RightFragment in the two sides of a
 * DrawerLayout, and relays band events from MainFragment to the side fragments. The connection,
 * power and version listeners are registered on MainFragment through static setters before
 * initDrawerView creates the side fragments, and each forwarder null-checks its target.
 * mainFragment and mDrawerLayout are static so showMainView can act without an instance. onDestroy
 * unregisters the home-key receiver and stops BandService, and back either defers to MainFragment
 * or sends the app to the home screen.
 */
package com.fd036.lidl.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.provider.IBandVersionCallBack;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.fd036.lidl.ActManger;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.fragment.LeftFragment;
import com.fd036.lidl.activity.fragment.MainFragment;
import com.fd036.lidl.activity.fragment.RightFragment;
import com.fd036.lidl.notification.PushMessageUtils;
import com.fd036.lidl.receiver.HomeKeyReceiver;
import com.fd036.lidl.service.BandService;

public class MainActivity extends BaseActivity{
	
	private static String TAG = "MainActivity";

	/**
	 * Static so showMainView can reach it; it is replaced with a new fragment on every onCreate.
	 */
	static MainFragment mainFragment;
	 
	private static DrawerLayout mDrawerLayout;
	private static FrameLayout leftmenu;
	private static FrameLayout rightMenu;


    Context context;
	LeftFragment leftFragment = null;
	RightFragment rightFragment = null;
    private final int UPDATE_UI = 0x0064;


	/**
	 * Forwards the version string to the left drawer only; it is dropped while leftFragment is
	 * null.
	 */
	IBandVersionCallBack iBandVersionCallBack = new IBandVersionCallBack() {
        @Override
        public void onBandVersionCallBack(String version) {
            if(leftFragment!=null){
                leftFragment.onBandVersionCallBack(version);
            }
        }
    };
    IDevicePowerCallBack iDevicePowerCallBack = new IDevicePowerCallBack() {
        @Override
        public void onDevicePowerReceived(int power, boolean isCharging) {
            if(leftFragment!=null){
                leftFragment.onDevicePowerCallBack(power,isCharging);
            }
        }
    };
    /**
     * Becomes true the first time a connected state is reported; nothing in this class sets it
     * back.
     */
    boolean isHadConnected = false;
	/**
	 * Fans each event out to both drawers; the left side receives the ServiceConnection as well as
	 * the binder, the right side only the binder.
	 */
	MainFragment.IOnConnectStateChangeListener onConnectStateChangeListener = new MainFragment.IOnConnectStateChangeListener() {
        @Override
        public void OnConnectStateChangeListener(int connectState) {
            if(leftFragment!=null){
                leftFragment.onBtDeviceConnectionStateChanged(connectState);
            }
            if(rightFragment!=null){
                rightFragment.onBtDeviceConnectionStateChanged(connectState);
            }
            if(connectState==XwConnection.STATE_CONNECTED){
                isHadConnected = true;
            }
        }

        @Override
        public void OnBindSuccessful(BandService.BandServiceBinder bandServiceBinder,
                                     ServiceConnection conn) {
            if(leftFragment!=null){
                leftFragment.onServiceBindSuccess(bandServiceBinder,conn);
            }
            if(rightFragment!=null){
                rightFragment.onServiceBindSuccess(bandServiceBinder);
            }
        }

    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
        ActManger.getInstance().addAct(this);
        context = this;
        // Registered before initDrawerView, so events arriving before the side fragments exist are
        // dropped by the null checks.
        MainFragment.setOnConnectStateChangeListener(onConnectStateChangeListener);
        MainFragment.setOnDecivePowerCallBack(iDevicePowerCallBack);
        MainFragment.setOnBandVersionCallBack(iBandVersionCallBack);
        initDrawerView();


        //已登录过
        if(SharedPreferencesUtils.getSharedStringData(this,SharedPreferencesUtils.USERID)!=null){
            SharedPreferencesUtils.setSharedBooleanData(this,SharedPreferencesUtils.IS_JUMP_PERSONALINFOSET_ACTIVITY,true);
        }
        // Closes SetTargetInitActivity if ActManger still tracks it, so back cannot lead to it.
        ActManger.getInstance().finishAct(SetTargetInitActivity.class);

        homeKeyReceiver = new HomeKeyReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, such as on a
        // home-key press.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

	}

    HomeKeyReceiver homeKeyReceiver;
	@Override
	protected void onDestroy() {
        // Cleans up in order: step notification, ActManger entry, receiver, then the band service,
        // and finally super.
        PushMessageUtils.getInstance(MainActivity.this).cleanStepNotify(MainActivity.this);
        ActManger.getInstance().removeAct(this);
        if(homeKeyReceiver!=null){
            // Any exception from unregistering is swallowed so the rest of the teardown still
            // runs.
            try {
                unregisterReceiver(homeKeyReceiver);
            }catch (Exception e){}
        }

        try {
            // The flag is set before stopService so it is already in place while the service shuts
            // down.
            BandService.isDisconnect = true;
            stopService(new Intent(MainActivity.this, BandService.class));
        }catch (Exception e){}
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume stores false under IS_START_NOTIFY.
        SharedPreferencesUtils.setSharedBooleanData(this,SharedPreferencesUtils.IS_START_NOTIFY,false);
    }

    private void initDrawerView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_content_drawer_layout);
        leftmenu = (FrameLayout) findViewById(R.id.left_frame);
        rightMenu = (FrameLayout) findViewById(R.id.right_frame);

        //intial main frame
        mainFragment = new MainFragment();
        // Each commit is asynchronous, so the fields hold the fragments at once but their views
        // are attached later.
        getFragmentManager().beginTransaction().replace(R.id.main_frame,mainFragment).commit();

        //init left frame
        leftFragment = new LeftFragment();
        getFragmentManager().beginTransaction().replace(R.id.left_frame,leftFragment).commit();
        //init right frame
        rightFragment = new RightFragment();
        getFragmentManager().beginTransaction().replace(R.id.right_frame,rightFragment).commit();

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // Only opening the right drawer asks rightFragment for a version update.
                if(view!=null&&view.getId()==R.id.right_frame){
                    if(rightFragment!=null){
                        rightFragment.onNewVersionUpdate();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        // MainFragment reports reaching its leftmost or rightmost edge, and each callback toggles
        // the drawer on that side.
        mainFragment.setOnMainPageChangeListener(new MainFragment.OnMainPageChangeListener() {
            @Override
            public void onRightMost() {
                if(mDrawerLayout.isDrawerOpen(rightMenu)) {
                    mDrawerLayout.closeDrawer(Gravity.END);
                }else {
                    mDrawerLayout.openDrawer(Gravity.END);
                }
            }

            @Override
            public void onLeftMost() {
                if(mDrawerLayout.isDrawerOpen(leftmenu)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }

            }
        });

    }

	/**
	 * Every click goes to both side fragments first; only the two header buttons are then handled
	 * here, and other ids fall through.
	 */
	public void onViewClick(View v) {
        if(leftFragment!=null){
            leftFragment.onViewClick(v);
        }
        if(rightFragment!=null){
            rightFragment.onViewClick(v);
        }

		switch (v.getId()) {
		case R.id.main_setting_btn:
			if(mDrawerLayout.isDrawerOpen(leftmenu)) {
				mDrawerLayout.closeDrawer(Gravity.START);
			}else {
				mDrawerLayout.openDrawer(Gravity.START);
			}
			
			break;
		case R.id.main_personal_btn:
			if(mDrawerLayout.isDrawerOpen(rightMenu)) {
				mDrawerLayout.closeDrawer(Gravity.END);
			}else {
				mDrawerLayout.openDrawer(Gravity.END);
			}
			break;
		}
	}


	@Override
	public void baseHandler(Message msg) {

	}

	@Override
	public void bindService() {
		
	}
    
    /**
     * Null checks let this run before onCreate or after the fields are cleared; it closes every
     * drawer and then calls MainFragment's cleanup methods.
     */
    public static void showMainView(boolean show){
    	if(mDrawerLayout!=null) {
			mDrawerLayout.closeDrawers();
		}
    	if(mainFragment!=null) {
			mainFragment.CloseRefreshing(6);
			mainFragment.removeCallBack(0); 
			mainFragment.removeBind(); 
		}
	
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

    /**
     * If MainFragment returns true, default back handling finishes the activity; otherwise a home
     * intent sends the app to the background without finishing, and IS_GO_BACKGROUND is set to
     * true.
     */
    @Override
    public void onBackPressed() {
        if(mainFragment!=null){
            if(mainFragment.onBackPressed()){
                super.onBackPressed();
            }else{
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
             context.startActivity(intent);

                SharedPreferencesUtils.setSharedBooleanData(context,SharedPreferencesUtils.IS_GO_BACKGROUND,true);
            }
        }else{
            super.onBackPressed();
        }
    }
}
