/*
 * Builds the password dialog: a field with a show/hide toggle and two buttons bound through
 * CustomDialog.Builder.bindButton. Button texts and listeners must be set on the Builder before
 * create, which reads them once. The Builder keeps the field, so getMessage reads the live text
 * while the dialog is open. Each call to create builds a new dialog and replaces the field
 * getMessage reads.
 */
package com.branoro.aircondition.obm.activity.net.ble;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.tools.CustomDialog;

/**
 * Asks for the Wi-Fi password again (after the appliance reported a wrong one). getMessage()
 * gives the text typed.
 */
public class InputDialog extends Dialog {

    public InputDialog(Context context) {
        super(context, R.style.tools_custom_dialog);
    }

    public static class Builder {

        private final Context context;
        private EditText input;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            // The text is resolved from the resource at once, so a valid string resource id is
            // required.
            this.positiveText = context.getText(text);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(text);
            this.negativeListener = listener;
            return this;
        }

        /**
         * The password typed, "" before the dialog is created.
         */
        public String getMessage() {
            // Reads whichever field the last create made, so it must be called on the same
            // Builder.
            return input == null ? "" : input.getText().toString();
        }

        public InputDialog create() {
            final InputDialog dialog = new InputDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_input_password, null);
            input = layout.findViewById(R.id.input_password);
            final ImageView eye = layout.findViewById(R.id.input_password_visibility);
            // The icon's selected state holds visibility: the first tap shows plain text and the
            // next hides it again.
            eye.setOnClickListener(v -> {
                boolean show = !eye.isSelected();
                eye.setSelected(show);
                eye.setImageResource(show ? R.drawable.password_plain : R.drawable.password_hide);
                input.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end after the transformation changes, so typing
                // continues after the last character.
                input.setSelection(input.getText().length());
            });
            // Passes the texts and listeners stored by setPositiveButton and setNegativeButton; if
            // they were never set, null values go in.
            CustomDialog.Builder.bindButton(dialog, (Button) layout.findViewById(R.id.input_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            CustomDialog.Builder.bindButton(dialog, (Button) layout.findViewById(R.id.input_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
