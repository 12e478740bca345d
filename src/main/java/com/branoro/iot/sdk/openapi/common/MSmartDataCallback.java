package com.branoro.iot.sdk.openapi.common;

/**
 * Result of an SDK operation that returns data of type T. The SDK calls one of the two methods on
 * the main thread (a scan may call onComplete once per device found).
 */
public interface MSmartDataCallback<T> {

    void onComplete(T data);

    void onError(MSmartErrorMessage errorMessage);
}
