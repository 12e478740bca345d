package com.branoro.iot.sdk;

/**
 * Another user applies to share one of this user's appliances (appliance/share/apply): the
 * applicant's id and account, the appliance and a text to show.
 */
public class DeviceShareApplyPush extends PushMessage {
    public String applianceId;
    public String userId;
    public String loginAccount;
    public String tips;
}
