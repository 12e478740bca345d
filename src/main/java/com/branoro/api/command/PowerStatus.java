package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

/**
 * Power statistics of an air conditioner, read from a C1 body:
 * <pre>
 * [0] 0xC1  [1] 0x21
 * [2..5] energy used since installation, kWh x 100, unsigned, high byte first
 * [6..7] power drawn now, watts, unsigned, high byte first
 * [8] CRC-8 of [0..7]
 * </pre>
 */
public class PowerStatus extends DeviceBean {

    private static final long serialVersionUID = 1L;

    /** kWh. */
    public float totalPower;
    /** Watts. */
    public int currentPower;

    /**
     * Returns a new PowerStatus, or null when the frame holds no C1 power body.
     */
    @Override
    public DeviceBean getDeviceBean(byte[] frame) {
        byte[] body = FactoryDataBody.bodyOf(frame);
        if (body == null || body.length < 9 || body[0] != (byte) 0xC1 || body[1] != 0x21) {
            return null;
        }
        PowerStatus status = new PowerStatus();
        long total = ((long) (body[2] & 0xFF) << 24) | ((body[3] & 0xFF) << 16) | ((body[4] & 0xFF) << 8) | (body[5] & 0xFF);
        status.totalPower = total / 100f;
        status.currentPower = ((body[6] & 0xFF) << 8) | (body[7] & 0xFF);
        return status;
    }

    /**
     * Statistics are only read, never sent.
     */
    @Override
    public byte[] toBytes() {
        return null;
    }

    @Override
    public String toString() {
        return "PowerStatus{totalPower=" + totalPower + ", currentPower=" + currentPower + '}';
    }
}
