/*
 * Shows the terms-and-privacy consent text, with two phrases inside it that open the service and
 * notice screens, and handles the user's accept or reject choice. Intent extras read in loadData
 * pick the path. Without login, the choice goes back to the caller as a result extra and the
 * screen closes. With login, updatePrivacyAgree posts the choice to the server, and the outcome
 * arrives in onSucceed, onFailure or onError. mHasAccept is shared across those steps: it is set
 * before the request, reset to false on failure, and read on success to decide between simply
 * closing and logging out first.
 */
package com.branoro.aircondition.obm.activity.gdpr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.GDPR;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.tools.AppUtil;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

public class GdprActivity extends JBaseActivity {
    private static final String TAG = "TermsAndPrivacyActivity";

    /**
     * Intent extra keys: HAS_LOGIN_KEY and HAS_ACCEPT_KEY are read from the launching intent,
     * HAS_SELECT_KEY carries the choice back in the result, and RE_LOGIN_KEY is put on the intent
     * to LoginActivity.
     */
    public static final String HAS_LOGIN_KEY = "has_login";
    public static final String HAS_ACCEPT_KEY = "has_accept";
    public static final String HAS_SELECT_KEY = "has_select";
    public static final String RE_LOGIN_KEY = "re_login";


    private TextView mTextView;

    private boolean mHasLogin = false;
    private boolean mHasAccept = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_terms_and_privacy_gdpr);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.TermsandPrivacy);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_reject_privacy).setOnClickListener(this);
        findViewById(R.id.btn_accept_privacy).setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.tv_agreement_text);

        //服务协议部分文字////////////////////////////////////////////////////////////////////////////

        final String main = getString(R.string.gdpr_main);
        // Both phrases must occur inside gdpr_main for the spans below to land on them, and
        // indexOf takes the first occurrence; e.g. main "Read the Service and Notice" with
        // privacyService "Service" gives start 9 and a span over 9 to 16.
        final String privacyService = getString(R.string.privacy_service);
        final String privacyNotice = getString(R.string.privacy_notice);
        final int privacyServiceIndex = main.indexOf(privacyService);
        final int privacyNoticeIndex = main.indexOf(privacyNotice);

        SpannableString spanableInfo = new SpannableString(main);

        // Each span covers exactly its phrase, with the end being start plus phrase length
        // (exclusive), and opens that phrase's detail screen; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the link.
        Clickable clickablePrivacyService = new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GdprActivity.this.startActivity(new Intent(getBaseContext(), GdprServiceActivity.class));
            }
        });
        //设置部分文字的点击事件
        spanableInfo.setSpan(clickablePrivacyService, privacyServiceIndex,
                (privacyServiceIndex + privacyService.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        Clickable clickablePrivacyNotioce = new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GdprActivity.this.startActivity(new Intent(getBaseContext(), GdprNoticeActivity.class));
            }
        });
        //设置部分文字的点击事件
        spanableInfo.setSpan(clickablePrivacyNotioce, privacyNoticeIndex,
                (privacyNoticeIndex + privacyNotice.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        mTextView.setText(spanableInfo);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpans, so the
        // phrases would be drawn underlined but not respond.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //服务协议部分文字////////////////////////////////////////////////////////////////////////////

    }

    @Override
    public void loadData() {
        super.loadData();
        // Missing extras default to false, so a launch without them takes the not-logged-in path
        // that returns the choice through setResult.
        mHasLogin = getIntent().getBooleanExtra(HAS_LOGIN_KEY, false);
        mHasAccept = getIntent().getBooleanExtra(HAS_ACCEPT_KEY, false);
    }

    /**
     * CLEAR_TOP brings an existing LoginActivity in the task to the front and removes the
     * activities above it; RE_LOGIN_KEY marks the launch as a re-login.
     */
    public void toSignInActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RE_LOGIN_KEY, true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Only a logged-in user who has not accepted is sent to login, but the screen finishes in
        // every case.
        if (mHasLogin) {
            if (!mHasAccept) {
                toSignInActivity();
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reject_privacy:
                // Logged in: the rejection goes to the server and the screen waits for the
                // response. Not logged in: the caller gets RESULT_OK with HAS_SELECT_KEY false.
                if (mHasLogin) {
                    updatePrivacyAgree(false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(HAS_SELECT_KEY, false);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.btn_accept_privacy:
                if (mHasLogin) {
                    // A user who had already accepted just closes, without a second request.
                    if (!mHasAccept) {
                        updatePrivacyAgree(true);
                    } else {
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(HAS_SELECT_KEY, true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // The top-left bar button applies the same leave rule as onBackPressed.
            case R.id.layout_top_left:
                if (mHasLogin) {
                    if (!mHasAccept) {
                        toSignInActivity();
                    }
                }
                finish();
                break;
        }
    }

    /**
     * mHasAccept is set before the request so onSucceed knows which choice the server confirmed;
     * onFailure and onError put it back to false.
     */
    private void updatePrivacyAgree(boolean isAgree) {
        mHasAccept = isAgree;

        showLoad();
        // The user id is read from the "userLogin" preference and falls back to "0" when it is
        // absent.
        String userId = SharedPreferencesTool.getStringBySharedPreferences(this.getApplicationContext(), "userLogin", "0");
        // Built as "appName, appId, versionName, model sdkInt display", e.g. "MyApp, 7, 1.2,
        // ModelX 30 build1".
        String info = AppUtil.getAppName(this.getApplicationContext()) + ", " + Constant.APPID + ", " + AppUtil.getVersionName(this.getApplicationContext()) + ", " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + Build.DISPLAY;
        GDPR gdpr = new GDPR();
        // Accept is sent as "1" and reject as "2"; the privacy version is fixed at "2.0".
        gdpr.setIsAgree(isAgree ? "1" : "2");
        gdpr.setUserName(userId);
        gdpr.setAppId(Constant.APPID);
        gdpr.setUserInfo(info);
        gdpr.setPrivacyVersion("2.0");
        // This activity is passed as the callback, so the reply lands in onSucceed, onFailure or
        // onError below.
        RequestUtils.request("/privacy/insertAgree", gdpr, this);
    }

    @Override
    public void onSucceed(String url, ResultModel rm) {
        super.onSucceed(url, rm);
        // A null or unsuccessful result is routed through onFailure, which resets mHasAccept and
        // hides the loader.
        if (rm == null || !rm.isSuccess()) {
            onFailure(url, rm);
            return;
        }
        hideLoad();
        // A confirmed acceptance just closes the screen; a confirmed rejection logs the user out
        // before closing.
        if (mHasAccept) {
            finish();
        } else {
            LoginActivity.logout(this);
            finish();
        }
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        super.onError(errorMessage);
        mHasAccept = false;
        hideLoad();
    }

    @Override
    public void onFailure(String url, ResultModel rm) {
        super.onFailure(url, rm);
        mHasAccept = false;
        hideLoad();
    }

    /**
     * Forwards span taps to the given listener and draws the text underlined without shadow;
     * super.updateDrawState is not called, so the link colour that ClickableSpan normally applies
     * is not set.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            ds.clearShadowLayer();

        }
    }
}
