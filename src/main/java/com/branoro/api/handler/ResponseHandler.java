package com.branoro.api.handler;

/**
 * Receives the JSON text a web request answered with; called on the main thread.
 */
public interface ResponseHandler {

    void DataReceive(String json);
}
