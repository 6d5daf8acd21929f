/*
 * Listens to notifications posted anywhere on the device and, when one comes from a recognised SMS
 * app, sends an SMS reminder command to the paired device through AW600Command. The decision is
 * made in the callback of an asynchronous SettingNoteDB query: a reminder switch and a daily
 * start/end time window taken from the stored settings decide whether the command goes out.
 * Without a stored settings record the reminder is always sent.
 */
package com.fd036.lidl.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.SettingNoteDB;
import com.fd036.lidl.db.info.SettingNoteInfo;

public class NotificationService extends NotificationListenerService {
    private static final String TAG = "onNotificationPosted";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // 忽略常驻通知
        if (sbn.isOngoing()) {
            return;
        }
        String packageName = sbn.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Matching ignores case; the contains() check also catches any package whose name includes
        // the stock messaging package name.
        if ("com.android.mms".equalsIgnoreCase(packageName) ||
                packageName.toLowerCase().contains("com.android.mms")
                || "com.samsung.android.messaging".equalsIgnoreCase(packageName)
                || "com.google.android.apps.messaging".equalsIgnoreCase(packageName)) {//短信
            //处理短信与提醒开关
            CheckPushSMSMessage();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
    }

    /**
     * Holds the latest settings record delivered by the database callback.
     */
    SettingNoteInfo settingNoteInfo;


    private void CheckPushSMSMessage() {
        //查询是否打开了

        SettingNoteDB.getIntance(this).quert(new DBListener<SettingNoteInfo>() {
            @Override
            public void restult(SettingNoteInfo conditionInfo) {
                // Runs when the query answers, which may be after onNotificationPosted has
                // returned.
                settingNoteInfo = conditionInfo;
                if (settingNoteInfo != null) {
                    String strat_time = settingNoteInfo.getSmsStartString();
                    String end_time = settingNoteInfo.getSmsEndString();

                    // A missing time, or one without a colon, falls back to the window
                    // 08:00–22:00, which is also written into the settings object.
                    if (strat_time == null ||
                            end_time == null ||
                            !strat_time.contains(":") ||
                            !end_time.contains(":")) {
                        strat_time = "08:00";
                        end_time = "22:00";
                        settingNoteInfo.setSmsStartString("08:00");
                        settingNoteInfo.setSmsEndString("22:00");
                    }

                    long startMillis = DateConvertUtils.convertUserToUTCMill(strat_time, "HH:mm");
                    long endMillis = DateConvertUtils.convertUserToUTCMill(end_time, "HH:mm");

                    boolean isOpen = settingNoteInfo.isNoteSwitchType();

                    // The current time is reduced to hours and minutes and converted back with the
                    // same helper, so it is compared with start and end as a time of day.
                    String currentTimeJava = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "HHmm");
                    long currentTime = DateConvertUtils.convertUserToUTCMill(currentTimeJava, "HHmm");

                    // Equal start and end mean the window covers the whole day, so any message is
                    // forwarded.
                    if (isOpen &&
                            startMillis == endMillis) {
                        AW600Command.sendMessageRemindMessage();
                    } else if (isOpen &&
                            endMillis > startMillis &&
                            startMillis <= currentTime &&
                            currentTime <= endMillis) {
                        // Ordinary same-day window: with 08:00–22:00, a message at 13:30 is
                        // forwarded and one at 23:00 is not.
                        AW600Command.sendMessageRemindMessage();
                    } else if (isOpen &&
                            startMillis > endMillis &&
                            (currentTime >= startMillis || currentTime <= endMillis)) {
                        // Window crossing midnight: with 22:00–07:00, 23:15 passes the start test
                        // and 06:00 passes the end test, but 12:00 fails both.
                        AW600Command.sendMessageRemindMessage();
                    }

                } else {
                    // When no settings record exists, the reminder is sent without checking the
                    // switch or the window.
                    AW600Command.sendMessageRemindMessage();
                }
            }
        });

    }

}
