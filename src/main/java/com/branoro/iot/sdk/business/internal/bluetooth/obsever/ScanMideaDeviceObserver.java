package com.branoro.iot.sdk.business.internal.bluetooth.obsever;

import android.text.TextUtils;

import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;

/**
 * Observes appliances found by the BLE scan, optionally only those of one type and/or one SN.
 */
public abstract class ScanMideaDeviceObserver extends BaseObserver<BleScanInfo> {

    private final String deviceType;

    private final String sn;

    /**
     * @param deviceType only appliances of this type (e.g. "AC"); empty for all
     * @param sn         only the appliance with this SN; empty for all
     */
    public ScanMideaDeviceObserver(String deviceType, String sn) {
        this.deviceType = deviceType;
        this.sn = sn;
    }

    @Override
    public boolean accepts(Object data) {
        if (!(data instanceof BleScanInfo)) {
            return false;
        }
        BleScanInfo info = (BleScanInfo) data;
        return (TextUtils.isEmpty(deviceType) || deviceType.equalsIgnoreCase(info.getDeviceType()))
                && (TextUtils.isEmpty(sn) || sn.equals(info.getSn()));
    }
}
