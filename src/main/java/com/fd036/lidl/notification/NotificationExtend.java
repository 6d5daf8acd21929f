/*
 * Builds, posts and cancels three status-bar notifications: a step-and-power summary, a low-power
 * alert and a firmware-upgrade progress bar. Callers first store a context with setActivity and
 * the texts with setParam, updatePower or upgradeTitle, then call showNotification with a type;
 * the texts are read only when the notification is built. The context is kept twice: a weak
 * reference, checked before posting or cancelling, and a strong mContext that the builders and
 * string lookups use. All three notifications share the tag "Show" and each has its own id, which
 * the matching cancel method reuses so each can be removed alone.
 */
package com.fd036.lidl.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.fd036.lidl.R;
import com.fd036.lidl.activity.WelcomeActivity;

import java.lang.ref.WeakReference;

public class NotificationExtend {
    /**
     * Type codes accepted by showNotification; any other value posts nothing.
     */
    public static final int STEP_AND_POWER_NOTIFICATION = 1;
    public static final int LOW_POWER = 2;
    public static final int UPGRADE = 3;
    /**
     * Title of the step-and-power notification; while it is null or empty that notification is not
     * posted.
     */
    private String steps;
    /**
     * Content text of the step-and-power notification, replaced by setParam or updatePower.
     */
    private String powers;
    private String titles;//升级中

    /**
     * Strong copy of the context passed to the notification builders, set together with the weak
     * reference.
     */
    private Context mContext;
    /**
     * Tag shared by every notify and cancel call, so an id only matches notifications posted from
     * here.
     */
    private final String TAG = "Show";
    private WeakReference<Context> mContextReference;

    /**
     * All texts start empty, so a STEP_AND_POWER request shows nothing until setParam supplies a
     * non-empty step title.
     */
    public NotificationExtend() {
        steps = "";
        powers = "";
        titles = "";
    }

    /**
     * Replaces any earlier reference; clear() empties the old WeakReference object before the new
     * one is stored.
     */
    public void setActivity(Context context) {
        if (mContextReference != null) {
            mContextReference.clear();
        }
        mContextReference = new WeakReference<Context>(context);
        mContext = context;
    }

    public void setParam(String steps, String powers) {
        this.steps = steps;
        this.powers = powers;
    }

    public void updatePower(String powers) {
        this.powers = powers;
    }

    public void upgradeTitle(String title){
        this.titles = title;
    }

    /**
     * Returns null both when no context was ever set and when the referenced one has been
     * collected.
     */
    public Context getContext() {
        if (mContextReference == null) return null;
        return mContextReference.get();
    }

    public void showNotification(int type, int percent) {
        // Without a live context nothing is posted and the call returns silently.
        if (mContextReference == null || mContextReference.get() == null) return;
        NotificationManager nm = (NotificationManager)
                mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        String tickerText = powers;
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(mContextReference.get(), WelcomeActivity.class);
        notificationIntent.putExtra("from", "NotificationExtend");
        // Request code 0 with FLAG_UPDATE_CURRENT means all three notifications share one
        // PendingIntent, refreshed on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(mContextReference.get(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Built on every call, but only the UPGRADE branch attaches these views to a notification.
        RemoteViews remoteViews = new RemoteViews(mContextReference.get().getPackageName(),
                R.layout.view_progress);
        if (type == STEP_AND_POWER_NOTIFICATION) {
            if (steps != null && !steps.equals("")) {
                // The channel id must match the channel PushMessageUtils registers on Android 8.0
                // and later.
                notification = new NotificationCompat.Builder(mContext,"com.fd036.lidl.subscribe")
                        .setContentTitle(steps)
                        .setContentText(powers)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentIntent(contentIntent)
                        .build();
                // Marks the summary as ongoing, so the user cannot swipe it away and only
                // cancelStepNotification removes it.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                // Reusing the same tag and id replaces the earlier summary instead of adding a
                // second one.
                nm.notify(TAG, 0x211, notification);
            }
        } else if (type == LOW_POWER) {//低电量
            notification = new NotificationCompat.Builder(mContext,"com.fd036.lidl.subscribe")
                    .setContentTitle(mContext.getString(R.string.app_name))
                    .setContentText(mContext.getString(R.string.notification_low_power))
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(contentIntent)
                    .build();
            // Auto-cancel makes the alert disappear once the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(TAG, 0x210, notification);
        } else if (type == UPGRADE){//固件升级
            notification = new NotificationCompat.Builder(mContext,"com.fd036.lidl.subscribe")
                    .setSmallIcon(R.drawable.app_icon)
                    .build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // A value from 0 to 100 is shown as progress; for example, percent 45 with title "T"
            // gives the text "T: 45%" and a bar filled to 45 of 100.
            if (percent <= 100 && percent >= 0){//传输中
                remoteViews.setTextViewText(R.id.tv_progress_title,
                        titles + ": " + percent + "%");
                remoteViews.setProgressBar(R.id.progressbar, 100, percent, false);
                remoteViews.setViewVisibility(R.id.progressbar,View.VISIBLE);//可见
            }else if (percent == -1){//升级完成
                remoteViews.setTextViewText(R.id.tv_progress_title,titles);
                remoteViews.setProgressBar(R.id.progressbar, 0,
                        0, false);
                remoteViews.setViewVisibility(R.id.progressbar,View.GONE);//消失
            }
            // The custom view replaces the standard layout, and the tap intent is set directly
            // because the builder for this type received none.
            notification.contentView = remoteViews;
            notification.contentIntent = contentIntent;
            nm.notify(TAG, 0x20F, notification);
        }
    }

    /**
     * Falls back to the given context only when no live reference exists. mContext is then set to
     * the same context.
     */
    public void cancelStepNotification(Context context) {
        if (mContextReference == null || mContextReference.get() == null) {
            this.mContextReference = new WeakReference<Context>(context);
            mContext = context;
        }
        NotificationManager nm = (NotificationManager)
                mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the step-and-power summary; the other two ids are untouched.
        nm.cancel(TAG, 0x211);
    }

    public void cancelLowPowerNotification() {
        // Without a live context there is no NotificationManager to ask, so nothing is cancelled.
        if (mContextReference == null || mContextReference.get() == null) return;
        NotificationManager nm = (NotificationManager)
                mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(TAG, 0x210);
    }

    public void cancelUpgradeNotification() {
        if (mContextReference == null || mContextReference.get() == null) return;
        NotificationManager nm = (NotificationManager)
                mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(TAG, 0x20F);
    }


}
