/*
 * Three privacy switches share one listener. It works out which item changed from the id of the
 * switch's grandparent view and maps that item to setting type 2, 3 or 102. It then sends 1 for on
 * or 2 for off through a SettingAsyncTask on the shared executor. On failure the switch is
 * reverted; on success the value is written into the logged-in UserInfo field chosen by the item's
 * id. Initial states come from a UserInfo snapshot taken in onCreate.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.service.tasks.SettingAsyncTask;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.common.ViewSettingItem;

/*****************************************************************************
 * 设置——隐私设置
 ****************************************************************************/
public class SettingSensitiveActivity extends ActionBarActivity {

	/**
	 * Snapshot used only for the initial switch states; success callbacks write through
	 * LoginInfo.getInstance() instead.
	 */
	private UserInfo mUserInfo;
	
	private ViewSettingItem mViewSettingDistanceDisplay;
	private ViewSettingItem mViewSettingMengmei;
	private ViewSettingItem mViewSettingNielian;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sensitive);
		initActionBar("隐私设置", new int[0], new int[0]);		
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
		mViewSettingDistanceDisplay = (ViewSettingItem)findViewById(R.id.setting_display_distance);
		mViewSettingMengmei = (ViewSettingItem)findViewById(R.id.setting_mengmei);
		mViewSettingNielian = (ViewSettingItem)findViewById(R.id.setting_nielian);
		
		// All three items share mOnCheckedChangeListener. It is a field initializer, so it is
		// already non-null when initView runs after construction.
		mViewSettingMengmei.initView("个人空间展示“萌妹团”", "", true, mOnCheckedChangeListener);
		mViewSettingNielian.initView("个人空间展示“捏脸秀”", "", true, mOnCheckedChangeListener);
		mViewSettingDistanceDisplay.initView("显示距离", "对所有人显示距离信息", true, mOnCheckedChangeListener);
		
		// Distance uses the 1-means-on encoding; the other two items read boolean getters.
		mViewSettingDistanceDisplay.setSwitchChecked(mUserInfo.getDistanceDisplay() == 1);
		mViewSettingMengmei.setSwitchChecked(mUserInfo.isShowMengMei());
		mViewSettingNielian.setSwitchChecked(mUserInfo.isShowNielian());
		
		// Each of the three items gets the same tips text color and size from resources.
		mViewSettingDistanceDisplay.setTipsTextColorAndSize(UIUtil.getColor(R.color.setting_item_tips_text_color), 
				UIUtil.getDimenPixel(R.dimen.setting_item_tips_text_size));
		
		mViewSettingMengmei.setTipsTextColorAndSize(UIUtil.getColor(R.color.setting_item_tips_text_color), 
				UIUtil.getDimenPixel(R.dimen.setting_item_tips_text_size));
		
		mViewSettingNielian.setTipsTextColorAndSize(UIUtil.getColor(R.color.setting_item_tips_text_color), 
				UIUtil.getDimenPixel(R.dimen.setting_item_tips_text_size));
	}
	
	/**
	 * One listener for all three items; it tells them apart only by layout id.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// For example, turning the nielian switch on sends type 3 with value 1.
			int value = isChecked ? 1 : 2;
			int settingType = 0;
			// the switch sits two levels below its ViewSettingItem
			ViewGroup parent = (ViewGroup)(buttonView.getParent().getParent());
			// The grandparent's id is compared against the three item ids from the layout.
			int id = parent.getId();
			final ViewSettingItem settingItem;
			switch (id) {
			case R.id.setting_mengmei:
				settingType = 2;
				settingItem = mViewSettingMengmei;
				break;
			case R.id.setting_nielian:
				settingType = 3;
				settingItem = mViewSettingNielian;
				break;
			case R.id.setting_display_distance:
				settingType = 102;
				settingItem = mViewSettingDistanceDisplay;
				break;
			// Any id that does not match falls back to the distance setting, type 102.
			default:
				settingType = 102;
				settingItem = mViewSettingDistanceDisplay;
				break;
			}
					
			// settingItem is declared final so the callback can capture the matched item and
			// revert or read it later.
			new SettingAsyncTask(SettingSensitiveActivity.this, settingType, value, new SettingAsyncTask.SettingResultListener() {
				
				@Override
				public void onSettingResult(HttpResult result) {
					// A null result or nonzero resCode toggles the captured item back, undoing the
					// user's change.
					if (result == null || result.resCode != 0) { 
						settingItem.setSwitchChecked(!settingItem.getSwitchChecked());
					} else {
						// The stored value comes from the switch's current state. For example, a
						// mengmei switch that is on leads to setShowMengMei(1).
						int val = settingItem.getSwitchChecked() ? 1 : 2;
						// This switch dispatches on settingItem's own id, so a fallback match
						// still updates the distance field.
						switch (settingItem.getId()) {
						case R.id.setting_mengmei:
							LoginInfo.getInstance().getUserInfo().setShowMengMei(val);
							break;
						case R.id.setting_nielian:
							LoginInfo.getInstance().getUserInfo().setShowNielian(val);
							break;
						case R.id.setting_display_distance:
							LoginInfo.getInstance().getUserInfo().setDistanceDisplay(val);
							break;
						default:
							break;
						}
					}
				}
			}).executeOnExecutor(SystemContext.getInstance().getExecutor());
			
		}
	};
	
}
