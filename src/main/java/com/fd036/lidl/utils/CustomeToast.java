/*
 * Shows a short message built from the inflated view_toast layout, either near the bottom or
 * centred. A lazily created shared instance comes from createToastConfig. Both show methods keep
 * one static Toast and cancel the previous one before building a new one, so a fresh message
 * replaces any still on screen instead of queuing behind it.
 */
package com.fd036.lidl.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fd036.lidl.R;

/**
 * Custome Toast
 */
public class CustomeToast {
    /**
     * Shared by both show methods and by every instance; it stays null until the first message is
     * shown.
     */
    private static Toast toast =null;
    private static CustomeToast customeToast;

    /** 创建工厂对象，实例化固定对象 */
    public static CustomeToast createToastConfig() {
        if (null == customeToast) {
            customeToast = new CustomeToast();
        }
        return customeToast;
    }



    public  void showToast(Context context, String title){
        // A new view is inflated on every call because each new Toast is given its own view.
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        TextView text=(TextView) toastRoot.findViewById(R.id.toast_tv);
        text.setText(title);
        if(toast==null){
            toast= new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setView(toastRoot);
        }else{
            // Cancelling first hides the previous message at once rather than letting it finish.
            toast.cancel();
            toast= new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setView(toastRoot);
        }
        toast.show();
    }




    public  void showCenterToast(Context context, String title){
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        TextView text=(TextView) toastRoot.findViewById(R.id.toast_tv);
        text.setText(title);
        if(toast==null){
            toast= new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Centre gravity with zero offsets, where showToast uses the bottom edge with a
            // 200-pixel upward offset.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastRoot);
        }else{
            toast.cancel();
            toast= new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastRoot);
        }
        toast.show();
    }
}
