/*
 * Runs one access-point configuration attempt per call to startConfig, which initView triggers as
 * soon as the views are found and the retry button can trigger again. The SDK reports through a
 * step callback: each call is moved onto the main thread before it touches views, and every UI
 * method first returns if the screen is finishing. A "switchWifi" step pauses the flow until
 * onResume sees the phone on another network and resumes the SDK. Completion renames the appliance
 * before showResult, and mConfiguring tells onDestroy whether to stop an attempt that is still
 * running.
 */
package com.branoro.aircondition.obm.activity.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.activity.net.ble.ConfigBean;
import com.branoro.aircondition.obm.activity.net.ble.ConfigManger;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.tools.DeviceConnectUtil;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

/**
 * Last step of the hand set-up (access point mode): the phone is on the appliance's own Wi-Fi
 * (its SSID in the add-device data); the SDK hands it the home router's SSID and password, waits
 * for it to come online and adds it to the account. The progress follows the SDK's steps; the
 * appliance gets a name from its kind and serial number. Done goes back to the home screen, a
 * failure can be tried again.
 */
public class ConfigNet5 extends JBaseActivity {

    /** Configuration type: Wi-Fi credentials through the appliance's access point. */
    public static final int CONFIG_TYPE_AP = 6101;
    /** Password of the appliances' own access points. */
    public static final String DEVICE_AP_PASSWORD = "12345678";

    /**
     * These are looked up once in initView; startConfig and showResult switch the screen between
     * its progress state and its result state by toggling their visibility.
     */
    private ProgressBar mProgress;
    private TextView mStepTxt, mResultTxt;
    private ImageView mResultIcon;
    private Button mButton;

    /**
     * True from startConfig until showResult. onDestroy stops the SDK configuration only while it
     * is true.
     */
    private boolean mConfiguring = false;
    /**
     * Set only by a successful result. The button closes the flow when it is true and starts a new
     * attempt when it is false.
     */
    private boolean mDone = false;
    /** The SDK paused until the phone is back on the router's Wi-Fi. */
    private boolean mWaitingForRouter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_config_layout_5);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.config5_title);
        // The right-hand "quit" text lets the user leave the whole flow at any time; its clicks
        // arrive as layout_top_right_text.
        initTopRight(true, TOP_RIGHT_TEXT, R.string.action_bar_quit);
    }

    @Override
    public void initView() {
        super.initView();
        mProgress = (ProgressBar) findViewById(R.id.config5_progress);
        mStepTxt = (TextView) findViewById(R.id.config5_step);
        mResultTxt = (TextView) findViewById(R.id.config5_result);
        mResultIcon = (ImageView) findViewById(R.id.config5_result_icon);
        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(this);
        startConfig();
    }

    private MSmartUserDeviceManager getDeviceManager() {
        return MSmartSDKHelper.getUserDeviceManager();
    }

    private void startConfig() {
        // The data shared with the earlier set-up screens: router SSID and password, the
        // appliance's SSID, and its type and subtype.
        ConfigBean bean = DataBase.getInstance().getDeviceConfigBean();
        mDone = false;
        mConfiguring = true;
        mProgress.setProgress(0);
        mProgress.setVisibility(View.VISIBLE);
        mStepTxt.setVisibility(View.VISIBLE);
        mStepTxt.setText(R.string.config5_connecting);
        mResultIcon.setVisibility(View.GONE);
        mResultTxt.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);

        // Capabilities are reused only when the router SSID matches the one ConfigManger holds.
        // For example, "Home" against "Home" passes its capabilities on, while "Home" against
        // "Office" or a null SSID sends "".
        String capabilities = bean.getRouterSSID() != null
                && bean.getRouterSSID().equals(ConfigManger.getInstance().getConfigBean().getRouterSSID())
                ? ConfigManger.getInstance().getConfigBean().getCapabilities() : "";

        try {
            // The SDK receives the router credentials together with the appliance's own SSID,
            // DEVICE_AP_PASSWORD and CONFIG_TYPE_AP, and an empty Bundle for extra options.
            getDeviceManager().startConfigureDevice(bean.getRouterSSID(), bean.getWifiPd(), capabilities, CONFIG_TYPE_AP,
                    bean.getDeviceSSID(), DEVICE_AP_PASSWORD, new Bundle(), new MSmartStepDataCallback<Bundle>() {
                        @Override
                        public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {
                            // The "switchWifi" step is not shown as progress. It carries the
                            // router SSID that the user must reconnect to.
                            if (extraData != null && "switchWifi".equals(extraData.getString("stepName"))) {
                                runOnUiThread(() -> waitForRouterWifi(extraData.getString("routerSSID")));
                                return;
                            }
                            // The callback may run off the main thread, so the progress view is
                            // updated through runOnUiThread.
                            runOnUiThread(() -> showStep(totalStep, currentStep));
                        }

                        @Override
                        public void onComplete(Bundle data) {
                            runOnUiThread(() -> onConfigured(data));
                        }

                        @Override
                        public void onError(MSmartErrorMessage error) {
                            runOnUiThread(() -> showResult(false, StringUtils.handleErrorMessage(error)));
                        }
                    });
        } catch (Exception e) {
            // The start call failed synchronously: the failure screen with a retry button appears
            // immediately.
            e.printStackTrace();
            showResult(false, getString(R.string.config5_fail));
        }
    }

    /**
     * The appliance took the router's Wi-Fi while the phone is still on the appliance's: the SDK
     * waits until the user has put the phone back on the router (checked when they come back).
     */
    private void waitForRouterWifi(String routerSsid) {
        // Sets the flag that onResume checks, and names the router network the user should switch
        // the phone back to.
        if (isFinishing()) {
            return;
        }
        mWaitingForRouter = true;
        mStepTxt.setText(getString(R.string.config5_switch_wifi, routerSsid));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user returns from the Wi-Fi settings. The flow resumes only if the current
        // SSID no longer passes the DeviceConnectUtil check used here, and only when the manager
        // is an MSmartFamilyDeviceManager; otherwise the flag stays set for the next resume.
        if (mWaitingForRouter && !DeviceConnectUtil.isMideaAP(DeviceConnectUtil.getCurrentSSID(this))) {
            mWaitingForRouter = false;
            mStepTxt.setText(R.string.config5_connecting);
            if (getDeviceManager() instanceof MSmartFamilyDeviceManager) {
                ((MSmartFamilyDeviceManager) getDeviceManager()).resumeConfigureDevice();
            }
        }
    }

    private void showStep(int total, int current) {
        if (isFinishing()) {
            return;
        }
        // The maximum is kept at least 1, so a total of 0 still gives a valid bar. For example,
        // total 4 and current 2 fill half the bar.
        int max = Math.max(total, 1);
        mProgress.setMax(max);
        mProgress.setProgress(Math.min(current, max));
        mStepTxt.setText(getString(R.string.config_net_step_format, current, max));
    }

    /**
     * The appliance is online and added: it gets its name, then the result is shown.
     */
    private void onConfigured(Bundle data) {
        if (isFinishing()) {
            return;
        }
        // Both values are optional. Without a device id the appliance keeps its default name, and
        // success is shown straight away.
        String deviceId = data == null ? null : data.getString("deviceID");
        String deviceSN = data == null ? null : data.getString("deviceSN");
        if (StringUtils.isNullOrEmpty(deviceId)) {
            showResult(true, null);
            return;
        }
        // Success is shown whether or not the rename works; the "" is passed as the third
        // device-info argument.
        getDeviceManager().modifyDeviceInfo(deviceId, deviceName(deviceSN), "", new MSmartCallback() {
            @Override
            public void onComplete() {
                runOnUiThread(() -> showResult(true, null));
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                // The appliance is added; only its name stays the default one.
                runOnUiThread(() -> showResult(true, null));
            }
        });
    }

    /**
     * "&lt;kind&gt;_&lt;last four of the serial number, or of the access point SSID&gt;".
     */
    private String deviceName(String deviceSN) {
        ConfigBean bean = DataBase.getInstance().getDeviceConfigBean();
        String kind;
        // The device type is compared without regard to case: "0xfd" matches "0xFD". Only when
        // neither listed type matches does the subtype pick the kind, with split-type AC as the
        // fallback.
        if ("0xFD".equalsIgnoreCase(bean.getDeviceType())) {
            kind = getString(R.string.air_device_humidifier);
        } else if ("0xA1".equalsIgnoreCase(bean.getDeviceType())) {
            kind = getString(bean.getDeviceSubType() == 1 ? R.string.air_device_dehum_dm : R.string.air_device_dehum);
        } else if (bean.getDeviceSubType() == 3) {
            kind = getString(R.string.air_device_window_ac);
        } else if (bean.getDeviceSubType() == 2) {
            kind = getString(R.string.air_device_portable_ac);
        } else if (bean.getDeviceSubType() == 4) {
            kind = getString(R.string.air_device_humidifier);
        } else {
            kind = getString(R.string.air_device_split_type_ac);
        }
        // The serial number is preferred; the access point SSID is used when no serial number came
        // back.
        String source = StringUtils.isNotEmpty(deviceSN) ? deviceSN : bean.getDeviceSSID();
        if (StringUtils.isNullOrEmpty(source)) {
            return kind;
        }
        // Example: serial "ABC1234567" gives "<kind>_4567"; a short source such as "AB" is used
        // whole, giving "<kind>_AB".
        return kind + "_" + (source.length() > 4 ? source.substring(source.length() - 4) : source);
    }

    private void showResult(boolean success, String message) {
        if (isFinishing()) {
            return;
        }
        // Both results end the attempt, so onDestroy no longer stops the SDK, and mDone decides
        // what the button does next.
        mConfiguring = false;
        mDone = success;
        mProgress.setVisibility(View.GONE);
        mStepTxt.setVisibility(View.GONE);
        mResultIcon.setVisibility(View.VISIBLE);
        mResultTxt.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.VISIBLE);
        if (success) {
            mResultIcon.setImageResource(R.drawable.config_net_success);
            mResultTxt.setText(R.string.config5_success);
            mButton.setText(R.string.config_net_finish);
            // On success the app-wide device list is reloaded, so the new appliance appears on the
            // home screen.
            App.getInstance().queryDeviceList();
        } else {
            mResultIcon.setImageResource(R.drawable.config_net_fail);
            // The SDK's message, when there is one, goes on its own line under the generic failure
            // text.
            mResultTxt.setText(StringUtils.isNotEmpty(message)
                    ? getString(R.string.config5_fail) + "\n" + message : getString(R.string.config5_fail));
            mButton.setText(R.string.config5_retry);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.button) {
            if (mDone) {
                closeFlow();
            } else {
                // Retry resets the screen and starts a full new attempt with the same stored data.
                startConfig();
            }
        } else if (id == R.id.layout_top_right_text) {
            closeFlow();
        }
    }

    /**
     * Back to the home screen, closing every screen of the add-device flow above it.
     */
    private void closeFlow() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes the screens above an existing HomeActivity in the task, and SINGLE_TOP
        // makes that instance receive the intent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        navigate(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // An attempt is stopped only while it is still running; a shown result needs no stop. A
        // failing stop call is caught so that super.onDestroy still runs.
        if (mConfiguring) {
            try {
                getDeviceManager().stopConfigureDevice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
