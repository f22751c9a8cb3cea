/*
 * Builds each server endpoint address by appending a fixed path to one shared base address.
 */
package com.quaranor.laiqiang.api;

/**
 * 服务端接口地址
 */
public class ApiUser {

    private static final String BASE_URL = "http://127.0.0.1:8765/";

    public static String get_version() {
        return BASE_URL + "version";
    }

    public static String refresh_verifycode() {
        return BASE_URL + "verifycode";
    }

    public static String user_login() {
        return BASE_URL + "login";
    }

    public static String main_page() {
        return BASE_URL + "page/main";
    }

    public static String user_register(String guid) {
        // The guid is appended as given, without URL encoding, so guid "abc" gives the base plus
        // "page/register?guid=abc".
        return BASE_URL + "page/register?guid=" + guid;
    }

    public static String reset_password() {
        return BASE_URL + "page/resetpassword";
    }

    public static String login_51job_page() {
        return BASE_URL + "page/login51job";
    }
}
