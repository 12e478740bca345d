package com.branoro.iot.sdk;

import android.content.Context;

/**
 * A configuration that puts a device onto the home Wi-Fi: the router's SSID, password and
 * security, the device's own SSID (or BLE name) and password, and the optional tsn passed on to
 * the activation.
 */
public abstract class WifiConfig extends BaseConfig {

    private Context context;
    private String ssid;
    private String password;
    private String capabilities;
    private String deviceSsid;
    private String devicePassword;
    private String tsn;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getDeviceSsid() {
        return deviceSsid;
    }

    public void setDeviceSsid(String deviceSsid) {
        this.deviceSsid = deviceSsid;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getTsn() {
        return tsn;
    }

    public void setTsn(String tsn) {
        this.tsn = tsn;
    }

    /** The fields for logs; passwords are only shown as set or not. */
    protected String describe() {
        return "ssid='" + ssid + "', password=" + (password == null ? "null" : "***") + ", capabilities='"
                + capabilities + "', deviceSsid='" + deviceSsid + "', devicePassword="
                + (devicePassword == null ? "null" : "***") + ", tsn='" + tsn + "'";
    }
}
