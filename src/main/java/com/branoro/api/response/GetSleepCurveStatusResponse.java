package com.branoro.api.response;

import com.branoro.api.model.CurveSleep;
import com.branoro.bean.BaseMessage;

/**
 * Answer to the sleep curve status query: the unit's curves, one per mode slot.
 */
public interface GetSleepCurveStatusResponse {

    void receiveData(BaseMessage message, CurveSleep[] curves);
}
