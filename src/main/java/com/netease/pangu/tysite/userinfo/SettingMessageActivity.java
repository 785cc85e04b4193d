/*
 * Message settings screen with two switches. Each switch's on or off state is sent to the server
 * through SettingAsyncTask and copied into the logged-in UserInfo. The switches start from the
 * stored values, where only 1 shows as on. A toggle sends type code 100 or 101 with value 1 for on
 * and 2 for off. On failure the switch is flipped back, and on success the matching UserInfo field
 * is set from the switch's current state.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;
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

/**
 * 消息设置界面
 */
public class SettingMessageActivity extends ActionBarActivity {

    private ViewSettingItem mViewSettingEvent;
    private ViewSettingItem mViewSettingGouda;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message);
        initActionBar("消息设置", new int[0], new int[0]);
        // initView reads mUserInfo with no null check; SettingFragment opens this screen only when
        // LoginInfo reports a successful login.
        mUserInfo = LoginInfo.getInstance().getUserInfo();
        initView();
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        // A fling closes the screen just as the back button does; returning true reports the
        // gesture as handled.
        this.finish();
        return true;
    }

    private void initView() {
        mViewSettingEvent = (ViewSettingItem) findViewById(R.id.setting_event);
        mViewSettingGouda = (ViewSettingItem) findViewById(R.id.setting_gouda);
        mViewSettingEvent.initView("接收新活动提醒", "", true, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The request carries the new checked state under type code 100: 1 when turned on,
                // 2 when turned off.
                new SettingAsyncTask(SettingMessageActivity.this, 100, isChecked ? 1 : 2, new SettingAsyncTask.SettingResultListener() {
                    @Override
                    public void onSettingResult(HttpResult result) {
                        if (result == null || result.resCode != Constants.RES_CODE_SUCC) {
                            // Null or failed result: flip the switch back, so the UI again shows
                            // the value the server still holds.
                            mViewSettingEvent.setSwitchChecked(!mViewSettingEvent.getSwitchChecked());
                            return;
                        }
                        // Success: store the switch's state in the shared UserInfo as 1 or 2, so a
                        // reopened screen starts from it.
                        if (mViewSettingEvent.getSwitchChecked()) {
                            LoginInfo.getInstance().getUserInfo().setActivityCall(1);
                        } else {
                            LoginInfo.getInstance().getUserInfo().setActivityCall(2);
                        }
                    }
                }).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });
        mViewSettingGouda.initView("接收撩一下信息", "", true, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SettingAsyncTask(SettingMessageActivity.this, 101, isChecked ? 1 : 2, new SettingAsyncTask.SettingResultListener() {
                    @Override
                    public void onSettingResult(HttpResult result) {
                        if (result == null || result.resCode != Constants.RES_CODE_SUCC) {
                            mViewSettingGouda.setSwitchChecked(!mViewSettingGouda.getSwitchChecked());
                            return;
                        }
                        if (mViewSettingGouda.getSwitchChecked()) {
                            LoginInfo.getInstance().getUserInfo().setAppSeduce(1);
                        } else {
                            LoginInfo.getInstance().getUserInfo().setAppSeduce(2);
                        }
                    }
                }).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        // A stored value of 1 shows as on; 2 or any other value shows as off.
        mViewSettingEvent.setSwitchChecked(mUserInfo.getActivityCall() == 1);
        mViewSettingGouda.setSwitchChecked(mUserInfo.getAppSeduce() == 1);
    }
}
