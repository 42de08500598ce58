package com.braviria.cszd.activity;

import android.app.Activity;

/**
 * 主界面，由程序的其余部分填充
 */
public class BaseActivity extends Activity {
}
