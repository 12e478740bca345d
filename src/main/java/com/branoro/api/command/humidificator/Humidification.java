package com.branoro.api.command.humidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.bean.base.DeviceBean;
import com.branoro.util.Utils;

/**
 * Status of a humidifier, read from a C8 or C0 reply:
 * <pre>
 * [0] body type (0xC8 or 0xC0)
 * [1] powerMode     0 off, 1 on
 * [2] setMode       1 manual (target humidity), 2 continuous, 3 auto
 * [3] windSpeed     40 low, 60 medium, 80 high
 * [4] humidity_set  target humidity, percent
 * [5] humidity      room humidity, percent
 * [6] waterShortage 1 when the tank is empty
 * [7] CRC-8 of [0..6]
 * </pre>
 * The 0x48 control body is {0x48, powerMode, setMode, windSpeed, humidity_set, CRC}.
 */
public class Humidification extends DeviceBean {

    private static final long serialVersionUID = 1L;

    public int powerMode;
    public int setMode = 1;
    public int windSpeed = 60;
    public int humidity_set = 50;
    public int humidity;
    public boolean waterShortage;

    /**
     * Returns a new Humidification, or null when the frame has no C8/C0 status body.
     */
    @Override
    public DeviceBean getDeviceBean(byte[] frame) {
        byte[] body = FactoryDataBody.bodyOf(frame);
        if (body == null || body.length < 8 || (body[0] != (byte) 0xC8 && body[0] != (byte) 0xC0)) {
            return null;
        }
        Humidification status = new Humidification();
        status.powerMode = body[1] & 0xFF;
        status.setMode = body[2] & 0xFF;
        status.windSpeed = body[3] & 0xFF;
        status.humidity_set = body[4] & 0xFF;
        status.humidity = body[5] & 0xFF;
        status.waterShortage = body[6] == 0x01;
        return status;
    }

    @Override
    public byte[] toBytes() {
        byte[] body = new byte[6];
        body[0] = 0x48;
        body[1] = (byte) powerMode;
        body[2] = (byte) setMode;
        body[3] = (byte) windSpeed;
        body[4] = (byte) humidity_set;
        body[5] = (byte) Utils.getCRC(body, body.length - 1);
        return body;
    }

    @Override
    public String toString() {
        return "Humidification{powerMode=" + powerMode + ", setMode=" + setMode + ", windSpeed=" + windSpeed
                + ", humidity_set=" + humidity_set + ", humidity=" + humidity + ", waterShortage=" + waterShortage + '}';
    }
}
