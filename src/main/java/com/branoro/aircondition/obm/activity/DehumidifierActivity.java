/*
 * Draws and edits a dehumidifier's status. loadData resolves the appliance's Device through
 * findDevice, attaches the capabilities passed in, and decides whether the smart mode is offered.
 * initView then binds the views, and that flag hides or shows the smart button. Each tap edits the
 * one DeHumidification object held by the Device in place and hands it to sendCmdDelay, which
 * stores it in Content.currdeHumi and schedules the command. A runnable redraws the screen every
 * second while the screen is resumed. It skips the redraw while the app is marked as controlling.
 */
package com.branoro.aircondition.obm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.cons.Content;

/**
 * Control screen of the dehumidifier picked in the old home list (fragment.MainFragment). It
 * works on Content.currDevice; the capabilities come in as "DeHumiFunctions_KEY" and whether the
 * smart (auto) mode exists as "AutoDehumi". Status queries and control commands go through the
 * appliance's Device and Manager (DeviceControlActivity). The replies update the Device's status,
 * which the screen redraws from every second. "More" opens MoreDHActivity (timers, about, sharing).
 */
public class DehumidifierActivity extends DeviceControlActivity {

    /**
     * Boolean extra. When it is absent, the default is the AutoDehumi flag of the capabilities
     * passed under FUNCTIONS_KEY, or false without them.
     */
    public static final String AUTO_DEHUMI_KEY = "AutoDehumi";
    public static final String FUNCTIONS_KEY = "DeHumiFunctions_KEY";

    /**
     * Only redraws the screen from the stored status. The parent class asks the appliance for a
     * fresh status every 10 s, so this redraw picks up each reply within a second.
     */
    private static final long REFRESH_UI_PER_TIME = 1000;

    /**
     * Values of DeHumidification.setMode.
     */
    public static final int MODE_MANUAL = 1;
    public static final int MODE_CONTINUOUS = 2;
    /**
     * Its button is shown only when mAutoDehumi is true.
     */
    public static final int MODE_SMART = 3;
    public static final int MODE_DRYER = 4;

    /**
     * Target humidity steps: 35 % to 85 % in steps of 5.
     */
    private static final int HUMIDITY_MIN = 35;
    private static final int HUMIDITY_MAX = 85;
    private static final int HUMIDITY_STEP = 5;

    /**
     * Steps cycled by nextFanSpeed: 40 goes to 60, 60 to 80, and 80 back to 40. A value between
     * steps rounds up, so 50 goes to 60, and a value above 80 goes to 40.
     */
    private static final int[] FAN_SPEEDS = {40, 60, 80};

    private boolean mAutoDehumi;

    private ImageView mPowerImg;
    private TextView mPowerTxt;
    private TextView mHumidityTxt;
    private TextView mFanTxt;
    private View mControlParent;
    private TextView mModeManual;
    private TextView mModeContinuous;
    private TextView mModeSmart;
    private TextView mModeDryer;

    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped while a command is pending, so a late query reply cannot repaint over an
            // edit that has not been sent yet.
            if (!App.getInstance().isControlling()) {
                refresh();
            }
            // Reposts itself on every run, so the loop stops only through removeCallbacks in
            // onPause or onDestroy.
            UIHandler.postDelayed(this, REFRESH_UI_PER_TIME);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, so the views exist whenever initView looks
        // them up.
        setContentView(R.layout.activity_dehumidifier);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Without an appliance id there is no Device to control, so the screen closes.
        if (Content.currDevice == null || Content.currDevice.getApplianceId() == null) {
            finish();
            return;
        }
        mDevice = findDevice(Content.currDevice);
        Intent intent = getIntent();
        DeHumiFunctions functions = null;
        // The instanceof test also rejects a missing extra. Stored capabilities make queryStatus
        // skip queryB5Data.
        if (intent != null && intent.getSerializableExtra(FUNCTIONS_KEY) instanceof DeHumiFunctions) {
            functions = (DeHumiFunctions) intent.getSerializableExtra(FUNCTIONS_KEY);
            mDevice.setB5(functions);
        }
        // An explicit extra wins over the capabilities flag. Without an intent the smart mode is
        // hidden.
        mAutoDehumi = intent != null && intent.getBooleanExtra(AUTO_DEHUMI_KEY, functions != null && functions.AutoDehumi);
        if (Content.isVirtual && !(mDevice.getStatus() instanceof DeHumidification)) {
            // The demo has no appliance to ask; it starts from a default status.
            mDevice.setStatus(new DeHumidification());
        }
        // Publishes this Device as App's current device.
        App.getInstance().setCurrentDevice(mDevice);
    }

    @Override
    protected int defaultTitle() {
        return R.string.ctl_dehumidifier;
    }

    @Override
    public void initView() {
        super.initView();
        mPowerImg = (ImageView) findViewById(R.id.dh_power);
        mPowerTxt = (TextView) findViewById(R.id.dh_power_txt);
        mHumidityTxt = (TextView) findViewById(R.id.dh_humidity_set);
        mFanTxt = (TextView) findViewById(R.id.dh_fan_txt);
        mControlParent = findViewById(R.id.dh_control_parent);
        mModeManual = (TextView) findViewById(R.id.dh_mode_manual);
        mModeContinuous = (TextView) findViewById(R.id.dh_mode_continuous);
        mModeSmart = (TextView) findViewById(R.id.dh_mode_smart);
        mModeDryer = (TextView) findViewById(R.id.dh_mode_dryer);

        // Uses mAutoDehumi, so it relies on loadData having already set the flag.
        mModeSmart.setVisibility(mAutoDehumi ? View.VISIBLE : View.GONE);

        mPowerImg.setOnClickListener(this);
        mModeManual.setOnClickListener(this);
        mModeContinuous.setOnClickListener(this);
        mModeSmart.setOnClickListener(this);
        mModeDryer.setOnClickListener(this);
        findViewById(R.id.dh_humidity_up).setOnClickListener(this);
        findViewById(R.id.dh_humidity_down).setOnClickListener(this);
        findViewById(R.id.dh_fan).setOnClickListener(this);
        findViewById(R.id.dh_more).setOnClickListener(this);
        // First draw, from whatever status the Device already holds.
        refresh();
    }

    @Override
    protected void onResume() {
        // Removing the runnable before posting it keeps repeated resumes from running two loops at
        // once.
        UIHandler.removeCallbacks(mRefreshRunnable);
        UIHandler.postDelayed(mRefreshRunnable, REFRESH_UI_PER_TIME);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UIHandler.removeCallbacks(mRefreshRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        UIHandler.removeCallbacks(mRefreshRunnable);
        super.onDestroy();
    }

    /**
     * Null until the Device holds a DeHumidification status. onClick and refresh treat null as
     * "not connected" or unknown.
     */
    public DeHumidification getStatus() {
        return (mDevice != null && mDevice.getStatus() instanceof DeHumidification)
                ? (DeHumidification) mDevice.getStatus() : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and More are handled before the status check, so they work without a status.
            case R.id.layout_top_left:
                finish();
                return;
            case R.id.dh_more:
                navigate(MoreDHActivity.class);
                return;
            default:
                break;
        }
        DeHumidification status = getStatus();
        if (status == null) {
            showToast(R.string.Deviceisnotconnected);
            return;
        }
        if (v.getId() == R.id.dh_power) {
            // In demo mode power is toggled in place and only redrawn. Nothing is sent and the
            // controlling flag stays untouched.
            if (Content.isVirtual) {
                if (status.powerMode == 1) {
                    status.powerMode = 0;
                } else {
                    status.powerMode = 1;
                }
                refresh();
                return;
            }
            // Manager flips the power in place and sends the whole status; the reply clears the
            // controlling flag again.
            App.getInstance().setControlling(true);
            mDevice.switchPowerStatus();
            refresh();
            return;
        }
        // Every control below needs the power on (powerMode 1).
        if (status.powerMode != 1) {
            showToast(R.string.device_is_off);
            return;
        }
        switch (v.getId()) {
            case R.id.dh_mode_manual:
                changeMode(status, MODE_MANUAL);
                break;
            case R.id.dh_mode_continuous:
                changeMode(status, MODE_CONTINUOUS);
                break;
            case R.id.dh_mode_smart:
                changeMode(status, MODE_SMART);
                break;
            case R.id.dh_mode_dryer:
                changeMode(status, MODE_DRYER);
                break;
            case R.id.dh_humidity_up:
                changeHumidity(status, HUMIDITY_STEP);
                break;
            case R.id.dh_humidity_down:
                changeHumidity(status, -HUMIDITY_STEP);
                break;
            case R.id.dh_fan:
                if (status.setMode == MODE_DRYER) {
                    // The clothes-drying mode runs at a fixed fan speed.
                    showToast(R.string.ctl_fan_fixed_in_dryer);
                    break;
                }
                // Example: windSpeed 60 becomes 80, and 80 becomes 40.
                status.windSpeed = nextFanSpeed(FAN_SPEEDS, status.windSpeed);
                sendCmdDelay(status);
                break;
            default:
                break;
        }
    }

    private void changeMode(DeHumidification status, int mode) {
        // Tapping the mode that is already active sends nothing.
        if (status.setMode == mode) {
            return;
        }
        status.setMode = mode;
        sendCmdDelay(status);
    }

    /**
     * Moving the target humidity switches to the manual mode, the one that keeps a target.
     */
    private void changeHumidity(DeHumidification status, int step) {
        int humidity = status.humidity_set;
        // A stored value outside 35–85, such as 0, is reset to 50 instead of being stepped.
        // Otherwise the value steps and is clamped, so 85 + 5 = 90 stays at 85.
        if (humidity < HUMIDITY_MIN || humidity > HUMIDITY_MAX) {
            humidity = 50;
        } else {
            humidity += step;
        }
        humidity = Math.max(HUMIDITY_MIN, Math.min(HUMIDITY_MAX, humidity));
        status.humidity_set = humidity;
        // The command is sent even when clamping left the humidity unchanged, because the mode may
        // still change to manual.
        status.setMode = MODE_MANUAL;
        sendCmdDelay(status);
    }

    /**
     * Calls from this class with a DeHumidification pick this private overload over the parent's
     * DeviceBean version. It publishes the status to Content.currdeHumi before the delayed send.
     */
    private void sendCmdDelay(DeHumidification status) {
        Content.currdeHumi = status;
        super.sendCmdDelay(status);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Returns early while the views are not yet bound, since refresh can run before initView.
        if (mPowerImg == null) {
            return;
        }
        DeHumidification status = getStatus();
        // With an unknown status the controls are dimmed and show dashes. Mode 0 matches no
        // button, so none is selected.
        if (status == null) {
            mPowerImg.setImageResource(R.drawable.ctl_power_off);
            mPowerTxt.setText(R.string.ctl_status_unknown);
            mHumidityTxt.setText("--");
            mFanTxt.setText("--");
            mControlParent.setAlpha(0.4f);
            updateModeViews(0);
            return;
        }
        boolean isOn = status.powerMode == 1;
        mPowerImg.setImageResource(isOn ? R.drawable.ctl_power_on : R.drawable.ctl_power_off);
        mPowerTxt.setText(isOn ? R.string.ctl_power_on : R.string.ctl_power_off);
        mControlParent.setAlpha(isOn ? 1f : 0.4f);
        // Only the manual mode has a target humidity to show.
        mHumidityTxt.setText(status.setMode == MODE_MANUAL ? status.humidity_set + "%" : "--");
        int speed = status.windSpeed;
        // Speeds of 40 or below show low, 41 to 79 show mid, and 80 or above show high. For
        // example, 60 shows mid.
        mFanTxt.setText(speed <= 40 ? R.string.ctl_fan_low : speed < 80 ? R.string.ctl_fan_mid : R.string.ctl_fan_high);
        updateModeViews(status.setMode);
    }

    /**
     * The mode values are distinct, so at most one button is selected.
     */
    private void updateModeViews(int mode) {
        mModeManual.setSelected(mode == MODE_MANUAL);
        mModeContinuous.setSelected(mode == MODE_CONTINUOUS);
        mModeSmart.setSelected(mode == MODE_SMART);
        mModeDryer.setSelected(mode == MODE_DRYER);
    }
}
