package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;

/**
 * Air conditioner full-status control (body 0x40, layout on {@link DeviceStatus}). Functions the
 * capability record says the unit lacks are sent as off. The unit answers with a C0 status.
 */
public class DataBodyDevControl extends FactoryDataBody {

    private final CmdB5 mB5;
    private DeviceStatus mStatus;

    public DataBodyDevControl(CmdB5 b5) {
        mB5 = b5;
    }

    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {
        if (deviceBean instanceof DeviceStatus) {
            mStatus = (DeviceStatus) deviceBean;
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
        byte[] body = mStatus.toBytes();
        if (mB5 != null) {
            if (!mB5.eco && !mB5.special_eco) {
                body[7] = 0;
            }
            if (!(mB5.strongCool || mB5.strongHot)) {
                body[8] = 0;
            }
            if (!mB5.eightHot) {
                body[9] = 0;
            }
            if (!mB5.dianfure) {
                body[11] = 0;
            }
            if (!mB5.updownFan) {
                body[12] = 0;
            }
            if (!mB5.leftrightFan) {
                body[13] = 0;
            }
        }
        sealBody(body);
        return addHead(body, TYPE_AIR_CONDITIONER, false);
    }

    @Override
    public Object toObject(byte[] bytes) {
        return new DeviceStatus().getDeviceBean(bytes);
    }
}
