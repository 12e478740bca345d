package com.branoro.aircondition.obm.activity.net.ble;

import com.branoro.aircondition.obm.beans.Wifi;
import com.branoro.api.model.ApplianceInfo;

/**
 * What the add-device steps collect and give: the appliance kind picked (type "0xAC"/"0xA1", sub
 * type), the home network (SSID, password, and from its scan result the security capabilities and
 * frequency), the appliance's own access point SSID, the name to give the appliance, and the
 * appliance once added.
 */
public class ConfigBean {

    private String deviceType;
    private int deviceSubType;
    private String routerSSID;
    private String wifiPd;
    private Wifi homeWifi;
    private String deviceName;
    private String deviceSSID;
    private ApplianceInfo applianceInfo;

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

    /**
     * The scanned home network; also makes it the router SSID.
     */
    public void setHomeWifi(Wifi homeWifi) {
        this.homeWifi = homeWifi;
        if (homeWifi != null && homeWifi.getScanResult() != null) {
            this.routerSSID = homeWifi.getScanResult().SSID;
        }
    }

    /**
     * Security capabilities of the home network as scanned (e.g. "[WPA2-PSK-CCMP][ESS]"), "" if
     * it was not scanned.
     */
    public String getCapabilities() {
        if (homeWifi != null && homeWifi.getScanResult() != null && homeWifi.getScanResult().capabilities != null) {
            return homeWifi.getScanResult().capabilities;
        }
        return "";
    }

    /**
     * Frequency of the home network in MHz as scanned, 0 if it was not scanned.
     */
    public int getFrequency() {
        if (homeWifi != null && homeWifi.getScanResult() != null) {
            return homeWifi.getScanResult().frequency;
        }
        return 0;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public void setApplianceInfo(ApplianceInfo applianceInfo) {
        this.applianceInfo = applianceInfo;
    }
}
