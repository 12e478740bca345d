/*
 * Builds one outgoing control or query frame, chosen by the pair cmd and cmdType. toBytes tries
 * branches in a fixed order. Each builds a body that begins 0xB0 for setting or 0xB1 for querying,
 * then property entries of id, type, length and value. The last byte is a CRC over the bytes
 * before it, and the body is wrapped by addQueryB0Header or addHead. When no branch matches, the
 * result is null. Callers set fields through the constructors or setters before calling toBytes.
 */
package com.branoro.api.command;

import android.util.Log;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

public class DataBodyControlB0 extends FactoryDataBody {
    public static final byte OFF = 0x00;
    public static final byte ON = 0x01;
    /**
     * Pseudo commands checked before cmdType, so cmdType has no effect on them; 99 and 100 do not
     * clash with the property ids used below.
     */
    public static final int CONTROL_SMART_WIND_ON = 99;
    public static final int CONTROL_SMART_WIND_OFF = 100;
    private int cmd;
    /**
     * Defaults to 0x00, which selects the single-value set branches and the 0x15 query.
     */
    private byte cmdType = 0x00;
    private byte value;
    private byte soundByte;
    private byte[] values;

    public DataBodyControlB0() {
    }

    public DataBodyControlB0(int cmd) {
        this.cmd = cmd;
    }

    public DataBodyControlB0(int cmd, byte value) {
        this.cmd = cmd;
        this.value = value;
    }

    public DataBodyControlB0(int cmd, byte value, byte sound) {
        this.cmd = cmd;
        this.value = value;
        this.soundByte = sound;
    }

    public DataBodyControlB0(int cmd, byte value, byte[] values, byte sound, byte type) {
        this.cmd = cmd;
        this.value = value;
        this.values = values;
        this.soundByte = sound;
        this.cmdType = type;
    }

    public byte[] toBytes() {
        switch (cmd) {
            case CONTROL_SMART_WIND_OFF:
            case CONTROL_SMART_WIND_ON: {
                // Two entries: property 0x18 with the on/off byte, then 0x1A with soundByte.
                // Example ON, sound 1: B0 02 18 00 01 01 1A 00 01 01 crc.
                byte[] bytes = new byte[11];
                bytes[0] = (byte) 0xB0;
                bytes[1] = 0x02;
                bytes[2] = 0x18;
                bytes[3] = 0x00;
                bytes[4] = 0x01;
                if (cmd == CONTROL_SMART_WIND_ON) {
                    bytes[5] = ON;
                } else {
                    bytes[5] = OFF;
                }
                bytes[6] = (byte) 0x1A;
                bytes[7] = 0x00;
                bytes[8] = 0x01;
                bytes[9] = soundByte;
                // The CRC covers the first ten bytes; unlike the other branches this frame is
                // wrapped by addQueryB0Header.
                bytes[10] = (byte) getCRC(bytes.clone(), bytes.length - 1);
                byte[] result = addQueryB0Header(bytes, (byte) 0xAC);
                L.d("rawData", "result = " + printHexString(result));
                return result;
            }
        }
        if (getCmdType() == 0x02) {
            if (cmd == 0x30 || cmd == 0x31) {
                // With cmdType 0x02 and cmd 0x30 or 0x31 but null values, the remaining checks all
                // fail and null is returned.
                if (getValues() != null) {
                    // Size is the values, plus 5 header bytes, plus the fixed 4-byte 0x1A entry,
                    // plus the CRC. Example: 4 values make 14 bytes, with the 0x1A entry at 9..12
                    // and the CRC at 13.
                    byte[] bytes = new byte[getValues().length + 10];
                    bytes[0] = (byte) 0xB0;
                    bytes[1] = 0x02;
                    bytes[2] = (byte) cmd;
                    bytes[3] = 0x02;
                    bytes[4] = (byte) getValues().length;
                    for (int i = 0; i < getValues().length; i++) {
                        bytes[i + 5] = getValues()[i];
                    }
                    bytes[getValues().length + 5] = 0x1a;
                    bytes[getValues().length + 6] = 0x00;
                    bytes[getValues().length + 7] = 0x01;
                    // The sound entry value is fixed at 1 here, whereas the smart-wind frame uses
                    // soundByte.
                    bytes[getValues().length + 8] = 0x01;
                    int crc = getCRC(bytes, bytes.length - 1);
                    bytes[getValues().length + 9] = (byte) crc;
                    return addHead(bytes);
                }
            }
        }

        if (getCmdType() == 0x00) {
            // 0x30 also appears in the cmdType 0x02 branch; cmdType decides whether one value byte
            // or the values array is sent.
            if (cmd == 0x32 || cmd == 0x33 || cmd == 0x39 || cmd == 0x42
                    || cmd == 0x43 || cmd == 0x30 || cmd == 0x09 || cmd == 0x0A) {
                byte[] bytes = new byte[11];
                bytes[0] = (byte) 0xB0;
                bytes[1] = 0x02;
                bytes[2] = (byte) cmd;
                bytes[3] = 0x00;
                bytes[4] = 0x01;
                bytes[5] = value;
                bytes[6] = 0x1a;
                bytes[7] = 0x00;
                bytes[8] = 0x01;
                bytes[9] = 0x01;
                int crc = getCRC(bytes.clone(), bytes.length - 1);
                bytes[bytes.length - 1] = (byte) crc;
                return addHead(bytes);
            }
        }

        if (getCmdType() == 0x02) {
            if (cmd == 0x2C) {
                // Count says one entry, but soundByte follows the value before the CRC, making 8
                // bytes.
                byte[] bytes = new byte[8];
                bytes[0] = (byte) 0xB0;
                bytes[1] = 0x01;
                bytes[2] = (byte) 0x2C;
                bytes[3] = 0x02;
                bytes[4] = 0x01;
                bytes[5] = value;
                bytes[6] = soundByte;
                bytes[7] = (byte) getCRC(bytes, bytes.length - 1);
                return addHead(bytes);
            }
        }

        if (getCmdType() == 0x00) {
            if (cmd == 0x5b) {
                byte[] bytes = new byte[8];
                bytes[0] = (byte) 0xB0;
                bytes[1] = 0x01;
                bytes[2] = (byte) 0x5b;
                bytes[3] = 0x00;
                bytes[4] = 0x01;
                bytes[5] = value;
                bytes[6] = soundByte;
                bytes[7] = (byte) getCRC(bytes, bytes.length - 1);
                // Unlike the other set frames, this one is wrapped with 0xA1 and false, and each
                // byte is logged.
                byte[] result = addHead(bytes, (byte) 0xA1, false);
                for (byte aResult : result) {
                    Log.d("result", ":" + Integer.toHexString(aResult));
                }
                return result;
            }
        }

        if (getCmdType() == 0x00) {
            if (cmd == 0x15) {
                // Queries carry only id and type after the count; for example B1 01 15 00 crc.
                byte[] bytes = new byte[5];
                bytes[0] = (byte) 0xB1;
                bytes[1] = 0x01;
                bytes[2] = (byte) 0x15;
                bytes[3] = 0x00;
                int crc = getCRC(bytes, bytes.length - 1);
                bytes[bytes.length - 1] = (byte) crc;
                return addHead(bytes, (byte) 0xAC,true);
            }
        }

        // Same id as the 0x5b set branch but a query, chosen by cmdType 0x11 and wrapped with
        // 0xA1.
        if (getCmdType() == 0x11) {
            if (cmd == 0x5B) {
                byte[] bytes = new byte[5];
                bytes[0] = (byte) 0xB1;
                bytes[1] = (byte) 0x01;
                bytes[2] = (byte) 0x5B;
                bytes[3] = (byte) 0x00;
                int crc = getCRC(bytes, bytes.length - 1);
                bytes[bytes.length - 1] = (byte) crc;
                return addHead(bytes, (byte) 0xA1,true);
            }
        }

        // One frame queries both 0x32 and 0x33, so the count byte is 2.
        if (getCmdType() == 0x12) {
            if (cmd == 0x32) {
                byte[] bytes = new byte[7];
                bytes[0] = (byte) 0xB1;
                bytes[1] = (byte) 0x02;
                bytes[2] = (byte) 0x32;
                bytes[3] = (byte) 0;
                bytes[4] = (byte) 0x33;
                bytes[5] = (byte) 0;
                int crc = getCRC(bytes, bytes.length - 1);
                bytes[bytes.length - 1] = (byte) crc;
                return addHead(bytes, (byte) 0xAC,true);
            }
        }

        return null;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    public byte[] getValues() {
        return values;
    }

    public void setValues(byte[] values) {
        this.values = values;
    }

    public byte getSoundByte() {
        return soundByte;
    }

    public void setSoundByte(byte soundByte) {
        this.soundByte = soundByte;
    }

    public byte getCmdType() {
        return cmdType;
    }

    public void setCmdType(byte cmdType) {
        this.cmdType = cmdType;
    }

    public void setDataBodyStatus(DeviceBean deviceBean) {

    }

    public Object toObject(byte[] bytes) {
        return null;
    }
}
