package com.branoro.iot.sdk.business.internal.bluetooth.obsever;

import com.branoro.iot.sdk.business.internal.bluetooth.model.StopScanModel;

/**
 * Observes the end of a BLE scan.
 */
public abstract class StopScanObserver extends BaseObserver<StopScanModel> {

    @Override
    public boolean accepts(Object data) {
        return data instanceof StopScanModel;
    }
}
