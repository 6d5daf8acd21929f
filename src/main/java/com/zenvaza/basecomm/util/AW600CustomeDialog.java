/*
 * Keeps one app-wide ToastDialog behind a lazily created singleton, so repeated showToastDialog
 * calls reuse the same dialog. closeToastDialog dismisses it and drops the reference, so the next
 * show builds a new one with the new context.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zenvaza.basecomm.view.ToastDialog;

public class AW600CustomeDialog {
	private static AW600CustomeDialog instance;
	public ToastDialog toastDialog = null;

	private AW600CustomeDialog() {

	}

	public static AW600CustomeDialog getInstance() {

		if (instance == null) {
			instance = new AW600CustomeDialog();
		}
		return instance;
	}

	public void showToastDialog(Context mContext, String msg,
			boolean isCancelable) {
		// The first use builds the dialog with this object's no-op back-press callback and sets
		// the message; after that the existing dialog is reused.
		if (toastDialog == null) {
			toastDialog = ToastDialog.createDialog(dialogBackPressed, mContext);
			toastDialog.setMessage(msg, true);
			toastDialog.setCanceledOnTouchOutside(false);
		}
		if (toastDialog.isShowing()) {
			toastDialog.dismiss();
			toastDialog.setMessage(msg, false);
		}
		toastDialog.setProgressBarVisiable(isCancelable);
		// Consuming KEYCODE_BACK stops the back key from dismissing the dialog; closeToastDialog
		// is the way this class hides it.
		toastDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		toastDialog.show();
	}

	public void setBackPressed(ToastDialog.onDialogBackPressed dialogBackPressed){
		ToastDialog.setBackPressed(dialogBackPressed);
	}
	public void closeToastDialog() {
		if (toastDialog != null) {
			toastDialog.dismiss();
			// Clearing the reference makes the next showToastDialog create a fresh dialog.
			toastDialog = null;
		}
	}

	ToastDialog.onDialogBackPressed dialogBackPressed = new ToastDialog.onDialogBackPressed() {

		@Override
		public void onDialogBackPressedCallBack() {

		}
	};

}
