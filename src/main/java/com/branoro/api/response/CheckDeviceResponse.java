package com.branoro.api.response;

import com.branoro.bean.BaseMessage;
import com.branoro.json.CheckBean;

/**
 * Answer to "start self-check"; bean is null when the call failed.
 */
public interface CheckDeviceResponse {

    void receiveData(BaseMessage message, CheckBean bean);
}
