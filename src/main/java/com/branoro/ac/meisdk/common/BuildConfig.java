package com.branoro.ac.meisdk.common;

/**
 * Build flags of the chat module. init() applies them to the module's runtime settings
 * (DataBase); the host app calls it once at start, before the module is used.
 */
public final class BuildConfig {

    /** Debug build: the module's screens write their logs (printLog). */
    public static final boolean DEBUG = false;

    public static final String SDK_VERSION = "1.0.0";

    private BuildConfig() {
    }

    public static void init() {
        DataBase.getInstance().setLogcat(DEBUG);
        DataBase.getInstance().setSdkVersion(SDK_VERSION);
    }
}
