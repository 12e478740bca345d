package com.branoro.iot.sdk;

/**
 * Bind and activation info of one appliance as the cloud returns it. The SN is encrypted.
 */
public class DeviceInfoResponse {
    public String sn;
    public String name;
    public String des;
    public String type;
    public String modelNumber;
    public String onlineStatus;
    public String activeStatus;
    public String bindStatus;
    public String homegroupId;
    public String homegroupNumber;
    public String homegroupName;
}
