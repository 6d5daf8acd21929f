/*
 * Repeats a one-second tick through an Android Handler. startTimer clears any pending post and
 * schedules run one second later; run calls the callback and then reposts itself, so ticks
 * continue until stopTimer removes the pending post.
 */
package com.zenvaza.map.utils;

import android.os.Handler;

public class TimerRunnableUtils implements Runnable {

    Handler timeHandler ;
    ISecondCallBack mSecondCallBack ;

    public interface ISecondCallBack{
        void onSecondDida() ;
    }

    public TimerRunnableUtils(Handler handler, ISecondCallBack callBack){
        this.timeHandler = handler ;
        this.mSecondCallBack = callBack ;
    }

    @Override
    public void run() {
        if(mSecondCallBack!= null){
            mSecondCallBack.onSecondDida();
            if(timeHandler != null){
                timeHandler.postDelayed(this, 1000l);
            }
        }
    }

    public void startTimer(){
        // Removing first keeps repeated starts from running several chains of ticks at once.
        stopTimer();
        if(timeHandler != null){
            timeHandler.postDelayed(this, (long) 1000);
        }
    }

    public void stopTimer(){
        if(timeHandler != null){
            timeHandler.removeCallbacks(this);
        }

    }
}
