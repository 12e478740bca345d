package com.branoro.iot.sdk;

/**
 * An appliance went offline in the cloud (appliance/online/status/off).
 */
public class WanOfflinePush extends PushMessage {
    public String applianceId;
    public String tips;
}
