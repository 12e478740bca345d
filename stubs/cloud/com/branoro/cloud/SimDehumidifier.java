package com.branoro.cloud;

import java.io.ByteArrayOutputStream;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * A simulated dehumidifier (0xA1). It keeps the state a C8 status body carries and answers: 41 81
 * (status query) and 48 (control) with its C8 status, B5 with its capability records (group 0x02),
 * B0/B1 of property 0x5B (light), in the layouts the app's DeHumidification and DeHumiFunctions
 * read and write. Tests read and set the public fields under the appliance's lock
 * ({@code synchronized (dm)}); e.g. {@code tankFull = true} as when its tank fills up.
 */
public final class SimDehumidifier extends SimAppliance {

    public int power;
    /** 1 manual, 2 continuous, 3 smart, 4 dry clothes, 6/7 fan. */
    public int mode = 1;
    /** 40 low, 60 medium, 80 high. */
    public int windSpeed = 60;
    public int targetHumidity = 50;
    public int roomHumidity = 68;
    /** Whether the drain pump is fitted and in use. */
    public int pumpInUse;
    public int pumpSwitch;
    public int ion;
    /** Water level that counts as full: 25, 50, 75, 100. */
    public int tankLevel = 100;
    public boolean tankFull;
    public boolean filterDirty;
    /** Light property 0x5B. */
    public int light = 1;
    /** Capability records offered (DM: with the water-full adjustment 0x16). */
    public boolean waterFullAdjust = true;

    public SimDehumidifier(String sn) {
        super(sn, (byte) 0xA1);
    }

    @Override
    protected byte[] answer(byte[] frame) {
        byte[] b = applianceBody(frame);
        switch (b[0]) {
            case 0x41:
                return b.length > 1 && u(b[1]) == 0x81 ? reply(frame, status()) : null;
            case 0x48:
                if (b.length < 11) {
                    return null;
                }
                power = u(b[1]);
                mode = u(b[2]);
                windSpeed = u(b[3]);
                targetHumidity = u(b[4]);
                if (b[6] == 1) {
                    pumpSwitch = u(b[5]);
                }
                ion = u(b[7]);
                tankLevel = u(b[8]);
                if (b[9] == 1) {
                    filterDirty = false;
                }
                return reply(frame, status());
            case (byte) 0xB5:
                return reply(frame, capabilities());
            case (byte) 0xB0:
                // B0 01 5B 00 01 value [sound] crc
                if (b.length > 5 && u(b[2]) == 0x5B) {
                    light = u(b[5]);
                }
                return reply(frame, light((byte) 0xB0));
            case (byte) 0xB1:
                return reply(frame, light((byte) 0xB1));
            default:
                return null;
        }
    }

    /** The C8 status body. */
    byte[] status() {
        return seal(new byte[]{(byte) 0xC8, (byte) power, (byte) mode, (byte) windSpeed, (byte) targetHumidity,
                (byte) roomHumidity, (byte) pumpInUse, (byte) pumpSwitch, (byte) ion, (byte) tankLevel,
                (byte) (tankFull ? 1 : 0), (byte) (filterDirty ? 1 : 0), 0});
    }

    private byte[] capabilities() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int[][] records = {{0x10, 7}, {0x11, 1}, {0x12, 1}, {0x13, 1}, {0x14, 1}, {0x15, 1},
                {0x16, waterFullAdjust ? 1 : 0}};
        o.write(0xB5);
        o.write(records.length);
        for (int[] r : records) {
            o.write(r[0]);
            o.write(0x02);
            o.write(1);
            o.write(r[1]);
        }
        o.write(0);
        return seal(o.toByteArray());
    }

    private byte[] light(byte bodyType) {
        return seal(new byte[]{bodyType, 0x01, 0x5B, 0x00, 0x00, 0x01, (byte) light, 0});
    }
}
