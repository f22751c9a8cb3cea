/*
 * Tests of the web screens: the main page built from a URL and params, its hidden-until-loaded
 * behaviour, and a path from a real login through the main page's app link to CommonWebActivity,
 * its reload page after a connection error, its download handling and back key. ShadowWebView only
 * records loaded URLs and the clients set, so the tests call the WebViewClient and WebChromeClient
 * callbacks themselves.
 */
package com.quaranor.laiqiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.quaranor.laiqiang.AppTestCase;
import com.quaranor.laiqiang.R;
import com.quaranor.laiqiang.api.ApiUser;
import com.quaranor.laiqiang.api.LocalString;
import com.quaranor.laiqiang.biz.UserCoreInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends AppTestCase {

    private BaseWebActivity mainPage(String params) {
        Intent intent = new Intent(app, MainPageWebActivity.class)
                .putExtra(LocalString.WEB_URL, ApiUser.main_page())
                .putExtra(LocalString.WEB_PARAMS, params);
        return Robolectric.buildActivity(MainPageWebActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(BaseWebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void mainPageLoadsTheUrlWithItsParams() {
        BaseWebActivity main = mainPage("accesstoken=abc&validdate=2027-01-09");
        // Params are appended after a "?"; with empty params, as in the next test, the URL is
        // loaded alone.
        assertEquals(ApiUser.main_page() + "?accesstoken=abc&validdate=2027-01-09", web(main).getLastLoadedUrl());
        assertTrue(main.mWebviewSettings.getJavaScriptEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.top_layout).getVisibility());
    }

    @Test
    public void pageShowsOnceLoaded() {
        BaseWebActivity main = mainPage("");
        assertEquals(ApiUser.main_page(), web(main).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, main.mWebView.getVisibility());
        // Until loading ends the web view is invisible and images are not loaded automatically;
        // the two callbacks below turn both on.
        assertFalse(main.mWebviewSettings.getLoadsImagesAutomatically());
        web(main).getWebChromeClient().onProgressChanged(main.mWebView, 100);
        web(main).getWebViewClient().onPageFinished(main.mWebView, ApiUser.main_page());
        assertEquals(View.GONE, main.mLoading.getVisibility());
        assertEquals(View.VISIBLE, main.mWebView.getVisibility());
        assertTrue(main.mWebviewSettings.getLoadsImagesAutomatically());
    }

    private static String read(InputStream in) throws Exception {
        // The Java 9 form of try closes the given stream after reading.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void appLinkInTheMainPageOpensCommonWebPage() throws Exception {
        UserCoreInfo.setLoginFlag(app, 1);
        // A real login is needed because the server's main page shows the user's name only for a
        // token it issued itself; any other token gets the expired-login page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_num)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_password)).setText("laiqiang123");
        login.findViewById(R.id.bt_login).performClick();
        BaseWebActivity main = Robolectric.buildActivity(MainPageWebActivity.class, nextStartedActivity()).setup().get();
        // Fetched directly from the URL the web view was given, token included.
        String html = read(new URL(web(main).getLastLoadedUrl()).openStream());
        assertTrue(html.contains("张三"));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // The first link is the app-scheme link to the notice page; returning true means the web
        // view does not load it itself, and the screen starts CommonWebActivity instead.
        assertTrue(web(main).getWebViewClient().shouldOverrideUrlLoading(main.mWebView, link.group(1)));

        Intent intent = nextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        CommonWebActivity common = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        // The notice URL is the main page URL with "main" swapped for "notice", e.g. .../page/main
        // becomes .../page/notice, the page the server's link points to.
        String notice = ApiUser.main_page().replace("main", "notice");
        assertEquals(notice, web(common).getLastLoadedUrl());
        assertEquals(View.VISIBLE, common.mTopLayout.getVisibility());

        WebViewClient client = web(common).getWebViewClient();
        client.onReceivedError(common.mWebView, WebViewClient.ERROR_CONNECT, "refused", notice);
        // A connection error makes the screen show the bundled reload page.
        assertEquals("file:///android_asset/conn_error/reload.html", web(common).getLastLoadedUrl());
        Matcher again = Pattern.compile("href=\"([^\"]*show_conn_error[^\"]*)\"")
                .matcher(read(common.getAssets().open("conn_error/reload.html")));
        assertTrue(again.find());
        // The reload page's show_conn_error link, handed to the client, must load the failed URL
        // again.
        client.shouldOverrideUrlLoading(common.mWebView, again.group(1));
        assertEquals(notice, web(common).getLastLoadedUrl());

        // A started download must open an ACTION_VIEW intent for its URL.
        web(common).getDownloadListener().onDownloadStart(notice + ".apk", "", "", "", 0);
        Intent download = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(notice + ".apk"), download.getData());

        common.onBackPressed();
        assertTrue(common.isFinishing());
    }
}
