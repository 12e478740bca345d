package com.branoro.api.interfaces;

import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;

/**
 * Answer to one appliance command, delivered on the main thread.
 */
public interface CommandResponse {

    void notifyData(DeviceBean bean);

    /**
     * message holds the error code and text; bean is null.
     */
    void notifyErrorData(BaseMessage message, DeviceBean bean);
}
