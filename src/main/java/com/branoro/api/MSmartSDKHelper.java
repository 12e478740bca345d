/*
 * Returns the SDK's user and user-device managers, each looked up by key on the MSmartSDK
 * singleton and cast to its type.
 */
package com.branoro.api;

import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.MSmartUserManager;

/**
 * Typed access to the SDK managers the app uses.
 */
public class MSmartSDKHelper {

    private MSmartSDKHelper() {
    }

    public static MSmartUserManager getUserManager() {
        // The cast throws ClassCastException if the manager stored under this key is of another
        // type.
        return (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER);
    }

    public static MSmartUserDeviceManager getUserDeviceManager() {
        return (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER);
    }
}
