package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

/**
 * Capabilities of a dehumidifier, read from its B5 reply. Records (group 0x02):
 * <pre>
 * 0x10 MotorType           fan speeds offered: 3 low/high, 7 low/medium/high
 * 0x11 DryClothes          0/1
 * 0x12 AutoDehumi          0/1 (smart mode)
 * 0x13 Pumb                0/1 (drain pump)
 * 0x14 Anion               0/1 (ioniser)
 * 0x15 filterScreen        0/1 (filter reminder)
 * 0x16 hasWaterFullAdjust  0/1 (adjustable water-full level, a "DM" unit)
 * </pre>
 */
public class DeHumiFunctions extends DeviceBean {

    private static final long serialVersionUID = 1L;

    public int MotorType = 3;
    public boolean DryClothes;
    public boolean AutoDehumi;
    public boolean Pumb;
    public boolean Anion;
    public boolean filterScreen;
    public boolean hasWaterFullAdjust;

    /**
     * Returns a new DeHumiFunctions from the frame's B5 body, or null when it has none.
     */
    @Override
    public DeviceBean getDeviceBean(byte[] frame) {
        final DeHumiFunctions functions = new DeHumiFunctions();
        boolean read = B5Records.read(frame, new B5Records.Visitor() {
            @Override
            public void onRecord(byte id, byte group, byte[] data) {
                if (group != 0x02 || data.length == 0) {
                    return;
                }
                boolean on = data[0] == 0x01;
                switch (id) {
                    case 0x10:
                        functions.MotorType = data[0] & 0xFF;
                        break;
                    case 0x11:
                        functions.DryClothes = on;
                        break;
                    case 0x12:
                        functions.AutoDehumi = on;
                        break;
                    case 0x13:
                        functions.Pumb = on;
                        break;
                    case 0x14:
                        functions.Anion = on;
                        break;
                    case 0x15:
                        functions.filterScreen = on;
                        break;
                    case 0x16:
                        functions.hasWaterFullAdjust = on;
                        break;
                    default:
                        break;
                }
            }
        });
        return read ? functions : null;
    }

    /**
     * The B5 query body that asks a dehumidifier for this record.
     */
    @Override
    public byte[] toBytes() {
        return B5Records.queryBody();
    }

    @Override
    public String toString() {
        return "DeHumiFunctions{" +
                "MotorType=" + MotorType +
                ", DryClothes=" + DryClothes +
                ", AutoDehumi=" + AutoDehumi +
                ", Pumb=" + Pumb +
                ", Anion=" + Anion +
                ", filterScreen=" + filterScreen +
                ", hasWaterFullAdjust=" + hasWaterFullAdjust +
                ", code=" + getCode() +
                '}';
    }
}
