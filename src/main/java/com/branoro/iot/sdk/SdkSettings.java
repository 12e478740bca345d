package com.branoro.iot.sdk;

/**
 * Switches of the SDK's requests.
 */
public final class SdkSettings {

    /**
     * When true, third-party sign-in and binding ask for the newer encryption (encryptVersion=1);
     * off like ApiConstants.encryptEnabled for the password sign-in.
     */
    public static boolean encryptVersionEnabled = false;

    private SdkSettings() {
    }
}
