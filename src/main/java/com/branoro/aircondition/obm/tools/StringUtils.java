package com.branoro.aircondition.obm.tools;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.regex.Pattern;

/**
 * Text checks and the user-facing text of cloud and SDK error codes.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return !isNotEmpty(s);
    }

    public static boolean isNullorEmpty(String s) {
        return isNullOrEmpty(s);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /**
     * The text for an error code: the known codes have their own message, any other code gives
     * the generic message with the number.
     */
    public static String errorCodeToString(int code) {
        Context ctx = App.getInstance();
        if (ctx == null) {
            return "Error " + code;
        }
        int res;
        switch (code) {
            case 3105:
            case 3106:
            case 4353:
            case 3205:
            case 4103:
                // The session is no longer valid: callers send the user back to sign-in.
                res = R.string.The_request_is_over_time_Please_Login;
                break;
            case 4099:
                res = R.string.error_logged_in_elsewhere;
                break;
            case 3103:
                res = R.string.error_account_exists;
                break;
            case 6000:
                res = R.string.error_account_not_activated;
                break;
            case -1:
                res = R.string.error_network;
                break;
            default:
                return ctx.getString(R.string.error_code_format, code);
        }
        return ctx.getString(res);
    }

    /**
     * The text for an SDK error: the sub error code's text when it is known, else the SDK's own
     * message, else the error code's text.
     */
    public static String handleErrorMessage(MSmartErrorMessage errorMessage) {
        if (errorMessage == null) {
            return errorCodeToString(-1);
        }
        int sub = errorMessage.getSubErrorCode();
        Context ctx = App.getInstance();
        if (sub != 0) {
            String text = errorCodeToString(sub);
            if (ctx == null || !text.equals(ctx.getString(R.string.error_code_format, sub))) {
                return text;
            }
        }
        if (!TextUtils.isEmpty(errorMessage.getErrorMessage())) {
            return errorMessage.getErrorMessage();
        }
        return errorCodeToString(sub != 0 ? sub : errorMessage.getErrorCode());
    }
}
