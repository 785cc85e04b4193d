/*
 * Shows a static about screen under an action bar titled with the about string and no extra action
 * items. A finishing fling is handled like the back button and reported as consumed by returning
 * true.
 */
package com.netease.pangu.tysite.common;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;

public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initActionBar(R.string.title_about, new int[]{}, new int[]{});
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }
}
