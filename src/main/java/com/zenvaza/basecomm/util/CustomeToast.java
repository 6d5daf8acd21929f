/*
 * Shows short messages in a custom layout near the bottom of the screen. One static Toast is kept,
 * so each new message cancels the previous one instead of queuing behind it. createToastConfig
 * hands out a lazily made shared instance.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaza.basecomm.R;

public class CustomeToast {

	private static CustomeToast customeToast ;
	private static Toast toast = null;

	public static CustomeToast createToastConfig() {
		if(customeToast==null){
			customeToast = new CustomeToast();
		}
		return customeToast;
	}

	public void showToast(Context mContext, String msg) {

		// A new layout is inflated on each call and receives the message text.
		final View v = LayoutInflater.from(mContext).inflate(
				R.layout.view_toast, null, false);

		TextView tv = (TextView) v.findViewById(R.id.toast_tv);
		tv.setText(msg);

		if (toast == null) {
			/** 利用layout资源文件来新建Toast */
			toast = new Toast(mContext);
			toast.setDuration(Toast.LENGTH_SHORT);

			/** 设置Toast的显示位置 */
			toast.setGravity(Gravity.BOTTOM, 0, 200);

			/** 设置Toast的视图 */
			toast.setView(v);
		} else {
			// Cancelling first removes the old message at once before the replacement is shown.
			toast.cancel();
			toast = new Toast(mContext);
			// Placed 200 pixels above the bottom edge, as on first creation.
			toast.setGravity(Gravity.BOTTOM, 0, 200);
			toast.setView(v);
		}
        toast.show();

	}
}
