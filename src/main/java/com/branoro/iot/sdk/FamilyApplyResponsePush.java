package com.branoro.iot.sdk;

/**
 * The owner answered a join request; accept is "1" when accepted (homegroup/member/join/response).
 */
public class FamilyApplyResponsePush extends PushMessage {
    public String homegroupId;
    public String homegroupNumber;
    public String memAccount;
    public String adminAccount;
    public String accept;
    public String tips;
}
