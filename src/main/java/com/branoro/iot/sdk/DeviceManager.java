package com.branoro.iot.sdk;

import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices of the signed-in user held in memory, keyed by SN, with their last known running
 * state and LAN address.
 */
public class DeviceManager {

    private static final DeviceManager INSTANCE = new DeviceManager();

    private final Map<String, Device2> devices = new LinkedHashMap<>();

    private final Map<String, MSmartDeviceState> states = new LinkedHashMap<>();

    private final Map<String, Integer> lanPorts = new LinkedHashMap<>();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /** Drops all devices (logout). */
    public synchronized void clear() {
        devices.clear();
    }

    /** Drops all devices, their states and LAN addresses (before a full sync). */
    public synchronized void reset() {
        devices.clear();
        states.clear();
        lanPorts.clear();
    }

    /** Adds the device, or replaces the one with the same SN (device ID when it has no SN). */
    public synchronized void addDevice(Device2 device) {
        if (device == null) {
            return;
        }
        String key = keyOf(device);
        if (key != null) {
            Device2 old = devices.get(key);
            if (old != null && old.isLocalConnected()) {
                device.setLocalConnected(true);
            }
            devices.put(key, device);
        }
    }

    /** Removes the device with this SN or, failing that, this device ID. */
    public synchronized void removeDevice(String snOrId) {
        if (snOrId == null) {
            return;
        }
        if (devices.remove(snOrId) != null) {
            states.remove(snOrId);
            return;
        }
        Device2 device = findById(snOrId);
        if (device != null) {
            String key = keyOf(device);
            devices.remove(key);
            states.remove(key);
        }
    }

    public synchronized Device2 getDevice(String deviceId) {
        return findById(deviceId);
    }

    public synchronized Device2 getDeviceById(String deviceId) {
        return findById(deviceId);
    }

    public synchronized Device2 getDeviceBySn(String sn) {
        return sn == null ? null : devices.get(sn);
    }

    /** A copy of the devices held. */
    public synchronized List<Device2> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized void updateDeviceId(String sn, String newId) {
        Device2 device = getDeviceBySn(sn);
        if (device != null) {
            device.setDeviceId(newId);
        }
    }

    public synchronized MSmartDeviceState getDeviceState(String sn) {
        return sn == null ? null : states.get(sn);
    }

    /**
     * Keeps the body of a status frame as the device's latest state. Returns false when the device
     * is unknown or the data is empty.
     */
    public synchronized boolean updateDeviceState(String sn, byte[] body) {
        Device2 device = getDeviceBySn(sn);
        if (device == null || body == null || body.length == 0) {
            return false;
        }
        MSmartDeviceState state = states.get(sn);
        if (state == null) {
            state = new MSmartDeviceState(device.getDeviceId());
            states.put(sn, state);
        }
        state.setRawData(body.clone());
        state.putState("online", device.isOnline() || device.isLanOnline());
        state.putState("data", HexUtils.toHexString(body));
        return true;
    }

    public synchronized void setDeviceOnline(String sn, boolean online) {
        Device2 device = getDeviceBySn(sn);
        if (device != null) {
            device.setOnline(online);
        }
    }

    public synchronized void setDeviceLanOnline(String sn, boolean lanOnline) {
        Device2 device = getDeviceBySn(sn);
        if (device != null) {
            device.setLanOnline(lanOnline);
        }
    }

    public synchronized void setLanAddress(String sn, String ip, int port) {
        if (sn != null && !TextUtils.isEmpty(ip)) {
            lanPorts.put(sn, port);
        }
    }

    public synchronized int getLanPort(String sn) {
        Integer port = sn == null ? null : lanPorts.get(sn);
        return port == null ? LanAddress.DEFAULT_DEVICE_PORT : port;
    }

    private Device2 findById(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        for (Device2 device : devices.values()) {
            if (deviceId.equals(device.getDeviceId())) {
                return device;
            }
        }
        return null;
    }

    private static String keyOf(Device2 device) {
        return !TextUtils.isEmpty(device.getSn()) ? device.getSn() : device.getDeviceId();
    }
}
