/*
 * Shows a web page in a WebView, taking its URL from the launching intent's extras after
 * URL-decoding it. onInitParam must fill mUrl before initWebView runs, because initWebView ends by
 * loading it. The installed WebViewClient handles every navigation itself. Links recognised as
 * app-native URIs go to AppUrlSchemeUtil, and other links load in the same WebView. A failed load
 * is replaced by a bundled reload page, and that page's "show_conn_error" link retries the URL
 * that failed. Downloads are handed to whichever app handles ACTION_VIEW.
 */
package com.quaranor.laiqiang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaranor.laiqiang.api.LocalString;
import com.quaranor.laiqiang.util.AppUrlSchemeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CommonWebActivity extends BaseWebActivity {

    /**
     * Decoded start URL read from the WEB_URL extra; stays null when the intent has no extras.
     */
    private String mUrl;
    /**
     * URL of the last load that failed, kept so the error page's retry link can load it again.
     */
    private String mConnErrorUrl;
    
    @Override
    protected void onInitParam() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                mUrl = mBundle.getString(LocalString.WEB_URL);
                try {
                    mUrl = URLDecoder.decode(mUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    protected void setUpViews() {
        super.setUpViews();
        // This screen shows the top bar, which the base layout may keep hidden.
        mTopLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        mWebView.setWebViewClient(new WebViewClient(){
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bundled reload page signals a retry by navigating to a URL containing this
                // marker; the page that failed is loaded instead of the marker URL.
                if (url.contains("show_conn_error")) {
                    mWebView.loadUrl(mConnErrorUrl);
                } else{
                    if (AppUrlSchemeUtil.isAppNativeURI(url, getApplicationContext())) {
                        AppUrlSchemeUtil.parserAppNativeURI(CommonWebActivity.this, url, getApplicationContext());
                    } else {
                        mWebView.loadUrl(url);
                    }
                }
                // Returning true tells the WebView not to load the URL itself, because every
                // branch above has already handled it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.setVisibility(View.VISIBLE);
                // If image loading was switched off while the page loaded, it is switched back on
                // once the page has finished.
                if(!mWebviewSettings.getLoadsImagesAutomatically()){
                    mWebviewSettings.setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stops the failed load first, so the error page is not overwritten by what is
                // left of it.
                view.stopLoading();
                // Records the failing URL before loading the error page, so that a later
                // "show_conn_error" link retries this exact URL.
                mConnErrorUrl = failingUrl;
                mWebView.loadUrl("file:///android_asset/conn_error/reload.html");
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.d("error toString()",error.toString());
                Log.d("error getPrimaryError()", error.getPrimaryError() + "");
                // Logs the certificate with the error so the cause can be traced from the log.
                Log.d("sslCertificate",error.getCertificate().toString());

                switch(error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        Log.d("error level:", "4 ssl date invalid");
                        break;
                    case SslError.SSL_EXPIRED:
                        Log.d("error level:","1cert has expired");
                        break;
                    case SslError.SSL_IDMISMATCH:
                        Log.d("error level:","2hostname dismatch");
                        break;
                    case SslError.SSL_INVALID:
                        Log.d("error level:","5cert is invalid");
                        break;
                    case SslError.SSL_NOTYETVALID:
                        Log.d("error level:","0cert is not yet valid");
                        break;
                    case SslError.SSL_UNTRUSTED:
                        Log.d("error level:","3cert is no trusted");
                        break;
                    default:
                        break;
                }
                // The error is only logged above; whether the load goes on or is cancelled is left
                // to the default WebViewClient handling.
                super.onReceivedSslError(view, handler, error);
            }

        });
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity at once, so back does not step through the WebView's history.
        super.finish();
    }

    /**
     * 网页下载
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Sends the download URL to another app as a view intent, so the file is not
            // downloaded inside this WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    
}
