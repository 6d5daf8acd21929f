package com.zenvaza.message.telephone;

import android.content.Context;

import com.zenvaza.message.MessageReceiverManager;

/**
 * Follows the phone state across IDLE, RINGING and OFFHOOK. Only these transitions reach the
 * callback: idle to ringing, ringing to offhook, ringing to idle, and offhook to idle.
 */
public class PhoneCallStateMachine {
    private final static String TAG = "PhoneCallStateMachine" ;
    public enum PhoneState {
        IDLE, RINGING, OFFHOOK
    }

    private PhoneState mCurrentState;

    private boolean mIgnoringCurrentCall;

    private Runnable mEndCallCleanupCallback;

    private static final PhoneCallStateMachine INSTANCE = new PhoneCallStateMachine();
    /**
     * Shared by all users and replaced on every getInstance(callback, context) call. A null
     * argument clears it, which silences all notifications.
     */
    private static MessageReceiverManager.MessageCallBack mmessageCallBack = null;


    /**
     * Private constructor.
     */
    private PhoneCallStateMachine() {
        mCurrentState = PhoneState.IDLE;
        mIgnoringCurrentCall = false;
        mEndCallCleanupCallback = null;
    }

    /**
     * Returns the single instance of the CallStateMachine.
     */
    public static PhoneCallStateMachine getInstance(MessageReceiverManager.MessageCallBack messageCallBack, Context context) {
        mmessageCallBack = messageCallBack ;
        return INSTANCE;
    }

    public static PhoneCallStateMachine getInstance() {
        return INSTANCE;
    }

    /**
     * Gets the current state.
     *
     * @return Returns the current state.
     */
    public PhoneState getCurrentState() {
        return mCurrentState;
    }

    /**
     * Marks the current call as ignored if it is ringing.
     *
     * @return whether the current call is ignored.
     */
    public boolean ignoreCurrentCall() {
        // Only a ringing call can be marked. In other states the current flag is returned
        // unchanged until reset clears it.
        if (mCurrentState == PhoneState.RINGING) {
            mIgnoringCurrentCall = true;
        }

        return mIgnoringCurrentCall;
    }

    /**
     * A repeated idle still runs the cleanup callback, so a callback registered while idle runs at
     * the next idle event.
     */
    private void idleToIdle() {
        doCallEndCleanup();
        reset();
    }

    private void idleToOffhook() {
        mCurrentState = PhoneState.OFFHOOK;
    }

    /**
     * Handles idle to ringing transition.
     */
    private void idleToRinging(String phoneNumber, String contactName) {
        mCurrentState = PhoneState.RINGING;
        if (mmessageCallBack!= null){
            mmessageCallBack.onIdleToRing();
        }
    }

    /**
     * Handles offhook to idle transition.
     */
    private void offhookToIdle() {
        // The callback runs while the state is still OFFHOOK and before cleanup. ringingToIdle
        // notifies only after reset, so there the state is already IDLE.
        if (mmessageCallBack!= null){
            mmessageCallBack.onOffhookToIdle();
        }
        doCallEndCleanup();
        reset();
    }

    private void offhookToOffhook() {
        mCurrentState = PhoneState.OFFHOOK;
    }

    /**
     * Handles offhook to ringing transition.
     */
    private void offhookToRinging(String phoneNumber, String contactName) {
        // No notification here. Because the state becomes RINGING, a later idle reports
        // onRingToIdle, not onOffhookToIdle.
        mCurrentState = PhoneState.RINGING;
    }

    /**
     * The cleanup callback runs at most once and is cleared before the next call can register
     * another.
     */
    private void doCallEndCleanup() {
        if (mEndCallCleanupCallback != null) {
            mEndCallCleanupCallback.run();
            mEndCallCleanupCallback = null;
        }
    }

    /**
     * Handles ringing to idle transition.
     */
    private void ringingToIdle() {
        doCallEndCleanup();
        reset();
        if (mmessageCallBack!= null){
            mmessageCallBack.onRingToIdle();
        }
    }

    /**
     * Handles ringing to offhook transition.
     */
    private void ringingToOffhook() {
        mCurrentState = PhoneState.OFFHOOK;
        if (mmessageCallBack!= null){
            mmessageCallBack.onRingToOffhook();
        }
    }

    /**
     * Handles ringing to ringing transition.
     */
    private void ringingToRinging(String phoneNumber, String contactName) {
        mCurrentState = PhoneState.RINGING;
    }

    /**
     * Registers the runnable to be executed after the call ends. Note that this
     * is a one-off callback, and will be reset after the call ends.
     *
     * @param callback runnable that should be executed.
     */
    public void registerCallEndCleanupCallback(Runnable callback) {
        // Replaces any earlier callback, so only the last one registered runs.
        mEndCallCleanupCallback = callback;
    }

    /**
     * Resets the state and the ignore flag; the cleanup callback is kept.
     */
    public void reset() {
        // The cleanup callback is left in place, so callers of reset still get it at the next
        // idle.
        mCurrentState = PhoneState.IDLE;
        mIgnoringCurrentCall = false;
    }

    /**
     * Handles a transition to the idle state.
     */
    public void onIdle() {
        switch (mCurrentState) {
            case IDLE:
                idleToIdle();
                break;
            case RINGING:
                ringingToIdle();
                break;
            case OFFHOOK:
                offhookToIdle();
                break;
        }
    }

    /**
     * Handles a transition to the offhook state.
     */
    public void onOffhook() {
        switch (mCurrentState) {
            case IDLE:
                idleToOffhook();
                break;
            case RINGING:
                ringingToOffhook();
                break;
            case OFFHOOK:
                offhookToOffhook();
                break;
        }
    }

    public void onRing(String phoneNumber, String contactName) {
        switch (mCurrentState) {
            case IDLE:
                idleToRinging(phoneNumber, contactName);
                break;
            case RINGING:
                ringingToRinging(phoneNumber, contactName);
                break;
            case OFFHOOK:
                offhookToRinging(phoneNumber, contactName);
                break;
        }
    }
}
