/*
 * Runs the Discover tab as a view pager with two or three pages: a card-show page, an optional
 * Yuba web page, and the Ouyu container. The Yuba page appears only when SystemEnvirment gives a
 * non-empty Yuba URL. refreshView builds the tab titles, and initView rebuilds the page views into
 * mListViewTabs, which the adapter reads through mOnContentViewGeter. INDEX_OUYU shifts with the
 * Yuba page, and selectItem and trackEvent route each index to a page. On resume and on selection,
 * the fragment checks a server config and rebuilds when the Yuba URL has changed. It also polls
 * until the tabs are laid out, then shows the daily-recommend tip.
 */
package com.netease.pangu.tysite.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.common.model.AppConfig;
import com.netease.pangu.tysite.common.service.AppConfigManager;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.manager.DevManager;
import com.netease.pangu.tysite.ouyu.view.ViewOuyuContainer;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.yubashuo.view.ViewYuBaShuo;
import com.netease.pangu.tysite.yukaxiu.view.ViewYuKaDetail;

public class DiscoverFragment extends TabFragment {

	private TYContentPageAdapter adapter;
	private ViewYuBaShuo mViewYuBa;
	private ViewYuKaDetail mViewYuKaDetail;
	private ViewOuyuContainer mViewOuyu;
	private static final int INDEX_YUKA_XIU = 0;
	private static final int INDEX_YU_BA = 1;
	/**
	 * Not final: set to 2 when the Yuba page is shown and to 1 otherwise. In the second case it
	 * equals INDEX_YU_BA, and because selectItem and trackEvent test INDEX_OUYU first, index 1
	 * then goes to Ouyu.
	 */
	private int INDEX_OUYU = 2;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The menu type is set while the fragment is attached and reset to UNKNOWN on detach.
		mMenuType = MenuType.DISCOVER;
	}

	@Override
	public void onDetach() {
		mMenuType = MenuType.UNKNOWN;
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter reads mListViewTabs on demand, so every change to that list must be followed
		// by notifyDataSetChanged.
		adapter = new TYContentPageAdapter(mOnContentViewGeter);
		mViewPager.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so the adapter already exists when initView calls
		// notifyDataSetChanged.
		refreshView();
	}

	public void refreshView() {
		boolean hasYuBa = !TextUtils.isEmpty(SystemEnvirment.getYubaUrl());	//是否显示鱼吧

		if (hasYuBa) {
			// Falls back to the string resource when the server gives no title.
			String yubaTitle = TextUtils.isEmpty(SystemEnvirment.getYubaTitle()) ? getString(R.string.yuba_shuo) : SystemEnvirment.getYubaTitle();

			final String[] baikeArray = getResources().getStringArray(R.array.baike_fragment_array);
			// With Yuba the titles become {baike[0], yubaTitle, baike[1]}. Without it, the
			// two-entry resource array is used as it is.
			String[] strArray = new String[3];
			strArray[INDEX_YU_BA] = yubaTitle;
			strArray[INDEX_YUKA_XIU] = baikeArray[INDEX_YUKA_XIU];
			// Uses the literal 2 because INDEX_OUYU may still be 1 from an earlier refresh.
			strArray[2] = baikeArray[1];
			initTabs(strArray);
		} else {
			initTabs(getResources().getStringArray(R.array.baike_fragment_array));
		}

		initView(hasYuBa);
	}

	private void initView(boolean hasYuBa) {
		// mViewYuBa is non-null only after an earlier initView, so this branch removes and
		// destroys the old pages before new ones replace them.
		if (mViewYuBa != null) {
			clearView();
			mViewYuKaDetail.destroy();
			mViewOuyu.destroy();
			mViewYuBa.destroy();
		}
		mViewYuKaDetail = new ViewYuKaDetail(getActivity());
		mViewOuyu = new ViewOuyuContainer(getActivity());
		// The Yuba view is built even when hidden, but it loads its page only when hasYuBa is
		// true. This keeps onDestroy and selectItem from needing null checks after initView.
		mViewYuBa = new ViewYuBaShuo(getActivity(), SystemEnvirment.getYubaUrl());

		mListViewTabs.clear();
		mListViewTabs.add(mViewYuKaDetail);
		if (hasYuBa) {
			mViewYuBa.loadPage();
			mListViewTabs.add(mViewYuBa.getContentView());
			INDEX_OUYU = 2;
		} else {
			INDEX_OUYU = INDEX_YU_BA;
		}
		mListViewTabs.add(mViewOuyu);
		adapter.notifyDataSetChanged();
	}

	private void clearView() {
		mViewPager.removeView(mViewYuKaDetail);
		mViewPager.removeView(mViewOuyu);
		mViewPager.removeView(mViewYuBa.getContentView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing before posting leaves only one pending tip check.
		handler.removeCallbacks(tipsRunnable);
		handler.post(tipsRunnable);

		// Page callbacks and the config check run only when this fragment's tab is the selected
		// one.
		if (isFragmentSelected()) {
			checkYuBaDisplay();
			selectItem(getCurrentItem());
		}
	}

	@Override
	public void onDestroy() {
		// Assumes initView has run, which refreshView does in onActivityCreated.
		mViewYuKaDetail.destroy();
		mViewOuyu.destroy();
		mViewYuBa.destroy();
		super.onDestroy();
	}

	@Override
	public void checkUnreadFlag() {
		super.checkUnreadFlag();
	}

	@Override
	protected void onTabSelected(int index) {
		trackEvent(index);

		// The card and Ouyu pages are initialised on tab selection, whereas the Yuba page loads in
		// initView.
		if (index == INDEX_YUKA_XIU) {
			mViewYuKaDetail.init();
		} else if (index == INDEX_OUYU) {
			mViewOuyu.init();
		}
		selectItem(index);
	}

	@Override
	protected void onFragmentSelected() {
		super.onFragmentSelected();

		handler.removeCallbacks(tipsRunnable);
		handler.post(tipsRunnable);
		selectItem(mViewPager.getCurrentItem());
		trackEvent(mViewPager.getCurrentItem());

		checkYuBaDisplay();
	}

	private void selectItem(int index) {
		if (index == INDEX_YUKA_XIU) {
			mViewYuKaDetail.selected();
		} else if (index == INDEX_OUYU) {
			mViewOuyu.selected();
		} else if (index == INDEX_YU_BA) {
			mViewYuBa.resume();
		}
	}

	private void trackEvent(int index) {
		if (index == INDEX_OUYU) {
			SystemContext.getInstance().trackEvent("meet_suv");
			SystemContext.getInstance().trackEvent("meet_uv");
		} else if (index == INDEX_YUKA_XIU) {
			SystemContext.getInstance().trackEvent("ykshow_suv");
			SystemContext.getInstance().trackEvent("yukashow_uv");
		} else if (index == INDEX_YU_BA) {
			SystemContext.getInstance().trackEvent("yuba_uv");
		}
	}

	private void checkYuBaDisplay() {
		long lastUpdate = AppConfigManager.getLastRefreshTime();
		long now = System.currentTimeMillis();
		long intervalMS = now - lastUpdate;
		// 5000 ms in local debug mode, otherwise 21,600,000 ms (6 h). For example, a refresh 7 h
		// ago gives 25,200,000 ms, which is at least the limit, so the fetch runs.
		long DAY_INTERVAL_CHECK = DevManager.getInstance().isLocalDebugMode() ? 5 * 1000L : 6 * 60 * 60 * 1000L; //开发测试模式下，5秒检测
		boolean canCheck = intervalMS >= DAY_INTERVAL_CHECK;
		if (canCheck) {
			new AsyncTask<Void, Void, AppConfig>() {
				@Override
				protected AppConfig doInBackground(Void... params) {
					// Runs on the shared executor from SystemContext, not on the default serial
					// one.
					return AppConfigManager.getConfigFromServer();
				}

				@Override
				protected void onPostExecute(AppConfig appConfig) {
					super.onPostExecute(appConfig);
					if (appConfig != null) {
						// The fetched config is applied even when no rebuild follows.
						AppConfigManager.fillAppConfig(appConfig);
						// Rebuilds only while the activity is not finishing and the URL differs
						// from the one the current Yuba view was built with.
						if (!ContextUtils.isFinishing(getActivity()) && !TextUtils.equals(mViewYuBa.getmOriginalUrl(), appConfig.getYubaUrl())) {
							refreshView();
						}
					}
				}
			}.executeOnExecutor(SystemContext.getInstance().getExecutor());
		}
	}

	TYContentPageAdapter.TYContentViewGeter mOnContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {

		@Override
		public View getView(int index) {
			return mListViewTabs.get(index);
		}

		@Override
		public int indexOf(View view) {
			return mListViewTabs.indexOf(view);
		}

		@Override
		public int getCount() {
			return mListViewTabs.size();
		}
	};

	private Handler handler = new Handler();
	/**
	 * Polls every 200 ms until a third tab view exists and has a non-zero width, that is, until it
	 * has been laid out.
	 */
	private Runnable tipsRunnable = new Runnable() {
		@Override
		public void run() {
			// Polling stops once the fragment is unselected or hidden, and onResume or
			// onFragmentSelected starts it again.
			if (isFragmentSelected() && isVisible()) {
				View[] views = getTabViews();
				if (views != null && views.length >= 3) {
					View view2 = views[2];
					if (view2 != null && view2.getWidth() != 0) {
						// 第三个tab 位置，判断是否显示“每日推荐”tips
						View parent = (View)view2.getParent();
						if (parent != null) {
							boolean dailyTipsVisiable = TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_DAILY_RECOMMEND);
							// The tip is requested only while isGuideVisible reports false for the
							// daily-recommend type.
							if (!dailyTipsVisiable) {
								Rect targetRect = new Rect();
								// For example, a container with top 100, bottom 200, left 0 and
								// right 1080, and a parent left of 720, gives the rect left 720,
								// top 50, right 1080, bottom 250.
								targetRect.top = getTabContainer().getTop() / 2;
								targetRect.bottom = getTabContainer().getBottom() + getTabContainer().getTop() / 2;
								targetRect.left = parent.getLeft() + getTabContainer().getLeft();
								targetRect.right = getTabContainer().getRight();
								MainActivity.showDailyRecommendTips(targetRect);
							}
						}
					} else {
						handler.postDelayed(tipsRunnable, 200);
					}
				} else {
					handler.postDelayed(tipsRunnable, 200);
				}
			}
		}
	};
}
