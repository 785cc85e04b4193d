/*
 * Hosts two tabbed child views, daily recommend and Ouyu main, in a vertical layout. init builds
 * both children once, adds them to the container, and shows daily recommend first. A tab click
 * from TabViewHead stores the index, records a tracking event, calls the chosen child's selected
 * and swaps which child is visible. selected repeats the notify and track steps for the stored
 * tab, and destroy forwards to both children only after init.
 */
package com.netease.pangu.tysite.ouyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.view.TabViewHead;
import com.netease.pangu.tysite.ouyu.presenter.DailyRecommendPresenter;

public class ViewOuyuContainer extends LinearLayout {

	private TabViewHead mViewTabHead;
	private ViewOuyuMain viewOuyuMain;
	private ViewDailyRecommend viewDailyRecommend;

	/**
	 * The order must match the index constants: position 0 is daily recommend and position 1 is
	 * Ouyu.
	 */
	private String[] mStrTitles = { "每日推荐", "附近" };
	private boolean mIsInited;

	private final static int INDEX_DAILY_RECOMMEND = 0;
	private final static int INDEX_OUYU = 1;
	/**
	 * Defaults to 0, INDEX_DAILY_RECOMMEND, which matches the child init makes visible.
	 */
	private int mCurrentIndex;

	public ViewOuyuContainer(Context context) {
		this(context, null);
	}

	public ViewOuyuContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewOuyuContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isInited() {
		return mIsInited;
	}

	public void init() {
		if (!mIsInited) {
			setOrientation(VERTICAL);
			LayoutInflater.from(getContext()).inflate(
					R.layout.view_ouyu_container, this, true);

			mViewTabHead = (TabViewHead) findViewById(R.id.view_tab_head);
			ViewGroup vgContainer = (ViewGroup) findViewById(R.id.vg_container);
			viewDailyRecommend = new ViewDailyRecommend(getContext());
			// The presenter is built around the view it is set on, so the two refer to each other.
			viewDailyRecommend
					.setPresenter(new DailyRecommendPresenter(viewDailyRecommend));
			viewOuyuMain = new ViewOuyuMain(getContext());
			vgContainer.addView(viewDailyRecommend, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			vgContainer.addView(viewOuyuMain, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Only viewOuyuMain gets an explicit init here; viewDailyRecommend is driven through
			// its presenter.
			viewOuyuMain.init();
			showSubView(INDEX_DAILY_RECOMMEND);
			mViewTabHead.initTabs(mStrTitles, -1, getResources().getColor(
					R.color.common_gold_color), getResources().getColor(
					R.color.event_tab_text_color), getResources().getColor(
					R.color.event_tab_text_color));
			mViewTabHead.setOnTabClickListener(mOnTabClick);

			mIsInited = true;
		}

	}

	/**
	 * Before init both child fields are null, so the guard prevents calling destroy on them.
	 */
	public void destroy() {
		if (mIsInited) {
			viewOuyuMain.destroy();
			viewDailyRecommend.destroy();
		}
	}

	/**
	 * Leaves visibility unchanged, since showSubView has already matched it to mCurrentIndex.
	 */
	public void selected() {
		if (mCurrentIndex == INDEX_OUYU) {
			viewOuyuMain.selected();
		} else if (mCurrentIndex == INDEX_DAILY_RECOMMEND) {
			viewDailyRecommend.selected();
		}

		trackEvent(mCurrentIndex);
	}

	private void showSubView(int index) {
		if (index == INDEX_DAILY_RECOMMEND) {
			viewDailyRecommend.setVisibility(VISIBLE);
			// INVISIBLE keeps the hidden child laid out, so it keeps its size while the other one
			// shows.
			viewOuyuMain.setVisibility(INVISIBLE);
		} else if (index == INDEX_OUYU) {
			viewDailyRecommend.setVisibility(INVISIBLE);
			viewOuyuMain.setVisibility(VISIBLE);
		}
	}

	private void trackEvent(int index) {
		if (index == INDEX_DAILY_RECOMMEND) {
			SystemContext.getInstance().trackEvent("meet_ulike_uv");
		} else if (index == INDEX_OUYU) {
			SystemContext.getInstance().trackEvent("meet_nearby_uv");
		}
	}

	TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {
		@Override
		public void onTabClick(int index) {
			// An index other than 0 or 1 is stored, but it triggers no event, notification or
			// visibility change.
			mCurrentIndex = index;
			trackEvent(index);
			if (index == INDEX_OUYU) {
				viewOuyuMain.selected();
			} else if (index == INDEX_DAILY_RECOMMEND) {
				viewDailyRecommend.selected();
			}

			showSubView(index);
		}
	};
}
