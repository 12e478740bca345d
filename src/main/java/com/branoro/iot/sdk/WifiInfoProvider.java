package com.branoro.iot.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi the phone is connected to.
 */
public class WifiInfoProvider {

    private static final WifiInfoProvider INSTANCE = new WifiInfoProvider();

    public static WifiInfoProvider getInstance() {
        return INSTANCE;
    }

    /** The current connection, or null without Wi-Fi or context. */
    public WifiInfo getCurrentWifi() {
        WifiManager manager = getWifiManager();
        if (manager == null) {
            return null;
        }
        try {
            return manager.getConnectionInfo();
        } catch (SecurityException e) {
            Logger.warn("No permission to read Wi-Fi info: " + e);
            return null;
        }
    }

    /** The SSID of the current connection without quotes, or null. */
    public String getCurrentSsid() {
        WifiInfo info = getCurrentWifi();
        return info == null ? null : QrCodeUtil.normalizeSsid(info.getSSID());
    }

    WifiManager getWifiManager() {
        Context context = Session.getInstance().getContext();
        return context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
