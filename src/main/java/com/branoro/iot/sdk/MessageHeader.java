/*
 * Reads a message header's type byte and 16-bit length out of a byte array, and can also build a
 * header from the byte form of a known MessageType. fromBytes never looks at buf[0], and it
 * returns null for a null array or one shorter than three bytes.
 */
package com.branoro.iot.sdk;

public class MessageHeader extends BaseMessage2 {
    public byte type;
    public short length;

    public byte getType() {
        return type;
    }

    /**
     * buf[1] 为类型，buf[2] 为长度低字节，buf[3]（如有）为长度高字节。
     */
    public static MessageHeader fromBytes(byte[] buf) {
        MessageHeader header = null;

        if (buf != null && buf.length >= 3) {
            header = new MessageHeader();

            header.type = buf[1];
            // Masking with 0xFF keeps a low byte such as 0x80 at 128 instead of sign-extending it
            // to -128.
            header.length = (short) (buf[2] & 0xFF);
            // The high byte is optional. With only three bytes it is 0, so length stays in 0..255.
            // For {x, 0x05, 0x34, 0x12} the type is 5 and the length is 0x1234 = 4660. Bytes past
            // index 3 are ignored.
            header.length |= (short) ((buf.length > 3) ? buf[3] : 0) << 8;

        }
        return header;
    }

    public short getLength() {
        return length;
    }

    @Override
    public MessageHeader parse(DeviceStateData deviceResponseData) {
        // Returns null when the response type matches no MessageType, or when that type's bytes
        // are shorter than three.
        MessageType messageType = MessageType.fromValue(deviceResponseData.getType());
        MessageHeader messageHeader = null;
        if (messageType != null) {
            messageHeader = MessageHeader.fromBytes(messageType.getBytes());
        }
        return messageHeader;
    }
}
