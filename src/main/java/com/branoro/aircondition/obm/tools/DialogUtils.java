package com.branoro.aircondition.obm.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One-button notices.
 */
public class DialogUtils {

    /**
     * Shows message with one button; listener (may be null) runs when the button is tapped. The
     * notice cannot be dismissed otherwise.
     */
    public static Dialog showDialog(Context context, int message, int button, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, (d, which) -> {
                    d.dismiss();
                    if (listener != null) {
                        listener.onClick(d, which);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
