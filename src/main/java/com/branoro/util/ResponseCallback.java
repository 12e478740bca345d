package com.branoro.util;

/**
 * Result of a NetUtils post: the reply as JSON text, or an error text (which may be null).
 */
public interface ResponseCallback {

    void receiveMessage(String json);

    void onError(String error);
}
