package com.branoro.iot.sdk;

/**
 * Hex text to bytes and back, for keys and tokens of the LAN protocol.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** Bytes of a hex string (upper or lower case); null for null or malformed text. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        String text = hex.trim();
        if (text.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[text.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /** Lower-case hex of the bytes; null for null. */
    public static String bytesToHex(byte[] data) {
        return data == null ? null : HexUtils.toHexString(data).toLowerCase();
    }
}
