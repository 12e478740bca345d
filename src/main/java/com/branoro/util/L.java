package com.branoro.util;

/**
 * class
 * Log manager; all methods are no-ops in this build
 */
public class L {

    /**
     * These bodies are empty, yet callers still build their message strings before calling.
     */
    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable tr) {
    }

    public static void i(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, Throwable e) {
    }

    public static void e(String tag, String msg, Throwable e) {
    }
}
