/*
 * Forwards each broadcast to the abstract handleReceive only when both the context and the intent
 * are non-null; subclasses implement handleReceive instead of onReceive.
 */
package com.zenvaza.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MessageReceiver extends BroadcastReceiver {
    public abstract void handleReceive(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            handleReceive(context, intent);
        }

    }

}
