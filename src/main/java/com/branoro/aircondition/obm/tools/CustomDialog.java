/*
 * Builds the confirm dialog in two steps: the Builder setters only record texts and listeners, and
 * create() turns them into a new CustomDialog on each call. create() inflates the layout, hides
 * the title or message view when its text is empty, and hands each button to bindButton.
 * bindButton wires the click to the stored listener, or to dismiss when there is none.
 */
package com.branoro.aircondition.obm.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;

/**
 * The app's confirm dialog: an optional title, a message and one or two buttons. A button with
 * no listener just closes the dialog; a button's listener gets the dialog and
 * DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE and closes it itself.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // The tools_custom_dialog style is fixed here, so every dialog made by Builder uses it.
        super(context, R.style.tools_custom_dialog);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The resource overloads resolve the text at once with getText, so styled resource text
         * keeps its spans. A later call of either overload replaces the earlier value.
         */
        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A button appears only if it is set here; otherwise its text stays null and bindButton
         * hides it. A null listener gives a button that just closes the dialog.
         */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(text);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(text);
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            // The dialog is created before the views so that bindButton's click lambdas can
            // capture it.
            final CustomDialog dialog = new CustomDialog(context);
            // Inflated with a null parent because the layout becomes the dialog's content later,
            // through setContentView.
            View layout = LayoutInflater.from(context).inflate(R.layout.tools_dialog_custom, null);

            TextView titleView = layout.findViewById(R.id.tools_dialog_title);
            // TextUtils.isEmpty treats null and "" alike, so a title set to "" is hidden just like
            // one never set.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            TextView messageView = layout.findViewById(R.id.tools_dialog_message);
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }

            Button positive = layout.findViewById(R.id.tools_dialog_positive);
            Button negative = layout.findViewById(R.id.tools_dialog_negative);
            bindButton(dialog, positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider sits between the two buttons, so it is hidden unless both are shown; a
            // dialog with no buttons loses it too.
            if (positiveText == null || negativeText == null) {
                layout.findViewById(R.id.tools_dialog_button_divider).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Shows text on button, or hides it when text is null; a click gives listener the dialog
         * and which, or closes the dialog when there is no listener. InputDialog's buttons too.
         */
        public static void bindButton(final Dialog dialog, Button button, CharSequence text,
                                      final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; "" would still show a button with empty text.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // When a listener is present this code does not dismiss, so the dialog stays open
            // until the listener closes it.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
