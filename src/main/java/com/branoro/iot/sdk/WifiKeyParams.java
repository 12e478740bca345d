package com.branoro.iot.sdk;

/**
 * The home Wi-Fi credentials a device shares with the app; the LAN key is derived from them.
 */
public class WifiKeyParams {

    private String ssid;
    private String password;

    public WifiKeyParams(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
