package com.valvilio.kxmfxp.yrzs.activity;

import android.app.Activity;

/**
 * 普通页面的基类；子类只用到Activity本身的方法。
 */
public class BaseActivity extends Activity {
}
