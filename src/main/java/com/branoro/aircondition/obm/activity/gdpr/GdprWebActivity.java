/*
 * Consent screen whose text is a web page: it asks the server for the page address, shows it in a
 * WebView, and offers the same accept and reject flow as GdprActivity. Loading needs two steps
 * that finish independently: WebView setup in initWeb and the address from the loadData request.
 * loadUrl therefore checks both and is called from each side, the address side going through
 * message 0x0 on the UI handler, and whichever finishes last does the load. The buttons are hidden
 * while the WebView has back history, and back steps through pages before leaving the screen.
 */
package com.branoro.aircondition.obm.activity.gdpr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.GDPR;
import com.branoro.ac.oversea.beans.GDPRURL;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.tools.AppUtil;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.LanguageUtils;

import java.util.HashMap;
import java.util.Map;

public class GdprWebActivity extends JBaseActivity {

    public static final String HAS_LOGIN_KEY = "has_login";
    public static final String HAS_ACCEPT_KEY = "has_accept";
    public static final String HAS_SELECT_KEY = "has_select";
    public static final String RE_LOGIN_KEY = "re_login";


    private WebView mWebView;
    private View mBtnParent;

    private boolean mHasLogin = false;
    private boolean mHasAccept = false;

    /**
     * Stays empty until the server reply fills it, and loadUrl does nothing while it is empty.
     */
    private String web_url = "";
    private String gdpr_url = "http://gdpr.example:28700/privacy/getPage";

    /**
     * Set only at the end of initWeb when the WebView exists; together with web_url it gates
     * loadUrl.
     */
    private boolean isWebViewInit = false;


    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);

        // Message 0x0 comes from the page-address response, so the load runs through the UI
        // handler instead of inside the network callback.
        switch (msg.what) {
            case 0x0:
                loadUrl();
                break;
        }

    }

    private void loadUrl() {
        // If the reply arrives before initWeb, this call returns and the call at the end of
        // initWeb loads the page; if initWeb runs first, its call returns and the 0x0 message
        // loads it.
        if (mWebView != null && StringUtils.isNotEmpty(web_url) && isWebViewInit) {
            mWebView.loadUrl(web_url);
            printLog(web_url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_terms_and_privacy_gdpr_web);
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
        mBtnParent = findViewById(R.id.btn_parent);
        mWebView = (WebView) findViewById(R.id.web);
        initWeb();
    }


    private void initWeb() {
        if (mWebView != null) {
            WebSettings ws = mWebView.getSettings();
            // JavaScript is on, and wide viewport with overview mode fits the page to the screen
            // width; pinch zoom works but the on-screen zoom buttons are hidden.
            ws.setJavaScriptEnabled(true);
            ws.setUseWideViewPort(true); // 是用自带缩微
            ws.setLoadWithOverviewMode(true);// 是用自带缩微
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);// 设置此属性，可任意比例缩放。
            ws.setDisplayZoomControls(false); // webview 隐藏缩放按钮
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
            ws.setAllowFileAccess(true);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setLoadsImagesAutomatically(true);
            ws.setDefaultTextEncodingName("utf-8");
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);

            mWebView.setWebViewClient(new WebViewClient() {
                // The buttons show only when the WebView has no back history, that is on the first
                // page. A followed link hides them until the user returns. Both start and finish
                // update this, and the loader runs from start to finish.
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showLoad();
                    if (view != null) {
                        if (view.canGoBack()) {
                            mBtnParent.setVisibility(View.GONE);
                        } else {
                            mBtnParent.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (view != null) {
                        if (view.canGoBack()) {
                            mBtnParent.setVisibility(View.GONE);
                        } else {
                            mBtnParent.setVisibility(View.VISIBLE);
                        }
                    }
                    hideLoad();
                }

                // Every link loads inside this WebView, so its history grows and canGoBack can
                // drive the buttons and the back key.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    initTitle(title);
                }
            });

            isWebViewInit = true;

        }

        loadUrl();
    }

    @Override
    public void loadData() {
        super.loadData();
        mHasLogin = getIntent().getBooleanExtra(HAS_LOGIN_KEY, false);
        mHasAccept = getIntent().getBooleanExtra(HAS_ACCEPT_KEY, false);

        // The request body is a JSON object with appId and app, both set to the app id, and lang
        // from the server language setting.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        params.put("app", Constant.APPID);
        params.put("lang", LanguageUtils.getACServerLan());
        RequestUtils.request(this, gdpr_url, JSON.toJSONString(params), new ResponseIncludeErrorHandler() {


            @Override
            public void DataReceive(String json) {
                printLog("json=" + json);
                ResultModel rm = JSON.parseObject(json, ResultModel.class);
                // web_url is set, and the load triggered, only when the result is non-empty and
                // its parsed url is non-empty; otherwise no page loads and no message is shown.
                if (rm != null && StringUtils.isNotEmpty(rm.getResult())) {
                    GDPRURL gdprPage = JSON.parseObject(rm.getResult(), GDPRURL.class);
                    if (gdprPage != null && StringUtils.isNotEmpty(gdprPage.getUrl())) {
                        web_url = gdprPage.getUrl();
                        getUIHandler().sendEmptyMessage(0x0);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A network error only shows a toast; web_url stays empty, so no page loads.
                showToast(R.string.error_network);
            }
        });
    }

    /**
     * Resolves this app's label from the package's labelRes; returns null if the package lookup
     * throws NameNotFoundException.
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String name = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            name = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * CLEAR_TOP brings an existing LoginActivity forward and removes the activities above it;
     * RE_LOGIN_KEY marks the launch as a re-login.
     */
    public void toSignInActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RE_LOGIN_KEY, true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history. Only on the first page does it apply the leave rule,
        // sending a logged-in user who has not accepted to login, and finish.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (mHasLogin) {
                if (!mHasAccept) {
                    toSignInActivity();
                }
            }
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // Without login, the choice goes back through setResult with HAS_SELECT_KEY. With login,
        // the choice is posted to the server, except that accepting again when already accepted
        // just closes.
        switch (v.getId()) {
            case R.id.btn_reject_privacy:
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
            // The top-left bar button behaves exactly like the back key, including stepping back
            // through pages.
            case R.id.layout_top_left:
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    if (mHasLogin) {
                        if (!mHasAccept) {
                            toSignInActivity();
                        }
                    }
                    finish();
                }
                break;
        }
    }

    private void updatePrivacyAgree(boolean isAgree) {
        // Set before the request so onSucceed knows which choice was confirmed; the payload sends
        // "1" for accept and "2" for reject, the "userLogin" id (default "0"), the device
        // description and version "2.0".
        mHasAccept = isAgree;
        showLoad();
        String userId = SharedPreferencesTool.getStringBySharedPreferences(this.getApplicationContext(), "userLogin", "0");
        String info = AppUtil.getAppName(this.getApplicationContext()) + ", " + Constant.APPID + ", " + AppUtil.getVersionName(this.getApplicationContext()) + ", " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + Build.DISPLAY;

        GDPR gdpr = new GDPR();
        gdpr.setIsAgree(isAgree ? "1" : "2");
        gdpr.setAppId(Constant.APPID);
        gdpr.setUserName(userId);
        gdpr.setUserInfo(info);
        gdpr.setPrivacyVersion("2.0");
        setUrl("/privacy/insertAgree");
        RequestUtils.request("/privacy/insertAgree", gdpr, this);
    }

    @Override
    public void onSucceed(String url, ResultModel rm) {
        super.onSucceed(url, rm);
        // A null or unsuccessful result goes through onFailure, which resets mHasAccept and hides
        // the loader.
        if (rm == null || !rm.isSuccess()) {
            onFailure(url, rm);
            return;
        }

        // A confirmed acceptance closes the screen; a confirmed rejection logs the user out before
        // closing.
        if (mHasAccept) {
            finish();
        } else {
            LoginActivity.logout(this);
            finish();
        }
    }

    @Override
    public void onError(String error, Exception e) {
        super.onError(error, e);
        hideLoad();
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        super.onError(errorMessage);
        mHasAccept = false;
    }

    @Override
    public void onFailure(String url, ResultModel rm) {
        super.onFailure(url, rm);
        mHasAccept = false;
        hideLoad();
    }


}
