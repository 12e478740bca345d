package com.branoro.iot.sdk;

import java.util.Arrays;

/**
 * A device frame: start byte 0xAA, message type, body length (low byte, high byte), the body and
 * a checksum byte. The checksum makes the sum of all bytes after the start byte zero (mod 256).
 */
public class DeviceStateData {

    public static final byte START = (byte) 0xAA;

    private static final int HEADER_LENGTH = 4;

    private final byte type;

    private final byte[] body;

    public DeviceStateData(byte type, byte[] body) {
        this.type = type;
        this.body = body == null ? new byte[0] : body;
    }

    /** The frame in these bytes, or null when they are not a whole, valid frame. */
    public static DeviceStateData parse(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH + 1 || data[0] != START) {
            return null;
        }
        int length = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
        if (data.length < HEADER_LENGTH + length + 1) {
            return null;
        }
        byte expected = checksum(data, 1, HEADER_LENGTH + length);
        if (data[HEADER_LENGTH + length] != expected) {
            return null;
        }
        return new DeviceStateData(data[1], Arrays.copyOfRange(data, HEADER_LENGTH, HEADER_LENGTH + length));
    }

    /** This frame as bytes. */
    public byte[] toBytes() {
        byte[] frame = new byte[HEADER_LENGTH + body.length + 1];
        frame[0] = START;
        frame[1] = type;
        frame[2] = (byte) (body.length & 0xFF);
        frame[3] = (byte) ((body.length >> 8) & 0xFF);
        System.arraycopy(body, 0, frame, HEADER_LENGTH, body.length);
        frame[frame.length - 1] = checksum(frame, 1, frame.length - 1);
        return frame;
    }

    /** Length of the whole frame starting at data[0], or -1 while the header is incomplete. */
    public static int frameLength(byte[] data, int available) {
        if (available < HEADER_LENGTH) {
            return -1;
        }
        return HEADER_LENGTH + ((data[2] & 0xFF) | ((data[3] & 0xFF) << 8)) + 1;
    }

    public byte getType() {
        return type;
    }

    public byte[] getBody() {
        return body;
    }

    private static byte checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xFF;
        }
        return (byte) (-sum);
    }
}
