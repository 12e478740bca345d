package com.branoro.aircondition.obm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.newversion.beans.Device;

/**
 * Basic information about the water-tank monitoring of a DM dehumidifier (the current device of
 * App): what the screen shows and how the warning level works. Its OK button closes it and then
 * reports the click to the listener set with setOnClickListener.
 */
public class DmBasicInformationDialog {

    private Context mContext;
    private Dialog mDialog;
    private View.OnClickListener mOnClickListener;

    public DmBasicInformationDialog(Context context) {
        this.mContext = context;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * Builds the dialog anew for the device that is current now.
     */
    public DmBasicInformationDialog builder() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        View view = View.inflate(mContext, R.layout.dialog_dm_basic_information, null);
        TextView name = view.findViewById(R.id.dm_information_device);
        Device device = App.getInstance().getCurrentDevice();
        if (device != null && device.getName() != null) {
            name.setText(device.getName());
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }
        view.findViewById(R.id.dm_information_ok).setOnClickListener(v -> {
            dismiss();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        });
        mDialog = new Dialog(mContext, R.style.my_loading_dialog);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        return this;
    }

    public void show() {
        if (mDialog == null) {
            builder();
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
