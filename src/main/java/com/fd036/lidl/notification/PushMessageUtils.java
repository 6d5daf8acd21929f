/*
 * Process-wide singleton that turns raw step counts and battery levels into localized text and
 * drives one shared NotificationExtend. Creating the instance registers the notification channel
 * on Android 8.0 and later, which the builders in NotificationExtend post to. Each update follows
 * the same order: create the NotificationExtend lazily, format the power text, call setActivity,
 * store the text, then call showNotification. Power values 0, 200 and 300 are codes that replace
 * the percentage with a fixed message.
 */
package com.fd036.lidl.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.fd036.lidl.R;

import java.util.Locale;

public class PushMessageUtils {
    /**
     * Created on the first getInstance call and kept for the life of the process together with
     * that call's context.
     */
    private static PushMessageUtils instance = null;
    private NotificationExtend mNotificationExtend;
    private Context mContext;

    /**
     * Codes sent in place of a battery percentage; real levels from 0 to 100 never reach them.
     */
    public final static int CHARGING = 200;
    public final static int CHARGING_FULL = 300;

    private PushMessageUtils(Context context) {
        this.mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//8.0以上
            // Uses the same channel id as every builder in NotificationExtend; low importance
            // makes the channel's notifications appear without sound.
            createNotificationChannel("com.fd036.lidl.subscribe" ,"message",
                    NotificationManager.IMPORTANCE_LOW);
        }
    }

    /**
     * 8.0通知channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId,String channelName,
                                           int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName,importance);
        NotificationManager notificationManager =
                (NotificationManager)mContext.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Only the first call's context is stored; later calls return the existing instance and ignore
     * their argument.
     */
    public static PushMessageUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageUtils(context);
        }
        return instance;
    }

    /**
     * 更新步数和电量
     * 状态栏显示
     */
    public void setPushNotify(Context context, int step, int power, int type) {
        if (mNotificationExtend == null)
            mNotificationExtend = new NotificationExtend();
        // For example, power 75 gives the notification_power1 string formatted with "75", followed
        // by "%".
        String powerStr = String.format(Locale.US, context.getString(R.string.notification_power1),
                        (power + ""))
                        + "%";

        // The special codes replace the percentage text: 0 uses left_fragment_cannot_battery, 200
        // the charging string and 300 the charging-full string.
        if (power == 0) {
            powerStr = context.getString(R.string.left_fragment_cannot_battery);
        } else if (power == PushMessageUtils.CHARGING) {
            powerStr = context.getString(R.string.left_fragment_charging);
        } else if (power == PushMessageUtils.CHARGING_FULL) {
            powerStr = context.getString(R.string.left_fragment_charging_full);
        }
        mNotificationExtend.setActivity(context);
        // Counts above 1 take unit_step, while 0 and 1 take unit_step1; for example, step 1 is
        // formatted with unit_step1 and step 2 with unit_step.
        if (step > 1) {
            mNotificationExtend
                    .setParam(String.format(Locale.US, context.getString(R.string.notification_step), step)
                            + context.getString(R.string.unit_step), powerStr);
        } else {
            mNotificationExtend
                    .setParam(String.format(Locale.US, context.getString(R.string.notification_step), step)
                            + context.getString(R.string.unit_step1), powerStr);
        }
        // A percent of 0 is passed only to fill the parameter, since the step and low-power types
        // do not read it.
        mNotificationExtend.showNotification(type,0);

    }

    /**
     * 更新电量
     */
    public void setPushNotify(Context context, int power, int type) {
        if (mNotificationExtend == null) {
            mNotificationExtend = new NotificationExtend();
        }
        String powerText = String.format(Locale.US, context.getString(R.string.notification_power1), (power + ""))
                + "%";
        if (power == 0) {
            powerText = context.getString(R.string.left_fragment_cannot_battery);
        } else if (power == PushMessageUtils.CHARGING) {
            powerText = context.getString(R.string.left_fragment_charging);
        } else if (power == PushMessageUtils.CHARGING_FULL) {
            powerText = context.getString(R.string.left_fragment_charging_full);
        }
        mNotificationExtend.setActivity(context);
        mNotificationExtend.updatePower(powerText);
        mNotificationExtend.showNotification(type,0);
    }

    /**
     * 更新电量
     */
    public void updatePower(Context context, int power) {
        if (mNotificationExtend == null) {
            mNotificationExtend = new NotificationExtend();
        }
        String powerText = String.format(Locale.US, context.getString(R.string.notification_power1),
                (power + ""))
                + "%";
        if (power == 0) {
            powerText = context.getString(R.string.left_fragment_cannot_battery);
        } else if (power == PushMessageUtils.CHARGING) {
            powerText = context.getString(R.string.left_fragment_charging);
        } else if (power == PushMessageUtils.CHARGING_FULL) {
            powerText = context.getString(R.string.left_fragment_charging_full);
        }
        mNotificationExtend.setActivity(context);
        mNotificationExtend.updatePower(powerText);
        mNotificationExtend.showNotification(NotificationExtend.STEP_AND_POWER_NOTIFICATION,0);
    }


    /**
     * 升级中
     */
    public void updateProgress(Context context,String title,int percent,int type){
        if (mNotificationExtend == null){
            mNotificationExtend = new NotificationExtend();
        }
        mNotificationExtend.setActivity(context);
        mNotificationExtend.upgradeTitle(title);
        mNotificationExtend.showNotification(type,percent);
    }

    /**
     * 清除步数提醒
     */
    public void cleanStepNotify(Context context) {
        // Any exception during cancellation is swallowed, for example when no context can be
        // reached.
        try {
            if (mNotificationExtend != null) {
                mNotificationExtend.cancelStepNotification(context);
            } else {
                // A fresh NotificationExtend can still cancel because the tag and id are fixed and
                // cancelStepNotification adopts the given context.
                mNotificationExtend = new NotificationExtend();
                mNotificationExtend.cancelStepNotification(context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 清除低电量提醒
     */
    public void cleanLowPowerNotify() {
        // Without a NotificationExtend there is no stored context, so nothing is cancelled.
        if (mNotificationExtend != null) {
            mNotificationExtend.cancelLowPowerNotification();
        }
    }

    /**
     * 清除升级通知
     */
    public void cleanUpgradeNotify(){
        // Without a NotificationExtend there is no stored context, so nothing is cancelled.
        if (mNotificationExtend != null) {
            mNotificationExtend.cancelUpgradeNotification();
        }
    }
}
