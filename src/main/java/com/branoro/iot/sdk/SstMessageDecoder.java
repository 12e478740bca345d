package com.branoro.iot.sdk;

import java.util.Arrays;

/**
 * Reads the device's answer of the key agreement: 8 header bytes (0x83, 0x70, body length high
 * and low = 64, type 0x20, three reserved) and 64 body bytes, the session key encrypted with k1
 * (32 bytes) followed by the SHA-256 of the plain session key (32 bytes).
 */
public class SstMessageDecoder {

    private static final int HEADER_LENGTH = 8;

    private static final int BODY_LENGTH = 64;

    private final KeyCipher keyCipher = new KeyCipher();

    /** The session key of the answer; throws SstException(12) for a malformed or forged answer. */
    public byte[] decode(byte[] data, DeviceInfo deviceInfo, SstTcpSocket socket, byte[] k1) throws SstException {
        if (data == null || data.length < HEADER_LENGTH + BODY_LENGTH || k1 == null
                || (data[0] & 0xFF) != 0x83 || (data[1] & 0xFF) != 0x70
                || (((data[2] & 0xFF) << 8) | (data[3] & 0xFF)) != BODY_LENGTH
                || (data[4] & 0xFF) != 0x20) {
            Logger.error("Bad key agreement answer from " + socket);
            throw new SstException(SstException.BAD_MESSAGE);
        }
        byte[] encrypted = Arrays.copyOfRange(data, HEADER_LENGTH, HEADER_LENGTH + 32);
        byte[] check = Arrays.copyOfRange(data, HEADER_LENGTH + 32, HEADER_LENGTH + BODY_LENGTH);
        byte[] key = keyCipher.decrypt(encrypted, k1);
        if (key == null || !Arrays.equals(KeyCipher.sha256(key), check)) {
            Logger.error("Key agreement answer does not check out, device " + (deviceInfo == null ? null : deviceInfo.getIp()));
            throw new SstException(SstException.BAD_MESSAGE);
        }
        return key;
    }
}
