package com.branoro.iot.sdk.business.internal.bluetooth.model;

import java.util.Arrays;

/**
 * A configurable appliance seen in a BLE scan. Its advertisement carries manufacturer data (see
 * {@link #parse}): the BLE protocol version, the appliance type, state flags and the SN.
 */
public class BleScanInfo {

    /** Company ID under which appliances put their manufacturer data. */
    public static final int MANUFACTURER_ID = 0x06A8;

    private static final int FLAG_CONFIGED = 0x01;

    private static final int FLAG_CONFIGABLE = 0x02;

    public int rssi;

    private String name;
    private String mac;
    private int proVersion;
    private String deviceType;
    private String sn;
    private boolean configed;
    private boolean configable;

    /**
     * The appliance of an advertisement, or null when its manufacturer data is not an appliance's:
     * byte 0 protocol version, byte 1 type (e.g. 0xAC), byte 2 flags (bit 0 already configured,
     * bit 1 ready to be configured), then the SN in ASCII.
     */
    public static BleScanInfo parse(String name, String mac, int rssi, byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length < 3) {
            return null;
        }
        BleScanInfo info = new BleScanInfo();
        info.name = name;
        info.mac = mac;
        info.rssi = rssi;
        info.proVersion = manufacturerData[0] & 0xFF;
        info.deviceType = String.format("%02X", manufacturerData[1] & 0xFF);
        int flags = manufacturerData[2] & 0xFF;
        info.configed = (flags & FLAG_CONFIGED) != 0;
        info.configable = (flags & FLAG_CONFIGABLE) != 0;
        info.sn = new String(Arrays.copyOfRange(manufacturerData, 3, manufacturerData.length),
                java.nio.charset.Charset.forName("US-ASCII"));
        return info;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getProVersion() {
        return proVersion;
    }

    /** The appliance type as two hex digits, e.g. "AC". */
    public String getDeviceType() {
        return deviceType;
    }

    public String getSn() {
        return sn;
    }

    /** The last four characters of the SN (all of it when shorter); "" without SN. */
    public String getLastFourForSn() {
        if (sn == null) {
            return "";
        }
        return sn.length() <= 4 ? sn : sn.substring(sn.length() - 4);
    }

    public boolean isConfiged() {
        return configed;
    }

    public boolean isConfigable() {
        return configable;
    }

    @Override
    public String toString() {
        return "BleScanInfo{name='" + name + "', mac='" + mac + "', rssi=" + rssi + ", type=" + deviceType
                + ", configed=" + configed + ", configable=" + configable + '}';
    }
}
