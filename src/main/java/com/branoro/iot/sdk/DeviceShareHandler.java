package com.branoro.iot.sdk;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

/**
 * The pushes of appliance sharing. "appliance/share/apply" (another user asks to share one of this
 * user's appliances) posts event 12291 with the applicant (userAccount, userID, tips) and the
 * appliance as the user's device list knows it (deviceID, deviceSN, deviceName, deviceType,
 * deviceSubType, deviceDes), which the app answers with
 * {@link BaseFamilyManager#confirmDeviceApply}.
 */
public class DeviceShareHandler extends BaseHandler {

    private final DeviceDao deviceDao = ServiceLocator.getInstance().getDeviceDao();

    @Override
    public void registerTypes() {
        messageClasses.put("appliance/share/apply", DeviceShareApplyPush.class);
    }

    @Override
    public boolean dispatch(PushMessage pushMessage) {
        if (pushMessage instanceof DeviceShareApplyPush) {
            return handleShareApply((DeviceShareApplyPush) pushMessage);
        }
        return false;
    }

    /** Returns false without an event when the appliance is not one of the user's. */
    public boolean handleShareApply(DeviceShareApplyPush push) {
        Device2 device = DeviceManager.getInstance().getDeviceById(push.applianceId);
        if (device == null) {
            device = deviceDao.findDeviceById(push.applianceId);
        }
        if (device == null) {
            Logger.error("DeviceShareHandler", "Device " + push.applianceId + " not exists local!");
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("userAccount", push.loginAccount);
        bundle.putString("userID", push.userId);
        bundle.putString("tips", push.tips);
        bundle.putString("deviceID", device.getDeviceId());
        bundle.putString("deviceSN", device.getSn());
        bundle.putString("deviceName", device.getName());
        bundle.putString("deviceType", device.getType());
        bundle.putString("deviceSubType", device.getSubType());
        bundle.putString("deviceDes", device.getDes());
        bundle.putString("pushContent", push.getRawMessage());
        EventBus.getInstance().post(new MSmartEvent(12291, push.tips, bundle));
        return true;
    }

    @Override
    public MSmartErrorMessage mapError(MSmartEvent event) {
        return null;
    }
}
