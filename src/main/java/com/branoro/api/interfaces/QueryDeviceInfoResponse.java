package com.branoro.api.interfaces;

import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;

/**
 * Answer to an air conditioner information query, delivered on the main thread. code is 0 when
 * the capability record b5 comes from the unit (or a saved unit type), -99 when the unit type is
 * unknown and the user must choose it. status is the unit's status when it was queried, else null.
 */
public interface QueryDeviceInfoResponse {

    void notifyData(int code, DeviceBean status, DeviceBean b5);

    void notifyErrorData(BaseMessage message, DeviceBean status, DeviceBean b5);
}
