package com.branoro.iot.sdk;

/**
 * A created sub account and its random key.
 */
public class SubAccountData {
    public String subAccount;
    public String rkey;
}
