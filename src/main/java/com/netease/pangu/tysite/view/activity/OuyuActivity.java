/*
 * Hosts one ViewOuyuMain: it initialises the view once after the action bar and layout are set,
 * calls selected() on every resume and destroy() before teardown, and closes the screen on a
 * finishing fling.
 */
package com.netease.pangu.tysite.view.activity;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.ouyu.ViewOuyuMain;

public class OuyuActivity extends ActionBarActivity {

    ViewOuyuMain mViewOuyu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(R.string.homepage_ouyu, new int[0], new int[0]);
        setContentView(R.layout.activity_ouyu);
        mViewOuyu = (ViewOuyuMain) findViewById(R.id.view_ouyu);
        mViewOuyu.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewOuyu.selected();
    }

    @Override
    protected void onDestroy() {
        // The view is released before super.onDestroy, while the activity is still intact.
        mViewOuyu.destroy();
        super.onDestroy();
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }
}
