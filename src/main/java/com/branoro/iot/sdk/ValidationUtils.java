package com.branoro.iot.sdk;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of account texts.
 */
public final class ValidationUtils {

    /** Digits only, optionally with a leading "+", 6 to 15 digits (a phone number, not an email). */
    private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{6,15}$");

    private ValidationUtils() {
    }

    public static boolean isMobile(String account) {
        return !TextUtils.isEmpty(account) && MOBILE.matcher(account.trim()).matches();
    }
}
