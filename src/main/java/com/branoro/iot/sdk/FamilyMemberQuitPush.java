package com.branoro.iot.sdk;

/**
 * A member left a family (homegroup/member/quit).
 */
public class FamilyMemberQuitPush extends PushMessage {
    public String homegroupId;
    public String homegroupNumber;
    public String userId;
    public String loginAccount;
    public String tips;
}
