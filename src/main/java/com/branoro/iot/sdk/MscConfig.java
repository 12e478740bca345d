package com.branoro.iot.sdk;

/**
 * Multicast ("smart link") mode: the router's credentials are sent as datagrams that a device in
 * configuration mode picks up; the router's BSSID helps it find the network.
 */
public class MscConfig extends WifiConfig {

    private String bssid;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    @Override
    public String toString() {
        return "MscConfig{" + describe() + ", bssid='" + bssid + "'}";
    }
}
