/*
 * Screen showing an account text view and a switch-account button. The button and the first action
 * bar action both call switchAccount. switchAccount runs SwitchAccountAsyncTask on the app-wide
 * executor from SystemContext. Back and fling both finish the activity.
 */
package com.netease.pangu.tysite.role;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.login.tasks.SwitchAccountAsyncTask;

public class NoRolesActivity extends ActionBarActivity {

	/************************** 成员变量 *****************************************/
	private TextView mTvAccount;
	private Button mBtnSwitchAccount;


	/************************* 系统回调函数 ***************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initView so its findViewById calls can find the views in this layout.
		setContentView(R.layout.activity_noroles);
		//************* Actionbar 相关 *************************************
		initActionBar(R.string.role_manager_roles, new int[]{R.string.role_switch_account},new int[]{0});

		//*********** 初始化界面，注册监听器 *************************************
		initView();

	}

	private void initView() {
		mTvAccount = (TextView) findViewById(R.id.tv_account);
		mBtnSwitchAccount = (Button) findViewById(R.id.btn_switch_account);
		// The button and the action bar action share switchAccount, so both start the same task.
		mBtnSwitchAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchAccount();
			}
		});
	}

	/************************* ActionBar 点击事件 ********************************/
	////  实现ActionBar的其他位置的动作
	@Override
	protected void onActionBarBackClick() {
		finish();
	}

	@Override
	protected void onActionBarActionFirstClick() {
		// The first action bar action is the one registered with R.string.role_switch_account in
		// onCreate, so it matches the button.
		switchAccount();
	}

	@Override
	protected boolean onFlingFinish() {
		finish();
		return true;
	}

	/************************* 其他辅助函数 ***************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void switchAccount() {
		// setInitInfo returns the task itself, which allows the chained call. A new task is
		// created on each call.
		new SwitchAccountAsyncTask().setInitInfo(this,1,true).executeOnExecutor(SystemContext.getInstance().getExecutor());
	}

}
