/*
 * A modal wait dialog with a spinning LoadingView and a message, kept as one shared instance in a
 * static field. createDialog builds a new instance into that field, showProgessDialog dismisses
 * any current one before creating and showing another, and dismiss clears the field only when the
 * dismissed dialog is the one it holds. One static back-press listener, shared by every instance,
 * is notified before the default back handling runs.
 */
package com.zenvaza.basecomm.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvaza.basecomm.R;

public class ToastDialog extends Dialog {
    /**
     * The shared current instance, which setMessage and setTitile return whichever instance they
     * are called on.
     */
    private static ToastDialog customProgressDialog = null;
    private Context context = null;
    static onDialogBackPressed dialogBackPressed;

    public ToastDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ToastDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static ToastDialog createDialog(onDialogBackPressed onDialogBackPressed, Context context) {
        // The listener is stored even when context is null. In that case no dialog is built and
        // whatever the field already holds, possibly null, is returned.
        dialogBackPressed = onDialogBackPressed;
        if (context != null) {
            customProgressDialog = new ToastDialog(context, R.style.CustomProgressDialog);
            customProgressDialog.setContentView(R.layout.customtoastdialog);

            LoadingView progressBar = (LoadingView) customProgressDialog.findViewById(R.id.circle_progressbar);
            // Alpha 128 of 255 makes the spinner half-transparent black.
            progressBar.setLoadingColor(Color.argb(128, 0, 0, 0));
            customProgressDialog.setCanceledOnTouchOutside(false);
            customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            // MATCH_PARENT stretches the window across the screen width, and gravity keeps it
            // centered vertically.
            customProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        return customProgressDialog;
    }

    public static void setBackPressed(onDialogBackPressed back) {
        dialogBackPressed = back;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (customProgressDialog == null) {
            return;
        }
    }

    public ToastDialog setTitile(String strTitle) {
        return customProgressDialog;
    }

    /**
     * 设置是否有转动的圆圈
     *
     * @param isVisibility
     */
    public void setProgressBarVisiable(boolean isVisibility) {
        if (isVisibility) {
            // GONE, unlike INVISIBLE, removes the spinner from the layout so the message can use
            // its space.
            findViewById(R.id.circle_progressbar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.circle_progressbar).setVisibility(View.GONE);
        }
    }

    public ToastDialog setMessage(String strMessage, boolean flag) {
        if (strMessage == null) {
            // A null message falls back to the please_wait string, resolved through the context
            // given to the constructor.
            strMessage = context.getString(R.string.please_wait);
        }
        ((TextView) findViewById(R.id.toast_tv)).setText(strMessage);
        return customProgressDialog;
    }



    public static void showProgessDialog(Context mContext) {
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }
        // Passing null also clears any back-press listener set earlier.
        customProgressDialog = ToastDialog.createDialog(null, mContext);
        if (null != customProgressDialog) {
            customProgressDialog.show();
        }
    }

    public static void closeProgessDialog() {
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The identity check keeps the dismissal of an older instance from wiping the reference to
        // a newer one that is showing.
        if (customProgressDialog == this) {
            customProgressDialog = null;
        }
    }


    @Override
    public void onBackPressed() {
        // The listener runs before super.onBackPressed, which cancels the dialog when it is
        // cancelable, so the listener still sees the dialog open.
        if (dialogBackPressed != null) {
            dialogBackPressed.onDialogBackPressedCallBack();
        }
        super.onBackPressed();
    }

    public interface onDialogBackPressed {
        void onDialogBackPressedCallBack();
    }
}
