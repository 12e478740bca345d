package com.branoro.iot.sdk;

/**
 * A family was deleted by its owner (homegroup/delete).
 */
public class FamilyDeletePush extends PushMessage {
    public String homegroupId;
    public String homegroupNumber;
    public String loginAccount;
    public String userId;
    public String tips;
}
