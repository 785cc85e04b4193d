/*
 * Activity that only logs the action of the intent that started it, without a layout or finishing
 * itself.
 */
package com.netease.pangu.tysite.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.pangu.tysite.utils.LogUtil;

/**
 *
 * 路由跳转
 *
 */
public class RouterActivity extends Activity {
    private static final String TAG = "RouterActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "action:"+getIntent().getAction());
    }
}
