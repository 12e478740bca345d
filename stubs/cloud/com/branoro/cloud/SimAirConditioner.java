package com.branoro.cloud;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * A simulated air conditioner (0xAC). It keeps the state a C0 status body carries and the
 * properties B0/B1 bodies set and read, and answers: 41 81 (status query), 41 61 (display toggle)
 * and 40 (full control) with its C0 status, 41 21 with its C1 power statistics, B5 with its
 * capability records, B1 with the properties asked for and B0 with the properties after applying
 * them. Layouts: those the app's DeviceStatus, CmdB5, B1Status
 * and DataBodyControlB0 read and write.
 * Tests read and set the public fields under the appliance's lock ({@code synchronized (ac)}).
 */
public final class SimAirConditioner extends SimAppliance {

    public int power;
    /** 1 auto, 2 cool, 3 dry, 4 heat, 5 fan, 6 smart dry. */
    public int mode = 2;
    /** Whole degrees in tempUnit. */
    public int setTemperature = 24;
    public int halfDegree;
    /** 0 Celsius, 1 Fahrenheit. */
    public int tempUnit;
    /** 1..100, 102 auto. */
    public int fanSpeed = 102;
    public int eco;
    public int turbo;
    public int eightDegreeHeat;
    public int sleep;
    public int auxHeat;
    public int swingUpDown;
    public int swingLeftRight;
    /** 0 display on, 7 off. */
    public int light;
    public int targetHumidity = 50;
    /** Room humidity, percent (property 0x15, group 0x00). */
    public int indoorHumidity = 55;
    /** Celsius x 10. */
    public int indoorTemp = 265;
    public int outdoorTemp = 312;
    /** 0 none, 38 water full. */
    public int errorCode;
    public int filterDirty;
    /** kWh x 100 used so far, and the power now in watts. */
    public long energy = 1234;
    public int watts = 850;
    /** Unit type offered in the capability record: 0 cool, 1 cool+heat, 2 heat, 3 cool+fan. */
    public int unitType = 1;
    /** B0/B1 properties: (id << 8 | group) → value. */
    public final Map<Integer, byte[]> properties = new LinkedHashMap<Integer, byte[]>();

    public SimAirConditioner(String sn) {
        super(sn, (byte) 0xAC);
    }

    @Override
    protected byte[] answer(byte[] frame) {
        byte[] b = applianceBody(frame);
        switch (b[0]) {
            case 0x41:
                if (b.length > 1 && u(b[1]) == 0x61) {
                    light = light == 0 ? 7 : 0;
                } else if (b.length > 2 && b[1] == 0x21) {
                    return reply(frame, powerStats());
                } else if (b.length < 2 || u(b[1]) != 0x81) {
                    return null;
                }
                return reply(frame, status());
            case 0x40:
                if (b.length < 18) {
                    return null;
                }
                control(b);
                return reply(frame, status());
            case (byte) 0xB5:
                return reply(frame, capabilities());
            case (byte) 0xB1:
                return reply(frame, queryProperties(b));
            case (byte) 0xB0:
                return reply(frame, setProperties(b));
            default:
                return null;
        }
    }

    private void control(byte[] b) {
        power = u(b[1]);
        mode = u(b[2]);
        setTemperature = u(b[3]);
        halfDegree = u(b[4]);
        tempUnit = u(b[5]);
        fanSpeed = u(b[6]);
        eco = u(b[7]);
        turbo = u(b[8]);
        eightDegreeHeat = u(b[9]);
        sleep = u(b[10]);
        auxHeat = u(b[11]);
        swingUpDown = u(b[12]);
        swingLeftRight = u(b[13]);
        light = u(b[14]);
        targetHumidity = u(b[15]);
        if (b[16] == 1) {
            filterDirty = 0;
        }
    }

    /** The C0 status body. */
    byte[] status() {
        byte[] s = new byte[23];
        s[0] = (byte) 0xC0;
        s[1] = (byte) power;
        s[2] = (byte) mode;
        s[3] = (byte) setTemperature;
        s[4] = (byte) halfDegree;
        s[5] = (byte) tempUnit;
        s[6] = (byte) fanSpeed;
        s[7] = (byte) eco;
        s[8] = (byte) turbo;
        s[9] = (byte) eightDegreeHeat;
        s[10] = (byte) sleep;
        s[11] = (byte) auxHeat;
        s[12] = (byte) swingUpDown;
        s[13] = (byte) swingLeftRight;
        s[14] = (byte) light;
        s[15] = (byte) targetHumidity;
        s[16] = (byte) (indoorTemp >> 8);
        s[17] = (byte) indoorTemp;
        s[18] = (byte) (outdoorTemp >> 8);
        s[19] = (byte) outdoorTemp;
        s[20] = (byte) errorCode;
        s[21] = (byte) filterDirty;
        return seal(s);
    }

    private byte[] powerStats() {
        return seal(new byte[]{(byte) 0xC1, 0x21, (byte) (energy >> 24), (byte) (energy >> 16), (byte) (energy >> 8),
                (byte) energy, (byte) (watts >> 8), (byte) watts, 0});
    }

    /** One B5 frame with every record: unit type, eco, swing, limits, humidity sensor. */
    private byte[] capabilities() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0xB5);
        o.write(5);
        record(o, 0x14, 0x02, (byte) unitType);
        record(o, 0x12, 0x02, (byte) 1);
        record(o, 0x15, 0x02, (byte) 1);
        record(o, 0x25, 0x02, (byte) 34, (byte) 60, (byte) 34, (byte) 60, (byte) 34, (byte) 60, (byte) 0);
        record(o, 0x15, 0x00, (byte) 1);
        o.write(0);
        return seal(o.toByteArray());
    }

    /** {@code B1 n {id group result len data}xn crc} for the {@code B1 n (id group)xn crc} asked. */
    private byte[] queryProperties(byte[] b) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int n = b.length > 1 ? u(b[1]) : 0;
        o.write(0xB1);
        o.write(n);
        for (int i = 0; i < n && 3 + 2 * i < b.length; i++) {
            int id = u(b[2 + 2 * i]);
            int group = u(b[3 + 2 * i]);
            result(o, id, group, property(id, group));
        }
        o.write(0);
        return seal(o.toByteArray());
    }

    /** Applies {@code B0 n {id group len data}xn crc}; answers each property as it is after. */
    private byte[] setProperties(byte[] b) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int n = u(b[1]);
        o.write(0xB0);
        o.write(n);
        int pos = 2;
        for (int i = 0; i < n && pos + 3 <= b.length - 1; i++) {
            int id = u(b[pos]);
            int group = u(b[pos + 1]);
            int len = u(b[pos + 2]);
            if (pos + 3 + len > b.length - 1) {
                break;
            }
            byte[] data = new byte[len];
            System.arraycopy(b, pos + 3, data, 0, len);
            properties.put(id << 8 | group, data);
            result(o, id, group, data);
            pos += 3 + len;
        }
        o.write(0);
        return seal(o.toByteArray());
    }

    private byte[] property(int id, int group) {
        byte[] v = properties.get(id << 8 | group);
        if (v != null) {
            return v;
        }
        if (id == 0x15 && group == 0) {
            return new byte[]{(byte) indoorHumidity};
        }
        return new byte[]{0};
    }

    private static void record(ByteArrayOutputStream o, int id, int group, byte... data) {
        o.write(id);
        o.write(group);
        o.write(data.length);
        o.write(data, 0, data.length);
    }

    private static void result(ByteArrayOutputStream o, int id, int group, byte[] data) {
        o.write(id);
        o.write(group);
        o.write(0);
        o.write(data.length);
        o.write(data, 0, data.length);
    }
}
