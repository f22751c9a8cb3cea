package com.quaranor.laiqiang.activity;

import android.app.Activity;

/**
 * 应用中所有界面的基类
 */
public class BasicActivity extends Activity {
}
