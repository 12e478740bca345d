package com.branoro.iot.sdk.business.internal.bluetooth.model;

/**
 * Sent to observers when a BLE scan ends: how many appliances it saw and whether it ended by
 * itself (time up) or was stopped or failed.
 */
public class StopScanModel {

    private final int foundCount;

    private final boolean timeout;

    private final int errorCode;

    public StopScanModel(int foundCount, boolean timeout, int errorCode) {
        this.foundCount = foundCount;
        this.timeout = timeout;
        this.errorCode = errorCode;
    }
}
