/*
 * Sets up a shared web page screen. onCreate inflates the layout, lets the subclass read its
 * parameters, finds the views and then configures the WebView, in that fixed order. Images are
 * held back until a page finishes, and the loading view is hidden at full progress. Links whose
 * scheme is the app's package name go to AppUrlSchemeUtil instead of being loaded.
 */
package com.quaranor.laiqiang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaranor.laiqiang.R;
import com.quaranor.laiqiang.util.AppUrlSchemeUtil;

/**
 * 网页界面的基类
 */
public abstract class BaseWebActivity extends BasicActivity {

    protected View mTopLayout;
    protected WebView mWebView;
    protected View mLoading;
    protected WebSettings mWebviewSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Runs before initWebView so that a subclass that loads its page there already has its URL
        // and parameters.
        onInitParam();
        setUpViews();
        initWebView();
    }

    protected abstract void onInitParam();

    protected void setUpViews() {
        mTopLayout = findViewById(R.id.top_layout);
        mWebView = (WebView) findViewById(R.id.webview);
        mLoading = findViewById(R.id.loading);
    }

    protected void initWebView() {
        mWebviewSettings = mWebView.getSettings();
        mWebviewSettings.setJavaScriptEnabled(true);
        // Images stay off until onPageFinished turns them on, so the page text shows first.
        mWebviewSettings.setLoadsImagesAutomatically(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mLoading.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AppUrlSchemeUtil.isAppNativeURI(url, getApplicationContext())) {
                    AppUrlSchemeUtil.parserAppNativeURI(BaseWebActivity.this, url, getApplicationContext());
                    // Returning true stops the WebView from loading the link itself; false lets it
                    // load normally.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mWebView.setVisibility(View.VISIBLE);
                mWebviewSettings.setLoadsImagesAutomatically(true);
            }
        });
    }
}
