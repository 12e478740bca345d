/*
 * Shows the FAQ page in a WebView. loadData asks the server for the page address, sending the app
 * id and the server's language code. onSucceed keeps the address in mPageUrl and posts
 * MSG_LOAD_URL, whose handler calls loadPage. initView also calls loadPage, which does nothing
 * until an address is known. The WebView's clients show the loading indicator per page and copy
 * each page's title into the bar.
 */
package com.branoro.aircondition.obm.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.GDPRURL;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.message.ServerPath;
import com.branoro.util.LanguageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * FAQ page, opened from the Me tab. The server gives the address of the FAQ page for the app and
 * the phone's language (ServerPath.QUERY_FAQ_PAGE); it is shown in a WebView. Back steps back
 * through the pages before it closes the screen.
 */
public class FAQWebActivity extends JBaseActivity {

    /**
     * The only message this screen handles; it triggers loadPage.
     */
    private static final int MSG_LOAD_URL = 0x0;

    private WebView mWebView;
    /**
     * Set only by onSucceed, and read by loadPage.
     */
    private String mPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_faq_web);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        Map<String, String> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        params.put("lang", LanguageUtils.getACServerLan());
        setUrl(ServerPath.QUERY_FAQ_PAGE);
        showLoad();
        RequestUtils.request(ServerPath.QUERY_FAQ_PAGE, params, this);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.faqs);
        // Hides the right-hand button of the title bar.
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        mWebView = (WebView) findViewById(R.id.web);
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        // Together with the wide viewport, this scales the page to fit the screen's width.
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading indicator appears at each page start and hides at each finish,
                // including link navigations.
                showLoad();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoad();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this WebView, so it joins the history that back walks
                // through.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty page title keeps the title already shown.
                if (StringUtils.isNotEmpty(title)) {
                    initTitle(title);
                }
            }
        });
        // Loads only if the address arrived before the views were bound; otherwise MSG_LOAD_URL
        // loads it later.
        loadPage();
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (msg.what == MSG_LOAD_URL) {
            loadPage();
        }
    }

    private void loadPage() {
        // No view or no address means nothing is loaded.
        if (mWebView != null && StringUtils.isNotEmpty(mPageUrl)) {
            mWebView.loadUrl(mPageUrl);
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        super.onSucceed(url, resultModel);
        hideLoad();
        if (resultModel == null) {
            return;
        }
        if (!resultModel.isSuccess()) {
            // The envelope carries the server's own error text.
            if (StringUtils.isNotEmpty(resultModel.getErrMsg())) {
                showToast(resultModel.getErrMsg());
            }
            return;
        }
        if (StringUtils.isNotEmpty(resultModel.getResult())) {
            // The result is parsed as a GDPRURL bean, and only its url field is used.
            GDPRURL page = JSON.parseObject(resultModel.getResult(), GDPRURL.class);
            if (page != null && StringUtils.isNotEmpty(page.getUrl())) {
                mPageUrl = page.getUrl();
                // The load goes through the screen's handler and its MSG_LOAD_URL case rather than
                // being called here directly.
                getUIHandler().sendEmptyMessage(MSG_LOAD_URL);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_top_left) {
            // The back arrow behaves like the back key, so it also walks the page history first.
            onBackPressed();
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // Calls finish directly, without the default back handling.
            finish();
        }
    }
}
