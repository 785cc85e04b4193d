/*
 * Two message switches each send their change to the server through a SettingAsyncTask on the
 * shared executor. The tasks use type 100 and type 101, with value 1 for on and 2 for off. On
 * failure the switch is flipped back; on success the same 1/2 value is written into the logged-in
 * UserInfo. Initial switch states come from a UserInfo snapshot and are applied after the
 * listeners are attached.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.service.tasks.SettingAsyncTask;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.common.ViewSettingItem;

/*****************************************************************************
 * 设置——消息设置
 ****************************************************************************/
public class SettingMessageActivity extends ActionBarActivity {

	/**
	 * Read once in onCreate and used only for the initial switch states. Success callbacks fetch
	 * LoginInfo.getInstance().getUserInfo() again instead of using this field.
	 */
	private UserInfo mUserInfo;
	
	private ViewSettingItem mViewSettingEvent;
	private ViewSettingItem mViewSettingGouda;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_message);
		initActionBar("消息设置", new int[0], new int[0]);
		mUserInfo = LoginInfo.getInstance().getUserInfo();
		initView();
	}
	@Override
	protected void onActionBarBackClick() {
		finish();
	}
	
	@Override
	protected boolean onFlingFinish() {
		finish();
		return true;
	}
	
	private void initView() {
		mViewSettingEvent = (ViewSettingItem)findViewById(R.id.setting_event);
		mViewSettingGouda = (ViewSettingItem)findViewById(R.id.setting_gouda);
		
		mViewSettingEvent.initView("接收新活动提醒", "", true, new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// On/off is encoded as 1/2; for example, turning the switch on sends type 100 with
				// value 1.
				int value = isChecked ? 1 : 2;
				new SettingAsyncTask(SettingMessageActivity.this, 100, value, new SettingAsyncTask.SettingResultListener() {
					
					@Override
					public void onSettingResult(HttpResult result) {
						// A null result or any nonzero resCode counts as failure, and the switch
						// is toggled back to undo the user's change.
						if (result == null || result.resCode != 0) {
							mViewSettingEvent.setSwitchChecked(!mViewSettingEvent.getSwitchChecked());
						} else {
							// On success the stored value comes from the switch's current state,
							// not the captured isChecked. For example, a switch that is on leads
							// to setActivityCall(1).
							if (mViewSettingEvent.getSwitchChecked()) {
								LoginInfo.getInstance().getUserInfo().setActivityCall(1);
							} else {
								LoginInfo.getInstance().getUserInfo().setActivityCall(2);
							}
							
						}
					}
				}).executeOnExecutor(SystemContext.getInstance().getExecutor());
			}
		});
		
		mViewSettingGouda.initView("接收撩一下信息", "", true, new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same flow as the event switch, but with setting type 101, and success updates
				// setAppSeduce.
				int value = isChecked ? 1 : 2;
				new SettingAsyncTask(SettingMessageActivity.this, 101, value, new SettingAsyncTask.SettingResultListener() {
					
					@Override
					public void onSettingResult(HttpResult result) {
						// Failure reverts this switch the same way: a null result or nonzero
						// resCode toggles it back.
						if (result == null || result.resCode != 0) {
							mViewSettingGouda.setSwitchChecked(!mViewSettingGouda.getSwitchChecked());
						} else {
							if (mViewSettingGouda.getSwitchChecked()) {
								LoginInfo.getInstance().getUserInfo().setAppSeduce(1);
							} else {
								LoginInfo.getInstance().getUserInfo().setAppSeduce(2);
							}
						}
					}
				}).executeOnExecutor(SystemContext.getInstance().getExecutor());
			}
		});
		
		// Only a stored value of 1 turns a switch on; 2, or any other value, leaves it off.
		mViewSettingEvent.setSwitchChecked(mUserInfo.getActivityCall() == 1);
		mViewSettingGouda.setSwitchChecked(mUserInfo.getAppSeduce() == 1);
		
	}
}
