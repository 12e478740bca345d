package com.branoro.iot.sdk;

/**
 * Result of a profile picture upload: the picture's address.
 */
public class ProfilePicData {
    public String profilePicUrl;
}
