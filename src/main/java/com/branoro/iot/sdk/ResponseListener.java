package com.branoro.iot.sdk;

/**
 * Result of an asynchronous {@link ApiCall#execute(ResponseListener)}. One of the two methods is
 * called once, on the main thread: onSuccess when the server answered errorCode 0, onFailure for
 * every other outcome (server error code, HTTP error, no connection, unreadable answer).
 */
public interface ResponseListener<T> {

    void onSuccess(ApiResponse<T> response);

    void onFailure(ApiResponse<T> response);
}
