package com.branoro.iot.sdk.openapi;

import android.os.Bundle;

import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

import java.util.List;

/**
 * The signed-in user's devices: list, rename, delete, share confirmation, raw device data, BLE
 * scan and Wi-Fi configuration (BLE and AP mode). Get it with
 * {@code MSmartSDK.getInstance().getSDKManager("deviceManager")}. Callbacks run on the main thread.
 */
public interface MSmartUserDeviceManager {

    /**
     * Scans for BLE devices for scanTime seconds; callback.onComplete is called once per device.
     */
    void startScan(int scanTime, MSmartDataCallback<BleScanInfo> callback);

    void stopScan();

    /**
     * Configures a BLE device found by {@link #startScan} onto the router ssid.
     *
     * @param type       configuration type (6103: Wi-Fi credentials over BLE)
     * @param deviceSsid the device's BLE name
     * @param bleMac     the device's BLE address
     * @param frequency  the router's frequency in MHz
     * @param proVersion the device's BLE protocol version
     */
    void startConfigureDevice(String ssid, String password, String capabilities, int type, String deviceSsid,
                              String bleMac, int frequency, int proVersion, MSmartStepDataCallback<Bundle> callback);

    /**
     * Configures a device onto the router ssid (type 6101: AP mode, the phone joins the device's
     * own network deviceSsid / devicePassword; 6102: MSC mode).
     *
     * @param initData optional extras, e.g. "tsn"
     */
    void startConfigureDevice(String ssid, String password, String capabilities, int type, String deviceSsid,
                              String devicePassword, Bundle initData, MSmartStepDataCallback<Bundle> callback);

    void stopConfigureDevice();

    void modifyDeviceInfo(String deviceID, String deviceName, String deviceDes, MSmartCallback callback);

    void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback);

    void deleteDevice(String deviceID, MSmartCallback callback);

    /**
     * Answers another user's application to share one of this user's devices.
     *
     * @param accept true to share the device with userID
     */
    void confirmDeviceApply(String deviceID, String userID, boolean accept, MSmartCallback callback);

    /**
     * Sends a raw frame to the device and returns its answer frame.
     */
    void sendDeviceData(String deviceID, byte[] data, MSmartDataCallback<byte[]> callback);
}
