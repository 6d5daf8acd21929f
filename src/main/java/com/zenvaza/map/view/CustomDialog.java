/*
 * Each create call builds a new CustomDialog from the builder's fields as they are at that moment.
 * It inflates R.layout.custom_dialog, then shows or hides the title, message and content parts and
 * wires both buttons through setButton. Finally it sets the layout as the dialog's content and
 * applies the cancelable flag. Setters can be called in any order before create, since only create
 * reads the fields.
 */
package com.zenvaza.map.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.map.R;

/**
 * A two-button prompt with an optional title and either a message or a content view of its own.
 * The buttons hand the dialog itself to their listeners, which dismiss it.
 */
public class CustomDialog extends Dialog {

    /**
     * The theme is a style resource id; create always passes R.style.CustomDialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every field starts null, and a null text hides the matching part, so a builder with no
     * setters called yields a dialog with no title, message or buttons.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** A content view takes the place of the message. */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * A null text hides the button even when a listener is given; text with a null listener
         * shows a button whose tap does nothing.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * @param cancelable whether Back or a touch outside may close the dialog
         */
        public CustomDialog create(boolean cancelable) {
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            // Inflated with no parent, so the root element's layout parameters from the XML are
            // not applied at this point.
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
            TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message);
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // The content view wins over the message: with both set, the message view is hidden
            // and the message is never shown.
            if (contentView != null) {
                messageView.setVisibility(View.GONE);
                ((LinearLayout) layout.findViewById(R.id.custom_dialog_content)).addView(contentView);
            } else if (message != null) {
                messageView.setText(message);
            } else {
                // With neither a content view nor a message, only the title and buttons can remain
                // visible.
                messageView.setVisibility(View.GONE);
            }
            // The buttons are told apart by which: BUTTON_POSITIVE (-1) for this one and
            // BUTTON_NEGATIVE (-2) for the other, as passed to each listener.
            setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            // With false, Back and touches outside leave the dialog open, so the button listeners
            // have to close it.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Returns before setting any click listener when text is null; otherwise a tap forwards
         * the dialog and which to the listener and does not dismiss the dialog itself.
         */
        private void setButton(final CustomDialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the tap a no-op.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
