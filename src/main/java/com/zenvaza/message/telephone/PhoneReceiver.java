/*
 * Maps each phone state broadcast to one call on the PhoneCallStateMachine: ringing passes the
 * incoming number, while off-hook and idle pass nothing.
 */
package com.zenvaza.message.telephone;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zenvaza.message.MessageReceiver;
import com.zenvaza.message.MessageReceiverManager;

/**
 * Feeds the phone state broadcasts into PhoneCallStateMachine, which reports the transitions to
 * the callback. Broadcasts without a state (outgoing call) change nothing.
 */
public class PhoneReceiver extends MessageReceiver {
    private final PhoneCallStateMachine stateMachine;

    public PhoneReceiver(MessageReceiverManager.MessageCallBack messageCallBack, Context context) {
        stateMachine = PhoneCallStateMachine.getInstance(messageCallBack, context);
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        // The comparisons are written as constant.equals(state), so a missing extra (null) matches
        // no branch instead of throwing.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // The number extra is passed on exactly as read, so it may be null, and the second
            // argument is null on every call.
            stateMachine.onRing(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER), null);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            stateMachine.onOffhook();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            stateMachine.onIdle();
        }
    }
}
