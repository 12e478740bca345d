package com.landarix.java.io;

/**
 * The buffer could not be set up.
 */
public class CircularBufferException extends Exception {

    private static final long serialVersionUID = 1L;

    public CircularBufferException(String message) {
        super(message);
    }

    public CircularBufferException(String message, Throwable cause) {
        super(message, cause);
    }
}
