package com.branoro.iot.sdk.openapi.common;

/**
 * Callback of a multi-step operation (device configuration, firmware update): onStepChanged is
 * called as each step starts, then onComplete or onError once at the end.
 */
public interface MSmartStepDataCallback<T> extends MSmartDataCallback<T> {

    void onStepChanged(int totalStep, int currentStep, T extraData);
}
