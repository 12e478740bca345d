package com.branoro.iot.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells interested parts of the SDK that a device of the user became known (after a cloud sync).
 */
public class DeviceSyncNotifier {

    /** Told of each device added by a sync. */
    public interface Listener {
        void onDeviceAdded(String deviceId, String sn);
    }

    private static final DeviceSyncNotifier INSTANCE = new DeviceSyncNotifier();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static DeviceSyncNotifier getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onDeviceAdded(String deviceId, String sn) {
        Logger.debug("Device synced: " + deviceId + " / " + sn);
        for (Listener listener : listeners) {
            listener.onDeviceAdded(deviceId, sn);
        }
    }
}
