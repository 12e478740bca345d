/*
 * Holds the AP-mode extras of a configuration run: the device's capabilities and frequency and the
 * phone's current Wi-Fi, stored without checks. toString appends them to the parent's describe()
 * text.
 */
package com.branoro.iot.sdk;

import android.net.wifi.WifiInfo;

/**
 * AP mode: the phone talks to the device's own access point and hands it the router's
 * credentials.
 */
public class ApConfig extends WifiConfig {

    private String deviceCapabilities;
    private int deviceFrequency;
    private WifiInfo currentWifi;

    public void setDeviceCapabilities(String deviceCapabilities) {
        this.deviceCapabilities = deviceCapabilities;
    }

    public void setDeviceFrequency(int deviceFrequency) {
        this.deviceFrequency = deviceFrequency;
    }

    public void setCurrentWifi(WifiInfo currentWifi) {
        this.currentWifi = currentWifi;
    }

    @Override
    public String toString() {
        // Only the SSID of currentWifi is printed, or null when none was set.
        return "ApConfig{" + describe() + ", deviceCapabilities='" + deviceCapabilities + "', deviceFrequency="
                + deviceFrequency + ", currentWifi=" + (currentWifi == null ? null : currentWifi.getSSID()) + '}';
    }
}
