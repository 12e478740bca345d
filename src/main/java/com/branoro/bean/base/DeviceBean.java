package com.branoro.bean.base;

import java.io.Serializable;

/**
 * Base of every payload read from or written to an appliance: status replies, capability (B5)
 * records and property (B0/B1) records.
 * <p>
 * code tells how the bean was obtained: 0 when the appliance answered, -99 when the capability
 * record could not be read from the unit and the unit type is still to be chosen by the user.
 */
public abstract class DeviceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int CODE_OK = 0;
    public static final int CODE_UNKNOWN_TYPE = -99;

    private int code = CODE_OK;

    /**
     * Parses a whole frame (10-byte header, body, checksum) into a bean of the subclass's kind.
     */
    public abstract DeviceBean getDeviceBean(byte[] bytes);

    /**
     * The wire body (without frame header) this bean stands for, or null when it has none.
     */
    public abstract byte[] toBytes();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
