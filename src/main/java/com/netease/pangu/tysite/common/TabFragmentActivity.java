/*
 * An abstract activity that shows fragments in a pager under a custom action bar with text
 * headers. onCreate sets the layout and wires the sliding layout to finish the activity. It then
 * builds the headers, attaches a FragmentPagerAdapter, and finally calls the subclass's init.
 * getTitles supplies both the header count and the page count, so it must return the same length
 * each time. Selection flows both ways: a header tap sets the pager item, and a page change
 * recolors the headers through onTextSelected and onTextUnSelected and then calls onTabSelected.
 */
package com.netease.pangu.tysite.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.widget.SlidingLayout;

public abstract class TabFragmentActivity extends BaseActivity {
    private ViewGroup mActionbar;
    private TextView[] mTextHeads;
    protected NoScrollViewPager mViewPager;

    @Override
    protected boolean isNeedSlideFinish() {
        return false;
    }

    ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_fragment);
        ((SlidingLayout) findViewById(R.id.rl_top)).init(this, new SlidingLayout.OnSlidingFinishListener() {
            @Override
            public void onSlidingFinish() {
                TabFragmentActivity.this.finish();
            }
        });
        // The headers are built before the pager exists; header taps only use mViewPager later,
        // when a click arrives.
        initActionBar();
        initPagerAdapter();
        init();
    }

    private void initActionBar() {
        mActionbar = (ViewGroup) findViewById(R.id.vg_action_bar);
        ViewGroup btLeft = (ViewGroup) mActionbar.findViewById(R.id.fl_left);
        btLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftActionButtonClick();
            }
        });
        // This runs before the headers are added, so subclasses can restyle the bar and left icon
        // first.
        customizeActionBar(mActionbar, (ImageView) findViewById(R.id.iv_left));

        LinearLayout vgtabContainer = (LinearLayout) mActionbar.findViewById(R.id.vg_title_container);

        String[] titles = getTitles();
        // The text size is read in pixels from a dimension resource, so COMPLEX_UNIT_PX is used
        // and no second scaling happens.
        mTextHeads = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            mTextHeads[i] = new TextView(this);
            mTextHeads[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.main_head_textsize));
            mTextHeads[i].setText(titles[i]);
            mTextHeads[i].setTag(i);
            mTextHeads[i].setOnClickListener(mOnHeadClick);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first header gets no explicit params, so addView gives it the container's
            // defaults. The others get wrap_content with a left margin that spaces them apart.
            if (i != 0) {
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_head_margin);
                mTextHeads[i].setLayoutParams(layoutParams);
            }

            vgtabContainer.addView(mTextHeads[i]);
        }

        // The pager's initial page 0 fires no selection callback, so the first header is
        // highlighted here directly.
        showTabHead(0);
    }

    public void toPage(int pos) {
        // If the page changes, the listener recolors the headers and calls onTabSelected.
        mViewPager.setCurrentItem(pos);
    }

    protected abstract void init();
    protected void customizeActionBar(View actionBar, ImageView leftImage){
    }
    protected abstract void onLeftActionButtonClick();
    protected abstract String[] getTitles();
    protected abstract Fragment getFragment(int pos);
    protected abstract void onTabSelected(int pos);

    private View.OnClickListener mOnHeadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            mViewPager.setCurrentItem(pos);
        }
    };


    private void initPagerAdapter() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // The count is read again from getTitles on each call instead of being cached.
                return getTitles().length;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter only asks for a fragment when none exists in the fragment
                // manager for that position, so getFragment is not called for pages it already
                // holds.
                return getFragment(position);
            }

        });
        // This adds a listener rather than replacing one, so listeners added by subclasses in init
        // still receive callbacks.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                showTabHead(index);
                onTabSelected(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showTabHead(int index) {
        // Each header gets exactly one of the two hooks, so overrides can restyle selected and
        // unselected states symmetrically.
        for (int i = 0; i < mTextHeads.length; i++) {
            if (i == index) {
                onTextSelected(mTextHeads[i]);
            } else {
                onTextUnSelected(mTextHeads[i]);
            }
        }
    }

    protected void onTextSelected(TextView tabTextView) {
        tabTextView.setTextColor(getResources().getColor(R.color.main_head_text_select_color));
    }

    protected void onTextUnSelected(TextView tabTextView) {
        tabTextView.setTextColor(getResources().getColor(R.color.main_head_text_unselect_color));
    }

}
