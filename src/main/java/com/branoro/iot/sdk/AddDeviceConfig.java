package com.branoro.iot.sdk;

/**
 * Adding a device that is already on the LAN to a family: found by its SN, then activated.
 */
public class AddDeviceConfig extends BaseConfig {

    private String deviceId;
    private String deviceSn;
    private String familyId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    @Override
    public String toString() {
        return "AddDeviceConfig{deviceId='" + deviceId + "', deviceSn='" + deviceSn + "', familyId='" + familyId + "'}";
    }
}
