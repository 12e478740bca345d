package com.branoro.api.handler;

/**
 * A ResponseHandler that is also told when the request failed (no answer, or an HTTP error),
 * with the error text.
 */
public interface ResponseIncludeErrorHandler extends ResponseHandler {

    void onError(String error);
}
