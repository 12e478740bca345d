package com.branoro.iot.sdk;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * QR contents, device SSIDs and default device names.
 * <p>
 * A QR content is a list of "key=value" pairs joined by "&", optionally after a "?" (so a URL
 * works too). Device QR codes carry "cryptSn" (the encrypted SN, for 2G devices added by QR) and
 * "mode" (how the device is configured: "ap", "msc" or "ble"). A device's own Wi-Fi or BLE name is
 * the SSID prefix (MSmartSDK.setSSIDPrefix, "net" by default), the type in lower-case hex and the last four characters of its SN, e.g.
 * "net_ac_1A2B".
 */
public final class QrCodeUtil {

    /** Used when the SDK was given no SSID prefix. */
    private static final String DEFAULT_SSID_PREFIX = "net";

    private QrCodeUtil() {
    }

    private static String ssidPrefix() {
        String prefix = Session.getInstance().getSsidPrefix();
        return TextUtils.isEmpty(prefix) ? DEFAULT_SSID_PREFIX : prefix;
    }

    /** The pairs of a QR content; empty for null. */
    public static Map<String, String> parseParams(String qrCode) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(qrCode)) {
            return params;
        }
        String text = qrCode.trim();
        int query = text.indexOf('?');
        if (query >= 0) {
            text = text.substring(query + 1);
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            params.put(pair.substring(0, eq).trim(), decode(pair.substring(eq + 1).trim()));
        }
        return params;
    }

    /** The encrypted SN of a device QR code, or null when it has none. */
    public static String parseCryptSn(String qrCode) {
        String cryptSn = parseParams(qrCode).get("cryptSn");
        return TextUtils.isEmpty(cryptSn) ? null : cryptSn;
    }

    /** The QR content that hands a sub account and its password to another phone. */
    public static String buildQrContent(String subAccount, String psw) {
        return "subAccount=" + encode(subAccount) + "&psw=" + encode(psw);
    }

    /**
     * The SSID (and BLE name) a device of this SN and type ("0xAC" or "AC") announces, e.g.
     * "net_ac_1A2B".
     */
    public static String buildSsid(String sn, String type) {
        String typeHex = type == null ? "" : type.trim();
        if (typeHex.startsWith("0x") || typeHex.startsWith("0X")) {
            typeHex = typeHex.substring(2);
        }
        return ssidPrefix() + "_" + typeHex.toLowerCase() + "_" + lastFour(sn);
    }

    /** An SSID without the quotes Android puts around it; null stays null. */
    public static String normalizeSsid(String ssid) {
        if (ssid == null) {
            return null;
        }
        String text = ssid.trim();
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1);
        }
        return text;
    }

    /**
     * A default name: the type name and the last four characters of the SN, or of the SSID when
     * the SN is empty, e.g. "Air Conditioner_1A2B".
     */
    public static String buildDeviceName(String typeName, String sn, String ssid) {
        String name = TextUtils.isEmpty(typeName) ? "Device" : typeName;
        String suffix = !TextUtils.isEmpty(sn) ? lastFour(sn) : lastFour(normalizeSsid(ssid));
        return TextUtils.isEmpty(suffix) ? name : name + "_" + suffix;
    }

    private static String lastFour(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.length() <= 4 ? text : text.substring(text.length() - 4);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
