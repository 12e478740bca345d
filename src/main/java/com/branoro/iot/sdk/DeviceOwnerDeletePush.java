package com.branoro.iot.sdk;

/**
 * The owner of an appliance removed it (appliance/owner/delete).
 */
public class DeviceOwnerDeletePush extends PushMessage {
}
