package com.branoro.iot.sdk;

/**
 * A user asks to join a family (homegroup/member/join/send).
 */
public class FamilyApplyPush extends PushMessage {
    public String homegroupId;
    public String homegroupNumber;
    public String userId;
    public String loginAccount;
    public String tips;
}
