package com.branoro.iot.sdk;

/**
 * A running status report of an appliance (appliance/status/report, appliance/vital/data/report,
 * appliance/special/status/report). msg is the encrypted frame, a comma-separated list of byte
 * values once decrypted.
 */
public class DeviceStatusPush extends PushMessage {
    public String applianceId;
    public String msg;
}
