/*
 * Final screen of phone binding. It shows a masked account name and the bound phone from the
 * "phone" extra, and records that phone on the cached user in LoginInfo.
 */
package com.netease.pangu.tysite.view.activity.urs;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;

public class BindSuccessActivity extends ActionBarActivity {
    private TextView mTvAccounttip;
    private TextView mTvBindedphone;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindsuccess);
        mTvAccounttip = (TextView)findViewById(R.id.text_accounttip);
        mTvBindedphone = (TextView)findViewById(R.id.text_bindedphone);

        mPhone = getIntent().getStringExtra("phone");
        initActionBar(R.string.title_bindphone, new int[]{}, new int[]{});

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

    private void initView(){
        String userName = LoginInfo.getInstance().getUserInfo().getUserName();
        userName = userName.substring(0,3)+"*"+userName.substring(userName.indexOf("@"),userName.length());
        mTvAccounttip.setText("恭喜！您的帐号"+userName);
        mTvBindedphone.setText(mPhone);
        // The cached user is updated here, so screens that read LoginInfo afterwards see the new
        // phone without a reload.
        LoginInfo.getInstance().getUserInfo().setBindPhoneNum(mPhone);
    }
}
