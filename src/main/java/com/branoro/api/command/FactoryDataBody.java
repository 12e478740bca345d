package com.branoro.api.command;

import com.branoro.api.command.dehumidificator.DataBodyDeHumiQuery;
import com.branoro.api.command.dehumidificator.DataBodyDeHumiRequest;
import com.branoro.api.command.humidificator.DataBodyHumiQuery;
import com.branoro.api.status.IDataBody;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.util.Utils;

/**
 * Base of every message body sent to an appliance, and factory of the builders and parsers by
 * appliance type. toBytes() of a subclass returns the whole frame (header, body with its CRC-8,
 * checksum); toObject(frame) parses a reply frame. The frame layout is described on
 * {@link IDataBody}.
 */
public abstract class FactoryDataBody extends IDataBody {

    /**
     * Protocol version last reported by an appliance (frame byte 8), used for frames whose body
     * did not set its own.
     */
    private static byte sProtocol = 0x00;

    /**
     * Protocol version of this body; -1 means "use the shared one".
     */
    private int protocol = -1;

    /**
     * Builds the frame for this body.
     */
    public abstract byte[] toBytes();

    /**
     * Copies the status to send into this body. Bodies that send no status ignore it.
     */
    public abstract void setDataBodyStatus(DeviceBean deviceBean);

    /**
     * Parses a reply frame into the bean this body expects back, or null if the frame does not
     * carry one.
     */
    public abstract Object toObject(byte[] bytes);

    /**
     * Full-status control body: 0x40 for an air conditioner (b5 may be null), the 0x48 body for a
     * dehumidifier.
     */
    public static FactoryDataBody cmdRequest(byte applianceType, CmdB5 b5) {
        if (applianceType == TYPE_DEHUMIDIFIER) {
            return new DataBodyDeHumiRequest();
        }
        return new DataBodyDevControl(b5);
    }

    public static FactoryDataBody cmdRequest(byte applianceType) {
        return cmdRequest(applianceType, null);
    }

    /**
     * Status query (0x41) for the given appliance type.
     */
    public static FactoryDataBody queryRequest(byte applianceType) {
        if (applianceType == TYPE_DEHUMIDIFIER) {
            return new DataBodyDeHumiQuery();
        }
        if (applianceType == TYPE_HUMIDIFIER) {
            return new DataBodyHumiQuery();
        }
        return new DataBodyDevQuery();
    }

    /**
     * Parser of status replies for the appliance type. kind names the reply: 0 the answer to a
     * query, 1 a report the unit sends by itself, 2 the answer to a control. All kinds of one
     * appliance share one body layout, so the parser accepts each of them.
     */
    public static FactoryDataBody cmdResponse(byte applianceType, int kind) {
        FactoryDataBody body = queryRequest(applianceType);
        body.updateProtocol(sProtocol);
        return body;
    }

    /**
     * Air conditioner display (LED) toggle: a 0x41 body with sub-command 0x61. The unit flips its
     * display and answers with its status.
     */
    public static FactoryDataBody cmdLightRequest() {
        return new DataBodyLight();
    }

    /**
     * Air conditioner power statistics query; the unit answers with a C1 body.
     */
    public static FactoryDataBody cmdC1Request() {
        return new DataBodyPowerQuery();
    }

    /**
     * Remembers the protocol version an appliance reported.
     */
    public static void setProtocol(byte protocol) {
        sProtocol = protocol;
    }

    public static byte getProtocol() {
        return sProtocol;
    }

    /**
     * Sets the protocol version written into this body's header; returns this.
     */
    public FactoryDataBody updateProtocol(byte protocol) {
        this.protocol = protocol & 0xFF;
        return this;
    }

    protected byte currentProtocol() {
        return protocol >= 0 ? (byte) protocol : sProtocol;
    }

    /**
     * CRC-8 of the first len bytes (see Utils.getCRC).
     */
    public int getCRC(byte[] data, int len) {
        return Utils.getCRC(data, len);
    }

    /**
     * Frame header for an air conditioner control message.
     */
    public byte[] addHead(byte[] body) {
        return addHead(body, TYPE_AIR_CONDITIONER, false);
    }

    /**
     * Wraps body (which already ends with its CRC-8) into a frame for the appliance type, as a
     * query message when isQuery, otherwise as a control message.
     */
    public byte[] addHead(byte[] body, byte applianceType, boolean isQuery) {
        return buildFrame(body, applianceType, currentProtocol(), isQuery ? MSG_TYPE_QUERY : MSG_TYPE_CONTROL);
    }

    /**
     * Frame header for a B0 property message: it changes properties, so it goes as a control
     * message to the given appliance type.
     */
    public byte[] addQueryB0Header(byte[] body, byte applianceType) {
        return addHead(body, applianceType, false);
    }

    /**
     * Builds a frame: the 10-byte header, the body and the checksum.
     */
    public static byte[] buildFrame(byte[] body, byte applianceType, byte protocol, byte msgType) {
        byte[] frame = new byte[HEADER_LENGTH + body.length + 1];
        frame[0] = FRAME_START;
        frame[1] = (byte) (frame.length - 1);
        frame[2] = applianceType;
        frame[8] = protocol;
        frame[9] = msgType;
        System.arraycopy(body, 0, frame, HEADER_LENGTH, body.length);
        frame[frame.length - 1] = checksum(frame);
        return frame;
    }

    /**
     * Two's complement of the sum of bytes 1..n-2: adding every byte after the start byte,
     * checksum included, gives 0 modulo 256.
     */
    public static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) ((-sum) & 0xFF);
    }

    /**
     * True when frame has a start byte, a header, a body type and a matching checksum.
     */
    public static boolean isValidFrame(byte[] frame) {
        return frame != null && frame.length > HEADER_LENGTH + 1 && frame[0] == FRAME_START
                && checksum(frame) == frame[frame.length - 1];
    }

    /**
     * The body of a frame (from byte 10 up to, not including, the checksum), or null when the
     * frame is too short.
     */
    public static byte[] bodyOf(byte[] frame) {
        if (frame == null || frame.length <= HEADER_LENGTH + 1) {
            return null;
        }
        byte[] body = new byte[frame.length - HEADER_LENGTH - 1];
        System.arraycopy(frame, HEADER_LENGTH, body, 0, body.length);
        return body;
    }

    /**
     * The bytes as hex text, for the log (see CmdB5.printHexString).
     */
    public String printHexString(byte[] b) {
        return CmdB5.printHexString(b);
    }

    /**
     * Appends the CRC-8 of body[0..n-2] into its last byte and returns body.
     */
    protected byte[] sealBody(byte[] body) {
        body[body.length - 1] = (byte) getCRC(body, body.length - 1);
        return body;
    }
}
