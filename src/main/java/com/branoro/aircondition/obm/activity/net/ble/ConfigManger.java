/*
 * Keeps one shared configuration session that finds nearby BLE appliances and home Wi-Fi networks,
 * then sends router credentials to a chosen appliance through the MSmart SDK device manager. Scan
 * and configure results are kept in fields on the singleton, and each event is passed on to every
 * registered CallBack. A caller starts the BLE scan and the Wi-Fi scan, picks a device with
 * setBleInfo, fills the ConfigBean and calls startConfig. onScanDone fires only when both scan
 * flags are true. A Handler timer stops the BLE scan after OUT_TIME seconds.
 */
package com.branoro.aircondition.obm.activity.net.ble;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.beans.Wifi;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.tools.AppUtil;
import com.branoro.aircondition.obm.tools.DeviceConnectUtil;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.WifiSearcher;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.BaseFamilyManager;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Every activity that calls getInstance shares the same lists, flags and ConfigBean, so values set
 * by one screen stay visible to the next until they are overwritten.
 */
public class ConfigManger {

    /**
     * Each event loops over this list in insertion order, and every listener in it receives every
     * notification.
     */
    private List<CallBack> mCallBacks;
    private MSmartUserDeviceManager mDeviceManager;
    /**
     * The appliance picked for configuration; startConfig and stopConfig return early while it is
     * null.
     */
    private BleScanInfo mBleInfo;
    private List<BleScanInfo> mBleInfoList;
    private List<Wifi> mWifiList;
    private ConfigBean mConfigBean;
    private static ConfigManger instance;
    /**
     * startScanWifiList adds networks only while this equals TYPE_HOME_WIFI, so any other value
     * leaves the Wi-Fi list empty after a scan.
     */
    private String mWifiType = TYPE_HOME_WIFI;
    private boolean isBleScanning = false;
    /**
     * Set on the first newly accepted BLE device and checked together with isWifiScanned before
     * onScanDone is raised.
     */
    private boolean isBleScanned = false;
    private boolean isWifiScanned = false;
    /**
     * RSSI floor in dBm for BLE devices, compared with >=: a device at -75 is kept and one at -76
     * is rejected or removed.
     */
    private static final int MIN_BLE_LEVEL = -75;
    /**
     * Wi-Fi signal floor in dBm, compared with <=, so a network at exactly -85 is dropped and one
     * at -84 is kept.
     */
    private static final int MIN_LEVEL = -85;

    /**
     * Used twice: passed to the SDK scan in seconds, and multiplied to 180000 ms for the local
     * stop timer.
     */
    private static final int OUT_TIME = 60 * 3; // 单位s

    public static final String TYPE_HOME_WIFI = "HOME";
    public static final String TYPE_MIDEA_WIFI = "MIDEA";


    /**
     * Created on the first call with no locking; later calls return the same object.
     */
    public static ConfigManger getInstance() {

        if (instance == null) {
            instance = new ConfigManger();
        }

        return instance;

    }


    /**
     * Lazily creates an empty bean, so this never returns null.
     */
    public ConfigBean getConfigBean() {

        if (mConfigBean == null) {
            setConfigBean(new ConfigBean());
        }

        return mConfigBean;
    }

    public void setConfigBean(ConfigBean configBean) {
        mConfigBean = configBean;
    }

    public BleScanInfo getBleInfo() {
        return mBleInfo;
    }

    /**
     * Derives a default device name from the scan data, for example type "AC" and last four "1234"
     * give "AC_1234". If either part is empty, the existing device name is left unchanged.
     */
    public void setBleInfo(BleScanInfo bleInfo) {
        mBleInfo = bleInfo;

        if (getBleInfo() != null && StringUtils.isNotEmpty(getBleInfo().getDeviceType()) &&
                StringUtils.isNotEmpty(getBleInfo().getLastFourForSn())) {
            String name = getBleInfo().getDeviceType() + "_" + getBleInfo().getLastFourForSn();
            getConfigBean().setDeviceName(name);
        }

    }

    public List<BleScanInfo> getBleInfoList() {

        if (mBleInfoList == null) {
            setBleInfoList(new ArrayList<>());
        }

        return mBleInfoList;
    }

    public void setBleInfoList(List<BleScanInfo> bleInfoList) {
        mBleInfoList = bleInfoList;
    }

    public List<Wifi> getWifiList() {

        if (mWifiList == null) {
            setWifiList(new ArrayList<>());
        }

        return mWifiList;
    }

    public void setWifiList(List<Wifi> wifiList) {
        mWifiList = wifiList;
    }

    public String getWifiType() {
        return mWifiType;
    }

    public void setWifiType(String wifiType) {
        mWifiType = wifiType;
    }


    public boolean isBleScanning() {
        return isBleScanning;
    }

    public void setBleScanning(boolean bleScanning) {
        isBleScanning = bleScanning;
    }


    public boolean isBleScanned() {
        return isBleScanned;
    }

    public void setBleScanned(boolean bleScanned) {
        isBleScanned = bleScanned;
    }


    public boolean isWifiScanned() {
        return isWifiScanned;
    }

    public void setWifiScanned(boolean wifiScanned) {
        isWifiScanned = wifiScanned;
    }

    public List<CallBack> getCallBacks() {

        if (mCallBacks == null) {
            setCallBacks(new ArrayList<>());
        }

        return mCallBacks;
    }

    public void setCallBacks(List<CallBack> callBacks) {
        mCallBacks = callBacks;
    }

    /**
     * 匹配重复设备
     */
    private boolean addBleData(BleScanInfo bleScanInfo) {

        // Returns true only when a device is added to the list. An already listed device is either
        // left alone or removed, and the method then returns false.
        boolean isNew = false;

        BleScanInfo bleScanInfoTemp = findBleData(bleScanInfo);

        if (bleScanInfoTemp != null) {

            // The name matches an existing entry, so a weaker, already configured or
            // non-configurable report removes the entry. It is not replaced by the new report.
            if (bleScanInfo.rssi < MIN_BLE_LEVEL || bleScanInfo.isConfiged() || !bleScanInfo.isConfigable()) {
                getBleInfoList().remove(bleScanInfoTemp);
            }

        } else {

            // A new device needs all four conditions: strong enough, not configured, configurable
            // and of an accepted type.
            if (bleScanInfo.rssi >= MIN_BLE_LEVEL && !bleScanInfo.isConfiged() && bleScanInfo.isConfigable() && isBleDeviceTypeValid(bleScanInfo)) {
                getBleInfoList().add(bleScanInfo);
                isNew = true;
            }

        }

        return isNew;
    }

    private boolean isBleDeviceTypeValid(BleScanInfo bleScanInfo) {
        // Compares case-insensitively, so "ac", "Ac" and "A1" are all accepted.
        return "AC".equals(bleScanInfo.getDeviceType().toUpperCase()) || "A1".equals(bleScanInfo.getDeviceType().toUpperCase());
    }

    /**
     * @return 有重复数据就返回
     */
    private BleScanInfo findBleData(BleScanInfo bleScanInfo) {

        // Matches on the device name only. Entries with an empty name never match, so every report
        // of such a device counts as new.
        BleScanInfo bleScanInfoTemp = null;
        for (BleScanInfo bleScanInfoInList : getBleInfoList()) {
            if (bleScanInfoInList != null && bleScanInfo != null && StringUtils.isNotEmpty(bleScanInfoInList.getName())
                    && bleScanInfoInList.getName().equals(bleScanInfo.getName())) {
                bleScanInfoTemp = bleScanInfoInList;
                break;
            }
        }
        return bleScanInfoTemp;
    }

    /**
     * Notifies onBleScanStop even when no scan is running, because startScanBleDevices calls this
     * before every new scan.
     */
    public void stopScanBleDevices() {
        getDeviceManager().stopScan();

        if (getCallBacks() != null) {
            for (CallBack callBack : getCallBacks()) {
                callBack.onBleScanStop();
            }
        }

        stopScanBleDevicesTimer();
    }

    /**
     * Any message stops the scan. The no-argument Handler constructor binds it to the Looper of
     * the thread that builds the singleton.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopScanBleDevices();
        }
    };

    /**
     * Goes through a message instead of stopping directly; stopScanBleDevicesTimer removes both
     * the posted runnable and any queued message.
     */
    private Runnable mRunnable = () -> mHandler.sendEmptyMessage(0);

    private void startScanBleDevicesTimer() {
        // Clears any earlier timeout so that a restart does not leave two timers running.
        stopScanBleDevicesTimer();
        mHandler.postDelayed(mRunnable, OUT_TIME * 1000);
        setBleScanning(true);
    }


    private void stopScanBleDevicesTimer() {
        // A null token removes all pending callbacks and messages on this handler.
        mHandler.removeCallbacksAndMessages(null);
        setBleScanning(false);
    }

    public void startScanBleDevices() {

        // Stopping first ends any previous scan and timer, so listeners see onBleScanStop before
        // onBleScanStart.
        stopScanBleDevices();

        setBleScanned(false);

        // Emptied so that duplicate matching in findBleData starts from a clean list.
        getBleInfoList().clear();
        getDeviceManager().startScan(OUT_TIME, new MSmartDataCallback<BleScanInfo>() {
            @Override
            public void onError(MSmartErrorMessage error) {
                printLog(error);
                setBleScanning(false);

                try {

                    if (getCallBacks() != null && !getCallBacks().isEmpty()) {

                        // Listeners are iterated under the class lock while the SDK calls back.
                        synchronized (ConfigManger.class) {
                            for (CallBack callBack : getCallBacks()) {
                                callBack.onBleScanStop();

                                if (isBleScanned && isWifiScanned) {
                                    callBack.onScanDone();
                                }
                            }
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onComplete(BleScanInfo bleScanInfo) {

                // The SDK reports devices one at a time. Listeners hear only about newly added
                // devices; removals are silent.
                if (addBleData(bleScanInfo)) {
                    setBleScanned(true);

                    try {

                        if (getCallBacks() != null && !getCallBacks().isEmpty()) {

                            synchronized (ConfigManger.class) {
                                for (CallBack callBack : getCallBacks()) {
                                    callBack.onBleScanDone();

                                    if (isBleScanned && isWifiScanned) {
                                        callBack.onScanDone();
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                }
            }
        });


        try {

            // onBleScanStart is raised after the SDK scan call returns, and the local timer is
            // armed last.
            if (getCallBacks() != null && !getCallBacks().isEmpty()) {
                for (CallBack callBack : getCallBacks()) {
                    callBack.onBleScanStart();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }


        startScanBleDevicesTimer();
    }

    public void startConfig() {

        // Any BLE scan is stopped before configuration begins.
        stopScanBleDevices();

        // getConfigBean never returns null, so in practice this only checks that a device has been
        // selected.
        if (getConfigBean() == null || getBleInfo() == null) {
            return;
        }

        printLog("startConfig");


        // The Wi-Fi password is stored under the router SSID before the SDK starts, so it is saved
        // even if configuration fails.
        SharedPreferencesTool.put(App.getInstance().getApplicationContext(), getConfigBean().getRouterSSID(), getConfigBean().getWifiPd());


        try {

            // Uses the combined Wi-Fi/BLE mode and addresses the appliance by the name, MAC and
            // protocol version from its scan record.
            getDeviceManager().startConfigureDevice(getConfigBean().getRouterSSID(), getConfigBean().getWifiPd(), getConfigBean().getCapabilities(), BaseFamilyManager.CONFIGURE_TYPE_WIFI_BLE, getBleInfo().getName(), getBleInfo().getMac(), getConfigBean().getFrequency(), getBleInfo().getProVersion(), new MSmartStepDataCallback<Bundle>() {

                @Override
                public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {

                    printLog("onStepChanged totalStep=" + totalStep + "   currentStep=" + currentStep + "  extraData=" + extraData);


                    try {

                        if (getCallBacks() != null && !getCallBacks().isEmpty()) {
                            for (CallBack callBack : getCallBacks()) {
                                callBack.onStepChanged(totalStep, currentStep, extraData);
                            }
                        }

                    } catch (Exception e) {

                    }

                }

                @Override
                public void onError(MSmartErrorMessage error) {

                    printLog(error);

                    try {

                        if (getCallBacks() != null && !getCallBacks().isEmpty()) {
                            for (CallBack callBack : getCallBacks()) {
                                callBack.onConfigFail();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onComplete(Bundle msg) {


                    try {

                        if (getCallBacks() != null && !getCallBacks().isEmpty()) {
                            for (CallBack callBack : getCallBacks()) {
                                // Reports a fixed step 7 of 8 to listeners before the result
                                // bundle is read, so progress moves forward before onConfigDone.
                                callBack.onStepChanged(7, 8, null);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    printLog("onComplete data=" + msg);

                    // Device ID, SN, SSID, online status and type are read from the SDK result
                    // bundle. The display name comes from the ConfigBean, for example the name
                    // derived in setBleInfo.
                    String deviceID = msg.getString("deviceID");
                    String deviceSN = msg.getString("deviceSN");
                    String deviceName = getConfigBean().getDeviceName();
                    String deviceSSID = msg.getString("deviceSSID");


                    ApplianceInfo applianceInfo = new ApplianceInfo();
                    applianceInfo.setApplianceId(deviceID);
                    applianceInfo.setName(deviceName);
                    applianceInfo.setOnlineStatus(msg.getBoolean("isOnline"));
                    applianceInfo.setApplianceType(msg.getString("deviceType"));
                    applianceInfo.setApplianceSN(deviceSN);

                    // When a network is available, the device is renamed on the server first;
                    // listeners get onConfigDone whether that rename succeeds or fails. Without a
                    // network, they are notified straight away.
                    if (AppUtil.isNetworkConnected(App.getInstance().getApplicationContext())) {

                        MSmartSDKHelper.getUserDeviceManager().modifyDeviceInfo(deviceID, deviceName, "", new MSmartCallback() {

                            @Override
                            public void onError(MSmartErrorMessage error) {
                                printLog("onConfigDone");

                                try {

                                    if (getCallBacks() != null && !getCallBacks().isEmpty()) {
                                        for (CallBack callBack : getCallBacks()) {
                                            callBack.onConfigDone();
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {


                                printLog("onConfigDone");


                                try {

                                    if (getCallBacks() != null && !getCallBacks().isEmpty()) {
                                        for (CallBack callBack : getCallBacks()) {
                                            callBack.onConfigDone();
                                        }
                                    }

                                } catch (Exception e) {

                                }


                            }
                        });
                    } else {
                        printLog("onConfigDone");
                        for (CallBack callBack : getCallBacks()) {
                            callBack.onConfigDone();
                        }
                    }


                    // In the offline branch these setters run after onConfigDone has been sent, so
                    // a listener that reads the bean during that call still sees the old SSID and
                    // appliance info.
                    getConfigBean().setDeviceSSID(deviceSSID);
                    getConfigBean().setApplianceInfo(applianceInfo);
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    public void stopConfig() {

        // Uses the same guard as startConfig, so stopping without a selected device does nothing.
        if (getConfigBean() == null || getBleInfo() == null) {
            return;
        }

        printLog("stopConfig");

        try {
            getDeviceManager().stopConfigureDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Looked up once from the SDK by the "deviceManager" key and cast, then reused.
     */
    private MSmartUserDeviceManager getDeviceManager() {
        if (mDeviceManager == null) {
            mDeviceManager = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("deviceManager");
        }

        return mDeviceManager;
    }

    /**
     * Every single-argument log call goes to the tagged overload below.
     */
    public void printLog(String log) {
        printLog("JUNE", log);
    }

    public void printLog(String tag, String log) {
    }

    /**
     * Splits an SDK error into separate log lines: code, sub-code and message.
     */
    public void printLog(MSmartErrorMessage error) {

        printLog("onError");
        printLog("onError ErrorCode=" + error.getErrorCode());
        printLog("onError SubErrorCode=" + error.getSubErrorCode());
        printLog("onError ErrorMessage=" + error.getErrorMessage());

    }

    public void startScanWifiList() {
        // Reset before searching, so onScanDone cannot fire on stale Wi-Fi results while the
        // search runs.
        setWifiScanned(false);

        WifiSearcher searcher = new WifiSearcher(App.getInstance().getBaseContext(), new WifiSearcher.SearchWifiListener() {
            @Override
            public void onSearchWifiSuccess(List<ScanResult> scanResultList) {
                printLog("onSearchWifiSuccess");

                // Cleared only on success; after a failed search the previous list stays.
                getWifiList().clear();

                for (ScanResult scanResult : scanResultList) {

                    // A network is dropped if it is 5 GHz, at or below MIN_LEVEL, or has an empty
                    // SSID.
                    if (DeviceConnectUtil.isWifi5G(scanResult.frequency)) {
                        continue;
                    }

                    if (scanResult.level <= MIN_LEVEL) {
                        continue;
                    }


                    if (StringUtils.isNotEmpty(scanResult.SSID)) {
                        Wifi wifi = new Wifi();
                        wifi.setScanResult(scanResult);

                        printLog(wifi.toString());


                        // Duplicate SSIDs keep only the first scan result seen, and nothing is
                        // added unless the Wi-Fi type is TYPE_HOME_WIFI.
                        if (!hasSSID(getWifiList(), wifi) && TYPE_HOME_WIFI.equals(getWifiType())) {

                            //判断不是设备热点wifi
                            if (!isMideaSSID(scanResult.SSID)) {
                                getWifiList().add(wifi);
                                // When a scanned network matches the router SSID already in the
                                // ConfigBean, that SSID is copied to Content.FAMiLY_SSID and to
                                // the DataBase config bean, and the network becomes the home
                                // Wi-Fi.
                                if (StringUtils.isNotEmpty(ConfigManger.getInstance().getConfigBean().getRouterSSID()) &&
                                        scanResult.SSID.equals(ConfigManger.getInstance().getConfigBean().getRouterSSID())) {
                                    Content.FAMiLY_SSID = wifi.getScanResult().SSID;

                                    DataBase.getInstance().getDeviceConfigBean().setRouterSSID(wifi.getScanResult().SSID);
                                    ConfigManger.getInstance().getConfigBean().setHomeWifi(wifi);
                                    printLog(Content.FAMiLY_SSID);
                                }

                                printLog(wifi.toString());
                            }
                        }
                    }
                }

                // Set before the listener loop so that onScanDone can fire here if a BLE device
                // has already been accepted.
                setWifiScanned(true);

                if (getCallBacks() != null) {
                    for (CallBack callBack : getCallBacks()) {
                        callBack.onWifiScanDone();

                        if (isBleScanned && isWifiScanned) {
                            callBack.onScanDone();
                        }
                    }
                }

            }

            @Override
            public void onSearchWifiFailed(WifiSearcher.ErrorType type) {
                // isWifiScanned stays false after the reset at the start, so onScanDone cannot
                // fire from this path.
                printLog("onSearchWifiFailed");

                if (getCallBacks() != null) {
                    for (CallBack callBack : getCallBacks()) {
                        callBack.onWifiScanDone();

                        if (isBleScanned && isWifiScanned) {
                            callBack.onScanDone();
                        }
                    }
                }
            }
        });

        searcher.search();
    }

    private boolean hasSSID(List<Wifi> wifiList, Wifi wifiItem) {
        boolean hasSSID = false;

        // Matches on exact, case-sensitive SSID; null arguments give false.
        if (wifiList != null && wifiItem != null && wifiItem.getScanResult() != null) {

            for (Wifi wifi : wifiList) {

                if (wifiItem.getScanResult().SSID.equals(wifi.getScanResult().SSID)) {
                    hasSSID = true;
                    break;
                }
            }
        }

        return hasSSID;
    }

    private boolean isMideaSSID(String ssid) {
        boolean result = false;

        try {

            // True when the SSID starts with any of the three hotspot prefixes, so appliance
            // access points are kept out of the home list.
            if (isMideaSSID(ssid, "net_ac_") || isMideaSSID(ssid, "net_a1_") || isMideaSSID(ssid, "net_c3_")) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private boolean isMideaSSID(String ssid, String mideaMark) {
        boolean result = false;

        try {

            if (StringUtils.isNotEmpty(ssid) && StringUtils.isNotEmpty(mideaMark)) {
                // Trims and uppercases both sides, for example "net_ac_1234" becomes
                // "NET_AC_1234", which starts with "NET_AC_" and returns true.
                if (ssid.toUpperCase().trim().startsWith(mideaMark.trim().toUpperCase())) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Clears the shared list, so screens must register their callbacks again before the next scan
     * or configuration.
     */
    public void removeAllCallbacks() {
        if (getCallBacks() != null) {
            getCallBacks().clear();
        }
    }
}
