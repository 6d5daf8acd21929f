/*
 * Runs a callback once after a delay through a Handler. The callback-taking constructor and
 * setOnTimeOutCallBack both store the callback and schedule the shared runnable. removeCallBack
 * drops the callback and cancels a pending run.
 */
package com.zenvaza.bluetooth.utils;

import android.os.Handler;

public class TimeOutUtil {
    private ITimeOutCallBack timeOutCallBack;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so that
     * thread needs one.
     */
    private Handler handler = new Handler();
    public TimeOutUtil(ITimeOutCallBack callBack,int milliSeconds){
        timeOutCallBack = callBack;
        handler.postDelayed(runnable,milliSeconds);
    }

    public TimeOutUtil(){

    }

    public void setOnTimeOutCallBack(ITimeOutCallBack callBack,int milliSeconds){
        timeOutCallBack = callBack;
        handler.postDelayed(runnable,milliSeconds);
    }

    /**
     * Field initializers run before the constructor body, so this runnable exists when the
     * constructor posts it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (timeOutCallBack != null){
                timeOutCallBack.onTimeOut();
            }
        }
    };

    /**
     * Nulling the callback as well as removing the runnable means no onTimeOut fires after this
     * call.
     */
    public void removeCallBack(){
        timeOutCallBack = null;
        if (null != handler && null != runnable){
            handler.removeCallbacks(runnable);
        }
    }


    public interface ITimeOutCallBack{
        void onTimeOut();
    }
}
