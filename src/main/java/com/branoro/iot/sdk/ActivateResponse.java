package com.branoro.iot.sdk;

/**
 * Result of activating a device in a family: the appliance ID the cloud assigned.
 */
public class ActivateResponse {
    public String id;
}
