package com.landarix.java.io;

/**
 * The buffer could not be set up.
 */
public class CircularBufferException extends Exception {

    private static final long serialVersionUID = 1L;
}
