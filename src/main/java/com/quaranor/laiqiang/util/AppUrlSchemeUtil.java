/*
 * Detects in-app links in web pages and opens their target in CommonWebActivity.
 */
package com.quaranor.laiqiang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quaranor.laiqiang.activity.CommonWebActivity;
import com.quaranor.laiqiang.api.LocalString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网页中的应用内链接，形如 包名://web?url=网页地址（已URL编码）
 */
public class AppUrlSchemeUtil {

    public static boolean isAppNativeURI(String url, Context context) {
        return url.startsWith(context.getPackageName() + "://");
    }

    public static void parserAppNativeURI(Activity activity, String url, Context context) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        try {
            intent.putExtra(LocalString.WEB_URL,
                    URLEncoder.encode(Uri.parse(url).getQueryParameter("url"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }
}
