/*
 * Shows four tabbed pages in one container: three ViewBeautyNews lists, each built with a kind
 * name, and one ViewWebInfo page created with Config.URL_MEMNGMEI_RANK. init must run first
 * because it creates every child and the tab head. At that point only the first list is
 * initialized; each other list is initialized and refreshed on its first tab click. Tab clicks and
 * selected forward selection to the current page and log a usage event, while showSubView keeps
 * one page visible.
 */
package com.netease.pangu.tysite.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.view.TabViewHead;
import com.netease.pangu.tysite.common.view.ViewWebInfo;
import com.netease.pangu.tysite.constant.Config;

public class ViewBeauty extends LinearLayout {
	
	/**
	 * Tab positions, in the same order as mStrTitles and as the pages added to the container, so a
	 * clicked position maps straight onto these.
	 */
	private static final int INDEX_NVSHEN = 0;
	private static final int INDEX_NANSHEN = 1;
	private static final int INDEX_DASHEN = 2;
	private static final int INDEX_MENGMEI = 3;
	
	private Context mCtx;
	private TabViewHead mViewTabHead;
	private ViewWebInfo mViewMengmei;
	
	private ViewBeautyNews mViewNvshen;
	private ViewBeautyNews mViewNanshen;
	private ViewBeautyNews mViewDashen;
	
	private ViewGroup mVgContainer;
	private String[] mStrTitles = { "女神", "男神", "大神", "萌妹" };

	/**
	 * Set only at the end of init; it stops a repeat init and lets destroy skip children that were
	 * never created.
	 */
	private boolean mIsInited;

	public boolean isInited() {
		return mIsInited;
	}
	
	/**
	 * Starts at 0, INDEX_NVSHEN, which matches the page init shows first.
	 */
	private int mCurrentIndex;

	public ViewBeauty(Context context) {
		super(context);
		mCtx = context;
	}

	public ViewBeauty(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
	}

	public ViewBeauty(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}

	public void init() {
		if (!mIsInited) {
			setOrientation(LinearLayout.VERTICAL);
			LayoutInflater.from(mCtx).inflate(R.layout.view_beauty, this,	true);
			mViewTabHead = (TabViewHead) findViewById(R.id.view_tab_head);
			mVgContainer = (ViewGroup) findViewById(R.id.vg_container);
			
			mViewMengmei = ViewWebInfo.create(mCtx, Config.URL_MEMNGMEI_RANK, null);
			
			mViewNvshen = new ViewBeautyNews(mCtx, getKindNameMap(INDEX_NVSHEN));
			mViewNanshen = new ViewBeautyNews(mCtx, getKindNameMap(INDEX_NANSHEN));
			mViewDashen = new ViewBeautyNews(mCtx, getKindNameMap(INDEX_DASHEN));
			
			
			mVgContainer.addView(mViewNvshen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewNanshen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewDashen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewMengmei, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			// Shows the first list before any tab is clicked, and only that list is initialized
			// here.
			showSubView(INDEX_NVSHEN);
			
			mViewNvshen.init();

			mViewTabHead.initTabs(mStrTitles, -1, getResources().getColor(R.color.common_gold_color)
					, getResources().getColor(R.color.event_tab_text_color), getResources().getColor(R.color.event_tab_text_color));
			mViewTabHead.setOnTabClickListener(mOnTabClick);

			mIsInited = true;
		}
	}
	
	/**
	 * Gives the kind name for a list page, and an empty string for INDEX_MENGMEI or any other
	 * index.
	 */
	private String getKindNameMap(int kindId) {
		String  kindName;
		switch (kindId) {
		case INDEX_NVSHEN:
			kindName = "女神团";
			break;
		case INDEX_NANSHEN:
			kindName = "男神团";
			break;
		case INDEX_DASHEN:
			kindName = "玩家采访";
			break;

		default:
			kindName = "";
			break;
		}
		return kindName;
	}

	/**
	 * Does nothing before init. mIsInited is not cleared, so a second call destroys the children
	 * again.
	 */
	public void destroy() {
		if (mIsInited) {
			mViewMengmei.destroy();
			mViewNvshen.destroy();
			mViewNanshen.destroy();
			mViewDashen.destroy();
		}
	}

	/**
	 * Needs init first, since the child fields are null before it. Re-selects the page at
	 * mCurrentIndex and logs its event again.
	 */
	public void selected() {
		if (mCurrentIndex == INDEX_NVSHEN) {
			mViewNvshen.selected();
		} else if (mCurrentIndex == INDEX_NANSHEN) {
			mViewNanshen.selected();
		}else if (mCurrentIndex == INDEX_DASHEN) {
			mViewDashen.selected();
		}else if (mCurrentIndex == INDEX_MENGMEI) {
			mViewMengmei.selected();
		}
		trackEvent(mCurrentIndex);
	}

	/**
	 * Sends one event name per tab index; any other index sends nothing.
	 */
	private void trackEvent(int position) {
		if (position == INDEX_MENGMEI) {
			SystemContext.getInstance().trackEvent("cute_uv");
		}else if (position == INDEX_NANSHEN) {
			SystemContext.getInstance().trackEvent("handsome_uv");
		}else if (position == INDEX_NVSHEN) {
			SystemContext.getInstance().trackEvent("beauty_uv");
		}else if (position == INDEX_DASHEN) {
			SystemContext.getInstance().trackEvent("interview_uv");
		}

	}

	TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {

		@Override
		public void onTabClick(int position) {
			mCurrentIndex = position;
			trackEvent(position);
			if (position == INDEX_MENGMEI) {
				mViewMengmei.selected();
			} else {
				// Starts as mViewNvshen so view is never null, even for a position outside the
				// list indexes.
				ViewBeautyNews view = mViewNvshen;
				if (position == INDEX_NVSHEN) {
					view = mViewNvshen;
				}else if (position == INDEX_NANSHEN) {
					view = mViewNanshen;
				}else if (position == INDEX_DASHEN) {
					view = mViewDashen;
				}
				// lazily load a tab's content the first time it is shown
				if (!view.isInited()) {
					// On the first visit the list runs init and then refreshContent; later visits
					// only call selected.
					view.init();
					view.refreshContent();
				}else{
					view.selected();
				}
			}
			showSubView(position);
		}
	};


	/**
	 * Hides all four pages, then shows the one at position. INVISIBLE keeps each page laid out,
	 * and a position outside 0 to 3 leaves every page hidden.
	 */
	private void showSubView(int position) {
		mViewMengmei.setVisibility(View.INVISIBLE);
		mViewNvshen.setVisibility(View.INVISIBLE);
		mViewNanshen.setVisibility(View.INVISIBLE);
		mViewDashen.setVisibility(View.INVISIBLE);
		
		if (position == INDEX_MENGMEI) {
			mViewMengmei.setVisibility(View.VISIBLE);
		} else if (position == INDEX_NVSHEN) {
			mViewNvshen.setVisibility(View.VISIBLE);
		}else if (position == INDEX_NANSHEN) {
			mViewNanshen.setVisibility(View.VISIBLE);
		}else if (position == INDEX_DASHEN) {
			mViewDashen.setVisibility(View.VISIBLE);
		}
	}

}
