/*
 * Hosts four stacked sub-pages under a tab header and shows exactly one of them, defaulting to the
 * recommend page. init() inflates and builds everything once, and later calls return at once. A
 * tab click records the index, lets the chosen page set itself up and react to selection, then
 * switches visibility. selected() and the tab handler rely on init() having created the sub-pages;
 * destroy() does nothing before init().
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

public class ViewTongren extends LinearLayout{
	private static final int INDEX_RECOMMEND = 0; //推荐
	private static final int INDEX_PHOTO_TXT = 1; //图文
	private static final int INDEX_VIDEO_MUSIC = 2; //视听
	private static final int INDEX_ZHOUBIAN = 3; //周边
	/**
	 * Starts at 0, the recommend tab, and is updated only by tab clicks.
	 */
	private int mCurrentIndex;
	private ViewTongrenRecommend mViewRecommend;
	private ViewYLD mViewPhotoTxt;
	private ViewYLD mViewVideoMusic;
	private ViewYLD mViewZhoubian;
	
	/**
	 * Set at the end of init(); both init() and destroy() check it.
	 */
	private boolean mIsInited;
	private String[] mStrTitles = {"推荐", "图文", "视听", "周边"};

	private ViewGroup mVgContainer;
	private Context mCtx;
	
	private TabViewHead mViewTabHead;
	/**
	 * selected() runs before showSubView(), so the page is initialised and notified before it
	 * becomes visible.
	 */
	TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {
		
		@Override
		public void onTabClick(int tabIndex) {
			mCurrentIndex = tabIndex;
			selected();
			showSubView(tabIndex);
		}
	};

	public ViewTongren(Context context) {
		super(context);
		mCtx = context;
	}

	public ViewTongren(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}
	
	public ViewTongren(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
	}
	
	public boolean isInited() {
		return mIsInited;
	}
	
	public void init() {
		if (mIsInited) {
			return;
		}
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(mCtx).inflate(R.layout.view_tongren, this, true);
		mViewTabHead = (TabViewHead) findViewById(R.id.view_tab_head);
		mVgContainer = (ViewGroup) findViewById(R.id.vg_container);
		
		mViewRecommend = new ViewTongrenRecommend(mCtx);
		mViewPhotoTxt = new ViewYLD(mCtx, "yldPhotoTxt");
		mViewVideoMusic = new ViewYLD(mCtx, "yldVideoMusic");
		mViewZhoubian = new ViewYLD(mCtx, "yldZhoubian");
		
		mVgContainer.addView(mViewRecommend, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mVgContainer.addView(mViewPhotoTxt, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mVgContainer.addView(mViewVideoMusic, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mVgContainer.addView(mViewZhoubian, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// Index 0 is shown directly here, and only the recommend page is initialised up front; the
		// other pages wait for selected().
		showSubView(0);
		
		mViewRecommend.init();
		mViewTabHead.initTabs(mStrTitles, -1, getResources().getColor(
				R.color.common_gold_color), getResources().getColor(
				R.color.event_tab_text_color), getResources().getColor(
				R.color.event_tab_text_color));
		mViewTabHead.setOnTabClickListener(mOnTabClick);
		
		mIsInited = true;
		// Index 0 has no tracked event, so this call records nothing.
		trackEvent(0);
	}
	
	/**
	 * Passes destroy to all four pages, but only after init() has created them.
	 */
	public void destroy() {
		if (mIsInited) {
			mViewRecommend.destroy();
			mViewPhotoTxt.destroy();
			mViewVideoMusic.destroy();
			mViewZhoubian.destroy();
		}
	}
	
	/**
	 * Initialises and notifies only the page at the current index, then records that tab's event.
	 */
	public void selected() {
		if (mCurrentIndex == INDEX_RECOMMEND) {
			mViewRecommend.init();
			mViewRecommend.selected();
		} else if (mCurrentIndex == INDEX_PHOTO_TXT) {
			mViewPhotoTxt.init();
			mViewPhotoTxt.selected();
		} else if (mCurrentIndex == INDEX_VIDEO_MUSIC) {
			mViewVideoMusic.init();
			mViewVideoMusic.selected();
		} else if(mCurrentIndex == INDEX_ZHOUBIAN) {
			mViewZhoubian.init();
			mViewZhoubian.selected();
		}
		trackEvent(mCurrentIndex);
	}
	
	/**
	 * All four pages are hidden first, so an index outside 0 to 3 leaves none visible.
	 */
	private void showSubView(int index) {
		mViewRecommend.setVisibility(View.INVISIBLE);
		mViewPhotoTxt.setVisibility(View.INVISIBLE);
		mViewVideoMusic.setVisibility(View.INVISIBLE);
		mViewZhoubian.setVisibility(View.INVISIBLE);

		if (index == INDEX_RECOMMEND) {
			mViewRecommend.setVisibility(View.VISIBLE);
		} else if (index == INDEX_PHOTO_TXT) {
			mViewPhotoTxt.setVisibility(View.VISIBLE);
		} else if (index == INDEX_VIDEO_MUSIC) {
			mViewVideoMusic.setVisibility(View.VISIBLE);
		} else if (index == INDEX_ZHOUBIAN) {
			mViewZhoubian.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only the three tabs after recommend send a tracking event, each with its own name.
	 */
	private void trackEvent(int index) {
		if (index == INDEX_PHOTO_TXT) {
			SystemContext.getInstance().trackEvent("yldpic_uv");
		} else if (index == INDEX_VIDEO_MUSIC) {
			SystemContext.getInstance().trackEvent("yldvideo_uv");
		} else if(index == INDEX_ZHOUBIAN) {
			SystemContext.getInstance().trackEvent("yldrelated_uv");
		}
	}
}
