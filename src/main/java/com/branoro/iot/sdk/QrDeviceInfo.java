package com.branoro.iot.sdk;

/**
 * Appliance added by its QR code (2G devices). The SN is encrypted.
 */
public class QrDeviceInfo {
    public String applianceSn;
    public String applianceId;
    public String applianceType;
    public String modelNumber;
    public String onlineStatus;
    public String applianceName;
}
