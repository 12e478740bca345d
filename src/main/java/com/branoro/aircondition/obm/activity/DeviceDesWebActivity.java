/*
 * Asks the server for the current appliance's description page and shows it in a WebView. loadData
 * sends the request with the appliance id. onSucceed unwraps the result: it reads a JSON object's
 * "url" or "content" field, or unquotes a JSON string. It then loads an http(s) address, or
 * renders anything else as HTML. Back first walks the WebView's history.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.cons.Content;
import com.branoro.message.ServerPath;

/**
 * Shows the description page of the current appliance (Content.currDevice). The page is asked from
 * the server (ServerPath.QUERY_DEVICE_DIS_PAGE); the reply's result is either the page address or
 * the page itself, bare or as {"url": ...} / {"content": ...}.
 */
public class DeviceDesWebActivity extends JBaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_des_web);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTitle(R.string.device_description);
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public void initView() {
        super.initView();
        mWebView = (WebView) findViewById(R.id.device_des_web);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void loadData() {
        super.loadData();
        if (Content.currDevice == null) {
            finish();
            return;
        }
        showLoad();
        setUrl(ServerPath.QUERY_DEVICE_DIS_PAGE);
        RequestUtils.request(ServerPath.QUERY_DEVICE_DIS_PAGE,
                "{\"applianceId\":\"" + Content.currDevice.getApplianceId() + "\"}", this);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        super.onSucceed(url, resultModel);
        hideLoad();
        String result = resultModel != null ? resultModel.getResult() : null;
        // An empty result leaves the page blank; the loading indicator is already hidden.
        if (TextUtils.isEmpty(result) || mWebView == null) {
            return;
        }
        String page = result.trim();
        if (page.startsWith("{")) {
            JSONObject object = JSON.parseObject(page);
            // When an object has both fields, "url" wins over "content".
            page = object.containsKey("url") ? object.getString("url") : object.getString("content");
            if (TextUtils.isEmpty(page)) {
                return;
            }
        } else if (page.startsWith("\"")) {
            // A JSON string literal is decoded, which removes its quotes and escapes.
            page = JSON.parseObject(page, String.class);
        }
        if (page.startsWith("http://") || page.startsWith("https://")) {
            mWebView.loadUrl(page);
        } else {
            mWebView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_top_left) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the pages opened inside the view before the screen closes.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
