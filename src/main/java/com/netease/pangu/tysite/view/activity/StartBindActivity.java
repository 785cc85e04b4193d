/*
 * Entry screen for phone binding. An image button opens an introduction page in WebActivity, and a
 * second button moves on to GetVerCodeActivity and closes this screen. Opening the screen logs a
 * "phone0_uv" event through AppConfig, and onPause and onResume forward to StatAgent.
 */
package com.netease.pangu.tysite.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.netease.analytics.StatAgent;
import com.netease.pangu.tysite.AppConfig;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.channel.ChannelUtil;

public class StartBindActivity extends BaseActivity {
    private ImageButton introButton;
    private Button bindButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startbind);
        introButton = (ImageButton) findViewById(R.id.btn_tickethttp);
        bindButton = (Button) findViewById(R.id.btn_startbind);
        setHeaderTitle(getString(R.string.title_bindphone));
        setLeftIcon(R.drawable.ic_back);
        // Runs only after both buttons are looked up, since setListeners dereferences them.
        setListeners();
		StatAgent.init(this, "YOUR_APP_KEY", ChannelUtil.getChannel(this), "Download");
        AppConfig.getInstance().logEvent("phone0_uv");
    }

    @Override
    protected void onBackClicked() {
        // The base handler is not called here; the screen just closes.
        finish();
    }

    private void setListeners() {
        introButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(StartBindActivity.this, "http://portal.example/app/points/about.html", getString(R.string.title_ticketintroduction));
            }
        });
        
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartBindActivity.this, GetVerCodeActivity.class);
                startActivity(intent);
                // Finishing after startActivity drops this screen from the back stack, so pressing
                // back on the code screen does not return here.
                StartBindActivity.this.finish();
            }
        });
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
