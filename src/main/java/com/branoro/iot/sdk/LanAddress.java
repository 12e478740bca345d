package com.branoro.iot.sdk;

import android.text.TextUtils;

/**
 * Where the LAN side of the SDK talks to: the system property "branoro.lan", a loopback address
 * with an optional port ("127.0.0.1" or "127.0.0.1:6445"). Discovery datagrams go to that host and
 * port (6445 when none is given). Without the property the SDK does no LAN traffic at all.
 */
public final class LanAddress {

    public static final String PROPERTY = "branoro.lan";

    public static final int DEFAULT_DISCOVERY_PORT = 6445;

    public static final int DEFAULT_DEVICE_PORT = 6444;

    private LanAddress() {
    }

    public static boolean isEnabled() {
        return !TextUtils.isEmpty(System.getProperty(PROPERTY));
    }

    /** The host part, or null when the property is not set. */
    public static String getHost() {
        String value = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        value = value.trim();
        int colon = value.lastIndexOf(':');
        return colon > 0 && value.indexOf(':') == colon ? value.substring(0, colon) : value;
    }

    public static int getDiscoveryPort() {
        String value = System.getProperty(PROPERTY);
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
            int colon = value.lastIndexOf(':');
            if (colon > 0 && value.indexOf(':') == colon) {
                try {
                    return Integer.parseInt(value.substring(colon + 1));
                } catch (NumberFormatException e) {
                    Logger.warn("Bad port in " + PROPERTY + ": " + value);
                }
            }
        }
        return DEFAULT_DISCOVERY_PORT;
    }
}
