/*
 * Hosts a strategy view under an action bar with a fixed title and two actions, collection first
 * and subscribe second. The view is initialized and selected in onCreate and destroyed in
 * onDestroy. Either action sends a user who is not logged in to the login screen. A logged-in user
 * gets a tracked event and then the matching collection or subscribe screen.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.MySubscribeActivity;
import com.netease.pangu.tysite.news.view.ViewStrategyNew;
import com.netease.pangu.tysite.userinfo.MyCollectionActivity;
import com.netease.pangu.tysite.utils.UIUtil;

public class StrategyActivity extends ActionBarActivity {
	ViewStrategyNew mViewStrategy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar("攻略集", new int[] { R.string.toolbox_strategy_action_collection,
				R.string.toolbox_strategy_action_subscribe },
				new int[] { R.drawable.icon_collection, R.drawable.icon_subscribe });
		setContentView(R.layout.activity_strategy);

		// The cast assumes activity_strategy declares view_strategy as a ViewStrategyNew,
		// otherwise onCreate fails here.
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
		// Login is checked on every click, so after logging in and returning, the next click opens
		// the collection screen.
		if (!LoginInfo.getInstance().isLoginSuccess()) {
			UIUtil.startActivity(this, LoginActivity.class);
		} else {
			// 监测埋点
			SystemContext.getInstance().trackEvent("guide_fav_c");

			UIUtil.startActivity(this, MyCollectionActivity.class);
		}
	}
	@Override
	protected void onActionBarActionSecondClick() {
		super.onActionBarActionSecondClick();
		if (!LoginInfo.getInstance().isLoginSuccess()) {
			UIUtil.startActivity(this, LoginActivity.class);
		} else {
			// 监测埋点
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
