package com.branoro.iot.sdk.openapi.common;

/**
 * Result of an SDK operation that returns no data. The SDK calls one of the two methods once, on
 * the main thread.
 */
public interface MSmartCallback {

    void onComplete();

    void onError(MSmartErrorMessage errorMessage);
}
