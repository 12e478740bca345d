package com.branoro.iot.sdk;

/**
 * The owner of a family invites the user (homegroup/member/add/send).
 */
public class FamilyInvitePush extends PushMessage {
    public String homegroupId;
    public String homegroupNumber;
    public String loginAccount;
    public String userId;
    public String tips;
}
