/*
 * Holds appliance feature state parsed from a B1 or B0 property reply. getB1Status cuts the body
 * from data[10] up to, but not including, the last byte. It walks entries of four header bytes
 * (property id, group, result, length) followed by that many value bytes, and setFuncEnable maps
 * each (group, id) pair onto a field. The predicates then read the direction bytes and the master
 * and slave value arrays. getDeviceBean and toBytes return null, so the class only parses.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;
import com.branoro.util.Utils;

import java.util.Arrays;

public class B1Status extends DeviceBean {

    public static final byte D_1 = 0x01;
    public static final byte D_2 = 0x19;
    public static final byte D_3 = 0x32;
    public static final byte D_4 = 0x4B;
    public static final byte D_5 = 0x64;

    /**
     * 微风初始化
     */
    public static final byte Breeze_0 = 0x00;
    /**
     * 微风第一档
     */
    public static final byte Breeze_1 = 0x01;
    /**
     * 微风第二档
     */
    public static final byte Breeze_2 = 0x02;
    /**
     * 微风第三档
     */
    public static final byte Breeze_3 = 0x03;
    /**
     * 微风第四档
     */
    public static final byte Breeze_4 = 0x04;
    public static final byte CLOSE = 0x00;
    /**
     * OPEN and CLOSE are the per-direction byte values tested by the two four-direction
     * predicates.
     */
    public static final byte OPEN = 0x66;
    /**
     * 蜂鸣器
     */
    public boolean isBuzzerOn = true;
    /**
     * 除湿灯
     */
    public boolean DehumLight = false;
    /**
     * 舒风
     */
    public boolean isNoWindFeelOn = false;
    /**
     * 声音
     */
    public boolean isSoundOn = false;
    /**
     * 吹人
     */
    public boolean isBlowingPeopleOn = false;
    /**
     * 避风
     */
    public boolean isAvoidPeopleOn = false;
    /**
     * 一键无风
     */
    public boolean isOneKeyNoWindOnMeOn = false;
    /**
     * 组合微风
     */
    public boolean isCombineBreezeOn = false;
    /**
     * 微风类型
     */
    public byte breezeType = 0x01;
    /**
     * 自清洁
     */
    public boolean isSelfCleanOn = false;

    /**
     * 湿度
     */
    public byte indoorHumidity;

    /**
     * 智能眼
     */
    public boolean isSmartEyeOn = false;

    /**
     * 水平风
     */
    public byte hWindDirection;

    /**
     * 垂直风
     */
    public byte vWindDirection;

    /**
     * Raw value bytes of entry group 0x02, id 0x30; the array is assigned as parsed, not copied.
     */
    public byte[] mMasterValues;

    /**
     * Raw value bytes of entry group 0x02, id 0x31.
     */
    public byte[] mSlaveValues;

    public boolean isWindDirectionOn() {
        // The bytes are signed, so a value of 0x80 or above compares below zero and does not count
        // as on.
        return hWindDirection > 0 || vWindDirection > 0;
    }

    /**
     * True only when every byte on each board equals that board's first byte and none is OPEN or
     * CLOSE. A null or empty array counts as true, so two null arrays give true. Example: master
     * {0x19,0x19} with null slave gives true; master {0x19,0x32} gives false.
     */
    public boolean isFourWindDirectionOn() {
        boolean isMasterBoard = true;
        boolean isSlaveBoard = true;
        if (mMasterValues != null && mMasterValues.length > 0) {
            byte firstValue = mMasterValues[0];
            for (byte value : mMasterValues) {
                if ((value == OPEN) || (value == CLOSE) || (value != firstValue)) {
                    isMasterBoard = false;
                    break;
                }
            }
        }
        if (mSlaveValues != null && mSlaveValues.length > 0) {
            byte firstValue = mSlaveValues[0];
            for (byte value : mSlaveValues) {
                if ((value == OPEN) || (value == CLOSE) || (value != firstValue)) {
                    isSlaveBoard = false;
                    break;
                }
            }
        }
        return isMasterBoard && isSlaveBoard;
    }

    /**
     * True if any master or slave byte equals OPEN; null arrays are skipped.
     */
    public boolean isFourDirectionOn() {
        boolean isMaster = false;
        if (mMasterValues != null) {
            for (byte value : mMasterValues) {
                if (value == OPEN) {
                    isMaster = true;
                    break;
                }
            }
        }


        if (mSlaveValues != null) {
            for (byte value : mSlaveValues) {
                if (value == OPEN) {
                    return true;
                }
            }
        }
        return isMaster;
    }

    public B1Status getB1Status(byte[] data) {
        L.d("yun", "b1 result = " + Arrays.toString(Utils.parseBytes2HexStr(data)));
        B1Status b1Status = new B1Status();
        try {
            // Starts at the reply-type byte and drops the last byte of data; dataBody[1] is never
            // read.
            byte[] dataBody = Arrays.copyOfRange(data, 10, data.length - 1);
            if (dataBody[0] == (byte) 0xB1 || dataBody[0] == (byte) 0xB0) {
                // i indexes each entry's length byte, with the header at i-3..i. The step len+4
                // skips the value bytes and the next three header bytes. Example: B1 01 42 00 00
                // 01 02 gives id 0x42, group 0x00, len 1, value {0x02}, so one-key no-wind turns
                // on; the next i is 10.
                for (int i = 5; i < dataBody.length; i += (dataBody[i] & 0xFF) + 4) {
                    byte d2 = dataBody[i - 3];
                    byte d1 = dataBody[i - 2];
                    byte result = dataBody[i - 1];
                    int len = dataBody[i] & 0xFF;
                    // A zero-length entry is skipped, and a truncated one is padded with zeros.
                    if (len > 0) {
                        byte[] b1Data = new byte[len];
                        for (int j = 0; j < len; j++) {
                            if ((i + 1 + j) < dataBody.length) {
                                b1Data[j] = dataBody[i + 1 + j];
                            } else {
                                b1Data[j] = 0x00;
                            }
                        }
                        setFuncEnable(result, d1, d2, b1Data, b1Status);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b1Status;
    }

    /**
     * The result byte is only logged. Unknown groups or ids leave b1Status unchanged.
     */
    private void setFuncEnable(byte result, byte d1, byte d2, byte[] b1Data, B1Status b1Status) {
        if (b1Data == null || b1Data.length == 0) {
            return;
        }
        L.d("yun", "执行结果 = " + result + "  d1 = " + d1 + "  d2 = " + d2 + "  data = " + b1Data[0]);
        switch (d1) {
            // Group 0x02 holds the per-board arrays and the buzzer; id 0x30 here differs from the
            // smart-eye id 0x30 in group 0x00.
            case 0x02:
                switch (d2) {
                    case 0x30:
                        b1Status.mMasterValues = b1Data;
                        break;
                    case 0x31:
                        b1Status.mSlaveValues = b1Data;
                        break;
                    case 0x2c:
                        b1Status.isBuzzerOn = (b1Data[0] == 0x01);
                        break;
                }
                break;
            case 0x00:
                switch (d2) {
                    case (byte) 0x42:// 一键无风
                        b1Status.isOneKeyNoWindOnMeOn = (b1Data[0] == (byte) 0x02);
                        break;
                    case 0x43:// 组合微风
                        // Breeze counts as on only for values 2, 3 or 4, while breezeType keeps
                        // the raw byte whatever it is.
                        b1Status.isCombineBreezeOn = (b1Data[0] == (byte) 0x02) || (b1Data[0] == (byte) 0x03) || (b1Data[0] == (byte) 0x04);
                        b1Status.breezeType = b1Data[0];
                        break;
                    case (byte) 0x32:// 吹人
                        b1Status.isBlowingPeopleOn = (b1Data[0] == (byte) 0x01);
                        break;
                    case (byte) 0x33:// 避风
                        b1Status.isAvoidPeopleOn = (b1Data[0] == (byte) 0x01);
                        break;
                    case 0x09:// 垂直方向
                        b1Status.vWindDirection = b1Data[0];
                        break;
                    case 0x0A: //水平方向
                        b1Status.hWindDirection = b1Data[0];
                        break;
                    case 0x15:
                        b1Status.indoorHumidity = b1Data[0];
                        break;
                    case 0x18:// 舒风
                        b1Status.isNoWindFeelOn = (b1Data[0] == (byte) 0x01);
                        break;
                    case 0x1A: // 声音
                        b1Status.isSoundOn = (b1Data[0] == (byte) 0x01);
                        break;
                    case 0x5b: //除湿灯
                        b1Status.DehumLight = (b1Data[0] == (byte) 0x01);
                        break;
                    case 0x30:// 智能眼
                        b1Status.isSmartEyeOn = (b1Data[0] == (byte) 0x01);
                        break;
                    case 0x39:
                        b1Status.isSelfCleanOn = (b1Data[0] == 0x01);
                        break;
                }
                break;
        }
    }

    @Override
    public DeviceBean getDeviceBean(byte[] bytes) {
        return null;
    }

    @Override
    public byte[] toBytes() {
        return null;
    }
}
