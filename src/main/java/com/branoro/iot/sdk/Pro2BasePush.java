package com.branoro.iot.sdk;

/**
 * A message of the application server (pro2base/msg/push).
 */
public class Pro2BasePush extends PushMessage {
    public String content;
}
