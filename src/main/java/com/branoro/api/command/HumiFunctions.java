package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

/**
 * Capabilities of a humidifier, read from its B5 reply. Records (group 0x02):
 * <pre>
 * 0x10 MotorType   fan speeds offered: 3 low/high, 7 low/medium/high
 * 0x12 AutoHumi    0/1 (automatic humidity mode)
 * 0x17 Light       0/1 (switchable display light)
 * </pre>
 */
public class HumiFunctions extends DeviceBean {

    private static final long serialVersionUID = 1L;

    public int MotorType = 3;
    public boolean AutoHumi;
    public boolean Light;

    /**
     * Returns a new HumiFunctions from the frame's B5 body, or null when it has none.
     */
    @Override
    public DeviceBean getDeviceBean(byte[] frame) {
        final HumiFunctions functions = new HumiFunctions();
        boolean read = B5Records.read(frame, new B5Records.Visitor() {
            @Override
            public void onRecord(byte id, byte group, byte[] data) {
                if (group != 0x02 || data.length == 0) {
                    return;
                }
                switch (id) {
                    case 0x10:
                        functions.MotorType = data[0] & 0xFF;
                        break;
                    case 0x12:
                        functions.AutoHumi = data[0] == 0x01;
                        break;
                    case 0x17:
                        functions.Light = data[0] == 0x01;
                        break;
                    default:
                        break;
                }
            }
        });
        return read ? functions : null;
    }

    /**
     * The B5 query body that asks a humidifier for this record.
     */
    @Override
    public byte[] toBytes() {
        return B5Records.queryBody();
    }

    @Override
    public String toString() {
        return "HumiFunctions{MotorType=" + MotorType + ", AutoHumi=" + AutoHumi + ", Light=" + Light + '}';
    }
}
