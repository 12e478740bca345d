package com.branoro.ac.meisdk.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Not null and not only blanks. */
    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
