package com.branoro.iot.sdk;

/**
 * An appliance was removed from a family (appliance/delete).
 */
public class FamilyDeviceDeletePush extends PushMessage {
    public String homegroupId;
    public String homegroupNumber;
    public String applianceId;
    public String tips;
}
