package com.branoro.iot.sdk;

/**
 * An invited user answered an invitation; accept is "1" when accepted (homegroup/member/add/response).
 */
public class FamilyInviteResponsePush extends PushMessage {
    public String homegroupId;
    public String homegroupNumber;
    public String userId;
    public String loginAccount;
    public String accept;
    public String tips;
}
