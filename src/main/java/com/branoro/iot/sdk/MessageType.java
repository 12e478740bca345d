package com.branoro.iot.sdk;

/**
 * Types of the device frames (byte 1 of a frame, see DeviceStateData).
 */
public enum MessageType {
    CONTROL((byte) 0x02),
    QUERY((byte) 0x03),
    STATUS_REPORT((byte) 0x04),
    VERSION_QUERY((byte) 0x07),
    OTA_DATA((byte) 0x08),
    NETWORK_CONFIG((byte) 0x20);

    private final byte value;

    MessageType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /** The type of this value, or null when there is none. */
    public static MessageType fromValue(byte value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /** The header of an empty frame of this type: start byte, type, length low and high byte. */
    public byte[] getBytes() {
        return new byte[]{DeviceStateData.START, value, 0, 0};
    }
}
