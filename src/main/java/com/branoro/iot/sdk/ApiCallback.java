package com.branoro.iot.sdk;

/**
 * The same contract as {@link ResponseListener}, under the name the device requests use. Being a
 * ResponseListener, it goes to the one {@link ApiCall#execute(ResponseListener)}.
 */
public interface ApiCallback<T> extends ResponseListener<T> {
}
