package com.branoro.api.response;

import com.branoro.api.model.DeviceAppoint;
import com.branoro.bean.BaseMessage;

import java.util.List;

/**
 * Answer to the appointment (timer) list query; list is empty when the call failed.
 */
public interface GetAppointListResponse {

    void receiveData(BaseMessage message, List<DeviceAppoint> list);
}
