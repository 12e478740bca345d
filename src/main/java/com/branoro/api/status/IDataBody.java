package com.branoro.api.status;

/**
 * Common base of the wire-level classes: the values of the frame header that every message to or
 * from an appliance starts with. A frame is
 * <pre>
 * [0] 0xAA start byte
 * [1] frame length minus one (bytes after the start byte, checksum included)
 * [2] appliance type (0xAC air conditioner, 0xA1 dehumidifier, 0xFD humidifier, 0xFF network module)
 * [3..7] 0x00
 * [8] protocol version
 * [9] message type (0x02 control, 0x03 query)
 * [10..n-2] body: body type byte, data, CRC-8 of the body
 * [n-1] checksum: two's complement of the sum of bytes [1..n-2]
 * </pre>
 */
public class IDataBody {

    public static final byte FRAME_START = (byte) 0xAA;
    public static final int HEADER_LENGTH = 10;
    public static final byte MSG_TYPE_CONTROL = 0x02;
    public static final byte MSG_TYPE_QUERY = 0x03;

    public static final byte TYPE_AIR_CONDITIONER = (byte) 0xAC;
    public static final byte TYPE_DEHUMIDIFIER = (byte) 0xA1;
    public static final byte TYPE_HUMIDIFIER = (byte) 0xFD;
    public static final byte TYPE_NETWORK_MODULE = (byte) 0xFF;
}
