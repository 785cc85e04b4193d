/*
 * Confirmation screen after binding: shows the masked account name and the bound phone from the
 * "phone" extra, and writes that phone into the cached login user.
 */
package com.netease.pangu.tysite.login;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;

public class BindSuccessActivity extends ActionBarActivity {

    private TextView mTvAccounttip;
    private TextView mTvBindedphone;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindsuccess);
        mTvAccounttip = (TextView) findViewById(R.id.text_accounttip);
        mTvBindedphone = (TextView) findViewById(R.id.text_bindedphone);
        mPhone = getIntent().getStringExtra("phone");

        initActionBar(R.string.title_bindphone, new int[0], new int[0]);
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

    private void initView() {

        String account = LoginInfo.getInstance().getUserName();
        // Keeps the first three characters, replaces the rest of the part before '@' with one '*',
        // and keeps everything from '@' on. For example, with '@' at index 8, the characters at
        // 3–7 collapse into a single '*'. Requires at least three characters before an '@'.
        String replaceAccount = account.substring(0, 3) + "*" + account.substring(account.indexOf("@"), account.length());
        mTvAccounttip.setText("恭喜！您的帐号" + replaceAccount);
        mTvBindedphone.setText(mPhone);
        // Updates the cached user so later reads of LoginInfo see the bound phone without a
        // reload; expects a cached user info to exist.
        LoginInfo.getInstance().getUserInfo().setBindPhoneNum(mPhone);
    }

}
