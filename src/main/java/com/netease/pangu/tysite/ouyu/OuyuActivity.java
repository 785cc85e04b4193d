/*
 * Hosts the ouyu screen around one ViewOuyuContainer. onCreate sets up the action bar and layout,
 * then calls init once. onResume calls selected on every return to the foreground. onDestroy calls
 * destroy before the base teardown.
 */
package com.netease.pangu.tysite.ouyu;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.ouyu.view.ViewOuyuContainer;

public class OuyuActivity extends ActionBarActivity {
    private ViewOuyuContainer mViewOuyu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(R.string.homepage_ouyu, new int[0], new int[0]);
        setContentView(R.layout.activity_ouyu);
        mViewOuyu = (ViewOuyuContainer) findViewById(R.id.view_ouyu);
        mViewOuyu.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewOuyu.selected();
    }

    @Override
    protected void onDestroy() {
        mViewOuyu.destroy();
        super.onDestroy();
    }

    @Override
    protected boolean onFlingFinish() {
        // A finished fling closes the screen, and returning true reports the gesture as handled.
        finish();
        return true;
    }
}
