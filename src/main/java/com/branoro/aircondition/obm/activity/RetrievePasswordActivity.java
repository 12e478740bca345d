/*
 * Lets a user request a password reset by email. The resend button runs findPassWord, which checks
 * the trimmed address. Only if it is non-empty and passes StringUtils.isEmail does it show the
 * loading dialog and call resetPwdSLK. The SDK callback dismisses that dialog on both outcomes: on
 * error it toasts the message, and on success it toasts, opens the sign-in screen and finishes.
 * Each resume also calls the base unrestReceiver.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.BaseActivity;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.view.edittext.ClearEditText;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

public class RetrievePasswordActivity extends BaseActivity {

    /**
     * Email field. Its text is read and trimmed each time a reset is requested, so leading or
     * trailing spaces never reach the SDK.
     */
    private ClearEditText et_find_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrievepassword);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.forgot_password_title);
        initTopRight(false, 0, 0);
        initView();
    }

    private void initView(){
        et_find_email=(ClearEditText)findViewById(R.id.findemail);
        findViewById(R.id.resend_active_email).setOnClickListener(this);
    }

    /**
     * Only the resend button routes to findPassWord; every other view id delivered here closes the
     * screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.resend_active_email:
                findPassWord();
                break;
            default:
                finish();
        }

    }


    /**
     * Both branches dismiss the loading dialog that findPassWord showed before toasting. On
     * success the sign-in screen is started before finish, so the user lands there rather than on
     * whatever was below this screen.
     */
    public void resetPwdSLK(String uName) {
        MSmartSDKHelper.getUserManager().resetPwdByEmail(uName, new MSmartCallback() {
            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                dismissLoadDialog();
                Toast.makeText(RetrievePasswordActivity.this, StringUtils.handleErrorMessage(errorMessage), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                dismissLoadDialog();
                Toast.makeText(getApplicationContext(), R.string.Passwordresetsuccessfullypleaseloginemailchangepassword, Toast.LENGTH_SHORT).show();
                LoginActivity.toSignInActivity(RetrievePasswordActivity.this);
                finish();
            }
        });
    }
    /**
     * 找回密码
     */
    private void findPassWord(){
         String uName = et_find_email.getText().toString().trim();

        // Empty input is rejected before the format check, so a blank field gets the "cannot be
        // empty" message rather than the format one. Either rejection returns without showing the
        // loading dialog or calling the SDK.
        if (TextUtils.isEmpty(uName)) {
                Toast.makeText(RetrievePasswordActivity.this, R.string.Emailaccountcannotbeempty, Toast.LENGTH_SHORT).show();
                return;
        } else if (!StringUtils.isEmail(uName)) {
                Toast.makeText(getApplicationContext(), R.string.Emailaccountformatisnotcorrect, Toast.LENGTH_SHORT).show();
            return;
        }else {
            showLoadDialog();
            resetPwdSLK(uName);
        }
    }




    /**
     * 发送激活邮件
     */
    private void sendActiveEmail(){
        String uName = et_find_email.getText().toString().trim();
        if (TextUtils.isEmpty(uName)) {
            //账号为空
            Toast.makeText(RetrievePasswordActivity.this, R.string.Emailaccountcannotbeempty, Toast.LENGTH_SHORT).show();
            return;
        } else if (!StringUtils.isEmail(uName)) {
            //账号格式不对
            Toast.makeText(getApplicationContext(), R.string.Emailaccountformatisnotcorrect, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        unrestReceiver();
    }
}
