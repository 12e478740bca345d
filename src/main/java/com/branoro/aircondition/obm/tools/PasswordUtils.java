package com.branoro.aircondition.obm.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.aircondition.obm.R;

/**
 * Checks of the account (an e-mail address) and password typed in the sign-in and sign-up forms.
 * The check* methods tell the user what is wrong with a toast and return false.
 */
public class PasswordUtils {

    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 20;

    public static boolean isEmail(String email) {
        return StringUtils.isEmail(email);
    }

    public static boolean checkAccount(Context context, String account) {
        if (TextUtils.isEmpty(account) || account.trim().isEmpty()) {
            toast(context, R.string.Pleaseenterusername);
            return false;
        }
        if (!isEmail(account)) {
            toast(context, R.string.Emailaccountformatisnotcorrect);
            return false;
        }
        return true;
    }

    public static boolean checkPassword(Context context, String password, String confirmPassword) {
        if (TextUtils.isEmpty(password)) {
            toast(context, R.string.Pleaseenterpassword);
            return false;
        }
        if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            toast(context, R.string.Pleasetypeinthepasswordlengthof6to20);
            return false;
        }
        if (!password.equals(confirmPassword)) {
            toast(context, R.string.passwords_do_not_match);
            return false;
        }
        return true;
    }

    private static void toast(Context context, int res) {
        if (context != null) {
            Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
        }
    }
}
