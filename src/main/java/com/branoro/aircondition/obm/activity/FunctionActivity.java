package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.Express;
import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.timer.ScheduleDialog;
import com.branoro.aircondition.obm.timer.ScheduleListActivity;
import com.branoro.cons.Content;

/**
 * The air conditioner's function ("more") screen, opened from the control screen's top-right
 * icon. The control screen publishes the device, its functions and status to Content and App
 * before the start, and passes the set temperature as the String extra "temp". Items: device
 * information, express settings, schedules, power limit, self check and sharing (owner only).
 */
public class FunctionActivity extends JBaseActivity {

    public static final String EXTRA_TEMP = "temp";

    private ScheduleDialog mScheduleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first: the base onCreate runs initBar and initView, which look up its
        // views.
        setContentView(R.layout.activity_function);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Every item works on the published device; without it there is nothing to show.
        if (getDevice() == null || Content.currDevice == null) {
            finish();
        }
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.More);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.rl_about).setOnClickListener(this);
        findViewById(R.id.express_item).setOnClickListener(this);
        findViewById(R.id.schedule_item).setOnClickListener(this);
        findViewById(R.id.limit_power_item).setOnClickListener(this);
        findViewById(R.id.check_function).setOnClickListener(this);
        View share = findViewById(R.id.rl_share_device);
        share.setOnClickListener(this);
        // Only the owner may share the device.
        share.setVisibility(Content.currDevice != null && Content.currDevice.isDeviceOwner()
                ? View.VISIBLE : View.GONE);

        TextView setTemp = findViewById(R.id.function_set_temp);
        String temp = getIntent() != null ? getIntent().getStringExtra(EXTRA_TEMP) : null;
        if (temp != null && temp.length() > 0) {
            String unit = Content.currstatus != null && Content.currstatus.tempUnit == 1 ? "℉" : "℃";
            setTemp.setText(getString(R.string.function_set_temperature, temp + unit));
            setTemp.setVisibility(View.VISIBLE);
        } else {
            setTemp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar's back button is handled by the base class.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_about:
                navigate(AboutDHActivity.class);
                break;
            case R.id.express_item:
                if (getExpressBean() == null || Content.currstatus == null) {
                    finish();
                } else {
                    // The express temperature is shown in the unit the unit is set to.
                    getExpressBean().toTemperature(Content.currstatus.tempUnit == 1);
                    showSettingsDialog();
                }
                break;
            case R.id.schedule_item:
                navigate(ScheduleListActivity.class);
                break;
            case R.id.limit_power_item:
                navigate(LimitPowerActivity.class);
                break;
            case R.id.check_function:
                navigate(DeviceCheckActivity.class);
                break;
            case R.id.rl_share_device:
                navigate(ShareDeviceActivity.class);
                break;
            default:
                break;
        }
    }

    public Device getDevice() {
        return App.getInstance().getCurrentDevice();
    }

    /**
     * The express settings the control screen published to App; falls back to the device's own
     * and attaches a new one when the device has none. Null only without a current device.
     */
    public Express getExpressBean() {
        Express express = App.getInstance().getExpress();
        if (express == null && getDevice() != null) {
            if (getDevice().getExpress() == null) {
                getDevice().setExpress(new Express());
            }
            express = getDevice().getExpress();
            App.getInstance().setExpress(express);
        }
        return express;
    }

    private void showSettingsDialog() {
        if (mScheduleDialog == null) {
            mScheduleDialog = new ScheduleDialog(FunctionActivity.this);
        }
        mScheduleDialog.setSchedule(new Schedule(getExpressBean()));
        mScheduleDialog.builderDialog();
        TextView textView = mScheduleDialog.getView().findViewById(R.id.confirm_btn);
        textView.setText(R.string.confirm);
    }
}
