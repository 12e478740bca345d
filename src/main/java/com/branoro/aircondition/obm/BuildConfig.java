package com.branoro.aircondition.obm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.branoro.toshiba";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "toshiba_UAT_US";
    public static final int VERSION_CODE = 20210727;
    public static final String VERSION_NAME = "V3.1.4.727";
    public static final String FLAVOR_site = "_US";
    public static final String FLAVOR_flavor = "toshiba";
    public static final String FLAVOR_server = "_UAT";
    public static final boolean UAT_ENV = true;
    public static final boolean EU_SITE = false;
    public static final boolean SIT_ENV = false;

    public static final boolean LOG_ENABLE = false;
}
