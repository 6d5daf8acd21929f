/*
 * One Runnable serves two one-shot timers on a main-looper Handler: a 30 s connect timeout and a 5
 * s reconnect delay. Each start method first cancels any pending post of this runnable, then
 * records which timer it is and posts it. When run fires, it calls the matching callback. Only the
 * most recently started timer can fire.
 */
package com.zenvaza.bluetooth.connection;

import android.os.Handler;
import android.os.Looper;

public class ReConnectTask implements  Runnable {
    private final String TAG = getClass().toString();
    //连接超时时间
    private final int CONNECT_TIME_OUT_TIMES = 30 * 1000;
    //连接不上多久开始断点重连
    private final int RE_CONNECT_TIMES = 5 * 1000;
    private final int CONNECT_TIME_OUT_FLAG = 1000;
    private final int RE_CONNECT_FLAG = 1001;

    Handler timeTaskHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0, which matches neither flag, so calling run before any start method does
     * nothing.
     */
    private int mTaskFlag = 0;

    private void setTaskFlag(int taskFlag) {
        this.mTaskFlag = taskFlag;
    }

    /**
     * Removes every pending post of this runnable, whichever timer it belongs to.
     */
    public void removeCallBack(String caller) {
        try {
            if (timeTaskHandler != null) {
                timeTaskHandler.removeCallbacks(this);
            }
        } catch (NullPointerException e) {

        }
    }

    ConnectTimerCallBack mConnectTimerCallBack;

    public void setConnectTimerCallBack(ConnectTimerCallBack connectTimerCallBack) {
        this.mConnectTimerCallBack = connectTimerCallBack;
    }

    public void startTimeOutTask() {
        if (timeTaskHandler == null) {
            // Only reached if the field was cleared; a Handler created here is bound to the
            // calling thread's looper.
            timeTaskHandler = new Handler();
        }
        // Cancelling first keeps one post pending. For example, calling startTimeOutTask and then
        // startReconnectTask 10 s later drops the timeout, and onReConnectEvent fires 5 s after
        // the second call.
        removeCallBack("startTimeOutTask()");
        setTaskFlag(CONNECT_TIME_OUT_FLAG);
        timeTaskHandler.postDelayed(this, CONNECT_TIME_OUT_TIMES);
    }

    public void startReconnectTask() {
        if (timeTaskHandler == null) {
            timeTaskHandler = new Handler();
        }
        removeCallBack("startReconnectTask()");
        setTaskFlag(RE_CONNECT_FLAG);
        timeTaskHandler.postDelayed(this, RE_CONNECT_TIMES);
    }

    @Override
    public void run() {
        // Runs on the Handler's thread, which is the main thread for the default handler. The flag
        // read here is whatever was set last before this post.
        switch (mTaskFlag) {
            case CONNECT_TIME_OUT_FLAG: {
                if (mConnectTimerCallBack != null) {
                    //连接超时回调
                    mConnectTimerCallBack.onConnectTimeOut();
                }
                break;
            }
            case RE_CONNECT_FLAG: {
                if (mConnectTimerCallBack != null) {
                    //断点重连回调
                    mConnectTimerCallBack.onReConnectEvent();
                }
                break;
            }
        }
    }

    public void onDestroy() {
        removeCallBack("onDestroy()");
    }

    public interface ConnectTimerCallBack {

        //连接超时
        void onConnectTimeOut();

        //断点重连
        void onReConnectEvent();
    }
}
