package com.fd036.lidl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;

/**
 * Receives ACTION_CLOSE_SYSTEM_DIALOGS. When the home or recents key caused it, the app is marked
 * as gone to the background, as MainActivity.onBackPressed does, so MainFragment refreshes when the
 * user comes back.
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    /** The extra that names what closed the system dialogs, and its values for the two keys. */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                SharedPreferencesUtils.setSharedBooleanData(context, SharedPreferencesUtils.IS_GO_BACKGROUND, true);
            }
        }
    }
}
