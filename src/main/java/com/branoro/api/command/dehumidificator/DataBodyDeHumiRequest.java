package com.branoro.api.command.dehumidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.bean.base.DeviceBean;

/**
 * Dehumidifier control (body 0x48, layout on {@link DeHumidification}). The unit answers with a
 * C8 status. The one-shot flags (pumpSwitch_flag, filterClean) are cleared on the status once
 * they have been put into a frame.
 */
public class DataBodyDeHumiRequest extends FactoryDataBody {

    private DeHumidification mStatus;

    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {
        if (deviceBean instanceof DeHumidification) {
            mStatus = (DeHumidification) deviceBean;
        }
    }

    /**
     * The control frame, or null when no status was set.
     */
    @Override
    public byte[] toBytes() {
        if (mStatus == null) {
            return null;
        }
        byte[] frame = addHead(mStatus.toBytes(), TYPE_DEHUMIDIFIER, false);
        mStatus.pumpSwitch_flag = 0;
        mStatus.filterClean = 0;
        return frame;
    }

    @Override
    public Object toObject(byte[] bytes) {
        return new DeHumidification().getDeviceBean(bytes);
    }
}
