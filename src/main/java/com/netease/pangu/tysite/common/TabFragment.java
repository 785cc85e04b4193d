/*
 * A fragment that lays out a row of tab titles over a paged content view, plus a home button whose
 * click goes to the overridable onHomePageClick. Subclasses fill mListViewTabs and then call
 * initTabs with the title strings, after onCreateView has found the views. Each title carries its
 * index as a tag, so a tap moves the pager to that page. A page change then recolors the titles
 * through showTab and calls onTabSelected. updateTabs rebuilds only the titles and keeps the pager
 * and its listener.
 */
package com.netease.pangu.tysite.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;

import java.util.ArrayList;

public class TabFragment extends BaseFragment {
    protected NoScrollViewPager mViewPager;
    /**
     * Only its size is read here: it sets the pager's offscreen limit in initViewPage, so it must
     * be filled before initTabs.
     */
    protected ArrayList<View> mListViewTabs = new ArrayList<View>();
    private LinearLayout mLlTextContainer;
    private TextView[] mTvTexts;
    /**
     * One unread marker per tab, built next to mTvTexts in initTabsView and indexed the same way.
     */
    private ImageView[] mIvUnreadFlags;
    private ViewGroup mVgHomePage;
    private View toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_table, null);
        mLlTextContainer = (LinearLayout) rootView.findViewById(R.id.ll_textcontainer);
        toolbar = rootView.findViewById(R.id.rl_tab_toolbar);
        mVgHomePage = (ViewGroup) rootView.findViewById(R.id.vg_home);
        mViewPager = (NoScrollViewPager) rootView.findViewById(R.id.viewpager);
        mVgHomePage.setOnClickListener(mOnHomePageClick);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private View.OnClickListener mOnHomePageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onHomePageClick();
        }
    };

    protected void onHomePageClick() {

    }

    public void showHomePageButton(boolean show) {
        // GONE removes the button from layout, unlike the unread flags below, which stay in place
        // when hidden.
        mVgHomePage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Call only after initTabs or updateTabs has built the flag arrays. INVISIBLE keeps the flag's
     * space, so the titles don't shift when it toggles.
     */
    public void showUnreadFlag(int position, boolean show) {
        if (position < mIvUnreadFlags.length) {
            mIvUnreadFlags[position].setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the Integer index set in initTabsView.
            int position = (Integer) v.getTag();
            mViewPager.setCurrentItem(position);
        }
    };

    /**
     * Selecting a page runs the subclass hook first and then recolors the titles.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            onTabSelected(position);
            showTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Keeps the pager's current page highlighted. For example, if page 2 is showing, the new
     * titles are drawn with index 2 in the selected color.
     */
    protected final void updateTabs(String[] tabs) {
        initTabsView(tabs);
        showTab(mViewPager.getCurrentItem());
    }

    protected int getToolbarHeight() {
        // Returns 0 before onCreateView, and also before the first layout pass, since getHeight is
        // 0 until then.
        return toolbar == null ? 0 : toolbar.getHeight();
    }

    protected final void initTabs(String[] tabs) {
        initTabsView(tabs);
        // The pager is moved to page 0 before the listener is attached, so onTabSelected is not
        // called for the first page; showTab(0) colors it instead.
        initViewPage();
        showTab(0);
    }

    protected View getTabContainer() {
        return mLlTextContainer;
    }

    protected View[] getTabViews() {
        // Returns the live array, which initTabsView replaces on each rebuild.
        return mTvTexts;
    }

    private void initTabsView(String[] tabs) {
        // Clearing first lets updateTabs rebuild without duplicating titles; both arrays are then
        // resized to match the new title count.
        mLlTextContainer.removeAllViews();
        mTvTexts = new TextView[tabs.length];
        mIvUnreadFlags = new ImageView[tabs.length];

        for (int i = 0; i < tabs.length; i++) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_tabfragment_title, null);
            mTvTexts[i] = (TextView) layout.findViewById(R.id.tv_title);
            mTvTexts[i].setTag(i);
            mTvTexts[i].setOnClickListener(mOnTabClickListener);
            mTvTexts[i].setText(tabs[i]);
            mIvUnreadFlags[i] = (ImageView) layout.findViewById(R.id.iv_unread_flag);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the gaps between titles get a margin. With 3 tabs, indices 1 and 2 get a left
            // margin and index 0 sits flush.
            if (i != 0) {
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_head_margin);
            }

            layout.setLayoutParams(layoutParams);
            mLlTextContainer.addView(layout);
        }
    }

    private void showTab(int position) {
        // Exactly one title gets the selected color. A position outside the range leaves every
        // title unselected.
        for (int i = 0; i < mTvTexts.length; i++) {
            if (i == position) {
                mTvTexts[i].setTextColor(getActivity().getResources().getColor(R.color.main_head_text_select_color));
            } else {
                mTvTexts[i].setTextColor(getActivity().getResources().getColor(R.color.main_head_text_unselect_color));
            }
        }
    }

    private void initViewPage() {
        mViewPager.setCurrentItem(0);
        // This replaces rather than adds a listener, so repeated calls do not stack callbacks.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // A limit equal to the page count keeps every page alive off-screen, so pages are not
        // destroyed while switching.
        mViewPager.setOffscreenPageLimit(mListViewTabs.size());
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    protected void onTabSelected(int index) {
    }


    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
    }
}
