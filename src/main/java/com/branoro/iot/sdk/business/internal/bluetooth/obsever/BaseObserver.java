package com.branoro.iot.sdk.business.internal.bluetooth.obsever;

/**
 * An observer of the BLE scanner; each kind handles one kind of data.
 */
public abstract class BaseObserver<T> {

    /** Whether this observer handles the data. */
    public abstract boolean accepts(Object data);

    public abstract void onDataChange(T data);
}
