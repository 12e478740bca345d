package com.branoro.iot.sdk;

/**
 * Firmware download URL and Wi-Fi module update info of an appliance.
 */
public class OtaFirmwareInfo {
    public String url;
    public String wifiUpdateInfo;
}
