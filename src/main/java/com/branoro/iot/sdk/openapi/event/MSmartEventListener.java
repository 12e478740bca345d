package com.branoro.iot.sdk.openapi.event;

/**
 * App-side listener of SDK events, registered with MSmartSDK.registerSDKEventListener. Called on
 * the main thread.
 */
public interface MSmartEventListener {

    void onSDKEventCallback(MSmartEvent event);
}
