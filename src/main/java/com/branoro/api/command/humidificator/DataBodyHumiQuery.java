package com.branoro.api.command.humidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.bean.base.DeviceBean;

/**
 * Humidifier status query: body {0x41, 0x81, 0x00, CRC}. The unit answers with a C8 status.
 */
public class DataBodyHumiQuery extends FactoryDataBody {

    @Override
    public byte[] toBytes() {
        byte[] body = {0x41, (byte) 0x81, 0x00, 0x00};
        sealBody(body);
        return addHead(body, TYPE_HUMIDIFIER, true);
    }

    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {
    }

    @Override
    public Object toObject(byte[] bytes) {
        return new Humidification().getDeviceBean(bytes);
    }
}
