package com.branoro.aircondition.obm.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Facts about the Wi-Fi the phone is on, for the add-device flow.
 */
public class DeviceConnectUtil {

    /** SSID prefixes of the appliances' own access points (air conditioner, dehumidifier, humidifier). */
    public static final String[] DEVICE_AP_PREFIXES = {"net_ac_", "net_a1_", "net_c3_"};

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * The SSID of the connected Wi-Fi without quotes, or "" when not on Wi-Fi (or unknown).
     */
    public static String getCurrentSSID(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return "";
        }
        WifiInfo info = wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        if (UNKNOWN_SSID.equals(ssid) || "0x".equals(ssid)) {
            return "";
        }
        return ssid;
    }

    /**
     * True when ssid is an appliance's own access point (case-insensitive prefix).
     */
    public static boolean isMideaAP(String ssid) {
        if (ssid == null) {
            return false;
        }
        String lower = ssid.toLowerCase();
        for (String prefix : DEVICE_AP_PREFIXES) {
            if (lower.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the connected Wi-Fi is on the 5 GHz band (the appliances only join 2.4 GHz).
     */
    public static boolean isWifi5G(Context context) {
        if (context == null) {
            return false;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return false;
        }
        WifiInfo info = wm.getConnectionInfo();
        return info != null && isWifi5G(info.getFrequency());
    }

    public static boolean isWifi5G(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }
}
