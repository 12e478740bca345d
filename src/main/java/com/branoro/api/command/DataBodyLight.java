package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

/**
 * Air conditioner display toggle: body {0x41, 0x61, 0x00, CRC}, sent as a control. The unit
 * switches its display light over (status light 0 on, 7 off) and answers with its C0 status.
 */
public class DataBodyLight extends FactoryDataBody {

    public static final byte TOGGLE_DISPLAY = 0x61;

    @Override
    public byte[] toBytes() {
        byte[] body = {0x41, TOGGLE_DISPLAY, 0x00, 0x00};
        sealBody(body);
        return addHead(body, TYPE_AIR_CONDITIONER, false);
    }

    /**
     * The toggle carries no value.
     */
    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {
    }

    @Override
    public Object toObject(byte[] bytes) {
        return new DeviceStatus().getDeviceBean(bytes);
    }
}
