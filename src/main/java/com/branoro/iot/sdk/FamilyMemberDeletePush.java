package com.branoro.iot.sdk;

/**
 * A member was removed from a family (homegroup/member/delete).
 */
public class FamilyMemberDeletePush extends PushMessage {
    public String homegroupId;
    public String homegroupNumber;
    public String userId;
    public String loginAccount;
    public String tips;
}
