/*
 * Screen with a button that starts GotoManageRolesAsyncTask. The task is passed this activity and
 * runs on the app-wide executor from SystemContext. The action bar back button and a fling gesture
 * both close the screen.
 */
package com.netease.pangu.tysite.role;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.role.tasks.GotoManageRolesAsyncTask;

public class NoBindRolesActivity extends ActionBarActivity {

	/************************** 成员变量 *****************************************/
	private Button mBtnManagerRoles;
	/************************* 系统回调函数 ***************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, or the button lookup returns null.
		setContentView(R.layout.activity_nobind_roles);
		//************* Actionbar 相关 *************************************
		initActionBar(R.string.role_myroles, new int[]{},new int[]{});

		//*********** 初始化界面，注册监听器 *************************************
		mBtnManagerRoles = (Button) findViewById(R.id.btn_manager_roles);
		mBtnManagerRoles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap builds a new task, so repeated taps start one task per tap.
				new GotoManageRolesAsyncTask(NoBindRolesActivity.this, true).executeOnExecutor(SystemContext.getInstance().getExecutor());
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
	protected boolean onFlingFinish() {
		// Routes the fling through the back handler so both exits behave the same.
		onActionBarBackClick();
		return true;
	}

}
