package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

/**
 * Air conditioner status query: body {0x41, 0x81, 0x00, CRC}. The unit answers with a C0 status
 * body; toObject also reads the A0/A1 reports, which share that layout.
 */
public class DataBodyDevQuery extends FactoryDataBody {

    public static final byte QUERY_STATUS = (byte) 0x81;

    @Override
    public byte[] toBytes() {
        byte[] body = {0x41, QUERY_STATUS, 0x00, 0x00};
        sealBody(body);
        return addHead(body, TYPE_AIR_CONDITIONER, true);
    }

    /**
     * A query carries no status.
     */
    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {
    }

    @Override
    public Object toObject(byte[] bytes) {
        return new DeviceStatus().getDeviceBean(bytes);
    }
}
