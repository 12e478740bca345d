package com.branoro.iot.sdk;

/**
 * An appliance was activated again, possibly in another family (appliance/active).
 */
public class DeviceActivePush extends PushMessage {
    public String applianceId;
    public String oldHomegroupId;
    public String oldHomegroupNumber;
    public String newHomegroupId;
    public String newHomegroupNumber;
    public String tips;
}
