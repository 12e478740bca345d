package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

/**
 * B1 property query: body {0xB1, count, (id, group) x count, CRC}, sent to an air conditioner as a
 * query. This base asks for no property (count 0); subclasses list the properties they want.
 * The unit answers with a B1 body read by {@link B1Status}.
 */
public class DataBodyQueryB1 extends FactoryDataBody {

    /** Body type this query is built as; 0xB1 for a property query. */
    protected int type = 0xB1;

    public DataBodyQueryB1() {
    }

    @Override
    public byte[] toBytes() {
        if (type != 0xB1) {
            return null;
        }
        byte[] body = {(byte) 0xB1, 0x00, 0x00};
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
        return new B1Status().getB1Status(bytes);
    }
}
