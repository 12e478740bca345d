package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

/**
 * Full status of an air conditioner, as read from a C0 reply (A0 and A1 reports use the same
 * layout) and as sent in a 0x40 control body.
 * <p>
 * Status body (C0 / A0 / A1), byte by byte:
 * <pre>
 * [0]  body type (0xC0, 0xA0 or 0xA1)
 * [1]  powerStatus        0 off, 1 on
 * [2]  mode               1 auto, 2 cool, 3 dry, 4 heat, 5 fan, 6 smart dry
 * [3]  setTemperature     whole degrees in the unit of tempUnit
 * [4]  setTemperature_dot 1 when the set point has an extra half degree
 * [5]  tempUnit           0 Celsius, 1 Fahrenheit
 * [6]  fanSpeed           1..100 percent, 101 fixed, 102 auto
 * [7]  eco   [8] tubro   [9] Eight_Hot   [10] sleepFunc   [11] ptcAssis (0/1 each)
 * [12] updownFan  [13] leftRightFan (0/1)
 * [14] light              0 display on, 7 display off
 * [15] humidity           target humidity of smart dry, percent
 * [16..17] indoor temperature, Celsius x 10, signed, high byte first
 * [18..19] outdoor temperature, same encoding
 * [20] errInfo            error code, 0 none (38: water tank full)
 * [21] dusFull            1 when the filter needs cleaning
 * [22] CRC-8 of [0..21]
 * </pre>
 * The 0x40 control body carries bytes [1..15] in the same places, then [16] cleanFanTime
 * (1 = filter cleaned, reset the reminder) and [17] the CRC-8.
 */
public class DeviceStatus extends DeviceBean {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_BODY_LENGTH = 23;
    public static final int CONTROL_BODY_LENGTH = 18;
    /** Marks an absent temperature reading on the wire. */
    public static final int NO_READING = 0x7FFF;

    /** Protocol version byte of the frame this status came from. */
    public byte protocol;

    public byte powerStatus;
    public byte mode = 2;
    public int setTemperature = 26;
    public byte setTemperature_dot;
    public byte tempUnit;
    public int fanSpeed = 102;
    public byte eco;
    public byte tubro;
    public byte Eight_Hot;
    public byte sleepFunc;
    public byte ptcAssis;
    public byte updownFan;
    public byte leftRightFan;
    public byte light;
    public byte humidity = 50;
    /** In the unit of tempUnit. */
    public float indoor_temp;
    /** In the unit of tempUnit. */
    public float outdoor_temp;
    public byte errInfo;
    public byte dusFull;
    public byte cleanFanTime;

    /**
     * Parses a status frame; returns null when its body is not a C0/A0/A1 status body.
     */
    @Override
    public DeviceBean getDeviceBean(byte[] frame) {
        byte[] body = FactoryDataBody.bodyOf(frame);
        if (body == null || body.length < STATUS_BODY_LENGTH) {
            return null;
        }
        if (body[0] != (byte) 0xC0 && body[0] != (byte) 0xA0 && body[0] != (byte) 0xA1) {
            return null;
        }
        DeviceStatus status = new DeviceStatus();
        status.protocol = frame[8];
        status.powerStatus = body[1];
        status.mode = body[2];
        status.setTemperature = body[3] & 0xFF;
        status.setTemperature_dot = body[4];
        status.tempUnit = body[5];
        status.fanSpeed = body[6] & 0xFF;
        status.eco = body[7];
        status.tubro = body[8];
        status.Eight_Hot = body[9];
        status.sleepFunc = body[10];
        status.ptcAssis = body[11];
        status.updownFan = body[12];
        status.leftRightFan = body[13];
        status.light = body[14];
        status.humidity = body[15];
        status.indoor_temp = status.toDisplayUnit(readTemperature(body, 16));
        status.outdoor_temp = status.toDisplayUnit(readTemperature(body, 18));
        status.errInfo = body[20];
        status.dusFull = body[21];
        return status;
    }

    /**
     * The 0x40 control body that asks the unit to take this status, CRC included.
     */
    @Override
    public byte[] toBytes() {
        byte[] body = new byte[CONTROL_BODY_LENGTH];
        body[0] = 0x40;
        body[1] = powerStatus;
        body[2] = mode;
        body[3] = (byte) setTemperature;
        body[4] = setTemperature_dot;
        body[5] = tempUnit;
        body[6] = (byte) fanSpeed;
        body[7] = eco;
        body[8] = tubro;
        body[9] = Eight_Hot;
        body[10] = sleepFunc;
        body[11] = ptcAssis;
        body[12] = updownFan;
        body[13] = leftRightFan;
        body[14] = light;
        body[15] = humidity;
        body[16] = cleanFanTime;
        body[17] = (byte) com.branoro.util.Utils.getCRC(body, body.length - 1);
        return body;
    }

    /**
     * Celsius reading at body[pos..pos+1] (x 10, signed), or NaN when absent.
     */
    private static float readTemperature(byte[] body, int pos) {
        int raw = ((body[pos] & 0xFF) << 8) | (body[pos + 1] & 0xFF);
        if (raw == NO_READING) {
            return Float.NaN;
        }
        return ((short) raw) / 10f;
    }

    /**
     * Celsius to the unit of tempUnit, to one decimal.
     */
    private float toDisplayUnit(float celsius) {
        if (Float.isNaN(celsius)) {
            // Out of every display range, so the screens hide the row.
            return -100;
        }
        if (tempUnit == 1) {
            return Math.round((celsius * 9f / 5f + 32f) * 10f) / 10f;
        }
        return celsius;
    }

    @Override
    public String toString() {
        return "DeviceStatus{" +
                "protocol=" + protocol +
                ", powerStatus=" + powerStatus +
                ", mode=" + mode +
                ", setTemperature=" + setTemperature +
                ", setTemperature_dot=" + setTemperature_dot +
                ", tempUnit=" + tempUnit +
                ", fanSpeed=" + fanSpeed +
                ", eco=" + eco +
                ", tubro=" + tubro +
                ", Eight_Hot=" + Eight_Hot +
                ", sleepFunc=" + sleepFunc +
                ", ptcAssis=" + ptcAssis +
                ", updownFan=" + updownFan +
                ", leftRightFan=" + leftRightFan +
                ", light=" + light +
                ", humidity=" + humidity +
                ", indoor_temp=" + indoor_temp +
                ", outdoor_temp=" + outdoor_temp +
                ", errInfo=" + errInfo +
                ", dusFull=" + dusFull +
                ", cleanFanTime=" + cleanFanTime +
                '}';
    }
}
