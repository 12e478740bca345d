package com.branoro.aircondition.obm.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.branoro.aircondition.obm.R;

/**
 * Shown before adding an appliance: what to have ready (2.4 GHz Wi-Fi, the appliance powered and
 * in set-up mode), a "do not remind me again" mark (R.id.iv_agree, toggled by the caller through
 * setOnClickListener on its row) and an OK button (setOnOkClickListener).
 */
public class ReminderDialog {

    public static class Builder {

        private final Context context;
        private Dialog dialog;
        private ImageView agreeImg;
        private View.OnClickListener onClickListener;
        private View.OnClickListener onOkClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Listener of the "do not remind me again" row; the clicked view holds R.id.iv_agree.
         */
        public Builder setOnClickListener(View.OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public Builder setOnOkClickListener(View.OnClickListener listener) {
            this.onOkClickListener = listener;
            return this;
        }

        public ImageView getAgreeImg() {
            return agreeImg;
        }

        public Dialog getDialog() {
            return dialog;
        }

        public Dialog create() {
            dialog = new Dialog(context, R.style.tools_custom_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.tools_dialog_reminder, null);
            agreeImg = layout.findViewById(R.id.iv_agree);
            View agreeRow = layout.findViewById(R.id.tools_reminder_agree_row);
            agreeRow.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                } else {
                    agreeImg.setSelected(!agreeImg.isSelected());
                }
            });
            layout.findViewById(R.id.tools_reminder_ok).setOnClickListener(v -> {
                if (onOkClickListener != null) {
                    onOkClickListener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
