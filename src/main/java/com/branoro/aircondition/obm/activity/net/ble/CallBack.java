package com.branoro.aircondition.obm.activity.net.ble;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * Events of ConfigManger, the add-device engine: the Bluetooth and Wi-Fi scans and the
 * configuration of an appliance found over Bluetooth.
 */
public interface CallBack {

    /** Both scans have results. */
    void onScanDone();

    /** The Wi-Fi scan finished (ConfigManger.getWifiList() holds the home networks found). */
    void onWifiScanDone();

    /** A new appliance was found over Bluetooth (ConfigManger.getBleInfoList()). */
    void onBleScanDone();

    void onBleScanStart();

    void onBleScanStop();

    /** The configuration reached step currentStep; ConfigManger passes the total step count as preStep. */
    void onStepChanged(int preStep, int currentStep, Bundle status);

    /** The appliance joined the network and was added to the account. */
    void onConfigDone();

    /** The configuration failed. */
    void onConfigFail();

    /** The configuration failed with err; some errors mean the Wi-Fi password was wrong. */
    void onConfigError(MSmartErrorMessage err);
}
