package com.branoro.iot.sdk;

/**
 * An appliance came online in the cloud (appliance/online/status/on).
 */
public class WanOnlinePush extends PushMessage {
    public String applianceId;
    public String tips;
}
