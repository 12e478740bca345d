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

    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, Object> getStateMap() {
        return stateMap;
    }

    public Object getState(String name) {
        return stateMap.get(name);
    }

    public void putState(String name, Object value) {
        stateMap.put(name, value);
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        return "MSmartDeviceState{deviceId='" + deviceId + "', state=" + stateMap + "}";
    }
}
