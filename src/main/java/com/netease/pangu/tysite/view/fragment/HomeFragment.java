package com.netease.pangu.tysite.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.TabFragment;
import com.netease.pangu.tysite.common.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.view.ViewNewsInformation;
import com.netease.pangu.tysite.news.view.ViewStrategyNew;
import com.netease.pangu.tysite.news.view.ViewYLD;
import com.netease.pangu.tysite.toolbox.view.ViewEvents;

/**
 * Home tab with four news pages. The INDEX_ values, the order of the adds in initViewPager and the
 * order of mEventIds must stay in step.
 */
public class HomeFragment extends TabFragment {
	private ViewNewsInformation mViewNewsInfomation;
	private ViewEvents mViewEvents;
	private ViewStrategyNew mViewStrategyNew;
	private ViewYLD mViewYld;
	private static int INDEX_NEWS_INFORMATION = 0;
	private static int INDEX_NEWS_EVENTS = 1;
	private static int INDEX_STRATEGY = 2;
	private static int INDEX_YLD = 3;
	private String[] mTabs;

    /**
     * Page source backed by mListViewTabs. The count stays 0 until initViewPager fills the list.
     */
    TYContentPageAdapter.TYContentViewGeter mOnContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {
		
		@Override
		public int getCount() {
			return mListViewTabs.size();
		}
		
		@Override
		public View getView(int position) {
			return mListViewTabs.get(position);
		}

		@Override
		public int indexOf(View view) {
			return mListViewTabs.indexOf(view);
		}
	};
	
	public HomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Tab titles come from this array and are matched to pages by position, so their order
		// must follow the adds in initViewPager.
		mTabs = getResources().getStringArray(R.array.room_fragment_array);
		
		initTabs(mTabs);
		initViewPager();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMenuType = MenuType.HOME;
	}

	@Override
	public void onDetach() {
		mMenuType = MenuType.UNKNOWN;
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		// Releases the four pages created in initViewPager.
		mViewNewsInfomation.destroy();
		mViewYld.destroy();
		mViewEvents.destroy();
		mViewStrategyNew.destroy();
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Update view when page of activity switch.
		if (mViewEvents != null) {
			mViewEvents.selected();
		}
	}
	
	@Override
	public void checkUnreadFlag() {
		super.checkUnreadFlag();

		// A dot shows where the stored "is newest" value is false. The strategy tab never gets
		// one.
		showUnreadFlag(INDEX_NEWS_INFORMATION, !TianyuConfig.getNewsLatestIsNewest());
		showUnreadFlag(INDEX_YLD, !TianyuConfig.getNewsYldIsNewest(LoginInfo.getInstance().getLoginURS()));
		showUnreadFlag(INDEX_NEWS_EVENTS, !TianyuConfig.getAppActivityIsNewest(LoginInfo.getInstance().getLoginURS()));
	}

	private void initViewPager() {
		mViewEvents = new ViewEvents(this.getActivity());
		mViewNewsInfomation = new ViewNewsInformation(this.getActivity());
		mViewStrategyNew = new ViewStrategyNew(this.getActivity());
		mViewYld = new ViewYLD(this.getActivity(), NewsConstants.COLUMN_NAME_YLD);

		// This add order fixes the positions: 0 news, 1 events, 2 strategy, 3 YLD.
		mListViewTabs.add(mViewNewsInfomation);
		mListViewTabs.add(mViewEvents);
		mListViewTabs.add(mViewStrategyNew);
		mListViewTabs.add(mViewYld);
		
		TYContentPageAdapter adapter = new TYContentPageAdapter(mOnContentViewGeter);
		mViewPager.setAdapter(adapter);
		
		// Only the news page is initialised here. The others are initialised when their tab is
		// selected.
		mViewNewsInfomation.init(this);
		
		checkUnreadFlag();
		
		// Records the first page's view event 3000 ms later, on the looper of the thread running
		// this.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				trackEvent(0);
			}
		}, 3000);
	}

	@Override
	protected void onTabSelected(int position) {
		super.onTabSelected(position);
		
		trackEvent(position);
		
		// Initialisation runs again on every selection of a tab, not just the first.
		if (position == INDEX_YLD) {
			mViewYld.init();
		} else if (position == INDEX_NEWS_EVENTS) {
			mViewEvents.init();
		} else if (position == INDEX_STRATEGY) {
			mViewStrategyNew.init();
		} else if (position == INDEX_NEWS_INFORMATION) {
			mViewNewsInfomation.init(this);
		}

		selectItem(position);
	}

	@Override
	protected void onFragmentSelected() {
		super.onFragmentSelected();
		
		selectItem(mViewPager.getCurrentItem());
		
		trackEvent(mViewPager.getCurrentItem());
	}

	private void selectItem(int position) {
		if (position == INDEX_NEWS_INFORMATION) {
			mViewNewsInfomation.selected();
		} else if (position == INDEX_NEWS_EVENTS) {
			mViewEvents.selected();
		} else if (position == INDEX_YLD) {
			// While YLD content is not the newest, a forced refresh takes the place of selected().
			if (!TianyuConfig.getNewsYldIsNewest(LoginInfo.getInstance().getLoginURS())) {
				// force refresh
				mViewYld.refreshContent();
			} else {
                mViewYld.selected();
            }
		} else if (position == INDEX_STRATEGY) {
			mViewStrategyNew.selected();
		} 
	}
	
	private String[] mEventIds = {
			"news_uv",
			"hd_uv",
			"guide_uv",
			"yld_uv"
	};

	/**
	 * Positions past the table map to "unknown", for example 4. Position must not be negative.
	 */
	private String getEventId(int position) {
		return (position >= mEventIds.length) ? "unknown" : mEventIds[position];
	}
	
	private void trackEvent(int position) {
		SystemContext.getInstance().trackEvent(getEventId(position));
	}
}
