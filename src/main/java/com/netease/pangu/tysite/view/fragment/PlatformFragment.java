package com.netease.pangu.tysite.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.view.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.view.views.common.ViewWebInfo;

/**
 * Three web pages in a pager. Positions 0, 1 and 2 are relied on by onActivityResult and
 * trackEvent.
 */
public class PlatformFragment extends TabFragment {
	private ViewWebInfo mViewForm;
	private ViewWebInfo mViewBaiduPostbar;
	private ViewWebInfo mViewWeibo;
	private String[] mTabs;
	
	public PlatformFragment() {
	}

    TYContentPageAdapter.TYContentViewGeter mTYContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {
		
		@Override
		public int getCount() {
			return mListViewTabs.size();
		}
		
		@Override
		public View getView(int position) {
			return mListViewTabs.get(position);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
	    return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mTabs = getResources().getStringArray(R.array.platform_array);
		initTabs(mTabs);
		initViewPager();

		showHomePageButton(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMenuType = MenuType.PLATFORM;
	}

	@Override
	public void onDetach() {
		mMenuType = MenuType.UNKNOWN;
		super.onDetach();
	}

	private void initViewPager() {
		mViewForm = ViewWebInfo.create(this.getActivity(), "http://forum.example/", this);
		mViewBaiduPostbar = ViewWebInfo.create(this.getActivity(), "http://tieba.baidu.com/f?kw=%E5%A4%A9%E8%B0%95", this);
		mViewWeibo = ViewWebInfo.create(this.getActivity(), "http://weibo.com/exampleaccount", this);
		
		mListViewTabs.add(mViewForm);
		mListViewTabs.add(mViewBaiduPostbar);
		mListViewTabs.add(mViewWeibo);
		
		TYContentPageAdapter adapter = new TYContentPageAdapter(mTYContentViewGeter);
		mViewPager.setAdapter(adapter);
		
		// Swipe paging is turned off. Positions change through the tabs.
		mViewPager.setNoScroll(true);
		
		// The first page is selected and tracked here directly, as position 0.
		mViewForm.selected();
		trackEvent(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The result goes only to the page shown now. If the user has switched tabs, the new page
		// receives it.
		switch (mViewPager.getCurrentItem()) {
		case 0:
			mViewForm.onActivityResult(requestCode, resultCode, data);
			break;
		case 1:
			mViewBaiduPostbar.onActivityResult(requestCode, resultCode, data);
			break;
		case 2:
			mViewWeibo.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHomePageClick() {
		// Resets the current web page. Entries that are not ViewWebInfo are ignored.
		View v = mListViewTabs.get(mViewPager.getCurrentItem());
		if (v instanceof ViewWebInfo) {
			ViewWebInfo view = (ViewWebInfo)v;
			view.reset();
		}
	}

	@Override
	protected void onTabSelected(int position) {
		super.onTabSelected(position);
		View v = mListViewTabs.get(position);
		if (v instanceof ViewWebInfo) {
			ViewWebInfo view = (ViewWebInfo)v;
			view.selected();
		}
		
		trackEvent(position);
	}

	@Override
	protected void onFragmentSelected() {
		super.onFragmentSelected();
		
		// Unlike onTabSelected, showing the fragment again records no track event.
		View v = mListViewTabs.get(mViewPager.getCurrentItem());
		if (v instanceof ViewWebInfo) {
			ViewWebInfo view = (ViewWebInfo)v;
			view.selected();
		}
	}

	/**
	 * Positions outside 0..2 record nothing.
	 */
	private void trackEvent(int position) {
		if (position == 0) {
			SystemContext.getInstance().trackEvent("media_lt_uv");
		} else if (position == 1) {
			SystemContext.getInstance().trackEvent("media_tb_uv");
		} else if (position == 2) {
			SystemContext.getInstance().trackEvent("media_wb_uv");
		}
	}
}
