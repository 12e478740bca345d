package com.branoro.bean;

import java.io.Serializable;

/**
 * Outcome of a request: code 0 means success, any other value is the error code reported by the
 * cloud or the SDK, with its message.
 */
public class BaseMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String message;

    public BaseMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BaseMessage{code=" + code + ", message='" + message + "'}";
    }
}
