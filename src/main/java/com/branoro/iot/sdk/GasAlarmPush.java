package com.branoro.iot.sdk;

/**
 * A gas alarm of an appliance (gas/alarm/push).
 */
public class GasAlarmPush extends PushMessage {
    public String applianceId;
    public String tips;
}
