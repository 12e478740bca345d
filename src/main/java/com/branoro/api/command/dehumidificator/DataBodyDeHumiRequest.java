package com.branoro.api.command.dehumidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.bean.base.DeviceBean;

/**
 * Dehumidifier control (body 0x48, layout on {@link DeHumidification}). The unit answers with a
 * C8 status, which carries no one-shot flags (pumpSwitch_flag, filterClean), so the status parsed
 * from it replaces the one sent with those flags cleared.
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
        return addHead(mStatus.toBytes(), TYPE_DEHUMIDIFIER, false);
    }

    @Override
    public Object toObject(byte[] bytes) {
        return new DeHumidification().getDeviceBean(bytes);
    }
}
