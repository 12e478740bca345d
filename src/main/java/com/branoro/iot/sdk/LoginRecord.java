package com.branoro.iot.sdk;

/**
 * Telemetry record of a successful sign-in: the account, the user id and how long it took.
 */
public class LoginRecord {

    public String account;
    public String userId;
    public long elapsedMs;
    public long time;

    public LoginRecord(String account, String userId, long elapsedMs, long time) {
        this.account = account;
        this.userId = userId;
        this.elapsedMs = elapsedMs;
        this.time = time;
    }

    @Override
    public String toString() {
        return "LoginRecord{userId=" + userId + ", elapsedMs=" + elapsedMs + "}";
    }
}
