package com.branoro.api.command.dehumidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.bean.base.DeviceBean;
import com.branoro.util.Utils;

/**
 * Status of a dehumidifier, read from a C8 reply (C0 uses the same layout):
 * <pre>
 * [0]  body type (0xC8 or 0xC0)
 * [1]  powerMode        0 off, 1 on
 * [2]  setMode          1 manual (target humidity), 2 continuous, 3 smart, 4 dry clothes,
 *                       6 and 7 fan only
 * [3]  windSpeed        40 low, 60 medium, 80 high
 * [4]  humidity_set     target humidity, percent
 * [5]  humidity         room humidity, percent
 * [6]  pumbMode         1 when the drain pump is fitted and in use
 * [7]  pumpSwitch       0/1
 * [8]  ionSetSwitch     0/1
 * [9]  tankWaringLevel  water level that counts as full, percent (25, 50, 75, 100)
 * [10] tankShow         1 when the tank is full
 * [11] filterShow       1 when the filter needs cleaning
 * [12] CRC-8 of [0..11]
 * </pre>
 * The 0x48 control body is {0x48, powerMode, setMode, windSpeed, humidity_set, pumpSwitch,
 * pumpSwitch_flag, ionSetSwitch, tankWaringLevel, filterClean, CRC}; pumpSwitch_flag = 1 tells the
 * unit that pumpSwitch was changed, filterClean = 1 that the filter was cleaned.
 */
public class DeHumidification extends DeviceBean {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_BODY_LENGTH = 13;
    public static final int CONTROL_BODY_LENGTH = 11;

    public int powerMode;
    public int setMode = 1;
    public int windSpeed = 60;
    public int humidity_set = 50;
    public int humidity;
    public int pumbMode;
    public int pumpSwitch;
    public int pumpSwitch_flag;
    public int ionSetSwitch;
    public int tankWaringLevel = 100;
    public int filterClean;
    public boolean tankShow;
    public boolean filterShow;

    /**
     * Returns a new DeHumidification, or null when the frame has no C8/C0 status body.
     */
    @Override
    public DeviceBean getDeviceBean(byte[] frame) {
        byte[] body = FactoryDataBody.bodyOf(frame);
        if (body == null || body.length < STATUS_BODY_LENGTH
                || (body[0] != (byte) 0xC8 && body[0] != (byte) 0xC0)) {
            return null;
        }
        DeHumidification status = new DeHumidification();
        status.powerMode = body[1] & 0xFF;
        status.setMode = body[2] & 0xFF;
        status.windSpeed = body[3] & 0xFF;
        status.humidity_set = body[4] & 0xFF;
        status.humidity = body[5] & 0xFF;
        status.pumbMode = body[6] & 0xFF;
        status.pumpSwitch = body[7] & 0xFF;
        status.ionSetSwitch = body[8] & 0xFF;
        status.tankWaringLevel = body[9] & 0xFF;
        status.tankShow = body[10] == 0x01;
        status.filterShow = body[11] == 0x01;
        return status;
    }

    /**
     * The 0x48 control body asking the unit to take this status, CRC included.
     */
    @Override
    public byte[] toBytes() {
        byte[] body = new byte[CONTROL_BODY_LENGTH];
        body[0] = 0x48;
        body[1] = (byte) powerMode;
        body[2] = (byte) setMode;
        body[3] = (byte) windSpeed;
        body[4] = (byte) humidity_set;
        body[5] = (byte) pumpSwitch;
        body[6] = (byte) pumpSwitch_flag;
        body[7] = (byte) ionSetSwitch;
        body[8] = (byte) tankWaringLevel;
        body[9] = (byte) filterClean;
        body[10] = (byte) Utils.getCRC(body, body.length - 1);
        return body;
    }

    @Override
    public String toString() {
        return "DeHumidification{" +
                "powerMode=" + powerMode +
                ", setMode=" + setMode +
                ", windSpeed=" + windSpeed +
                ", humidity_set=" + humidity_set +
                ", humidity=" + humidity +
                ", pumbMode=" + pumbMode +
                ", pumpSwitch=" + pumpSwitch +
                ", pumpSwitch_flag=" + pumpSwitch_flag +
                ", ionSetSwitch=" + ionSetSwitch +
                ", tankWaringLevel=" + tankWaringLevel +
                ", filterClean=" + filterClean +
                ", tankShow=" + tankShow +
                ", filterShow=" + filterShow +
                '}';
    }
}
