/*
 * Runs the More screen: its rows open other screens, show a basic-information dialog, or edit the
 * current device's Express settings in a schedule dialog. The current device is fetched from the
 * App singleton on every call, and getExpressBean attaches an empty Express when the device has
 * none, so the dialog has an object to edit.
 */
package com.branoro.aircondition.obm.newversion.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.Express;
import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.AboutDHActivity;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.DeviceCheckActivity;
import com.branoro.aircondition.obm.activity.ShareDeviceActivity;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.timer.ScheduleDialog;
import com.branoro.aircondition.obm.timer.ScheduleListDHActivity;
import com.branoro.aircondition.obm.view.DmBasicInformationDialog;
import com.branoro.cons.Content;

public class DMMoreActivity extends JBaseActivity {
    private RelativeLayout mRltInformation;
    private DmBasicInformationDialog mDmBasicInformationDialog;
    private ScheduleDialog mScheduleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because the base onCreate runs initBar, which
        // looks up views in this layout.
        setContentView(R.layout.activity_dm_more);
        super.onCreate(savedInstanceState);
        mRltInformation = findViewById(R.id.rlt_information);
        mRltInformation.setOnClickListener(this);
        // The dialog reports its button clicks to this activity's onClick.
        mDmBasicInformationDialog = new DmBasicInformationDialog(this);
        mDmBasicInformationDialog.setOnClickListener(this);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.dm_back);
        initTitle(getResources().getString(R.string.More), R.color.dm_title_color);
        TextView title = findViewById(R.id.layout_top_title);
        title.setTextColor(Color.BLACK);
        View actionBar = findViewById(R.id.function_action_bar);
        actionBar.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first, then the view id picks the action; ids not listed do nothing
        // here.
        switch (v.getId()) {
            case R.id.rl_about:
                navigate(AboutDHActivity.class);
                break;
            case R.id.express_item:
                // With no current device getExpressBean returns null and the screen closes. The
                // dehumidifier screens publish no status, so without one the unit is Celsius.
                if (getExpressBean() == null) {
                    finish();
                } else {
                    // Passes true only when a status exists and its tempUnit is 1; a missing
                    // status passes false.
                    getExpressBean().toTemperature(Content.currstatus != null && Content.currstatus.tempUnit == 1);
                    showSettingsDialog();
                }
                break;
            case R.id.check_function:
                navigate(DeviceCheckActivity.class);
                break;
            case R.id.rlt_information:
                if (mDmBasicInformationDialog != null)
                    mDmBasicInformationDialog.builder().show();
                break;
            case R.id.rl_share_device:
                navigate(ShareDeviceActivity.class);
                break;
            case R.id.schedule_item:
                navigate(ScheduleListDHActivity.class);
                break;
            default:
                break;
        }
    }

    public Device getDevice() {
        return App.getInstance().getCurrentDevice();
    }

    /**
     * When the device or its Express is missing, a new Express is attached first; setExpressBean
     * does nothing without a device, so the method then returns null.
     */
    public Express getExpressBean() {
        if (getDevice() == null || getDevice().getExpress() == null) {
            setExpressBean(new Express());
        }
        return getDevice() != null ? getDevice().getExpress() : null;
    }

    private void setExpressBean(Express express) {
        if (getDevice() != null) {
            getDevice().setExpress(express);
        }
    }

    /**
     * Builds the dialog once and reuses it, but gives it a fresh Schedule from the current Express
     * each time; the confirm button is relabelled after builderDialog, through the view the dialog
     * exposes.
     */
    private void showSettingsDialog() {
        if (getScheduleDialog() == null) {
            setScheduleDialog(new ScheduleDialog(DMMoreActivity.this));
        }
        getScheduleDialog().setSchedule(new Schedule(getExpressBean()));
        getScheduleDialog().builderDialog();
        TextView textView = getScheduleDialog().getView().findViewById(R.id.confirm_btn);
        textView.setText(R.string.confirm);
    }

    public ScheduleDialog getScheduleDialog() {
        return mScheduleDialog;
    }

    public void setScheduleDialog(ScheduleDialog scheduleDialog) {
        mScheduleDialog = scheduleDialog;
    }

}
