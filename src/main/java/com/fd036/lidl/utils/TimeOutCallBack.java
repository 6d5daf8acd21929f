/*
 * Calls the listener's onTimeOut once after a delay, on the Handler of the thread that created the
 * object, so that thread needs a Looper. A null listener is skipped.
 */
package com.fd036.lidl.utils;

import android.os.Handler;

public class TimeOutCallBack {
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (timeOutCallBack != null) {
                timeOutCallBack.onTimeOut();
            }
        }
    };

    ITimeOutCallBack timeOutCallBack;

    public TimeOutCallBack(ITimeOutCallBack timeOutCallBack) {
        this.timeOutCallBack = timeOutCallBack;
    }

    public void postDelay(int mSecond) {
        // Cancels any pending run first, so repeated calls restart the timer instead of queuing
        // several timeouts.
        removeCallBack();
        handler.postDelayed(runnable, mSecond);
    }

    public void removeCallBack() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public interface ITimeOutCallBack {
        void onTimeOut();
    }
}
