package com.branoro.iot.sdk;

/**
 * The account signed in on another phone (user/login).
 */
public class UserLoginPush extends PushMessage {
    public String tips;
}
