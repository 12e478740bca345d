package com.branoro.iot.sdk;

/**
 * ID and number the cloud gave a newly created family.
 */
public class CreateFamilyResponse {
    public String id;
    public String number;
}
