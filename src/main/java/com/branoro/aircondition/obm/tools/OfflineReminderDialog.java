package com.branoro.aircondition.obm.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.branoro.aircondition.obm.R;

/**
 * Shown when an offline appliance is tapped: what to check (power, the router, the appliance's
 * distance to it) and an OK button (setOnOkClickListener; without one it just closes).
 */
public class OfflineReminderDialog {

    public static class Builder {

        private final Context context;
        private Dialog dialog;
        private View.OnClickListener onOkClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnOkClickListener(View.OnClickListener listener) {
            this.onOkClickListener = listener;
            return this;
        }

        public Dialog getDialog() {
            return dialog;
        }

        public Dialog create() {
            dialog = new Dialog(context, R.style.tools_custom_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.tools_dialog_offline, null);
            layout.findViewById(R.id.tools_offline_ok).setOnClickListener(v -> {
                if (onOkClickListener != null) {
                    onOkClickListener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
