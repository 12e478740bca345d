package com.branoro.iot.sdk;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * What the device manager shares: the DAOs and request objects, the main-thread handler and the
 * task executor, the listeners of the BLE device scan, and the handling of internal events.
 */
public abstract class BaseFamilyManager implements EventBus.Handler {

    /** Configuration types a device QR code can name in its "mode". */
    public static final int CONFIGURE_TYPE_AP = 6101;
    public static final int CONFIGURE_TYPE_MSC = 6102;
    public static final int CONFIGURE_TYPE_WIFI_BLE = 6103;
    public static final int CONFIGURE_TYPE_UNKNOWN = -1;

    /** Executor of the managers' AsyncTasks. */
    public static final Executor EXECUTOR = ExecutorFactory.getTaskExecutor();

    public AccountInfoDao accountInfoDao;

    public DeviceTypeDao deviceTypeDao;

    public AccountDao accountDao;

    public PushEventHandler pushEventHandler;

    /** Turns another user's share application (push) into event 12291; see confirmDeviceApply. */
    public final DeviceShareHandler deviceShareHandler = new DeviceShareHandler();

    public DeviceDao deviceDao = ServiceLocator.getInstance().getDeviceDao();

    public UserAccountApi userApi = new UserAccountApi();

    public HomeGroupDevicesRequest deviceApi = new HomeGroupDevicesRequest();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final List<MSmartDeviceScanListener> scanListeners = new CopyOnWriteArrayList<>();

    /** Hands each appliance the BLE scan sees to the registered scan listeners. */
    public final BleScanManager.ScanCallback scanCallback = new BleScanManager.ScanCallback() {
        @Override
        public void onDeviceFound(BleScanInfo info) {
            Bundle bundle = new Bundle();
            bundle.putString("deviceSN", info.getSn());
            bundle.putString("deviceType", "0x" + info.getDeviceType());
            bundle.putString("deviceSSID", info.getName());
            bundle.putString("deviceName", info.getName());
            bundle.putString("deviceMAC", info.getMac());
            bundle.putBoolean("isAdded", info.isConfiged());
            for (MSmartDeviceScanListener listener : scanListeners) {
                listener.onDeviceFound(bundle);
            }
        }
    };

    /**
     * Internal events this class does not handle itself: the error the push handler maps them to,
     * or null.
     */
    @Override
    public MSmartErrorMessage handleEvent(MSmartEvent event) {
        return pushEventHandler == null ? null : pushEventHandler.mapError(event);
    }

    public String getUserId() {
        return Session.getInstance().getUserId();
    }

    /**
     * The configuration type a device QR code names in its "mode": "ap" 6101, "msc" 6102, "ble"
     * 6103, or the number itself; -1 when it names none.
     */
    public int getConfigureTypeByQRCode(String qrCode) {
        Map<String, String> params = QrCodeUtil.parseParams(qrCode);
        String mode = params.get("mode");
        if (TextUtils.isEmpty(mode)) {
            return CONFIGURE_TYPE_UNKNOWN;
        }
        if ("ap".equalsIgnoreCase(mode)) {
            return CONFIGURE_TYPE_AP;
        }
        if ("msc".equalsIgnoreCase(mode)) {
            return CONFIGURE_TYPE_MSC;
        }
        if ("ble".equalsIgnoreCase(mode)) {
            return CONFIGURE_TYPE_WIFI_BLE;
        }
        try {
            return Integer.parseInt(mode);
        } catch (NumberFormatException e) {
            return CONFIGURE_TYPE_UNKNOWN;
        }
    }

    /** The Wi-Fi of this SSID in the phone's last Wi-Fi scan, or null. */
    public ScanResult findScanResult(String ssid) {
        String wanted = QrCodeUtil.normalizeSsid(ssid);
        if (TextUtils.isEmpty(wanted)) {
            return null;
        }
        WifiManager manager = WifiInfoProvider.getInstance().getWifiManager();
        if (manager == null) {
            return null;
        }
        List<ScanResult> results;
        try {
            results = manager.getScanResults();
        } catch (SecurityException e) {
            Logger.warn("No permission to read Wi-Fi scan results: " + e);
            return null;
        }
        if (results != null) {
            for (ScanResult result : results) {
                if (wanted.equals(QrCodeUtil.normalizeSsid(result.SSID))) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Wi-Fi configuration of a device; see the device manager.
     */
    public abstract void startConfigureDevice(String ssid, String password, String capabilities, int type,
            String deviceSsid, String devicePassword, String bleMac, int frequency, Bundle initData,
            MSmartStepDataCallback<Bundle> callback);

    /**
     * Configures a BLE device found by a BLE scan: deviceSsid is its BLE name, bleMac its address;
     * its BLE protocol version goes to the configuration as initData "proVersion". The device has
     * no password of its own.
     */
    public void startConfigureDevice(String ssid, String password, String capabilities, int type,
            String deviceSsid, String bleMac, int frequency, int proVersion, MSmartStepDataCallback<Bundle> callback) {
        Bundle initData = new Bundle();
        initData.putInt("proVersion", proVersion);
        startConfigureDevice(ssid, password, capabilities, type, deviceSsid, null, bleMac, frequency, initData,
                callback);
    }

    /**
     * Answers another user's application to share one of this user's devices.
     */
    public void confirmDeviceApply(String deviceID, String userID, boolean accept, final MSmartCallback callback) {
        deviceApi.confirmShareApply(deviceID, userID, accept).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                Logger.info("MSmartFamilyDeviceManager", "Confirm device share apply success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                Logger.error("MSmartFamilyDeviceManager", "Confirm device share apply failed: " + response);
                MSmartErrorMessage errorMessage = ErrorConverter.convert(response);
                ErrorUploadRecord record = RecordFactory.getInstance().createRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                callback.onError(errorMessage);
            }
        });
    }
}
