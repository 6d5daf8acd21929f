/*
 * Keeps one process-wide holder that registers a PhoneReceiver for phone-state and outgoing-call
 * broadcasts and gives it the caller's MessageCallBack. initMessageReceiver takes effect only
 * while no callback is stored. A second call is ignored until releaseMessageReceiver unregisters
 * the receiver and clears the callback. The context passed at init is stored and later used both
 * to register and to unregister the receiver.
 */
package com.zenvaza.message;

import android.content.Context;
import android.content.IntentFilter;

import com.zenvaza.message.telephone.PhoneReceiver;

/**
 * Use the MessageReceiverManager to manager using telephone and message
 * receiver use BroadcastReceiver.
 */
public class MessageReceiverManager {
    public static final String NOTIFICATION_SETTINGS_PREFS_FILE = "notification_settings_pref";
    public static final String KEY_NOTIFICATION_SETTINGS = "notification_settings_key";
    PhoneReceiver phoneReceiver = null;

    private MessageReceiverManager() {
    }

    public interface MessageCallBack {
        void onRingToOffhook() ;

        void onRingToIdle() ;

        void onIdleToRing() ;

        void onOffhookToIdle() ;
    }

    MessageCallBack messageCallBack = null;
    Context context = null;

    private static class MessageReceiverManagerHolder {
        /**
         * The holder class is initialized on the first getInstance call, which creates the single
         * instance lazily; the language's class-initialization rules make this thread-safe.
         */
        private final static MessageReceiverManager INSTANCE = new MessageReceiverManager();
    }

    public static final MessageReceiverManager getInstance() {
        return MessageReceiverManagerHolder.INSTANCE;
    }

    public void initMessageReceiver(Context context, MessageCallBack messageCallBack) {
        // getInstance() returns this same object, because the private constructor is called only
        // by the holder.
        if (getInstance().messageCallBack == null) {
            getInstance().messageCallBack = messageCallBack;
            getInstance().context = context;
            initPhoneReceiver();
        }
    }


    public void releaseMessageReceiver() {
        // The stored callback acts as the registered flag, so only the first release after an init
        // unregisters the receiver and later calls do nothing.
        if (messageCallBack != null) {
            releasePhoneReceiver();
            messageCallBack = null;
        }

    }

    private void initPhoneReceiver() {
        // Any existing receiver is unregistered before a new one is built, so this manager never
        // leaves an older one registered.
        if (phoneReceiver != null) {
            getInstance().context.unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
            phoneReceiver = new PhoneReceiver(getInstance().messageCallBack, context) ;
        }else{
            phoneReceiver = new PhoneReceiver(getInstance().messageCallBack, context) ;

        }
        IntentFilter phoneFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // Integer.MAX_VALUE gives the highest priority among receivers of these actions.
        phoneFilter.setPriority(Integer.MAX_VALUE);
        getInstance().context.registerReceiver(phoneReceiver, phoneFilter);
    }

    private void releasePhoneReceiver() {
        if (phoneReceiver != null) {
            getInstance().context.unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }
}
