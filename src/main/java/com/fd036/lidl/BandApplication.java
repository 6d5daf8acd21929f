/*
 * Sets up process-wide state at startup and restarts the app after a system locale change.
 * onCreate records the starting language and country, installs the crash handler, starts and
 * rebinds the notification service, and registers lifecycle callbacks. It also stores two decoded
 * strings in shared preferences and fills the static Config handler and context. When
 * onConfigurationChanged sees a locale different from the recorded one, it sets the IS_REBOOT
 * flag. The lifecycle callback reads that flag on the next activity start while none are started,
 * then relaunches and exits the process.
 */
package com.fd036.lidl;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Base64;

import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.fd036.lidl.notification.NotificationService;

import java.util.Locale;

public class BandApplication extends Application {
    public static boolean isFromSelectHeadImgActivity = false;
    private Context applicationContext;
    CrashExceptionHandler crashExceptionHandler;
    private String lastCountry;
    private String lastLanguage;
    /**
     * Count of activities started but not yet stopped; zero means no activity of the app is
     * visible.
     */
    private int activityNumber = 0;
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Restart the app when it comes to the foreground after a locale change
            if (BandApplication.this.activityNumber == 0 && SharedPreferencesUtils.getSharedBooleanData(BandApplication.this.applicationContext, SharedPreferencesUtils.IS_REBOOT)) {
                // The flag is cleared before relaunching so the new process does not restart again
                // on its first activity start.
                SharedPreferencesUtils.setSharedBooleanData(BandApplication.this.applicationContext, SharedPreferencesUtils.IS_REBOOT, false);
                Intent i = BandApplication.this.applicationContext.getPackageManager().getLaunchIntentForPackage(BandApplication.this.applicationContext.getPackageName());
                if (i != null) {
                    i.addFlags(268468224);
                    BandApplication.this.startActivity(i);
                    // Ends the current process after the launch intent is sent, so the app comes
                    // back in a fresh process with all static state rebuilt.
                    System.exit(0);
                }
            }
            // Incremented after the check, so the check sees zero only on the first start out of
            // an all-stopped state.
            BandApplication.this.activityNumber++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            BandApplication.this.activityNumber--;
            if (BandApplication.this.activityNumber == 0) {
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        myOncreate();
    }

    private void myOncreate() {
        this.applicationContext = getApplicationContext();
        // Baseline locale is captured once here; onConfigurationChanged compares against it and
        // never updates it.
        this.lastLanguage = Locale.getDefault().getLanguage();
        this.lastCountry = Locale.getDefault().getCountry();
        this.crashExceptionHandler = CrashExceptionHandler.getInstance();
        this.crashExceptionHandler.init(this.applicationContext);
        startService(new Intent(this.applicationContext, NotificationService.class));
        toggleNotificationListenerService();
        registerActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
        // A failure while decoding or converting to UTF-8 is swallowed, leaving the stored
        // preference values as they were.
        try {
            SharedPreferencesUtils.setSharedStringData(getApplicationContext(), SharedPreferencesUtils.SERVICE_BAND_MD5, new String(Base64.decode("Y2RjYjg5ZmIwMzhhMzRjMDY1MGYyOTliMjljOWViZWE=", 0), "utf-8"));
            SharedPreferencesUtils.setSharedStringData(getApplicationContext(), SharedPreferencesUtils.SERVICE_BAND_VERSION, new String(Base64.decode("VjAuNS45", 0), "utf-8"));
        } catch (Exception e) {
        }
        // new Handler() binds to the calling thread's looper, and onCreate runs on the main
        // thread, so Config.mHandler posts to the UI thread.
        Config.mHandler = new Handler();
        Config.mContext = this.applicationContext;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    // Disable and re-enable the listener component so the system rebinds it
    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class), 2, 1);
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class), 1, 1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Case-insensitive comparison; changes such as rotation leave language and country equal
        // and return here.
        if (this.lastLanguage.equalsIgnoreCase(language) && this.lastCountry.equalsIgnoreCase(country)) {
            return;
        }
        // Only marks the restart; the actual relaunch waits for onActivityStarted when no activity
        // is started.
        SharedPreferencesUtils.setSharedBooleanData(this.applicationContext, SharedPreferencesUtils.IS_REBOOT, true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex classes are loadable before any
        // startup code uses them.
        MultiDex.install(this);
    }
}
