/*
 * Shows a tabbed discovery page in a ViewPager inherited from TabFragment: two fixed views, plus a
 * third web-backed view only when SystemEnvirment gives a Yuba URL. refreshView builds the tab
 * titles and rebuilds the view list, which the adapter reads through mOnContentViewGeter. Tab
 * changes and menu selection call selectItem and log tracking events by index. On selection, or on
 * resume while selected, the app config is fetched from the server at most once per interval, and
 * a changed Yuba URL rebuilds the views.
 */
package com.netease.pangu.tysite.view.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.global.DevManager;
import com.netease.pangu.tysite.po.AppConfig;
import com.netease.pangu.tysite.service.AppConfigManager;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.view.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.view.views.ouyu.ViewOuyuMain;
import com.netease.pangu.tysite.view.views.yubashuo.ViewYuBaShuo;
import com.netease.pangu.tysite.view.views.yukashow.ViewYuKaDetail;

public class DiscoverFragment extends TabFragment {

	/**
	 * These indices match the order in which initView adds the views.
	 */
	private static final int INDEX_YUKA_XIU = 0;
	private static final int INDEX_OUYU = 1;
	private static final int INDEX_YU_BA = 2;

	private ViewYuKaDetail mViewYuKaDetail;
	private ViewOuyuMain mViewOuyu;
	private ViewYuBaShuo mViewYuBa;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering as DISCOVER lets BaseFragment.selected dispatch to this fragment; it is
		// reset to UNKNOWN on detach.
		mMenuType = MenuType.DISCOVER;
	}

	@Override
	public void onDetach() {
		mMenuType = MenuType.UNKNOWN;
		super.onDetach();
	}

	private TYContentPageAdapter adapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new TYContentPageAdapter(mOnContentViewGeter);
		mViewPager.setAdapter(adapter);
	}

	/**
	 * The adapter reads mListViewTabs directly, so each change to that list must be followed by
	 * notifyDataSetChanged, as initView does.
	 */
	TYContentPageAdapter.TYContentViewGeter mOnContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {

		@Override
		public View getView(int position) {
			return mListViewTabs.get(position);
		}

		@Override
		public int indexOf(View v) {
			return mListViewTabs.indexOf(v);
		}

		@Override
		public int getCount() {
			return mListViewTabs.size();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the activity exists, since getResources, getString and the view constructors
		// need it; onViewCreated has already created the adapter that initView notifies.
		refreshView();
	}

	public void refreshView() {
		boolean YubaShow = false;
		if (!TextUtils.isEmpty(SystemEnvirment.getYubaUrl())) {
			YubaShow = true;
		}
		if (YubaShow) {
			// Falls back to the yuba_shuo string when no custom title is configured.
			String yuba_title = TextUtils.isEmpty(SystemEnvirment
					.getYubaTitle()) ? this.getString(R.string.yuba_shuo)
					: SystemEnvirment.getYubaTitle();
			String[] array = getResources().getStringArray(
					R.array.baike_fragment_array);
			String[] arrayNew = new String[3]; // 新增的一个tab
			arrayNew[2] = yuba_title;
			// The resource titles fill the first slots and the Yuba title sits last; for example,
			// two resource titles give [t0, t1, yubaTitle].
			System.arraycopy(array, 0, arrayNew, 0, array.length);
			initTabs(arrayNew);
		} else {
			initTabs(getResources().getStringArray(R.array.baike_fragment_array));
		}

		initView(YubaShow);
	}

	private void initView(boolean YubaShow) {
		// mViewYuBa is non-null only after an earlier initView, so this step tears down and
		// removes the old views before new ones replace them.
		if (mViewYuBa != null) {
			clearView();
			mViewYuKaDetail.destroy();
			mViewOuyu.destroy();
			mViewYuBa.destroy();
		}
		mViewYuKaDetail = new ViewYuKaDetail(getActivity());
		mViewOuyu = new ViewOuyuMain(getActivity());
		// Created even when the Yuba tab is hidden, so selectItem, clearView and destroy always
		// have an instance; only loadPage and adding it to the list are skipped.
		mViewYuBa = new ViewYuBaShuo(getActivity(),
				SystemEnvirment.getYubaUrl());
		mListViewTabs.clear();
		mListViewTabs.add(mViewYuKaDetail);// 欲咖秀
		mListViewTabs.add(mViewOuyu);// 偶遇
		if (YubaShow) {
			mViewYuBa.loadPage();
			mListViewTabs.add(mViewYuBa.getContentView()); // yuba说
		}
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
		// The config check runs only while this menu is active; selectItem still runs so the
		// current page's view is told it is shown.
		if (isFragmentSelected()) {
			checkYuBaDisplay();
		}
		int postion = getCurrentItem();
		selectItem(postion);
	}

	@Override
	public void onDestroy() {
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
		// Logs the event, then initializes only the first two tabs; the Yuba view only gets
		// selected through selectItem.
		trackEvent(index);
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
		int postion = mViewPager.getCurrentItem();
		selectItem(postion);
		trackEvent(mViewPager.getCurrentItem());
		checkYuBaDisplay();
	}

	/**
	 * Any index outside 0 to 2 does nothing.
	 */
	private void selectItem(int position) {
		if (position == INDEX_YUKA_XIU) {
			mViewYuKaDetail.selected();
		} else if (position == INDEX_OUYU) {
			mViewOuyu.selected();
		} else if (position == INDEX_YU_BA) {
			mViewYuBa.selected();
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

	/*
	 * 是否刷新yuba显示
	 */
	private void checkYuBaDisplay() {
		long now = System.currentTimeMillis();
		boolean isDebugMode = DevManager.getInstance().isLocalDebugMode();
		// Minimum gap between server checks is 5000 ms in local debug mode and 21600000 ms
		// otherwise; for example, a last refresh 3000 ms ago in debug mode skips the fetch.
		long checkTime = isDebugMode ? 5000L : 21600000L;
		long lastCheckTime = AppConfigManager.getLastRefreshTime();
		if (now - lastCheckTime >= checkTime) {
			// The fetch runs on the shared executor; the result is applied on the main thread in
			// onPostExecute.
			new AsyncTask<Void, Void, AppConfig>() {
				@Override
				protected AppConfig doInBackground(Void... params) {
					return AppConfigManager.getConfigFromServer();
				}

				@Override
				protected void onPostExecute(AppConfig config) {
					super.onPostExecute(config);
					if (config != null) {
						AppConfigManager.fillAppConfig(config);
						// Only a Yuba URL that differs from the one the current view was built
						// with triggers a rebuild, and only while the activity is not finishing; a
						// null config changes nothing.
						if (!ContextUtils.isFinishing(getActivity()) && !TextUtils.equals(mViewYuBa.getmOriginalUrl(), config.getYubaUrl())) {
							refreshView();
						}
					}
				}
			}.executeOnExecutor(SystemContext.getInstance().getExecutor());
		}
	}

}
