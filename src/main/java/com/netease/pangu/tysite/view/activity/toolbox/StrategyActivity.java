/*
 * Hosts a ViewStrategyNew from the activity_strategy layout and adds two action-bar actions,
 * collection and subscribe, each with a label and an icon. Both actions need a logged-in user.
 * Without a login they open LoginActivity; otherwise they record a tracking event and open the
 * collection or subscription screen. The view is initialised and selected on create and destroyed
 * on destroy.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.activity.myinfo.MyCollectionActivity;
import com.netease.pangu.tysite.view.activity.newstag.MySubscribeActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.views.news.ViewStrategyNew;

public class StrategyActivity extends ActionBarActivity {

	ViewStrategyNew mViewStrategy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Label ids and icon ids are given in the same order: collection first, then subscribe,
		// matching the first and second click handlers.
		initActionBar("攻略集",
                new int[]{R.string.toolbox_strategy_action_collection, R.string.toolbox_strategy_action_subscribe},
                new int[]{R.drawable.icon_collection, R.drawable.icon_subscribe});

		// 初始化数据
		setContentView(R.layout.activity_strategy);

		mViewStrategy = (ViewStrategyNew) findViewById(R.id.view_strategy);
		mViewStrategy.init();

		mViewStrategy.selected();
	}
	
	@Override
	protected void onDestroy() {
		mViewStrategy.destroy();
		super.onDestroy();
	}

    @Override
    protected void onActionBarActionFirstClick() {
        super.onActionBarActionFirstClick();
        // No event is tracked when the user is sent to log in; only the logged-in branch records
        // guide_fav_c.
        if(!LoginInfo.getInstance().isLoginSuccess()){
            UIUtil.startActivity(this, LoginActivity.class);
        }else{
            SystemContext.getInstance().trackEvent("guide_fav_c");
            UIUtil.startActivity(this, MyCollectionActivity.class);
        }
    }

    @Override
    protected void onActionBarActionSecondClick() {
        super.onActionBarActionSecondClick();
        // Same login gate as the first action, recording guide_rss_c before opening the
        // subscription screen.
        if(!LoginInfo.getInstance().isLoginSuccess()) {
            UIUtil.startActivity(this, LoginActivity.class);
        }else{
            SystemContext.getInstance().trackEvent("guide_rss_c");
            UIUtil.startActivity(this, MySubscribeActivity.class);
        }
    }

    @Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		finish();
		return true;
	}
}
