/*
 * Settings screen that shows its layout under a titled action bar with no action buttons; the back
 * click and a fling both close it.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;

public class SettingActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initActionBar(R.string.fragment_title_setting, new int[0], new int[0]);
    }


    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        // A fling goes through the back-click path, so both run the base handler before finish.
        onActionBarBackClick();
        return true;
    }
}
