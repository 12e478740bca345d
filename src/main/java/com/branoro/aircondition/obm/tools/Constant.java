package com.branoro.aircondition.obm.tools;

/**
 * The app's cloud credentials, read from resources by App.initSlk().
 */
public class Constant {

    public static String APPID = "";
    public static String APPKEY = "";
    public static String SRC = "";
}
