/*
 * Fetches the page address in onCreate, before any view exists. The answer comes back through
 * JBaseFragment.onComplete, which calls onSucceed with the url given to setUrl. onSucceed keeps
 * the address and posts MSG_LOAD_URL to the main-thread handler, while initView sets up the
 * WebView. Each of these paths ends in loadPage, so the order in which they finish does not
 * matter.
 */
package com.branoro.aircondition.obm.newversion.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.GDPRURL;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.message.ServerPath;
import com.branoro.util.LanguageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * "Discover" tab of the home screen: asks the server for the address of the product page
 * (ServerPath.GET_DISCOVER_URL) and shows it in a WebView. Links open in the same WebView.
 */
public class DiscoverFragment extends JBaseFragment {

    private static final int MSG_LOAD_URL = 0x0;

    private WebView mWebView;
    private String mPageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and kept when the view is re-created, so the WebView and its
        // loaded page survive tab switches. initBar and initView run only on that first pass.
        if (getRtView() == null) {
            setRtView(inflater.inflate(R.layout.fragment_discover, container, false));
            initBar();
            initView();
        }
        // A kept root may still hang under the container of the previous view. It is detached
        // first because a view can have only one parent.
        ViewGroup parent = (ViewGroup) getRtView().getParent();
        if (parent != null) {
            parent.removeView(getRtView());
        }
        return getRtView();
    }

    @Override
    public void loadData() {
        super.loadData();
        Map<String, String> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        params.put("lang", LanguageUtils.getACServerLan());
        // The url is stored before the request because onComplete passes it on to onSucceed, and
        // the answer carries no url of its own.
        setUrl(ServerPath.GET_DISCOVER_URL);
        RequestUtils.request(ServerPath.GET_DISCOVER_URL, params, this);
    }

    @Override
    public void initBar() {
        super.initBar();
        ((TextView) getRtView().findViewById(R.id.layout_top_title)).setText(R.string.Discover);
    }

    @Override
    public void initView() {
        super.initView();
        mWebView = (WebView) getRtView().findViewById(R.id.web);
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode fits a page laid out for a wider screen into
        // the WebView's width.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps the navigation inside this tab
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
        loadPage();
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (msg.what == MSG_LOAD_URL) {
            loadPage();
        }
    }

    /** Loads the page once both the address and the WebView are there, whichever comes last. */
    private void loadPage() {
        if (mWebView != null && StringUtils.isNotEmpty(mPageUrl)) {
            mWebView.loadUrl(mPageUrl);
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        super.onSucceed(url, resultModel);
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
            GDPRURL page = JSON.parseObject(resultModel.getResult(), GDPRURL.class);
            if (page != null && StringUtils.isNotEmpty(page.getUrl())) {
                mPageUrl = page.getUrl();
                // The load goes through the main-looper handler, so the WebView is used on the
                // main thread.
                getHandler().sendEmptyMessage(MSG_LOAD_URL);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending load messages are dropped so that none reaches the WebView after the fragment is
        // destroyed.
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
