package com.branoro.iot.sdk;

/**
 * URL of an uploaded family background picture.
 */
public class ProfilePicResponse {
    public String profilePicUrl;
}
