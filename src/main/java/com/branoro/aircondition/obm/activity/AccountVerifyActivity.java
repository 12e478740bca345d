/*
 * A screen shown when an email account still needs verification. It displays the stored login
 * email and offers to send the verification again or go back to login. loadData reads the stored
 * email and password. "Send again" passes them to the SDK's email registration, with the email
 * also as the third argument, and hides its own row. The outcome is posted to the inherited
 * UIHandler, and handleMsg shows it as a toast.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * 描    述：重发校验邮箱界面
 */
public class AccountVerifyActivity extends JBaseActivity {

    String mEmail;
    String mPassword;
    TextView mEmailTxt;
    View mSendView;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        hideLoad();
        switch (msg.what) {
            case 1:
            case 0:
                showToast((String) msg.obj);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_verify);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Both values come from stored login data and are empty when absent.
        mEmail = SharedPreferencesTool.getStringBySharedPreferences(this, "userLogin", "0");
        mPassword = SharedPreferencesTool.getSecretBySharedPreferences(this, "userLoginpass");
    }

    @Override
    public void initView() {
        super.initView();
        mSendView = findViewById(R.id.send_again_parent);
        mEmailTxt = (TextView) findViewById(R.id.email_txt);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.send_again).setOnClickListener(this);

        // The email text is set only when a non-empty email was loaded; otherwise the layout's own
        // text stays.
        if (StringUtils.isNotEmpty(mEmail) && (mEmailTxt != null)) {
            mEmailTxt.setText(mEmail);
        }
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.account_verify_title);
        initTopRight(false, 0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ok:
                // 返回登录按钮
                finish();
                break;

            case R.id.send_again:
                registerSLK(mEmail, mPassword);
                // The row is hidden as soon as the request is sent, without waiting for the
                // result, so it can be used once per visit.
                if (mSendView != null && mSendView.getVisibility() == View.VISIBLE) {
                    mSendView.setVisibility(View.GONE);
                }
                break;

        }
    }


    public void registerSLK(final String email, String password) {
        // Registration with the stored email and password is reused to trigger a new verification
        // email. The callback posts a success string or the text for the sub-error code, and skips
        // posting if the base class's UIHandler is null.
        MSmartSDKHelper.getUserManager().registerWithEmail(email, password, email,
                new MSmartCallback() {
                    @Override
                    public void onComplete() {
                        if (UIHandler != null) {
                            UIHandler.obtainMessage(1, getString(R.string.account_verify_try_send_success)).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage mSmartErrorMessage) {
                        if (UIHandler != null) {
                            UIHandler.obtainMessage(0, StringUtils.errorCodeToString(mSmartErrorMessage.getSubErrorCode())).sendToTarget();
                        }
                    }

                });
    }
}
