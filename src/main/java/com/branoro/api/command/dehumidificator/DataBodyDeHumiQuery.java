package com.branoro.api.command.dehumidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.bean.base.DeviceBean;

/**
 * Dehumidifier status query: body {0x41, 0x81, 0x00, CRC}. The unit answers with a C8 status.
 */
public class DataBodyDeHumiQuery extends FactoryDataBody {

    @Override
    public byte[] toBytes() {
        byte[] body = {0x41, (byte) 0x81, 0x00, 0x00};
        sealBody(body);
        return addHead(body, TYPE_DEHUMIDIFIER, true);
    }

    /**
     * A query carries no status.
     */
    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {
    }

    @Override
    public Object toObject(byte[] bytes) {
        return new DeHumidification().getDeviceBean(bytes);
    }
}
