/*
 * Shows four pages (news, events, strategy and YLD) in a tabbed pager, with unread markers on
 * three tabs that come from TianyuConfig "is newest" flags. onActivityCreated builds the tabs and
 * then the pages, adds them to mListViewTabs in INDEX_ order, sets the adapter, initialises the
 * news page early and refreshes the unread markers. Selecting a tab logs an analytics event, calls
 * that page's init and then selects it. The YLD page refreshes instead when its content is not the
 * newest.
 */
package com.netease.pangu.tysite.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.view.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.view.views.ViewEvents;
import com.netease.pangu.tysite.view.views.news.ViewNewsInfomation;
import com.netease.pangu.tysite.view.views.news.ViewStrategyNew;
import com.netease.pangu.tysite.view.views.news.ViewYLD;

public class RoomFragment extends TabFragment {
    /**
     * These positions must match the order in which pages are added in initViewPager and the order
     * of mEventIds.
     */
    private static int INDEX_NEWS_INFORMATION = 0;
    private static int INDEX_NEWS_EVENTS = 1;
    private static int INDEX_STRATEGY = 2;
    private static int INDEX_YLD = 3;
    
    private String[] mTabs;
    private ViewEvents mViewEvents;
    private ViewNewsInfomation mViewNewsInfomation;
    private ViewStrategyNew mViewStrategyNew;
    private ViewYLD mViewYld;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTabs = getResources().getStringArray(R.array.room_fragment_array);
        initTabs(mTabs);
        initViewPager();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mMenuType = MenuType.TYROOM;
    }

    @Override
    public void onDetach() {
        this.mMenuType = MenuType.UNKNOWN;
        super.onDetach();
    }
    
    @Override
    public void onDestroy() {
        mViewNewsInfomation.destroy();
        mViewYld.destroy();
        mViewEvents.destroy();
        mViewStrategyNew.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the events page is re-selected on resume, whatever tab is current; the null check
        // covers the case where the page has not been created yet.
        if (mViewEvents != null) {
            mViewEvents.selected();
        }
    }
    
    @Override
    public void checkUnreadFlag() {
        super.checkUnreadFlag();
        // A marker shows wherever content is not the newest. For example, if getNewsYldIsNewest is
        // false, tab 3 gets a marker. The strategy tab never gets one.
        showUnreadFlag(INDEX_NEWS_INFORMATION, !TianyuConfig.getNewsLatestIsNewest());
        showUnreadFlag(INDEX_YLD, !TianyuConfig.getNewsYldIsNewest());
        showUnreadFlag(INDEX_NEWS_EVENTS, !TianyuConfig.getAppActivityIsNewest());
    }
    
    private void initViewPager() {
        mViewEvents = new ViewEvents(getActivity());
        mViewNewsInfomation = new ViewNewsInfomation(getActivity());
        mViewStrategyNew = new ViewStrategyNew(getActivity());
        mViewYld = new ViewYLD(getActivity());
        
        // The order of adding fixes each page's pager position and has to line up with the INDEX_
        // constants.
        mListViewTabs.add(mViewNewsInfomation);
        mListViewTabs.add(mViewEvents);
        mListViewTabs.add(mViewStrategyNew);
        mListViewTabs.add(mViewYld);
        
        mViewPager.setAdapter(new TYContentPageAdapter(mOnContentViewGeter));
        // The news page is initialised early and given this fragment, so the first tab has content
        // when the fragment opens.
        mViewNewsInfomation.init(this);
        checkUnreadFlag();
    }
    
    TYContentPageAdapter.TYContentViewGeter mOnContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {

        @Override
        public View getView(int pos) {
            return mListViewTabs.get(pos);
        }

        @Override
        public int getCount() {
            return mListViewTabs.size();
        }
    };
    
    @Override
    protected void onTabSelected(int position) {
        // Unlike the guarded cases elsewhere, init is called here each time a tab is selected, not
        // just the first time.
        super.onTabSelected(position);
        trackEvent(position);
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
    }

    private void selectItem(int position) {
        if (position == INDEX_NEWS_INFORMATION) {
            mViewNewsInfomation.selected();
        } else if (position == INDEX_NEWS_EVENTS) {
            mViewEvents.selected();
        } else if (position == INDEX_YLD) {
            // When the YLD content is not the newest, refreshContent replaces selected so that new
            // items are loaded.
            if (!TianyuConfig.getNewsYldIsNewest()) {
                mViewYld.refreshContent();
            } else {
                mViewYld.selected();
            }
        } else if (position == INDEX_STRATEGY) {
            mViewStrategyNew.selected();
        }
    }

    /**
     * For example, position 2 logs "guide_uv", and a position of 4 or more logs "unknown".
     */
    private String[] mEventIds = { "news_uv", "hd_uv", "guide_uv", "yld_uv" };
    private String getEventId(int position) {
        return position >= mEventIds.length ? "unknown" : mEventIds[position];
    }
    
    private void trackEvent(int position) {
        SystemContext.getInstance().trackEvent(getEventId(position));
    } 
}
