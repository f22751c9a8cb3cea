/*
 * Builds the request parameters sent to the server. Every builder except webviewParam starts from
 * a fresh set holding the device guid from DeviceUtil, so the first call may create and store that
 * id; loginParam adds the login fields on top.
 */
package com.quaranor.laiqiang.biz;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.quaranor.laiqiang.util.DeviceUtil;

/**
 * 请求服务端的公共参数
 */
public class CommonRequestParam {

    private static RequestParams deviceParam(Context context) {
        RequestParams params = new RequestParams();
        params.put("guid", DeviceUtil.getUUID(context));
        return params;
    }

    public static RequestParams reset_password(Context context) {
        return deviceParam(context);
    }

    public static RequestParams login51job(Context context) {
        return deviceParam(context);
    }

    public static RequestParams verifyCodeParam(Context context) {
        return deviceParam(context);
    }

    public static RequestParams loginParam(Context context, String password, String phoneNum,
                                           String verifycode, String terminaltype) {
        RequestParams params = deviceParam(context);
        params.put("phonenum", phoneNum);
        params.put("password", password);
        params.put("verifycode", verifycode);
        params.put("terminaltype", terminaltype);
        return params;
    }

    /**
     * Carries only the access token and its validity value; the context is not used and no guid is
     * added.
     */
    public static RequestParams webviewParam(Context context, String accesstoken, String validdate) {
        RequestParams params = new RequestParams();
        params.put("accesstoken", accesstoken);
        params.put("validdate", validdate);
        return params;
    }
}
