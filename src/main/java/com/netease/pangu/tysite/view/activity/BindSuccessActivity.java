/*
 * Final step of phone binding: shows the masked account name and the number from the 'phone'
 * extra, then records that number as the bound phone on the logged-in user's stored info.
 */
package com.netease.pangu.tysite.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.AppConfig;
import com.netease.pangu.tysite.common.ChannelUtil;
import com.netease.pangu.tysite.po.LoginInfo;

public class BindSuccessActivity extends BaseActivity {

	private TextView accountText;
	private TextView bindedPhoneText;
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindsuccess);
		accountText = (TextView) findViewById(R.id.text_accounttip);
		bindedPhoneText = (TextView) findViewById(R.id.text_bindedphone);

		phoneNumber = getIntent().getStringExtra("phone");

		setTitle(getString(R.string.title_bindphone));
		setLeftIcon(R.drawable.ic_back);

		showAccountInfo();

		com.netease.a.a.a(this, "YOUR_MA_APP_KEY", ChannelUtil.getChannel(this), "Download");
		AppConfig.getInstance().recordEvent("phone3_uv");
	}

	@Override
	protected void navigateBack() {
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.netease.a.a.b().d();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.netease.a.a.b().c();
	}

	private void showAccountInfo() {
		// 隐藏部分用户名后显示
		String userName = LoginInfo.getInstance().getUserInfo().getUsername();
		String middle = userName.substring(0, 3) + "*" + userName.substring(userName.indexOf("@"), userName.length());
		accountText.setText("恭喜！您的帐号" + middle);
		bindedPhoneText.setText(phoneNumber);
		
		//存储绑定手机号到本地
		LoginInfo.getInstance().getUserInfo().setBindPhoneNum(phoneNumber);
	}

}
