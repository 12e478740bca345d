/*
 * Declares the family-level device operations that an implementation must provide on top of those
 * of MSmartUserDeviceManager. Only getConfigureTypeByQRCode and getDeviceState answer directly.
 * Every other method returns void and reports through a callback: MSmartCallback when there is
 * only an outcome, MSmartDataCallback for a single result, and MSmartStepDataCallback for adding,
 * configuring, OTA update and the current-version query. A configuration is started by one of the
 * startConfigureDevice overloads; resumeConfigureDevice and stopAddDevice take no arguments.
 */
package com.branoro.iot.sdk.openapi;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;

import java.util.List;
import java.util.Map;

/**
 * Devices in the user's home groups: everything of {@link MSmartUserDeviceManager} plus adding and
 * activating devices in a family, device state, OTA, QR-code and LAN discovery, and cloud sync.
 * The SDK hands it out as "deviceManager".
 */
public interface MSmartFamilyDeviceManager extends MSmartUserDeviceManager {

    void uploadDeviceProductCode(String deviceID, String productCode, MSmartCallback callback);

    void activeDevice(String deviceID, String familyID, MSmartCallback callback);

    /**
     * Takes the device's SN as well as its ID and family, while activeDevice takes no SN.
     */
    void addDevice(String deviceID, String deviceSN, String familyID, MSmartStepDataCallback<Bundle> callback);

    void queryDeviceState(String deviceID, boolean needStateMap, MSmartDataCallback<MSmartDeviceState> callback);

    /**
     * This overload also carries a desired-state map, and its flag is needUpdate rather than the
     * needStateMap of the shorter form.
     */
    void queryDeviceState(String deviceID, boolean needUpdate, Map<String, Object> desiredMap,
                          MSmartDataCallback<MSmartDeviceState> callback);

    void updateDeviceState(String deviceID, Map<String, Object> desiredMap,
                           MSmartDataCallback<MSmartDeviceState> callback);

    void checkOTAFirmware(String deviceID, MSmartDataCallback<Bundle> callback);

    void add2GDeviceByQRCode(String qrCode, String familyID, MSmartDataCallback<Bundle> callback);

    /**
     * Answers from the QR text alone, with no callback.
     */
    int getConfigureTypeByQRCode(String qrCode);

    void getDeviceActiveInfo(String deviceID, MSmartDataCallback<Bundle> callback);

    void queryDeviceOTAVersion(String deviceID, MSmartDataCallback<List<Bundle>> callback);

    void startDeviceOTA(String deviceID, MSmartCallback callback);

    void getDeviceByID(String deviceID, MSmartDataCallback<Bundle> callback);

    /**
     * Returns at once, unlike queryDeviceState, which answers through its callback.
     */
    MSmartDeviceState getDeviceState(String deviceID);

    void getFamilyDeviceList(String familyID, MSmartDataCallback<List<Bundle>> callback);

    void getDeviceTypeName(String deviceType, MSmartDataCallback<Bundle> callback);

    void queryDeviceCurrentVer(String deviceID, MSmartStepDataCallback<Bundle> callback);

    void startOTAUpdate(String deviceID, String fileUrl, boolean is2G, MSmartStepDataCallback<Bundle> callback);

    void startScanLanDevice(int msTimeout, MSmartDataCallback<List<Bundle>> callback);

    /**
     * Takes the router as an Android ScanResult instead of separate ssid and capabilities strings,
     * and it also accepts initData.
     */
    void startConfigureDevice(ScanResult scanResult, String password, int type, String deviceSsid,
                              String devicePassword, Bundle initData, MSmartStepDataCallback<Bundle> callback);

    /**
     * Joins the parameters of both user-manager overloads: devicePassword and initData as in the
     * AP-mode form, and bleMac and frequency as in the BLE form, but no proVersion.
     */
    void startConfigureDevice(String ssid, String password, String capabilities, int type, String deviceSsid,
                              String devicePassword, String bleMac, int frequency, Bundle initData,
                              MSmartStepDataCallback<Bundle> callback);

    /**
     * Takes no parameters, so the run it resumes has to be one that the manager already holds.
     */
    void resumeConfigureDevice();

    void stopAddDevice();

    void syncCloudData(MSmartCallback callback);

    void registerDeviceScanListener(MSmartDeviceScanListener listener);

    void removeDeviceScanListener(MSmartDeviceScanListener listener);
}
