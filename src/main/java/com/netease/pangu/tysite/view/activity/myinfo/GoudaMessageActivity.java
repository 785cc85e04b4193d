/*
 * Shows a ViewMyGoudaMessage under an action bar titled "撩一下" with no action buttons, and calls
 * its initView once the layout is set. The back button and a fling both close the screen.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.myzone.ViewMyGoudaMessage;

public class GoudaMessageActivity extends ActionBarActivity {
  private ViewMyGoudaMessage mViewGoudaMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gouda_message);
    initActionBar("撩一下", new int[]{}, new int[]{});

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
    // A fling finishes the screen directly, without calling the superclass back handler.
    finish();
    return true;
  }
}
