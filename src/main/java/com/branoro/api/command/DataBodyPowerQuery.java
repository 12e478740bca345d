package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

/**
 * Air conditioner power statistics query: body {0x41, 0x21, 0x01, CRC}. The unit answers with a C1
 * body read by {@link PowerStatus}.
 */
public class DataBodyPowerQuery extends FactoryDataBody {

    public static final byte QUERY_POWER = 0x21;

    @Override
    public byte[] toBytes() {
        byte[] body = {0x41, QUERY_POWER, 0x01, 0x00};
        sealBody(body);
        return addHead(body, TYPE_AIR_CONDITIONER, true);
    }

    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {
    }

    @Override
    public Object toObject(byte[] bytes) {
        return new PowerStatus().getDeviceBean(bytes);
    }
}
