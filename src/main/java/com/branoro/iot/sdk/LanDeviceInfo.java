/*
 * Turns one LAN discovery answer into a value object. parse decodes the JSON and fills the fields,
 * and callers read them through the getters. Only the package-level setIp can change a field
 * afterwards, which LanScanTask uses to fill in the sender's address.
 */
package com.branoro.iot.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A device that answered the LAN discovery. The answer is a UTF-8 JSON object:
 * {"deviceId","sn","type" (hex, e.g. "AC"),"subType" (number),"ssid","ip","port","mac"
 * ("AA:BB:CC:DD:EE:FF"),"wpsCode"}.
 */
public class LanDeviceInfo {

    private String deviceId;
    private String sn;
    /**
     * Parsed from the hex string: "AC" gives 0xAC, which reads -84 as a signed byte.
     */
    private byte type;
    private short subType;
    private String ssid;
    private String ip;
    private int port;
    private byte[] mac;
    private String wpsCode;

    /** The device of a discovery answer, or null when it is not one. */
    public static LanDeviceInfo parse(byte[] data, int length) {
        // Only the first length bytes are decoded, so leftover data in a reused receive buffer is
        // ignored.
        if (data == null || length <= 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(data, 0, length, Charset.forName("UTF-8")));
            LanDeviceInfo info = new LanDeviceInfo();
            info.deviceId = json.optString("deviceId", null);
            info.sn = json.optString("sn", null);
            // An answer without an SN is rejected, since devices are keyed by SN.
            if (info.sn == null) {
                return null;
            }
            String type = json.optString("type", "00");
            // "0x1F" and "1F" both become 31; a non-hex type throws NumberFormatException, and the
            // whole answer is rejected.
            if (type.startsWith("0x") || type.startsWith("0X")) {
                type = type.substring(2);
            }
            info.type = (byte) Integer.parseInt(type, 16);
            info.subType = (short) json.optInt("subType", 0);
            info.ssid = json.optString("ssid", null);
            info.ip = json.optString("ip", null);
            info.port = json.optInt("port", LanAddress.DEFAULT_DEVICE_PORT);
            String mac = json.optString("mac", null);
            // Separators are stripped first, so "AA:BB:CC:DD:EE:FF" and "AA-BB-CC-DD-EE-FF" both
            // reach hexToBytes as "AABBCCDDEEFF".
            info.mac = mac == null ? null : ByteUtils.hexToBytes(mac.replace(":", "").replace("-", ""));
            info.wpsCode = json.optString("wpsCode", null);
            return info;
        } catch (JSONException | NumberFormatException e) {
            Logger.warn("LanScan", "Not a device answer: " + e.getMessage());
            return null;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSn() {
        return sn;
    }

    public byte getType() {
        return type;
    }

    public short getSubType() {
        return subType;
    }

    public String getSsid() {
        return ssid;
    }

    public String getIp() {
        return ip;
    }

    /** Sets the address the answer came from, for an answer that does not name its own. */
    void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public byte[] getMac() {
        return mac;
    }

    public String getWpsCode() {
        return wpsCode;
    }

    @Override
    public String toString() {
        // Prints only the SN, type, SSID, address and port; the device ID, MAC, sub type and WPS
        // code are left out.
        return "LanDeviceInfo{sn='" + sn + "', type=" + HexUtils.byteToHex(type) + ", ssid='" + ssid + "', ip='"
                + ip + "', port=" + port + '}';
    }
}
