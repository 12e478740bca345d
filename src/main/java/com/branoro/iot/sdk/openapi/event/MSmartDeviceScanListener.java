package com.branoro.iot.sdk.openapi.event;

import android.os.Bundle;

/**
 * Listener of devices found by the SDK's background scan. The bundle carries the device keys
 * (deviceSN, deviceType, deviceSSID, deviceMAC, ...).
 */
public interface MSmartDeviceScanListener {

    void onDeviceFound(Bundle deviceInfo);
}
