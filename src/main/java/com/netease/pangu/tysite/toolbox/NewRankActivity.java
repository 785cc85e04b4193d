/*
 * Ranking screen built on a tab base class. getTitles decides how many tabs exist,
 * getViewPagerView supplies each page and onTabSelected selects it; both create the page view
 * lazily on first need. Tab 0 is a native ranking view, and tab 1, present only when a ranking URL
 * is configured, is a web page loaded from that URL.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.TabActivity;
import com.netease.pangu.tysite.common.view.ViewWebInfo;
import com.netease.pangu.tysite.toolbox.view.ViewRank;

public class NewRankActivity extends TabActivity {

	private ViewRank mViewRank;
	private ViewWebInfo mViewPvpRank;
	private ViewWebInfo mViewYunChui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onLeftActionButtonClick() {
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		// A fling closes the screen only from the first page.
		if (mViewPager.getCurrentItem() == 0) {
			onLeftActionButtonClick();
			return true;
		}
		return false;
	}

	@Override
	protected String[] getTitles() {
		// With no configured URL there is only the first tab; otherwise a second tab is titled by
		// the configured title, or by the default title when that is empty.
		return TextUtils.isEmpty(SystemEnvirment.getYunchuiUrl()) ?
				new String[] { "战神榜" } :
				new String[] { "战神榜", TextUtils.isEmpty(SystemEnvirment.getYunchuiTitle()) ?
						"云垂榜" : SystemEnvirment.getYunchuiTitle() };
	}

	@Override
	protected View getViewPagerView(int pageIndex) {
		// Any index other than 0 or 1 gets null.
		if (pageIndex == 0) {
			initRankViewIfNeed();
			return mViewRank;
		} else if (pageIndex == 1) {
			initYunChuiViewIfNeed();
			return mViewYunChui;
		}
		return null;
	}

	private void initRankViewIfNeed() {
		if (mViewRank == null) {
			mViewRank = new ViewRank(this);
			mViewRank.init();
		}
	}

	private void initPvpRankViewIfNeed() {
		if (mViewPvpRank == null)
			mViewPvpRank = ViewWebInfo.create(this, "https://events.example/rank/pvp_mobile_2", null);
	}

	private void initYunChuiViewIfNeed() {
		if (mViewYunChui == null)
			mViewYunChui = ViewWebInfo.create(this, SystemEnvirment.getYunchuiUrl(), null);
	}

	@Override
	protected void init() {
	}

	/**
	 * Each branch creates its view if needed before selecting it, so selection works whichever of
	 * this method and getViewPagerView runs first; each tab also logs its own tracking event.
	 */
	@Override
	protected void onTabSelected(int pageIndex) {
		if (pageIndex == 0) {
			initRankViewIfNeed();
			mViewRank.selected();
			SystemContext.getInstance().trackEvent("rank_zs_c");
		} else if (pageIndex == 1) {
			initYunChuiViewIfNeed();
			SystemContext.getInstance().trackEvent("rank_yc_c");
			mViewYunChui.selected();
		}
	}

	@Override
	protected void onDestroy() {
		// Web views are released only if they were ever created.
		if (mViewYunChui != null) {
			mViewYunChui.destroy();
		}
		if (mViewPvpRank != null) {
			mViewPvpRank.destroy();
		}
		super.onDestroy();
	}

}
