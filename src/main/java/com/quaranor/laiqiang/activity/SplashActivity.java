/*
 * Launch screen: it passes itself to UpdateManager as context and as check listener, and either
 * callback, onCheckError or goLogoin, opens LoginActivity and finishes the splash so back does not
 * return to it.
 */
package com.quaranor.laiqiang.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quaranor.laiqiang.biz.UpdateManager;

/**
 * 启动页：检测版本后进入登录页（强制更新时不进入）
 */
public class SplashActivity extends BasicActivity implements UpdateManager.onCheckListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UpdateManager(this).checkVersion(this);
    }

    @Override
    public void onCheckError() {
        goLogoin();
    }

    @Override
    public void goLogoin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
