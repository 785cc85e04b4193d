/*
 * Hosts a ViewMyGoudaMessage under an action bar with no action buttons; the view fills itself in
 * initView, and back or a fling closes the page.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.userinfo.view.ViewMyGoudaMessage;

public class GoudaMessageActivity extends ActionBarActivity {

    private ViewMyGoudaMessage mViewGoudaMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gouda_message);
        initActionBar("撩一下", new int[0], new int[0]);

        mViewGoudaMessage = (ViewMyGoudaMessage) findViewById(R.id.view_gouda_message);
        mViewGoudaMessage.initView();
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        // Returns true to mark the fling as handled after finishing.
        return true;
    }

}
