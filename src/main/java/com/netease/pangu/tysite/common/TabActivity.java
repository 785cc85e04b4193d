/*
 * Provides a base for screens with a row of text tab heads in the action bar above a
 * NoScrollViewPager. Subclasses supply the titles, the page views and the handlers for tab
 * selection and the left action button. onCreate builds the heads from getTitles, then the pager,
 * whose page count is the number of heads, and only then calls the subclass init. Tapping a head
 * moves the pager to that page. A page change colors the matching head as selected and calls
 * onTabSelected.
 */
package com.netease.pangu.tysite.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.common.adapter.TYContentPageAdapter;

public abstract class TabActivity extends BaseActivity {

    private ViewGroup mActionbar;

    private TextView[] mTextHeads;

    protected NoScrollViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // Order matters: the adapter's getCount reads mTextHeads, which initActionBar creates, and
        // init runs last so subclasses can use mViewPager.
        initActionBar();
        initPagerAdapter();
        init();
    }

    private View.OnClickListener mOnHeadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the head index set in initActionBar, so it matches the page position.
            Integer position = (Integer) v.getTag();
            mViewPager.setCurrentItem(position);
        }
    };

    /**
     * 初始化标题栏。
     */
    private void initActionBar() {
        mActionbar = (ViewGroup) findViewById(R.id.vg_action_bar);
        ((ViewGroup) mActionbar.findViewById(R.id.fl_left)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLeftActionButtonClick();
                    }
                });
        LinearLayout vgTitleCotainer = (LinearLayout) mActionbar
                .findViewById(R.id.vg_title_container);
        String[] titles = getTitles();
        // One head per title, in title order. Head i maps to page i.
        mTextHeads = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            mTextHeads[i] = new TextView(this);
            mTextHeads[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimensionPixelSize(R.dimen.main_head_textsize));
            mTextHeads[i].setText(titles[i]);
            mTextHeads[i].setTag(Integer.valueOf(i));
            mTextHeads[i].setOnClickListener(mOnHeadClick);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first head keeps the container's default layout params. Every later head gets a
            // left margin from main_head_margin.
            if (i != 0) {
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_head_margin);
                mTextHeads[i].setLayoutParams(params);
            }
            vgTitleCotainer.addView(mTextHeads[i]);
        }
        // Head 0 starts highlighted. This code does not call onTabSelected for the initial page.
        showTabHead(0);
    }

    /**
     * 初始化页面数据。
     */
    private void initPagerAdapter() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        TYContentPageAdapter.TYContentViewGeter viewGeter = new TYContentPageAdapter.TYContentViewGeter() {
            @Override
            public View getView(int position) {
                return getViewPagerView(position);
            }

            @Override
            public int indexOf(View contentView) {
                return 0;
            }

            @Override
            public int getCount() {
                // The page count equals the number of titles.
                return mTextHeads.length;
            }
        };
        mViewPager.setAdapter(new TYContentPageAdapter(viewGeter));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The head color is updated before the subclass hook runs.
                showTabHead(position);
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Colors the head at position as selected and all others as unselected. A position outside the
     * array leaves every head unselected.
     */
    private void showTabHead(int position) {
        for (int i = 0; i < mTextHeads.length; i++) {
            if (i == position) {
                mTextHeads[i].setTextColor(getResources().getColor(
                        R.color.main_head_text_select_color));
            } else {
                mTextHeads[i].setTextColor(getResources().getColor(
                        R.color.main_head_text_unselect_color));
            }
        }
    }

    protected abstract void onTabSelected(int position);

    protected abstract void init();

    protected abstract void onLeftActionButtonClick();

    protected abstract String[] getTitles();

    protected abstract View getViewPagerView(int position);

}
