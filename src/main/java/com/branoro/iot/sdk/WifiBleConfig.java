package com.branoro.iot.sdk;

/**
 * Wi-Fi over BLE: the router's credentials are written to the device over a Bluetooth LE
 * connection to bleMac.
 */
public class WifiBleConfig extends WifiConfig {

    private String bleMac;
    private int frequency;

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    /** The router's Wi-Fi frequency in MHz. */
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public String toString() {
        return "WifiBleConfig{" + describe() + ", bleMac='" + bleMac + "', frequency=" + frequency + '}';
    }
}
