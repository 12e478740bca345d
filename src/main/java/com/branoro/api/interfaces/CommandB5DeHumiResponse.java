package com.branoro.api.interfaces;

import com.branoro.api.command.DeHumiFunctions;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;

/**
 * Answer to a dehumidifier capability (B5) query, delivered on the main thread.
 */
public interface CommandB5DeHumiResponse {

    void notifyData(DeviceBean bean);

    /**
     * functions is the record saved from an earlier answer of the unit, or a default record when
     * it never answered.
     */
    void notifyErrorData(BaseMessage message, DeHumiFunctions functions);
}
