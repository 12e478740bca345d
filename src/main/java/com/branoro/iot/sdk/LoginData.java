package com.branoro.iot.sdk;

/**
 * Result of a sign-in: the session, the user, the access token and optional random data; e-mail for a third-party sign-in.
 */
public class LoginData {
    public String sessionId;
    public String userId;
    public String accessToken;
    public String randomData;
    public String email;
}
