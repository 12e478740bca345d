package com.branoro.util;

/**
 * Byte helpers shared by the frame builders and parsers.
 */
public class Utils {

    /**
     * One two-digit upper-case hex string per byte, e.g. {0x0A, (byte) 0xB5} gives ["0A", "B5"].
     * A null array gives an empty array.
     */
    public static String[] parseBytes2HexStr(byte[] data) {
        if (data == null) {
            return new String[0];
        }
        String[] result = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF).toUpperCase();
            result[i] = hex.length() == 1 ? "0" + hex : hex;
        }
        return result;
    }

    /**
     * CRC-8 of the first len bytes of data, as carried in the last byte of every message body:
     * polynomial x^8 + x^5 + x^4 + 1 in reflected form (0x8C), initial value 0, no final xor.
     * The result is in 0..255; callers cast it to byte.
     */
    public static int getCRC(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len && i < data.length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >>> 1) ^ 0x8C;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return crc & 0xFF;
    }
}
