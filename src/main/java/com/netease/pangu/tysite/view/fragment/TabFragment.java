/*
 * Base tab host that subclasses drive through initTabs or updateTabs. Both inflate one title view
 * per item into the text container, and tapping a title moves the NoScrollViewPager to that index.
 * A page change calls the overridable onTabSelected hook and then recolors the titles, and a
 * home-button tap goes to the overridable onHomePageClick. onCreateView must run before any tab
 * method because they use the views it finds, and showUnreadFlag needs a prior initTabs or
 * updateTabs to fill the flag array.
 */
package com.netease.pangu.tysite.view.fragment;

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
import com.netease.pangu.tysite.view.adapter.NoScrollViewPager;

import java.util.ArrayList;

public class TabFragment extends BaseFragment {
    private LinearLayout mLlTextContainer;
    private TextView[] mTvTexts;
    private ImageView[] mIvUnreadFlags;
    private ViewGroup mVgHomePage;
    protected NoScrollViewPager mViewPager;
    /**
     * Page views that subclasses fill. Its size when initTabs runs becomes the pager's off-screen
     * page limit.
     */
    protected ArrayList<View> mListViewTabs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_table, null);

        mLlTextContainer = (LinearLayout) v.findViewById(R.id.ll_textcontainer);
        mVgHomePage = (ViewGroup) v.findViewById(R.id.vg_home);
        mViewPager = (NoScrollViewPager) v.findViewById(R.id.viewpager);
        mVgHomePage.setOnClickListener(mOnHomePageClick);

        return v;
    }

    private View.OnClickListener mOnHomePageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onHomePageClick();
        }
    };
    protected void onHomePageClick(){

    }

    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initTabsView holds the tab index. Highlighting then happens through
            // the page-change listener rather than here.
            int index = (int) v.getTag();
            mViewPager.setCurrentItem(index);
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The subclass hook runs before the titles are recolored for the new position.
            onTabSelected(position);
            showTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    public void showHomePageButton(boolean isShow) {
        mVgHomePage.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showUnreadFlag(int tabIndex, boolean isShow) {
        // Indices at or past the tab count are ignored; for example, index 3 with three tabs does
        // nothing.
        if (tabIndex < mIvUnreadFlags.length) {
            mIvUnreadFlags[tabIndex].setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds the titles but keeps the pager's current page highlighted, without resetting the
     * pager position or its listener.
     */
    protected final void updateTabs(String textItems[]) {
        initTabsView(textItems);
        showTab(mViewPager.getCurrentItem());
    }

    /**
     * Full setup: builds the titles, resets the pager to page 0 and attaches its listener and
     * off-screen limit, then highlights the first title.
     */
    protected final void initTabs(String textItems[]) {
        initTabsView(textItems);
        initViewPage();
        showTab(0);
    }

    private void initTabsView(String[] textItems) {
        // Existing titles are removed and the arrays recreated at the new length, so repeated
        // calls replace the titles instead of appending to them.
        mLlTextContainer.removeAllViews();
        mTvTexts = new TextView[textItems.length];
        mIvUnreadFlags = new ImageView[textItems.length];
        for (int i = 0; i < textItems.length; i++) {
            RelativeLayout tvText = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_tabfragment_title, null);
            mTvTexts[i] = (TextView) tvText.findViewById(R.id.tv_title);
            mTvTexts[i].setTag(i);
            mTvTexts[i].setOnClickListener(mOnTabClickListener);
            mTvTexts[i].setText(textItems[i]);
            mIvUnreadFlags[i] = (ImageView) tvText.findViewById(R.id.iv_unread_flag);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every title except the first gets a left margin, which spaces the titles apart
            // without a leading gap.
            if (0 != i) {
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_head_margin);
            }
            tvText.setLayoutParams(layoutParams);
            mLlTextContainer.addView(tvText);
        }
    }

    /**
     * Only the title at curIndex gets the selected color and fake bold, and all others get the
     * unselected color without bold. An index outside the range leaves every title unselected.
     */
    private void showTab(int curIndex) {
        for (int i = 0; i < mTvTexts.length; i++) {
            if (i == curIndex) {
                mTvTexts[i].setTextColor(getActivity().getResources().getColor(R.color.main_head_text_select_color));
                mTvTexts[i].getPaint().setFakeBoldText(true);
            } else {
                mTvTexts[i].setTextColor(getActivity().getResources().getColor(R.color.main_head_text_unselect_color));
                mTvTexts[i].getPaint().setFakeBoldText(false);
            }
        }
    }


    private void initViewPage() {
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // The limit equals the page count, so no page is destroyed when moving away from it. An
        // empty list gives 0, which ViewPager raises to its minimum of 1.
        mViewPager.setOffscreenPageLimit(mListViewTabs.size());
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Called on each page change before the title highlight updates; empty by default.
     */
    protected void onTabSelected(int pos){

    }

    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
    }

}
