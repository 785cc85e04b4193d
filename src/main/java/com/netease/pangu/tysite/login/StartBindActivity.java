/*
 * Starts phone binding: one button opens an introduction page in a WebActivity, and the other
 * moves on to GetVerCodeActivity.
 */
package com.netease.pangu.tysite.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.web.WebActivity;

public class StartBindActivity extends ActionBarActivity {

    private ImageButton mBtnTickethttp;
    private Button mBtnStartbind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startbind);
        mBtnTickethttp = (ImageButton)this.findViewById(R.id.btn_tickethttp);
        mBtnStartbind = (Button)this.findViewById(R.id.btn_startbind);
        initActionBar(R.string.title_bindphone, new int[0], new int[0]);
        initView();
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }
    @Override
    protected boolean onFlingFinish() {
        // A fling closes the screen like the back button and is reported as handled.
        onActionBarBackClick();
        return true;
    }

    private void initView(){
        mBtnTickethttp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the introduction page, titled by title_ticketintroduction, in a
                // WebActivity.
                WebActivity.show(StartBindActivity.this, "http://site.example/app/points/about.html", getString(R.string.title_ticketintroduction));
            }
        });

        mBtnStartbind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing after starting the code screen takes this screen off the back stack,
                // so going back from GetVerCodeActivity skips it.
                StartBindActivity.this.startActivity(new Intent(StartBindActivity.this, GetVerCodeActivity.class));
                StartBindActivity.this.finish();
            }
        });
    }

}
