/*
 * Runs a Bluetooth LE scan for a set time and hands each parsed advertisement, and then the end of
 * the scan, to the registered observers. startScan and stopScan post their work to the main
 * looper; there startOnMain starts the platform scanner and arms a timeout. The scan callback
 * parses each result and posts its notification back to the main thread. finish is the common end
 * path for timeout, scan failure and explicit stop: it cancels the timeout, stops the scanner and
 * reports how many distinct MAC values were collected since the scan began. scanner and scanning
 * are guarded by the instance monitor.
 */
package com.branoro.iot.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.business.internal.bluetooth.model.StopScanModel;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.BaseObserver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans for appliances over Bluetooth LE and tells its observers: each appliance seen (a
 * BleScanInfo, also for each new advertisement of it) and the end of the scan (a StopScanModel).
 * Observers are called on the main thread.
 */
public class BleScanner {

    /** The scan could not start: no Bluetooth, Bluetooth off or no permission. */
    public static final int ERROR_BLE_UNAVAILABLE = 12545;

    private static final BleScanner INSTANCE = new BleScanner();

    /**
     * A copy-on-write list lets notifyObservers keep iterating while an observer adds or removes
     * itself inside onDataChange.
     */
    private final List<BaseObserver> observers = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * MAC values reported during the current scan. It is cleared, filled and counted only from
     * runnables on the main thread, so it needs no lock.
     */
    private final Set<String> seen = new HashSet<>();

    private BluetoothLeScanner scanner;

    private boolean scanning;

    /**
     * Fires scanTime seconds after a successful start and ends the scan as timed out, with error
     * code 0.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(true, 0);
        }
    };

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results go through the same path as single results, one at a time.
            for (ScanResult result : results) {
                handleResult(result);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            Logger.error("BLE scan failed: " + errorCode);
            // Posting the failure queues it behind any result notifications already posted to the
            // main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(false, errorCode);
                }
            });
        }
    };

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    public void addObserver(BaseObserver observer) {
        // A null observer, or one that is already registered, is ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(BaseObserver observer) {
        observers.remove(observer);
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    /** Scans for scanTime seconds; a running scan is restarted. */
    public void startScan(final int scanTime) {
        // Posting runs every start and stop in order on the main thread, so callers may use any
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startOnMain(scanTime);
            }
        });
    }

    /** Ends a running scan; observers get the StopScanModel. */
    public void stopScan() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A stop with no running scan sends observers nothing.
                if (isScanning()) {
                    finish(false, 0);
                }
            }
        });
    }

    private void startOnMain(int scanTime) {
        // A restart stops the old platform scan without notifying observers, so the old scan
        // produces no StopScanModel.
        if (isScanning()) {
            stopScanner();
        }
        BluetoothLeScanner leScanner = getScanner();
        if (leScanner == null) {
            Logger.warn("BLE not available, scan not started");
            // No scanner means no timeout is armed; observers get a StopScanModel with 0 devices,
            // not timed out, and ERROR_BLE_UNAVAILABLE.
            notifyObservers(new StopScanModel(0, false, ERROR_BLE_UNAVAILABLE));
            return;
        }
        try {
            // Cleared before the start, so the count in the final StopScanModel covers only this
            // scan.
            seen.clear();
            leScanner.startScan(callback);
        } catch (SecurityException | IllegalStateException e) {
            Logger.warn("BLE scan not allowed: " + e);
            notifyObservers(new StopScanModel(0, false, ERROR_BLE_UNAVAILABLE));
            return;
        }
        // The state is set only after startScan returned without an exception.
        synchronized (this) {
            scanner = leScanner;
            scanning = true;
        }
        // Drops a timeout left from an earlier scan before arming a new one. For example, scanTime
        // 10 gives 10000 ms; the long multiplication keeps large values from overflowing int.
        mainHandler.removeCallbacks(timeout);
        mainHandler.postDelayed(timeout, scanTime * 1000L);
        Logger.debug("BLE scan started for " + scanTime + " s");
    }

    private BluetoothLeScanner getScanner() {
        // Without a context, a BluetoothManager, an adapter, or with Bluetooth off, the result is
        // null, and the caller reports ERROR_BLE_UNAVAILABLE.
        Context context = Session.getInstance().getContext();
        BluetoothAdapter adapter = null;
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager == null ? null : manager.getAdapter();
        }
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    private void handleResult(final ScanResult result) {
        // Results without a scan record are dropped, as are results for which BleScanInfo.parse
        // returns null.
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        String name = record.getDeviceName();
        String mac = result.getDevice() == null ? null : result.getDevice().getAddress();
        final BleScanInfo info = BleScanInfo.parse(name, mac, result.getRssi(),
                record.getManufacturerSpecificData(BleScanInfo.MANUFACTURER_ID));
        if (info == null) {
            return;
        }
        // Every accepted advertisement is reported, even when its MAC was already seen; only the
        // count in seen is deduplicated.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                seen.add(info.getMac());
                notifyObservers(info);
                BleScanManager.getInstance().onDeviceFound(info);
            }
        });
    }

    private void finish(boolean timedOut, int errorCode) {
        // The timeout is cancelled and the scanner stopped before notifying, so observers already
        // see isScanning() as false.
        mainHandler.removeCallbacks(timeout);
        stopScanner();
        notifyObservers(new StopScanModel(seen.size(), timedOut, errorCode));
    }

    /**
     * Synchronized together with isScanning. A failure to stop is only logged, and the state is
     * still cleared.
     */
    private synchronized void stopScanner() {
        if (scanner != null) {
            try {
                scanner.stopScan(callback);
            } catch (SecurityException | IllegalStateException e) {
                Logger.warn("BLE scan stop failed: " + e);
            }
        }
        scanner = null;
        scanning = false;
    }

    @SuppressWarnings("unchecked")
    private void notifyObservers(Object data) {
        // Each observer receives only the data that its accepts method takes.
        for (BaseObserver observer : observers) {
            if (observer.accepts(data)) {
                observer.onDataChange(data);
            }
        }
    }
}
