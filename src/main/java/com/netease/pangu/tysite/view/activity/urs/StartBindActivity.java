/*
 * Shows the phone-binding intro screen with two buttons. One opens an introduction page in the web
 * view. The other starts GetVerCodeActivity and finishes this screen, so Back does not return
 * here. The buttons are looked up in onCreate before initView attaches listeners, and that order
 * is required.
 */
package com.netease.pangu.tysite.view.activity.urs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.activity.web.WebActivity;

public class StartBindActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startbind);

        mBtnTickethttp = (ImageButton) findViewById(R.id.btn_tickethttp);
        mBtnStartbind = (Button) findViewById(R.id.btn_startbind);
        initActionBar(R.string.title_bindphone, new int[] {}, new int[] {});
        initView();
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

    /**
     * Needs both button fields set, so it must run after the findViewById calls in onCreate.
     */
    private void initView() {
        mBtnTickethttp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebActivity.show(StartBindActivity.this, "http://portal.example/app/points/about.html",
                        StartBindActivity.this.getString(R.string.title_ticketintroduction));
            }
        });

        mBtnStartbind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartBindActivity.this, GetVerCodeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Assigned in onCreate and null before it.
     */
    private ImageButton mBtnTickethttp;
    private Button mBtnStartbind;
}
