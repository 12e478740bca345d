package com.branoro.api.command;

/**
 * Walks the records of a B5 capability body: {0xB5, count, (id, group, len, data[len]) x count,
 * ..., CRC}. Used by the dehumidifier and humidifier capability parsers.
 */
final class B5Records {

    interface Visitor {
        void onRecord(byte id, byte group, byte[] data);
    }

    private B5Records() {
    }

    /**
     * Calls visitor once per complete record of the frame's body; returns false when the frame
     * has no B5 body.
     */
    static boolean read(byte[] frame, Visitor visitor) {
        byte[] body = FactoryDataBody.bodyOf(frame);
        if (body == null || body.length < 3 || body[0] != (byte) 0xB5) {
            return false;
        }
        int count = body[1] & 0xFF;
        int pos = 2;
        // The last byte is the CRC and never starts a record.
        for (int n = 0; n < count && pos + 3 <= body.length - 1; n++) {
            byte id = body[pos];
            byte group = body[pos + 1];
            int len = body[pos + 2] & 0xFF;
            if (pos + 3 + len > body.length - 1) {
                break;
            }
            byte[] data = new byte[len];
            System.arraycopy(body, pos + 3, data, 0, len);
            visitor.onRecord(id, group, data);
            pos += 3 + len;
        }
        return true;
    }

    /**
     * The B5 capability query body {0xB5, 0x01, 0x11, CRC}.
     */
    static byte[] queryBody() {
        byte[] body = {(byte) 0xB5, 0x01, 0x11, 0x00};
        body[3] = (byte) com.branoro.util.Utils.getCRC(body, 3);
        return body;
    }
}
