/*
 * Reports whether this app's notification listener has been granted and, if it has not, opens the
 * system settings screen where the user can grant it.
 */
package com.fd036.lidl.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class NotifyPermission {
    private static final String ENABLED_NOTIFICATION_LISTENERS =
            "enabled_notification_listeners";

    /**
     * 如果未被授权则跳转授权页面
     */
    public static boolean launchAccessibilitySettings(
        Context context, boolean showTip) {

        // When access is already granted, true is returned and no settings screen is opened.
        if (isEnabled(context)) {
            return true;
        }
        // From API 18 the notification-listener settings screen is opened by its action string;
        // older versions get the accessibility settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // NEW_TASK lets the screen start from a context that is not an Activity; NO_HISTORY
            // keeps it off the back stack once the user leaves.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            Intent i = new Intent(Settings
                    .ACTION_ACCESSIBILITY_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }



        // False means a settings screen was opened, and the caller has to check again after the
        // user returns.
        return false;

    }

    /**
     * check whether this app's notification listener is enabled
     */
    public static boolean isEnabled(Context context) {

        final String pkgName = context.getPackageName();
        // The secure setting holds a colon-separated list of flattened component names, for
        // example "pkg/.Listener:other/.Listener".
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that do not parse as a component name are skipped.
                if (cn != null) {
                    // Matching is by package only, so any listener component of this app counts as
                    // enabled.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


}
