/*
 * Privacy settings screen with three switches: distance display and two personal-space display
 * options. All three share one listener, which finds the toggled row from the id of the switch's
 * grandparent view. It then sends type code 102, 2 or 3 with value 1 for on or 2 for off through
 * SettingAsyncTask. A failed result flips the switch back; a successful one writes the value into
 * the logged-in UserInfo, choosing the setter by the row's id.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.userinfo.tasks.SettingAsyncTask;
import com.netease.pangu.tysite.userinfo.view.ViewSettingItem;
import com.netease.pangu.tysite.utils.UIUtil;

/**
 * 隐私设置界面
 */
public class SettingSensitiveActivity extends ActionBarActivity {

    private ViewSettingItem mViewSettingDistanceDisplay;
    private ViewSettingItem mViewSettingMengmei;
    private ViewSettingItem mViewSettingNielian;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sensitive);
        initActionBar("隐私设置", new int[0], new int[0]);
        // initView reads mUserInfo with no null check; SettingFragment opens this screen only
        // after LoginInfo reports a successful login.
        mUserInfo = LoginInfo.getInstance().getUserInfo();
        initView();
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        this.finish();
        return true;
    }

    private void initView() {
        mViewSettingDistanceDisplay = (ViewSettingItem) findViewById(R.id.setting_display_distance);
        mViewSettingMengmei = (ViewSettingItem) findViewById(R.id.setting_mengmei);
        mViewSettingNielian = (ViewSettingItem) findViewById(R.id.setting_nielian);

        mViewSettingMengmei.initView("个人空间展示“萌妹团”", "", true, mOnCheckedChangeListener);
        mViewSettingNielian.initView("个人空间展示“捏脸秀”", "", true, mOnCheckedChangeListener);

        mViewSettingDistanceDisplay.initView("显示距离", "对所有人显示距离信息", true, mOnCheckedChangeListener);
        // Distance starts from the stored int, where only 1 shows as on; the other two rows use
        // UserInfo's boolean accessors.
        mViewSettingDistanceDisplay.setSwitchChecked(mUserInfo.getDistanceDisplay() == 1);
        mViewSettingMengmei.setSwitchChecked(mUserInfo.isShowMengMei());
        mViewSettingNielian.setSwitchChecked(mUserInfo.isShowNielian());

        mViewSettingDistanceDisplay.setTipsTextColorAndSize(UIUtil.getColor(R.color.setting_item_tips_text_color), UIUtil.getDimenPixel(R.dimen.setting_item_tips_text_size));
        mViewSettingMengmei.setTipsTextColorAndSize(UIUtil.getColor(R.color.setting_item_tips_text_color), UIUtil.getDimenPixel(R.dimen.setting_item_tips_text_size));
        mViewSettingNielian.setTipsTextColorAndSize(UIUtil.getColor(R.color.setting_item_tips_text_color), UIUtil.getDimenPixel(R.dimen.setting_item_tips_text_size));

    }

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch sits two levels below its ViewSettingItem, so the grandparent's id names
            // the toggled row; this depends on how ViewSettingItem nests its switch.
            ViewGroup viewGroup = (ViewGroup) buttonView.getParent().getParent();
            int type;
            // final so that the result callback below can reach the chosen row.
            final ViewSettingItem settingItem;
            switch (viewGroup.getId()) {
                case R.id.setting_display_distance:
                    // The default label shares this branch, so any id not listed is handled as the
                    // distance row with type code 102.
                    default:
                        settingItem = mViewSettingDistanceDisplay;
                        type = 102;
                        break;
                case R.id.setting_mengmei:
                    settingItem = mViewSettingMengmei;
                    type = 2;
                    break;
                case R.id.setting_nielian:
                    settingItem = mViewSettingNielian;
                    type = 3;
                    break;
            }
            // Sends the row's type code with 1 when turned on and 2 when turned off.
            new SettingAsyncTask(SettingSensitiveActivity.this, type, isChecked ? 1 : 2, new SettingAsyncTask.SettingResultListener() {
                @Override
                public void onSettingResult(HttpResult result) {
                    if (result == null || result.resCode != Constants.RES_CODE_SUCC) {
                        // Null or failed result: flip the switch back, so it again matches the
                        // stored value.
                        settingItem.setSwitchChecked(!settingItem.getSwitchChecked());
                        return;
                    }
                    // The value is read from the switch as it is now: 1 if on, 2 if off.
                    int value = 1;
                    if (!settingItem.getSwitchChecked()) {
                        value = 2;
                    }
                    // The setter is chosen by the row's own id, which matches the grandparent id
                    // used above.
                    switch (settingItem.getId()) {
                        case R.id.setting_display_distance:
                            LoginInfo.getInstance().getUserInfo().setDistanceDisplay(value);
                            break;
                        case R.id.setting_mengmei:
                            LoginInfo.getInstance().getUserInfo().setShowMengMei(value);
                            break;
                        case R.id.setting_nielian:
                            LoginInfo.getInstance().getUserInfo().setShowNielian(value);
                            break;
                    }
                }
            }).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };
}
