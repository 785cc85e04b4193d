/*
 * Only logs the action of the launching intent at debug level; it sets no content view and does
 * not finish itself.
 */
package com.netease.pangu.tysite.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.pangu.tysite.utils.LogUtil;

public class RouterActivity extends Activity {
    private static final String TAG = "RouterActivity";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "action:" + getIntent().getAction());
    }
}
