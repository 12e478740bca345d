/*
 * Shows the page whose URL arrives in KEY_ARG inside a WebView. A progress bar is visible while
 * each page loads. The title bar shows the KEY_TITLE text; when that extra is empty, the title of
 * each loaded page is shown instead. ChatActivityNew opens this screen for article cards. With no
 * URL it shows a toast and closes.
 */
package com.branoro.ac.meisdk.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.common.BaseActivity;
import com.branoro.ac.meisdk.utils.StringUtils;

/**
 * Shows a page (extra KEY_ARG, the URL) under a title bar (extra KEY_TITLE; the page's own title
 * when none is given). Links open inside; Back goes back through the pages first.
 */
public class WebActivity extends BaseActivity {

    /**
     * Intent extra keys that ChatActivityNew also uses when it opens an article.
     */
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_ARG = "KEY_ARG";

    private WebView mWebView;
    private ProgressBar mProgress;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_web);
        initView();
        loadData();
    }

    @Override
    public void initView() {
        mTitle = (TextView) findViewById(R.id.tv_web_title);
        mProgress = (ProgressBar) findViewById(R.id.pb_web);
        mWebView = (WebView) findViewById(R.id.wv_web);
        findViewById(R.id.iv_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Scripts and DOM storage are turned on so that pages that depend on them can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Because a WebViewClient is set, tapped links load in this WebView instead of being
        // passed to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The extra is read again on every page title. A title passed in by the caller is
                // therefore never overwritten, and without one each new page's title replaces the
                // last.
                if (StringUtils.isEmpty(getIntent().getStringExtra(KEY_TITLE)) && title != null) {
                    mTitle.setText(title);
                }
            }
        });
    }

    @Override
    public void loadData() {
        String title = getIntent().getStringExtra(KEY_TITLE);
        // A missing title leaves the bar empty until a page reports its own title.
        mTitle.setText(title == null ? "" : title);
        String url = getIntent().getStringExtra(KEY_ARG);
        // With no URL the screen shows a toast and finishes, and the return keeps loadUrl from
        // running.
        if (StringUtils.isEmpty(url)) {
            showToast(R.string.voice_page_not_found);
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; on the first page it falls through to
        // the default, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Releases the WebView before the activity is torn down.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
