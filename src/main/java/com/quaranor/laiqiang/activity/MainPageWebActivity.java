/*
 * Opens a server page whose URL and optional query string come from the starting intent's extras.
 */
package com.quaranor.laiqiang.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.quaranor.laiqiang.api.LocalString;

/**
 * 主页等服务端网页
 */
public class MainPageWebActivity extends BaseWebActivity {

    private String mUrl;
    private String mParams;

    @Override
    protected void onInitParam() {
        Bundle bundle = getIntent().getExtras();
        mUrl = bundle.getString(LocalString.WEB_URL);
        mParams = bundle.getString(LocalString.WEB_PARAMS);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // With params "a=1" the page loaded is the URL plus "?a=1"; with empty or missing params
        // it is the bare URL.
        mWebView.loadUrl(TextUtils.isEmpty(mParams) ? mUrl : mUrl + "?" + mParams);
    }
}
