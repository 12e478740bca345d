package com.branoro.iot.sdk;

/**
 * Result of a sub-account bind query: the user the sub account is bound to.
 */
public class SubAccountBindResult {
    public String userId;
}
