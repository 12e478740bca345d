/*
 * Runs adding a Bluetooth-found appliance as one dialog whose step is held in mStep. showStep
 * shows one part per step (DONE and FAIL share the result part) and refills that part from
 * ConfigManger. User actions write into ConfigManger's config bean and DataBase's device config
 * bean, then startConfig hands off to ConfigManger; the CallBack events then refresh the list of
 * the visible step or move the dialog to DONE or FAIL. The dialog must be made with
 * Builder.create, since build finds every view, and setActivity must be called for the finish
 * button to reach the home screen.
 */
package com.branoro.aircondition.obm.activity.net.ble;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.net.ChooseMethodActivity;
import com.branoro.aircondition.obm.beans.Wifi;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding an appliance found over Bluetooth, in steps:
 * <ol>
 * <li>the appliances found nearby (pick one, or "Not now" to set up by hand);</li>
 * <li>the home Wi-Fi and its password;</li>
 * <li>the configuration running (ConfigManger.startConfig), with its progress;</li>
 * <li>the result: done (back to the home screen) or failed (try again).</li>
 * </ol>
 * It is one of ConfigManger's callbacks, so the scans and the configuration move it along.
 */
public class ConfigNetDialog extends Dialog implements CallBack {

    /**
     * Values of mStep; STEP_DONE and STEP_FAIL share the result part and differ only in icon, text
     * and buttons.
     */
    public static final int STEP_DEVICES = 0;
    public static final int STEP_WIFI = 1;
    public static final int STEP_CONFIG = 2;
    public static final int STEP_DONE = 3;
    public static final int STEP_FAIL = 4;

    private ChooseMethodActivity mActivity;
    /**
     * Callbacks compare against this, so scan events only refill the list of the step on screen.
     */
    private int mStep = STEP_DEVICES;
    /**
     * Set by "Not now" and cleared by toFirstStep; read through isNotNowClicked.
     */
    private boolean mNotNowClicked = false;

    private TextView mTitle;
    private View mDevicesPart, mWifiPart, mConfigPart, mResultPart;
    private ListView mDeviceList, mWifiList;
    private TextView mScanningTxt, mWifiName, mStepTxt, mResultTxt;
    private EditText mPassword;
    private ProgressBar mProgress;
    private ImageView mResultIcon;
    private Button mResultButton, mRetryButton;

    /**
     * Row i of mDeviceAdapter is mDevices.get(i), because fillDevices fills both in the same
     * order; the Wi-Fi list and mWifis follow the same rule.
     */
    private final List<BleScanInfo> mDevices = new ArrayList<>();
    private final List<Wifi> mWifis = new ArrayList<>();
    private ArrayAdapter<String> mDeviceAdapter;
    private ArrayAdapter<String> mWifiAdapter;

    /**
     * Leaves every view field null; only Builder.create, which also calls build, gives a usable
     * dialog.
     */
    public ConfigNetDialog(Context context) {
        super(context, R.style.tools_custom_dialog);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ConfigNetDialog create() {
            ConfigNetDialog dialog = new ConfigNetDialog(context);
            // Must run before show or any callback: build finds the views and opens the first
            // step.
            dialog.build();
            return dialog;
        }
    }

    private void build() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_config_net, null);
        mTitle = layout.findViewById(R.id.config_net_title);
        mDevicesPart = layout.findViewById(R.id.config_net_step_devices);
        mWifiPart = layout.findViewById(R.id.config_net_step_wifi);
        mConfigPart = layout.findViewById(R.id.config_net_step_config);
        mResultPart = layout.findViewById(R.id.config_net_step_result);

        mDeviceList = layout.findViewById(R.id.config_net_device_list);
        mScanningTxt = layout.findViewById(R.id.config_net_scanning);
        mDeviceAdapter = new ArrayAdapter<>(getContext(), R.layout.item_config_net_row, R.id.config_net_row_text, new ArrayList<>());
        mDeviceList.setAdapter(mDeviceAdapter);
        mDeviceList.setOnItemClickListener((parent, view, position, id) -> {
            // Picking an appliance stores it in ConfigManger and moves to the Wi-Fi step; a
            // position with no entry in mDevices is ignored.
            if (position < mDevices.size()) {
                ConfigManger.getInstance().setBleInfo(mDevices.get(position));
                showStep(STEP_WIFI);
            }
        });
        layout.findViewById(R.id.config_net_not_now).setOnClickListener(v -> {
            mNotNowClicked = true;
            // Opting out stops the Bluetooth scan before closing.
            ConfigManger.getInstance().stopScanBleDevices();
            dismiss();
        });

        mWifiName = layout.findViewById(R.id.config_net_wifi_name);
        mWifiList = layout.findViewById(R.id.config_net_wifi_list);
        mWifiAdapter = new ArrayAdapter<>(getContext(), R.layout.item_config_net_row, R.id.config_net_row_text, new ArrayList<>());
        mWifiList.setAdapter(mWifiAdapter);
        mWifiList.setOnItemClickListener((parent, view, position, id) -> {
            if (position < mWifis.size()) {
                Wifi wifi = mWifis.get(position);
                ConfigBean bean = ConfigManger.getInstance().getConfigBean();
                // setHomeWifi sets the router SSID from the scan result; it is copied to DataBase
                // so both beans agree, and any password stored under that SSID is loaded so
                // refresh can put it in the field.
                bean.setHomeWifi(wifi);
                DataBase.getInstance().getDeviceConfigBean().setRouterSSID(bean.getRouterSSID());
                bean.setWifiPd(SharedPreferencesTool.get(getContext().getApplicationContext(), bean.getRouterSSID()));
                refresh();
            }
        });
        mPassword = layout.findViewById(R.id.config_net_password);
        layout.findViewById(R.id.config_net_start).setOnClickListener(v -> startConfig());
        // Going back also clears the "Not now" flag.
        layout.findViewById(R.id.config_net_back).setOnClickListener(v -> toFirstStep());

        mProgress = layout.findViewById(R.id.config_net_progress);
        mStepTxt = layout.findViewById(R.id.config_net_step_text);

        mResultIcon = layout.findViewById(R.id.config_net_result_icon);
        mResultTxt = layout.findViewById(R.id.config_net_result_text);
        mResultButton = layout.findViewById(R.id.config_net_result_button);
        mRetryButton = layout.findViewById(R.id.config_net_retry);
        // On DONE the button closes the dialog and, if an activity was set, opens the home screen
        // and finishes it; on FAIL it acts as Cancel, stopping the configuration and closing.
        mResultButton.setOnClickListener(v -> {
            if (mStep == STEP_DONE) {
                dismiss();
                if (mActivity != null) {
                    mActivity.navigate(HomeActivity.class);
                    mActivity.finish();
                }
            } else {
                ConfigManger.getInstance().stopConfig();
                dismiss();
            }
        });
        // Retry returns to the Wi-Fi step, where fillWifi puts the last SSID and password back.
        mRetryButton.setOnClickListener(v -> showStep(STEP_WIFI));

        setContentView(layout);
        showStep(STEP_DEVICES);
    }

    public void setActivity(ChooseMethodActivity activity) {
        mActivity = activity;
    }

    /**
     * Back to the list of appliances found (as when the Bluetooth area is tapped).
     */
    public void toFirstStep() {
        mNotNowClicked = false;
        showStep(STEP_DEVICES);
    }

    /**
     * True once the user chose to set up by hand; the dialog then stays closed when more
     * appliances are found.
     */
    public boolean isNotNowClicked() {
        return mNotNowClicked;
    }

    /**
     * Shows the current step again with the latest data (found appliances, home Wi-Fi, password).
     */
    public void refresh() {
        showStep(mStep);
    }

    /**
     * Checks the SSID first, then the password; either failure leaves the Wi-Fi step open. The
     * password is stored in both beans before ConfigManger starts, and progress is reset so an
     * earlier run's bar does not show.
     */
    private void startConfig() {
        ConfigBean bean = ConfigManger.getInstance().getConfigBean();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(bean.getRouterSSID())) {
            mWifiName.setText(R.string.config_four_content2);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getContext().getString(R.string.please_enter_password));
            return;
        }
        bean.setWifiPd(password);
        DataBase.getInstance().getDeviceConfigBean().setWifiPd(password);
        showStep(STEP_CONFIG);
        mProgress.setProgress(0);
        mStepTxt.setText(R.string.config_net_connecting);
        ConfigManger.getInstance().startConfig();
    }

    private void showStep(int step) {
        // mStep is set before anything else, so callbacks fired during this call already see the
        // new step.
        mStep = step;
        mDevicesPart.setVisibility(step == STEP_DEVICES ? View.VISIBLE : View.GONE);
        mWifiPart.setVisibility(step == STEP_WIFI ? View.VISIBLE : View.GONE);
        mConfigPart.setVisibility(step == STEP_CONFIG ? View.VISIBLE : View.GONE);
        mResultPart.setVisibility(step == STEP_DONE || step == STEP_FAIL ? View.VISIBLE : View.GONE);
        switch (step) {
            case STEP_DEVICES:
                mTitle.setText(R.string.config_net_found_title);
                fillDevices();
                break;
            case STEP_WIFI:
                mTitle.setText(R.string.config_net_wifi_title);
                fillWifi();
                break;
            // Nothing is refilled here; startConfig and onStepChanged drive the bar and text.
            case STEP_CONFIG:
                mTitle.setText(R.string.config_net_config_title);
                break;
            case STEP_DONE:
                mTitle.setText(R.string.config_net_config_title);
                mResultIcon.setImageResource(R.drawable.config_net_success);
                mResultTxt.setText(R.string.config_net_success);
                mResultButton.setText(R.string.config_net_finish);
                mRetryButton.setVisibility(View.GONE);
                break;
            case STEP_FAIL:
                mTitle.setText(R.string.config_net_config_title);
                mResultIcon.setImageResource(R.drawable.config_net_fail);
                mResultTxt.setText(R.string.config_net_fail);
                mResultButton.setText(R.string.Cancel);
                mRetryButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void fillDevices() {
        mDevices.clear();
        // Copies the references at this moment, so rows do not shift when ConfigManger's list
        // changes until the next fill.
        mDevices.addAll(ConfigManger.getInstance().getBleInfoList());
        List<String> names = new ArrayList<>();
        for (BleScanInfo info : mDevices) {
            names.add(deviceLabel(info));
        }
        mDeviceAdapter.clear();
        mDeviceAdapter.addAll(names);
        mDeviceAdapter.notifyDataSetChanged();
        // Scanning takes priority; after the scan, an empty list shows "none found", otherwise the
        // prompt to pick one.
        mScanningTxt.setText(ConfigManger.getInstance().isBleScanning()
                ? R.string.config_net_scanning : (mDevices.isEmpty() ? R.string.config_net_none_found : R.string.config_net_pick_device));
    }

    private String deviceLabel(BleScanInfo info) {
        String type = info.getDeviceType();
        int label;
        // Only type "A1", in any case, gets the dehumidifier label; any other type, null included,
        // gets the split air conditioner label, and a null name adds nothing.
        if ("A1".equalsIgnoreCase(type)) {
            label = R.string.air_device_dehum;
        } else {
            label = R.string.air_device_split_type_ac;
        }
        return getContext().getString(label) + "  " + (info.getName() == null ? "" : info.getName());
    }

    private void fillWifi() {
        ConfigBean bean = ConfigManger.getInstance().getConfigBean();
        // Falls back to the router SSID kept in DataBase (for example one picked in
        // WifiListActivity) when ConfigManger's bean has none.
        if (TextUtils.isEmpty(bean.getRouterSSID())) {
            bean.setRouterSSID(DataBase.getInstance().getDeviceConfigBean().getRouterSSID());
        }
        if (TextUtils.isEmpty(bean.getRouterSSID())) {
            mWifiName.setText(R.string.config_four_content2);
        } else {
            mWifiName.setText(bean.getRouterSSID());
        }
        mWifis.clear();
        mWifis.addAll(ConfigManger.getInstance().getWifiList());
        List<String> ssids = new ArrayList<>();
        for (Wifi wifi : mWifis) {
            ssids.add(wifi.getScanResult().SSID);
        }
        mWifiAdapter.clear();
        mWifiAdapter.addAll(ssids);
        mWifiAdapter.notifyDataSetChanged();
        String pd = bean.getWifiPd();
        // A stored password is shown, otherwise the field is emptied; the cursor then goes to its
        // end.
        mPassword.setText(pd == null ? "" : pd);
        mPassword.setSelection(mPassword.getText().length());
    }

    @Override
    public void onScanDone() {
    }

    @Override
    public void onWifiScanDone() {
        // Off the Wi-Fi step nothing is drawn; showStep(STEP_WIFI) reads the latest list when that
        // step opens.
        if (mStep == STEP_WIFI) {
            fillWifi();
        }
    }

    @Override
    public void onBleScanDone() {
        if (mStep == STEP_DEVICES) {
            fillDevices();
        }
    }

    @Override
    public void onBleScanStart() {
        if (mStep == STEP_DEVICES) {
            fillDevices();
        }
    }

    @Override
    public void onBleScanStop() {
        if (mStep == STEP_DEVICES) {
            fillDevices();
        }
    }

    @Override
    public void onStepChanged(int preStep, int currentStep, Bundle status) {
        // Progress arriving after the dialog left the config step, for example after a failure, is
        // ignored.
        if (mStep != STEP_CONFIG) {
            return;
        }
        // ConfigManger reports (total steps, current step).
        int total = Math.max(preStep, 1);
        // The floor of 1 avoids a zero maximum: preStep 0 gives a bar of 1 with progress 0;
        // preStep 5 with currentStep 7 draws a full bar of 5, while the text shows 7 and 5.
        mProgress.setMax(total);
        mProgress.setProgress(Math.min(currentStep, total));
        mStepTxt.setText(getContext().getString(R.string.config_net_step_format, currentStep, total));
    }

    @Override
    public void onConfigDone() {
        showStep(STEP_DONE);
    }

    @Override
    public void onConfigFail() {
        showStep(STEP_FAIL);
    }

    @Override
    public void onConfigError(MSmartErrorMessage err) {
        // Every error leads to the same failure page; err is not inspected.
        showStep(STEP_FAIL);
    }
}
