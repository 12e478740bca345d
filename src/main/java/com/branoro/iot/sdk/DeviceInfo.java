package com.branoro.iot.sdk;

/**
 * What the LAN key agreement knows of a device: its address, its token and key (hex, from the
 * cloud) and the key it derives from the Wi-Fi credentials (hex).
 */
public class DeviceInfo {

    private String ip;
    private String udpId;
    private String token;
    private String key;
    private String wifiKey;

    public DeviceInfo(String ip, String udpId, String token, String key, String wifiKey) {
        this.ip = ip;
        this.udpId = udpId;
        this.token = token;
        this.key = key;
        this.wifiKey = wifiKey;
    }

    public String getIp() {
        return ip;
    }

    public String getUdpId() {
        return udpId;
    }

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }

    public String getWifiKey() {
        return wifiKey;
    }
}
