package com.branoro.iot.sdk;

/**
 * Settings of the app's SDK account: whether new accounts must be activated by email, and the key
 * and IV under which passwords are sent encrypted (both known to the cloud: the app key and the app
 * ID given to MSmartSDK.initSDKWithAppID).
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** Set with MSmartSDK.setNeedActiveEmail. */
    public static boolean isNeedActive() {
        return Session.getInstance().isNeedActive();
    }

    public static String getKey() {
        return Session.getInstance().getAppKey();
    }

    public static String getIv() {
        return Session.getInstance().getAppId();
    }
}
