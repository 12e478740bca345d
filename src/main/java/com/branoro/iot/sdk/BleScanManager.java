package com.branoro.iot.sdk;

import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every appliance the BLE scanner sees to the registered callbacks. While at least one
 * callback is registered and no scan runs, a scan is started so the callbacks hear of devices.
 */
public class BleScanManager {

    /** Told of each appliance seen by a BLE scan, on the main thread. */
    public interface ScanCallback {
        void onDeviceFound(BleScanInfo info);
    }

    /** Length of the scan started for registered callbacks, in seconds. */
    private static final int BACKGROUND_SCAN_TIME = 60;

    private static final BleScanManager INSTANCE = new BleScanManager();

    private final List<ScanCallback> callbacks = new CopyOnWriteArrayList<>();

    public static BleScanManager getInstance() {
        return INSTANCE;
    }

    public void addScanCallback(ScanCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        if (!BleScanner.getInstance().isScanning()) {
            BleScanner.getInstance().startScan(BACKGROUND_SCAN_TIME);
        }
    }

    public void removeScanCallback(ScanCallback callback) {
        callbacks.remove(callback);
    }

    void onDeviceFound(BleScanInfo info) {
        for (ScanCallback callback : callbacks) {
            callback.onDeviceFound(info);
        }
    }
}
