/*
 * Shows a static page under a back icon and a header title, and closes on back. onPause and
 * onResume forward to StatAgent for session tracking.
 */
package com.netease.pangu.tysite.view.activity;

import android.os.Bundle;

import com.netease.analytics.StatAgent;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.channel.ChannelUtil;

public class PointRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointrecord);
        // Set up during onCreate, before the first onResume forwards to StatAgent.
        StatAgent.init(this, "YOUR_APP_KEY", ChannelUtil.getChannel(this), "Download");
        setLeftIcon(R.drawable.ic_back);
        setHeaderTitle(getString(R.string.title_ticketdetail));
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();
        finish();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.getInstance().onResume();
    }
}
