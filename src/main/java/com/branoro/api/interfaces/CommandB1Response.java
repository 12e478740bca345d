package com.branoro.api.interfaces;

import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;

/**
 * Answer to a B1 property query (B1Status), delivered on the main thread.
 */
public interface CommandB1Response {

    void notifyData(DeviceBean bean);

    /**
     * message holds the error code and text; bean is null.
     */
    void notifyErrorData(BaseMessage message, DeviceBean bean);
}
