/*
 * Lets the user pick which kind of device to add and shows a spinning Bluetooth icon while it
 * scans. It registers itself as a ConfigManger CallBack and starts a BLE device scan and a Wi-Fi
 * list scan. Tapping a device entry writes that device's type, subtype and SSID pattern into the
 * shared Content.mNetBean and opens ConfigNet1. Tapping the scan area opens a ConfigNetDialog,
 * which also gets ConfigManger events. On each resume it clears the ConfigNet step screens from
 * the ActivityUtils registry, loads the saved router SSID and password into the config bean, then
 * refreshes the dialog.
 */
package com.branoro.aircondition.obm.activity.net;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.activity.net.ble.CallBack;
import com.branoro.aircondition.obm.activity.net.ble.ConfigManger;
import com.branoro.aircondition.obm.activity.net.ble.ConfigNetDialog;
import com.branoro.aircondition.obm.activity.net.ble.InputDialog;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.tools.ActivityUtils;
import com.branoro.aircondition.obm.tools.DeviceConnectUtil;
import com.branoro.aircondition.obm.tools.PermissionUtils;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

public class ChooseMethodActivity extends JBaseActivity implements CallBack {
    /**
     * Request code passed with the system prompt that asks the user to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    BluetoothAdapter bleAdapter;
    ImageView mBleIcon;
    RotateAnimation rotateAnimation;
    boolean isBleEnable = false;
    /**
     * Holds the "manualOperation" flag from the latest config error's extras. An error without
     * extras leaves the previous value in place.
     */
    boolean mOperation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PermissionUtils.requestNetWorkPermission(this);
        setContentView(R.layout.activity_method);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Registers before any scan starts so that scan start, stop and done events reach this
        // activity. onDestroy removes it again through removeAllCallbacks.
        ConfigManger.getInstance().getCallBacks().add(this);
        // With Bluetooth off, no BLE scan starts here: the user is asked to enable it and the icon
        // stops spinning. The Wi-Fi list scan below starts in both cases.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            L.i("WJL", "Ble close");
            onBleScanStop();
        } else {
            ConfigManger.getInstance().startScanBleDevices();
        }
        ConfigManger.getInstance().startScanWifiList();
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, false, R.drawable.icon_back);
        initTitle(R.string.add_method);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.split_ac).setOnClickListener(this);
        findViewById(R.id.portable_ac).setOnClickListener(this);
        findViewById(R.id.window_ac).setOnClickListener(this);
        findViewById(R.id.humi).setOnClickListener(this);
        findViewById(R.id.dehu).setOnClickListener(this);
        findViewById(R.id.dm).setOnClickListener(this);
        // Any package name containing "com.branoro.toshiba" hides the split AC and humidifier
        // entries.
        if (getPackageName().contains("com.branoro.toshiba")) {
            findViewById(R.id.split_ac).setVisibility(View.GONE);
            findViewById(R.id.humi).setVisibility(View.GONE);
        }
        mBleIcon = (ImageView) findViewById(R.id.ble_icon);
        // The icon spins as soon as the view is built, before any scan callback arrives.
        startRotate();
    }

    /**
     * Builds the animation once and reuses it: a full turn about the icon's centre, 600 ms per
     * turn, linear speed, with a repeat count of -1 so it runs until cleared. It does nothing
     * while the icon has not been looked up.
     */
    private void startRotate() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(600);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(-1);
        }
        if (mBleIcon != null) {
            mBleIcon.startAnimation(rotateAnimation);
        }
    }

    private void stopRotate() {
        if (mBleIcon != null) {
            mBleIcon.clearAnimation();
        }
    }


    @Override
    protected void onDestroy() {
        // Callbacks are removed first, so events raised while the config and BLE scan stop no
        // longer reach this activity or its dialog.
        ConfigManger.getInstance().removeAllCallbacks();
        ConfigManger.getInstance().stopConfig();
        ConfigManger.getInstance().stopScanBleDevices();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The base onClick handles the back button, so nothing more happens here.
        if (id == R.id.layout_top_left) {
            return;
        } else if (id == R.id.ble_scan_parent || id == R.id.right_part ||
                id == R.id.layout_top_right_text || id == R.id.layout_top_right_icon) {
            // With Bluetooth on, both scans restart and the dialog opens at its first step. With
            // Bluetooth off, the user is only asked to enable it.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                L.i("WJL", "Ble close");
                onBleScanStop();
            } else {
                ConfigManger.getInstance().startScanBleDevices();
                ConfigManger.getInstance().startScanWifiList();
                showNetDialog();
                getNetDialog().toFirstStep();
            }
        } else if (id == R.id.split_ac || id == R.id.portable_ac || id == R.id.window_ac ||
                id == R.id.humi || id == R.id.dehu || id == R.id.dm) {
            // The BLE scan stops before the manual step-by-step flow takes over.
            ConfigManger.getInstance().stopScanBleDevices();
            Intent intent = new Intent(this, ConfigNet1.class);
            String type, ssid;
            int subType;
            // Maps each entry to a type, an SSID pattern and a subtype. For example, portable_ac
            // gives "0xAC" with subtype 2. dm and dehu share "0xA1" and differ only by subtype, 1
            // and 0. split_ac falls to the default, "0xAC" with subtype 1.
            switch (id) {
                case R.id.portable_ac:
                    type = "0xAC";
                    ssid = "net_ac_XXXX";
                    subType = 2;
                    break;
                case R.id.window_ac:
                    type = "0xAC";
                    ssid = "net_ac_XXXX";
                    subType = 3;
                    break;
                case R.id.dehu:
                    type = "0xA1";
                    ssid = "net_a1_XXXX";
                    subType = 0;
                    break;
                case R.id.humi:
                    // the humidifier goes through the AC flow with sub type 4
                    type = "0xAC";
                    ssid = "net_ac_XXXX";
                    subType = 4;
                    break;
                case R.id.dm:
                    subType = 1;
                    type = "0xA1";
                    ssid = "net_a1_XXXX";
                    break;
                default:
                    type = "0xAC";
                    ssid = "net_ac_XXXX";
                    subType = 1;
                    break;
            }

            // Content.mNetBean is static state that ConfigNet1 and ConfigNet2 read in loadData, so
            // it must be filled before navigate.
            Content.mNetBean.setDeviceSubType(subType);
            Content.mNetBean.setDeviceType(type);
            Content.mNetBean.setDeviceSSID(ssid);
            navigate(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this screen comes back to the front, every step screen that registered itself by
        // simple name is removed from the registry.
        ActivityUtils.getInstance().delActivity(ConfigNet1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtils.getInstance().delActivity(ConfigNet1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
        // Reads the router SSID stored in DataBase into both Content.FAMiLY_SSID and the config
        // bean.
        Content.FAMiLY_SSID = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
        Content.isFamilyId5G = DeviceConnectUtil.isWifi5G(this);
        ConfigManger.getInstance().getConfigBean().setRouterSSID(DataBase.getInstance().getDeviceConfigBean().getRouterSSID());
        // The password is looked up in SharedPreferences using the SSID as the key. That is why
        // the SSID must be set on the config bean first.
        String password = SharedPreferencesTool.get(App.getInstance().getApplicationContext(), ConfigManger.getInstance().getConfigBean().getRouterSSID());
        ConfigManger.getInstance().getConfigBean().setWifiPd(password);
        refresh();
    }

    /**
     * Created lazily by initNetDialog and kept for the life of the activity.
     */
    private ConfigNetDialog mNetDialog;

    /**
     * The dialog can be closed only through its own controls. setNetDialog also registers it as a
     * ConfigManger callback, so it receives scan and config events directly.
     */
    private void initNetDialog() {
        if (getNetDialog() == null) {
            setNetDialog(new ConfigNetDialog.Builder(this).create());
            getNetDialog().setCancelable(false);
            getNetDialog().setCanceledOnTouchOutside(false);
            getNetDialog().setActivity(this);
        }
    }


    /**
     * The isShowing check stops a second show when both a click and onBleScanDone ask for the
     * dialog.
     */
    public void showNetDialog() {
        if (getNetDialog() == null) {
            initNetDialog();
        }
        if (!getNetDialog().isShowing()) {
            getNetDialog().show();
        }
    }

    public void dismissDialog() {
        if (getNetDialog() != null && getNetDialog().isShowing()) {
            getNetDialog().dismiss();
        }
    }

    public ConfigNetDialog getNetDialog() {
        return mNetDialog;
    }

    /**
     * Each call adds the given dialog to the callback list. initNetDialog calls it only while no
     * dialog exists.
     */
    public void setNetDialog(ConfigNetDialog netDialog) {
        mNetDialog = netDialog;
        ConfigManger.getInstance().getCallBacks().add(getNetDialog());
    }

    @Override
    public void onConfigError(MSmartErrorMessage err) {
        String errMsg = err.getErrorMessage();
        int errorCode = err.getErrorCode();
        printLog("errCode: " + errorCode + " Msg: " + errMsg);
        if (err.getExtras() != null) {
            mOperation = err.getExtras().getBoolean("manualOperation");
        }
        Log.i("JUNE", "mOperation: " + mOperation);
        Log.i("JUNE", "errCode: " + errorCode + " Msg: " + errMsg);

        if (errorCode == 12802 || errorCode == 14850 || errorCode == 13059) {
            showInputDialog();
        }
    }

    /**
     * A new dialog is built on each call. OK stores the typed text as the Wi-Fi password in the
     * config bean and refreshes, so an open net dialog shows it. Cancel leaves the stored password
     * unchanged.
     */
    public void showInputDialog() {
        InputDialog.Builder builder = new InputDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            ConfigManger.getInstance().getConfigBean().setWifiPd(builder.getMessage());
            refresh();
            dialog.cancel();
        });
        builder.setNegativeButton(R.string.Cancel,
                (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }


    @Override
    public void onScanDone() {
    }

    @Override
    public void onWifiScanDone() {

    }

    @Override
    public void onBleScanDone() {
        // Shows the dialog, creating it if none exists yet, unless the user already pressed "not
        // now" on it. The scan result is then forwarded to the dialog either way.
        if (getNetDialog() == null || !getNetDialog().isNotNowClicked()) {
            showNetDialog();
        }

        if (getNetDialog() != null) {
            getNetDialog().onBleScanDone();
        }

    }

    @Override
    public void onBleScanStart() {
        // If Bluetooth has been turned off since, the user is asked to enable it and the icon
        // stops. Otherwise the icon spins.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            stopRotate();
        } else {
            startRotate();
        }
    }


    @Override
    public void onBleScanStop() {
        stopRotate();
    }

    @Override
    public void onConfigDone() {

    }

    @Override
    public void onConfigFail() {

    }

    @Override
    public void onStepChanged(int preStep, int currentStep, Bundle status) {

    }

    @Override
    public void refresh() {
        super.refresh();
        if (getNetDialog() != null) {
            getNetDialog().refresh();
        }
    }

}
