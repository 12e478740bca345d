package com.branoro.aircondition.obm.beans;

/**
 * What the add-device steps collect: the appliance kind picked (type "0xAC"/"0xA1", sub type),
 * the appliance's own access point SSID, and the home router SSID and password.
 */
public class DeviceConfigBean {

    private String deviceType;
    private int deviceSubType;
    private String deviceSSID;
    private String routerSSID;
    private String wifiPd;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    public String getWifiPd() {
        return wifiPd;
    }

    public void setWifiPd(String wifiPd) {
        this.wifiPd = wifiPd;
    }

    @Override
    public String toString() {
        return "DeviceConfigBean{deviceType='" + deviceType + "', deviceSubType=" + deviceSubType
                + ", deviceSSID='" + deviceSSID + "', routerSSID='" + routerSSID + "'}";
    }
}
