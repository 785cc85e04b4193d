/*
 * Shows three swipeable pages, the Yuka show page and two ViewCaiFangOrGirl pages built for
 * different kind names, plus a guide overlay that appears until it is tapped once.
 * onActivityCreated reads the tab titles, decides from a stored preference whether to show the
 * guide, then builds the pages. The pages are added to the shared mListViewTabs list in INDEX_
 * order, and the pager adapter reads its pages from that list. Selecting a tab logs an analytics
 * event, initialises the page if needed and then marks it selected.
 */
package com.netease.pangu.tysite.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.view.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.view.views.news.ViewCaiFangOrGirl;
import com.netease.pangu.tysite.view.views.yukashow.ViewYukaShowMain;

/**
 * 百科
 */
public class BaikeFragment extends TabFragment {
    private static final String TAG = "BaikeFragment";
    /**
     * These positions must match the order in which initViewPager adds pages to mListViewTabs and
     * the order of mEventIds.
     */
    private static final int INDEX_YUKA_XIU = 0;
    private static final int INDEX_NVSHEN = 1;
    private static final int INDEX_CAIFANG = 2;
    
    private static final String GUIDE_BAIKE_OFFLINEVIDEOS_TAG = "guide_baike_offlinevideos_tag";
    /**
     * Set in onAttach and cleared in onDetach, so getInstance returns null whenever no instance is
     * attached.
     */
    private static BaikeFragment mInstance;
    
    private ViewGroup mVgGuideArea;
    
    private String[] mTabs;
    private ViewYukaShowMain mViewYukaShowMain;
    private ViewCaiFangOrGirl mViewNewsNvshen;
    private ViewCaiFangOrGirl mViewNewCaifang;
    
    private boolean mNeedGuide;
    
    public static BaikeFragment getInstance() {
        return mInstance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mMenuType = MenuType.BAIKE;
        mInstance = this;
    }
    
    @Override
    public void onDetach() {
        mInstance = null;
        this.mMenuType = MenuType.UNKNOWN;
        super.onDetach();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTabs = getResources().getStringArray(R.array.baike_fragment_array);
        mVgGuideArea = (ViewGroup) getView().findViewById(R.id.vg_guide_area);
        // The default of true means the guide shows on first run, until a tap stores false.
        mNeedGuide = SystemContext.getInstance().getSettingPreferences().getBoolean(GUIDE_BAIKE_OFFLINEVIDEOS_TAG, true);
        mVgGuideArea.setVisibility(mNeedGuide ? View.VISIBLE : View.GONE);
        // Tapping the guide hides it and remembers that it was dismissed
        mVgGuideArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mNeedGuide = false;
                mVgGuideArea.setVisibility(View.GONE);
                // Storing false keeps the guide hidden on later launches, because
                // onActivityCreated reads this same key.
                SystemContext.getInstance().getSettingPreferences()
                        .edit().putBoolean(GUIDE_BAIKE_OFFLINEVIDEOS_TAG, false).commit();
                
            }
        });
        initTabs(mTabs);
        initViewPager();
    }
    
    @Override
    public void onDestroy() {
        // Each page created in initViewPager is destroyed here; this assumes onActivityCreated has
        // run.
        mViewNewsNvshen.destroy();
        mViewNewCaifang.destroy();
        mViewYukaShowMain.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Only the Yuka show page, position 0, is re-selected on resume; the other pages are left
        // as they are.
        if (getCurrentItem() == 0) {
            mViewYukaShowMain.selected();
        }
        super.onResume();
    }
    
    /**
     * For example, INDEX_NVSHEN (1) gives "女神团" and INDEX_CAIFANG (2) gives "玩家采访"; any other
     * index, including INDEX_YUKA_XIU, gives an empty string.
     */
    private String getKindNameMap(int tabindex) {
        return tabindex == INDEX_NVSHEN ? "女神团" : (tabindex == INDEX_CAIFANG ? "玩家采访" : "");
    }
    
    @Override
    public void checkUnreadFlag() {
        super.checkUnreadFlag();
    }
    
    private void initViewPager() {
        mViewYukaShowMain = new ViewYukaShowMain(getActivity());
        mViewNewsNvshen = new ViewCaiFangOrGirl(getActivity(), getKindNameMap(INDEX_NVSHEN));
        mViewNewCaifang = new ViewCaiFangOrGirl(getActivity(), getKindNameMap(INDEX_CAIFANG));
        
        // The order of adding fixes each page's pager position: Yuka 0, Nvshen 1, Caifang 2.
        mListViewTabs.add(mViewYukaShowMain);
        mListViewTabs.add(mViewNewsNvshen);
        mListViewTabs.add(mViewNewCaifang);
        
        // Only the Yuka page is initialised here; the other two are initialised the first time
        // their tab is selected.
        mViewYukaShowMain.init();
        
        mViewPager.setAdapter(new TYContentPageAdapter(mOnContentViewGeter));
        checkUnreadFlag();
    }
    
    /**
     * Serves pages straight from mListViewTabs, so getCount is 3 once initViewPager has run.
     */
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
    
    /**
     * The Yuka page's init runs on every selection. The other two pages run init and
     * refreshContent only while isInited is false, so their content loads once, on first visit.
     */
    @Override
    protected void onTabSelected(int position) {
        trackEvent(position);
        if (position == INDEX_YUKA_XIU) {
            mViewYukaShowMain.init();
        } else if (position == INDEX_NVSHEN) {
            if (!mViewNewsNvshen.isInited()) {
                mViewNewsNvshen.init();
                mViewNewsNvshen.refreshContent();
            }
        } else if (position == INDEX_CAIFANG) {
            if (!mViewNewCaifang.isInited()) {
                mViewNewCaifang.init();
                mViewNewCaifang.refreshContent();
            }
        }
        selectItem(position);
    }
    
    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
        // Re-selects whichever page the pager is showing when this fragment becomes the active
        // one.
        selectItem(mViewPager.getCurrentItem());
    }
    
    
    private void selectItem(int position) {
        if (position == INDEX_YUKA_XIU) {
            mViewYukaShowMain.selected();
        } else if (position == INDEX_CAIFANG) {
            mViewNewCaifang.selected();
        } else if (position == INDEX_NVSHEN) {
            mViewNewsNvshen.selected();
        }
    }
    
    /**
     * The index matches the tab position, so position 1 logs "beauty_uv".
     */
    private String[] mEventIds = { "yukashow_uv", "beauty_uv", "interview_uv" };
    
    private String getEventId(int position) {
        // Any position of 3 or more logs "unknown" instead of going past the end of the array.
        return position >= mEventIds.length ? "unknown" : mEventIds[position];
    }
    
    private void trackEvent(int position) {
        SystemContext.getInstance().trackEvent(getEventId(position));
    }
}
