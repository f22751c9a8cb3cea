/*
 * Routes all requests through one static AsyncHttpClient, so its settings are shared by every
 * request. Each method forwards to the client's matching call, and results arrive later through
 * the given handler rather than as a return value.
 */
package com.quaranor.laiqiang.biz;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 全应用共用的网络请求客户端
 */
public class MyAsyncHttpClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String url, AsyncHttpResponseHandler handler) {
        client.get(context, url, handler);
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(context, url, params, handler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(context, url, params, handler);
    }
}
