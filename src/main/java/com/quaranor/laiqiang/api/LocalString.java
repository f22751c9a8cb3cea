/*
 * Holds constants shared across the app: server result keys and values, preference and intent
 * extra names, the push account prefix, storage locations and the photo crop request.
 */
package com.quaranor.laiqiang.api;

import android.os.Environment;

/**
 * 本地常量
 */
public class LocalString {

    /**
     * 服务端返回的结果字段及其取值
     */
    public static final String RESULT = "result";
    public static final String RESULT_OK = "ok";
    public static final String RESULT_ERROR = "error";
    /**
     * SharedPreferences的名字
     */
    public static final String APP_PRODUCT_NAME = "laiqiang";
    /**
     * 是否记住用户名
     */
    public static final String IS_SELECT = "is_select";
    /**
     * 网页地址及其参数
     */
    public static final String WEB_URL = "web_url";
    public static final String WEB_PARAMS = "web_params";
    /**
     * 小米推送账号的前缀
     */
    public static final String MIPUSH_SUBMIT = "laiqiang_";
    /**
     * 图片及安装包的保存目录
     */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/laiqiang/";
    public static final String APK_NAME = "laiqiang.apk";
    /**
     * 裁剪照片
     */
    public static final int REQUESTCODE_PHOTO_CUT = 3;
    public static final String CUT_IMAGE_NAME = "cut_photo.jpg";
}
