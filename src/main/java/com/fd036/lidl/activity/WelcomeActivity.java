/*
 * Splash screen that waits, then decides whether to close or move on to another screen. The first
 * time it runs with a saved user id, it upgrades the day and month tables and keeps a 40-second
 * fallback timer in case the upgrade never reports back. Otherwise it either waits 1.5 seconds
 * (when opened with extra "from" equal to "NotificationExtend") or schedules the jump through
 * scheduleJump. Every path ends in jumpRunnable, which closes this screen or calls jump(). Because
 * several timers can post the same runnable, each post and cancel goes through baseHandler.
 */
package com.fd036.lidl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.fd036.lidl.ActManger;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.UpgradeTheStaticTableUtil;
import com.fd036.lidl.db.info.CheckAllInfo;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.UVDayInfo;
import com.fd036.lidl.utils.HealthDatasManagerUtils;

import java.util.List;

public class WelcomeActivity extends BaseActivity {
    String TAG = "WelcomeActivity";

    String from;

    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // The DB callback and delayed posts can arrive after the activity is gone, so nothing
            // navigates from a destroyed screen.
            if(!isDestroyed()){
                // Several posts of this runnable can be pending at once, such as the 1-second and
                // 12-second ones from scheduleJump; removing them here makes this run the only
                // one.
                baseHandler.removeCallbacks(jumpRunnable);
                // The intent reused an existing task and only brought it forward, so the screen
                // marks the app as returning from background and closes without opening anything.
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    SharedPreferencesUtils.setSharedBooleanData(WelcomeActivity.this, SharedPreferencesUtils.IS_GO_BACKGROUND, true);
                    finish();
                } else {
                    if(from!=null&&"NotificationExtend".equals(from)){
                        // From the notification with the main screen already open, this screen
                        // only closes and does not start a second main screen.
                        if(ActManger.getInstance().isMainActivity()){
                            SharedPreferencesUtils.setSharedBooleanData(WelcomeActivity.this, SharedPreferencesUtils.IS_GO_BACKGROUND, true);
                            finish();
                        }else{
                            jump();
                        }
                    }else{
                        jump();
                    }
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_welcome);

        boolean isUpgrade = SharedPreferencesUtils.getSharedBooleanData(WelcomeActivity.this,SharedPreferencesUtils.IS_UPGRADE_DB);

        String userId = SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.USERID);
        // The upgrade runs only while IS_UPGRADE_DB is false and a user id is stored. The flag is
        // written before the upgrade starts, so a later launch skips this branch even if this
        // upgrade never finishes.
        if ((!isUpgrade)&&(userId!=null)){
            SharedPreferencesUtils.setSharedBooleanData(WelcomeActivity.this,SharedPreferencesUtils.IS_UPGRADE_DB,true);
            baseHandler.postDelayed(jumpRunnable, 40000);
            final long startTime = System.currentTimeMillis();
            new UpgradeTheStaticTableUtil(WelcomeActivity.this).upgradeDayAndMonthDatas(new DBListener<String>() {
                @Override
                public void restult(String result) {
                    if(!isDestroyed()){
                        // Cancels the 40-second fallback and continues with the normal
                        // data-loading wait.
                        baseHandler.removeCallbacks(jumpRunnable);
                        scheduleJump();
                    }
                }
            });
        }else {
            // "from" is read only on this branch, so after an upgrade it stays null and
            // jumpRunnable goes to jump() unless the task was brought to front.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                from = extras.getString("from");
            }
            if(from!=null&&"NotificationExtend".equals(from)){
                baseHandler.postDelayed(jumpRunnable, 1500);
            }else{
                scheduleJump();
            }
        }
    }

    private void scheduleJump(){
        // With a stored user, the wait ends 1 second after health data loads, or after 12 seconds
        // at most; without a user it is a fixed 4 seconds.
        if (SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.USERID) != null) {
            HealthDatasManagerUtils.getInstance().queryDatasFromDB(WelcomeActivity.this, new HealthDatasManagerUtils.ISleepSportDatasCallBack() {

                @Override
                public void onDatasQuerySuccesful(List<SportDayInfo> sportDayDatas, List<SleepDayInfo> sleepDayDatas, List<CheckAllInfo> checkdatas, List<UVDayInfo> uvDayDatas) {
                    // Replaces whatever delay is pending with a short 1-second one once the data
                    // is ready.
                    baseHandler.removeCallbacks(jumpRunnable);
                    baseHandler.postDelayed(jumpRunnable, 1000);
                }
            });
            baseHandler.postDelayed(jumpRunnable, 12000);
        } else {
            baseHandler.postDelayed(jumpRunnable, 4000);
        }
    }


    private void jump() {
        // IS_FIRST_TIME_LAUNCH still false means the guide is shown. Otherwise MainActivity is
        // started only in overseas mode, and in any other case the screen just closes.
        if (!SharedPreferencesUtils.getSharedBooleanData(WelcomeActivity.this, SharedPreferencesUtils.IS_FIRST_TIME_LAUNCH)) {
            startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
        } else {
            if(Config.isOverseasMode){
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops pending posts so the runnable cannot fire for a destroyed activity.
        if (baseHandler != null && jumpRunnable != null) {
            baseHandler.removeCallbacks(jumpRunnable);
        }
        super.onDestroy();
    }

}
