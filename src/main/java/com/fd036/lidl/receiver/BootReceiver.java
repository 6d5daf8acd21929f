/*
 * Starts BandService whenever this receiver gets a non-null broadcast. The intent's action is not
 * checked, so any broadcast delivered here starts the service.
 */
package com.fd036.lidl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fd036.lidl.service.BandService;

/**
 * 开机启动
 */

public class BootReceiver extends BroadcastReceiver
{
    private final String TAG = BootReceiver.class.toString();


    /**
     * 开机启动
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent == null)
        {
            return;
        }

        context.startService(new Intent(context, BandService.class));
    }
}
