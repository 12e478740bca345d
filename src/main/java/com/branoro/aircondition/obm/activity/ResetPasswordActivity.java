/*
 * Checks the password form when its button is tapped, then asks the SDK user manager to change the
 * password. The checks run in a fixed order, and the first one that fails shows its message and
 * stops, so each tap gives at most one toast. Both outcomes of the callback close the loading
 * dialog. Only a success stores the new password locally and closes the screen; an error leaves
 * the form filled in for another try.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.tools.PasswordUtils;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * Change password, opened from AboutMeActivity for e-mail accounts. The user types the current
 * password and the new one twice; the account manager's modifyPassword changes it on the server.
 * On success the stored login password ("userLoginpass") follows, so auto-login keeps working.
 */
public class ResetPasswordActivity extends JBaseActivity {

    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that it is in place before any set-up the
        // base class runs there, since findViewById finds nothing without a layout.
        setContentView(R.layout.activity_reset_password);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.change_password);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        // Taps on the button arrive in this activity's onClick.
        findViewById(R.id.btn_reset_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_reset_password) {
            changePassword();
        }
    }

    private void changePassword() {
        String oldPassword = et_old_password.getText().toString();
        final String newPassword = et_new_password.getText().toString();
        String confirmPassword = et_confirm_password.getText().toString();
        // The current password is only checked here for being non-empty; the server decides
        // whether it is correct.
        if (TextUtils.isEmpty(oldPassword)) {
            showToast(R.string.please_enter_current_password);
            return;
        }
        // Empty, too short or too long, or not matching the confirmation: checkPassword says why.
        if (!PasswordUtils.checkPassword(this, newPassword, confirmPassword)) {
            return;
        }
        // The comparison is exact, so case and spaces count: "abc " and "abc" are different
        // passwords here.
        if (newPassword.equals(oldPassword)) {
            showToast(R.string.new_password_same_as_old);
            return;
        }
        showLoadDialog();
        // The new password comes first in the argument list and the current one second.
        MSmartSDKHelper.getUserManager().modifyPassword(newPassword, oldPassword, new MSmartCallback() {
            @Override
            public void onComplete() {
                dismissLoadDialog();
                // The password is saved only after the server accepts the change, so a failed
                // change keeps the previously saved login password.
                SharedPreferencesTool.saveSecretBySharedPreferences(getApplicationContext(), "userLoginpass", newPassword);
                postShowToast(R.string.change_password_success);
                // finish is run on the main thread, whatever thread the SDK callback arrives on.
                runOnUiThread(() -> finish());
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                dismissLoadDialog();
                // The screen stays open with the typed values, so the user can correct them and
                // tap again.
                postShowToast(StringUtils.handleErrorMessage(errorMessage));
            }
        });
    }
}
