package com.branoro.aircondition.obm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.branoro.aircondition.obm.R;

/**
 * Tells the user that the dehumidifier's tank is full. Call builder() once after the
 * constructor; show() may then be called as often as the tank reports full, the dialog is shown
 * only once at a time.
 */
public class DmWaterFullDialog {

    private Context mContext;
    private Dialog mDialog;

    public DmWaterFullDialog(Context context) {
        this.mContext = context;
    }

    public DmWaterFullDialog builder() {
        View view = View.inflate(mContext, R.layout.dialog_dm_water_full, null);
        view.findViewById(R.id.dm_water_full_ok).setOnClickListener(v -> dismiss());
        mDialog = new Dialog(mContext, R.style.my_loading_dialog);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        return this;
    }

    public void show() {
        // Builds itself if builder() was skipped; an already shown dialog stays as it is.
        if (mDialog == null) {
            builder();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
