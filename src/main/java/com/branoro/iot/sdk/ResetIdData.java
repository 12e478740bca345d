package com.branoro.iot.sdk;

/**
 * Result of checking a password-reset SMS code: the id the new password is set with.
 */
public class ResetIdData {
    public String resetId;
}
