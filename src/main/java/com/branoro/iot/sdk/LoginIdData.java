package com.branoro.iot.sdk;

/**
 * Result of "user/login/id/get": the one-time id the password digest of a sign-in is salted with.
 */
public class LoginIdData {
    public String loginId;
}
