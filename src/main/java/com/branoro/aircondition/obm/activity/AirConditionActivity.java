/*
 * Drives the control screen of one air conditioner: loadData binds the shared current device,
 * installs the cached capabilities and registers this screen for status changes, and every change
 * redraws through refresh on the UI thread. Taps either open sub-screens or edit the device's own
 * DeviceStatus object in place and hand it to sendCmdDelay. Set points are clamped to the mode's
 * capability range, and modes cycle over the supported ones only. Power goes through the device's
 * own toggle, except in the demo, where only the local field flips. The listener added in loadData
 * is removed in onDestroy.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.beans.OnStatusChangeListener;
import com.branoro.aircondition.obm.timer.ScheduleDialog;
import com.branoro.aircondition.obm.timer.ScheduleListActivity;
import com.branoro.api.command.DeviceStatus;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.cons.Content;
import com.branoro.util.TemperatureUtil;

/**
 * Control screen of the air conditioner picked in the old home list (fragment.MainFragment).
 * It works on Content.currDevice with the capabilities in Content.currFuncs (B5); status queries
 * and control commands go through the appliance's Device and Manager (DeviceControlActivity).
 */
public class AirConditionActivity extends DeviceControlActivity implements OnStatusChangeListener {

    /**
     * Mode values of DeviceStatus.mode.
     */
    public static final byte MODE_AUTO = 1;
    public static final byte MODE_COOL = 2;
    public static final byte MODE_DRY = 3;
    public static final byte MODE_HEAT = 4;
    public static final byte MODE_FAN = 5;
    /**
     * Smart dry, reported by some units; shown as dry.
     */
    public static final byte MODE_SMART_DRY = 6;

    /**
     * Fan speed values of DeviceStatus.fanSpeed; 102 is automatic.
     */
    private static final int[] FAN_SPEEDS = {40, 60, 80, 102};

    private TextView mSetTempTxt;
    private TextView mIndoorTempTxt;
    private TextView mModeTxt;
    private TextView mFanTxt;
    private TextView mPowerTxt;
    private ImageView mPowerImg;
    private View mControlParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_air_condition);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Without a picked device that has an id there is nothing to control, so the screen closes
        // and returns before mDevice is assigned here.
        if (Content.currDevice == null || Content.currDevice.getApplianceId() == null) {
            finish();
            return;
        }
        mDevice = findDevice(Content.currDevice);
        // The list screen has just read the capabilities; they replace whatever the device held.
        if (Content.currFuncs != null) {
            mDevice.setB5(Content.currFuncs);
        }
        if (Content.isVirtual && !(mDevice.getStatus() instanceof DeviceStatus)) {
            // The demo has no appliance to ask; it starts from a default status.
            mDevice.setStatus(new DeviceStatus());
        }
        // Paired with removeStatusChangeListener in onDestroy; from here on each status report
        // reaches onStatusChange.
        mDevice.addStatusChangeListener(this);
        App.getInstance().setCurrentDevice(mDevice);
    }

    @Override
    protected int defaultTitle() {
        return R.string.ctl_air_conditioner;
    }

    @Override
    public void initView() {
        super.initView();
        mSetTempTxt = (TextView) findViewById(R.id.ac_set_temp);
        mIndoorTempTxt = (TextView) findViewById(R.id.ac_indoor_temp);
        mModeTxt = (TextView) findViewById(R.id.ac_mode_txt);
        mFanTxt = (TextView) findViewById(R.id.ac_fan_txt);
        mPowerTxt = (TextView) findViewById(R.id.ac_power_txt);
        mPowerImg = (ImageView) findViewById(R.id.ac_power);
        mControlParent = findViewById(R.id.ac_control_parent);

        mPowerImg.setOnClickListener(this);
        findViewById(R.id.ac_temp_up).setOnClickListener(this);
        findViewById(R.id.ac_temp_down).setOnClickListener(this);
        findViewById(R.id.ac_mode).setOnClickListener(this);
        findViewById(R.id.ac_fan).setOnClickListener(this);
        findViewById(R.id.ac_schedule).setOnClickListener(this);
        findViewById(R.id.ac_limit_power).setOnClickListener(this);
        findViewById(R.id.ac_check).setOnClickListener(this);
        // Drawn once at the end of set-up, so the fields show the current status, or the "--"
        // placeholders, before any report arrives.
        refresh();
    }

    @Override
    protected void onDestroy() {
        if (mDevice != null) {
            mDevice.removeStatusChangeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Null when there is no device or its status is not a DeviceStatus; onClick and refresh read
     * null as "no status yet".
     */
    public DeviceStatus getStatus() {
        return (mDevice != null && mDevice.getStatus() instanceof DeviceStatus) ? (DeviceStatus) mDevice.getStatus() : null;
    }

    public CmdB5 getB5() {
        return (mDevice != null && mDevice.getB5() instanceof CmdB5) ? (CmdB5) mDevice.getB5() : null;
    }

    @Override
    public void onStatusChange(DeviceBean bean) {
        // Status reports may come from another thread, and runOnUiThread makes sure refresh
        // touches the views only on the main thread, at once when already there.
        runOnUiThread(this::refresh);
    }

    @Override
    public void onClick(View v) {
        // Taps that need no status are handled first; every other tap falls through to the status
        // checks below.
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                return;
            case R.id.ac_schedule:
                navigate(ScheduleListActivity.class);
                return;
            case R.id.ac_limit_power:
                navigate(LimitPowerActivity.class);
                return;
            case R.id.ac_check:
                navigate(DeviceCheckActivity.class);
                return;
            default:
                break;
        }

        DeviceStatus status = getStatus();
        if (status == null) {
            // Nothing to edit before the first status has arrived.
            showToast(R.string.Deviceisnotconnected);
            queryStatus();
            return;
        }
        // Power is handled before the power-off check, so the unit can still be switched on while
        // it is off.
        if (v.getId() == R.id.ac_power) {
            switchPower(status);
            return;
        }
        // powerStatus 1 means on; temperature, mode and fan are refused while the unit is off.
        if (status.powerStatus != 1) {
            showToast(R.string.device_is_off);
            return;
        }
        switch (v.getId()) {
            case R.id.ac_temp_up:
                changeTemperature(status, 1);
                break;
            case R.id.ac_temp_down:
                changeTemperature(status, -1);
                break;
            case R.id.ac_mode:
                // The status object is changed in place, so refresh and any later command see the
                // new mode before the appliance answers.
                status.mode = nextMode(status.mode);
                sendCmdDelay(status);
                break;
            case R.id.ac_fan:
                if (status.mode == MODE_DRY || status.mode == MODE_SMART_DRY) {
                    // The unit picks the fan speed itself while drying.
                    showToast(R.string.ctl_fan_fixed_in_dry);
                    break;
                }
                status.fanSpeed = nextFanSpeed(FAN_SPEEDS, status.fanSpeed);
                sendCmdDelay(status);
                break;
            default:
                break;
        }
    }

    private void switchPower(DeviceStatus status) {
        // Demo mode only flips the local field and redraws; nothing is sent.
        if (Content.isVirtual) {
            if (status.powerStatus == 1) {
                status.powerStatus = 0;
            } else {
                status.powerStatus = 1;
            }
            refresh();
            return;
        }
        // Manager flips the power in place and sends the whole status; it clears the flag again
        // when the reply arrives.
        App.getInstance().setControlling(true);
        mDevice.switchPowerStatus();
        refresh();
    }

    /**
     * Example: cool mode with range 17..30 and set point 30; up gives 31, which is clamped to 30.
     * The int cast drops any fraction (24.5 up becomes 25), and setTemperature_dot is cleared so
     * no half degree is sent.
     */
    private void changeTemperature(DeviceStatus status, int step) {
        if (status.mode == MODE_FAN) {
            // Fan mode has no set point.
            showToast(R.string.ctl_temp_fixed_in_fan);
            return;
        }
        // The range is already in the unit the appliance shows, so the clamp needs no conversion.
        int[] range = getTemperatureRange(status);
        int temperature = (int) status.setTemperature + step;
        if (temperature < range[0]) {
            temperature = range[0];
        } else if (temperature > range[1]) {
            temperature = range[1];
        }
        status.setTemperature = temperature;
        status.setTemperature_dot = 0;
        sendCmdDelay(status);
    }

    /**
     * Lowest and highest set point of the current mode, from the capabilities when known, in the
     * unit the appliance shows (tempUnit 1 is Fahrenheit).
     */
    private int[] getTemperatureRange(DeviceStatus status) {
        // Defaults when no capabilities are known. Modes other than heat and auto, including dry
        // and fan, use the cool limits.
        int low = 17;
        int high = 30;
        CmdB5 b5 = getB5();
        if (b5 != null) {
            if (status.mode == MODE_HEAT) {
                low = b5.hot_adjust_down_temp;
                high = b5.hot_adjust_up_temp;
            } else if (status.mode == MODE_AUTO) {
                low = b5.auto_adjust_down_temp;
                high = b5.auto_adjust_up_temp;
            } else {
                low = b5.cool_adjust_down_temp;
                high = b5.cool_adjust_up_temp;
            }
            // Capability values out of range fall back: a low of 10 becomes 17, and a high above
            // 30 or below the low becomes 30.
            if (low < 16 || low > 30) {
                low = 17;
            }
            if (high < low || high > 30) {
                high = 30;
            }
        }
        // Example in Fahrenheit: 17..30 becomes 63..86 (17 × 9 / 5 + 32 = 62.6, rounded to 63).
        if (status.tempUnit == 1) {
            return new int[]{toFahrenheit(low), toFahrenheit(high)};
        }
        return new int[]{low, high};
    }

    private static int toFahrenheit(int centigrade) {
        // TemperatureUtil works on strings such as "17.0"; getting the same string back marks a
        // value it does not map.
        String converted = TemperatureUtil.centigrade2Fahrenheit(centigrade + ".0");
        float value = Float.parseFloat(converted);
        // An unmapped value comes back unchanged, in Celsius; convert it by the formula instead.
        if (converted.equals(centigrade + ".0")) {
            // Example: 17 unmapped gives 17 × 9 / 5 + 32 = 62.6, and Math.round below makes 63.
            value = centigrade * 9f / 5f + 32f;
        }
        return Math.round(value);
    }

    /**
     * The next mode the appliance supports after the given one, in the order auto, cool, dry,
     * heat, fan. Without capabilities every mode counts as supported.
     */
    private byte nextMode(byte mode) {
        // Example: from dry (index 2) the candidates are heat, fan, auto, cool, dry; with heat
        // unsupported, fan is picked. A mode outside the order, such as smart dry, starts from
        // index 0, so cool is tried first.
        CmdB5 b5 = getB5();
        byte[] order = {MODE_AUTO, MODE_COOL, MODE_DRY, MODE_HEAT, MODE_FAN};
        int start = 0;
        for (int i = 0; i < order.length; i++) {
            if (order[i] == mode) {
                start = i;
                break;
            }
        }
        // The last candidate is the current mode itself, so when nothing else is supported the
        // mode stays as it is.
        for (int i = 1; i <= order.length; i++) {
            byte candidate = order[(start + i) % order.length];
            if (b5 == null || isModeSupported(b5, candidate)) {
                return candidate;
            }
        }
        return mode;
    }

    private static boolean isModeSupported(CmdB5 b5, byte mode) {
        switch (mode) {
            case MODE_AUTO:
                return b5.auto;
            case MODE_COOL:
                return b5.cool;
            case MODE_DRY:
                return b5.dry;
            case MODE_HEAT:
                return b5.hot;
            case MODE_FAN:
                return b5.wind;
            default:
                // Unknown mode values count as unsupported.
                return false;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Views are found in initView; any refresh before that does nothing.
        if (mSetTempTxt == null) {
            return;
        }
        DeviceStatus status = getStatus();
        // Screens opened from here (energy limit) read the last status from Content.
        Content.currstatus = status;
        if (status == null) {
            mPowerImg.setImageResource(R.drawable.ctl_power_off);
            mPowerTxt.setText(R.string.ctl_status_unknown);
            mSetTempTxt.setText("--");
            mIndoorTempTxt.setText("--");
            mModeTxt.setText("--");
            mFanTxt.setText("--");
            // Controls are only dimmed, not disabled; onClick still decides what each tap may do.
            mControlParent.setAlpha(0.4f);
            return;
        }
        boolean isOn = status.powerStatus == 1;
        String unit = status.tempUnit == 1 ? "℉" : "℃";
        mPowerImg.setImageResource(isOn ? R.drawable.ctl_power_on : R.drawable.ctl_power_off);
        mPowerTxt.setText(isOn ? R.string.ctl_power_on : R.string.ctl_power_off);
        mControlParent.setAlpha(isOn ? 1f : 0.4f);
        // Fan mode shows no set point, matching changeTemperature's refusal; the cast shows 24.5
        // as 24.
        mSetTempTxt.setText(status.mode == MODE_FAN ? "--" : ((int) status.setTemperature) + unit);
        mIndoorTempTxt.setText(getString(R.string.ctl_indoor_temp, ((int) status.indoor_temp) + unit));
        mModeTxt.setText(modeName(status.mode));
        // Fan speed text comes from the schedule dialog, so both screens name the speeds alike.
        mFanTxt.setText(ScheduleDialog.fanText(this, status.fanSpeed));
    }

    /**
     * Smart dry shows as dry; any other unknown value shows "--".
     */
    private String modeName(int mode) {
        switch (mode) {
            case MODE_AUTO:
                return getString(R.string.ctl_mode_auto);
            case MODE_COOL:
                return getString(R.string.ctl_mode_cool);
            case MODE_DRY:
            case MODE_SMART_DRY:
                return getString(R.string.ctl_mode_dry);
            case MODE_HEAT:
                return getString(R.string.ctl_mode_heat);
            case MODE_FAN:
                return getString(R.string.ctl_mode_fan);
            default:
                return "--";
        }
    }
}
