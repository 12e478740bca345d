package com.branoro.iot.sdk;

/**
 * An appliance was added to a family (appliance/add).
 */
public class FamilyDeviceAddPush extends PushMessage {
    public String homegroupId;
    public String homegroupNumber;
    public String applianceId;
    public String tips;
}
