package com.branoro.api.interfaces;

import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;

/**
 * Answer to a B0 property control or query (B0Status or B1Status), delivered on the main thread.
 */
public interface CommandB0Response {

    void notifyData(DeviceBean bean);

    /**
     * message holds the error code and text; bean is null.
     */
    void notifyErrorData(BaseMessage message, DeviceBean bean);
}
