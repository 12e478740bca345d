package com.branoro.iot.sdk.openapi.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Snapshot of a device's running state: the parsed state values by name and the raw frame they
 * were read from.
 */
public class MSmartDeviceState {

    private String deviceId;
    private Map<String, Object> stateMap = new HashMap<String, Object>();
    private byte[] rawData;

    public MSmartDeviceState(String deviceId) {
        this.deviceId = deviceId;
    }

    public MSmartDeviceState(String deviceId, Map<String, Object> stateMap, byte[] rawData) {
        this.deviceId = deviceId;
        if (stateMap != null) {
            this.stateMap.putAll(stateMap);
        }
        this.rawData = rawData;
    }

    public void putState(String name, Object value) {
        stateMap.put(name, value);
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        return "MSmartDeviceState{deviceId='" + deviceId + "', state=" + stateMap + "}";
    }
}
