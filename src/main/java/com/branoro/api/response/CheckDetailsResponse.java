package com.branoro.api.response;

import com.branoro.bean.BaseMessage;
import com.branoro.json.CheckDetails;

/**
 * Answer to the self-check details query; bean is null when the call failed.
 */
public interface CheckDetailsResponse {

    void receiveData(BaseMessage message, CheckDetails bean);
}
