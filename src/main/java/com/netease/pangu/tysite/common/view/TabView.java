package com.netease.pangu.tysite.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;

public class TabView extends LinearLayout {
    private Context mCtx;

    private LinearLayout mLlTextContainer;
    private ImageView mIvScoll;
    private NoScrollViewPager mViewPager;

    private ImageView[] mIvUnreadflags;
    private TextView[] mTvTexts;

    private int mScrollWidth;

    private OnTabSelectListener mOnTabSelectListener;

    public TabView(Context context) {
        super(context);
        this.mCtx = context;
        init();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init();
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }


    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        mOnTabSelectListener = onTabSelectListener;
    }

    public void showUnreadFlag(int position, boolean show) {
        if (position < mIvUnreadflags.length) {
            if (show) {
                mIvUnreadflags[position].setVisibility(View.VISIBLE);
            } else {
                mIvUnreadflags[position].setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isUnreadFlagShow(int position) {
        return position < mIvUnreadflags.length && mIvUnreadflags[position].getVisibility() == VISIBLE;
    }


    public void setNoScroll(boolean noScroll) {
        mViewPager.setNoScroll(noScroll);
    }


    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(mCtx).inflate(R.layout.view_tabs, this, true);


        mLlTextContainer = (LinearLayout) findViewById(R.id.ll_title_container);
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_content);
        mIvScoll = (ImageView) findViewById(R.id.iv_scroll);

        // Tab colours and the indicator follow the pager, whether it moves by swipe or by a title
        // tap.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * Must be called before the unread-flag methods, which read the arrays built here. tabTitles
     * must not be empty, because the screen width is divided by its length.
     */
    public void initTabs(String[] tabTitles) {
        mTvTexts = new TextView[tabTitles.length];
        mIvUnreadflags = new ImageView[tabTitles.length];

        mLlTextContainer.removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mCtx).inflate(R.layout.view_tabview_title, null);
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            linearLayout.setLayoutParams(layoutParams);

            TextView textView = (TextView) linearLayout.findViewById(R.id.tv_title);
            ImageView ivUnreadFlag = (ImageView) linearLayout.findViewById(R.id.iv_unread_flag);
            ImageView ivMargin = (ImageView) linearLayout.findViewById(R.id.iv_margin);

            mTvTexts[i] = textView;
            mIvUnreadflags[i] = ivUnreadFlag;
            textView.setText(tabTitles[i]);

            // The last tab has no divider after it.
            if (i == tabTitles.length - 1) {
                ivMargin.setVisibility(GONE);
            }

            // The click listener reads this index back to choose the page.
            linearLayout.setTag(i);
            linearLayout.setOnClickListener(mOnTitleClickListener);
            mLlTextContainer.addView(linearLayout);
        }

        // Example: 1080 px and 4 tabs give 270 px per tab and an indicator 135 px wide.
        mScrollWidth = SystemContext.getInstance().getSystemMetric().widthPixels / tabTitles.length;

        LayoutParams layoutParams = (LayoutParams) mIvScoll.getLayoutParams();
        layoutParams.width = mScrollWidth / 2;
        mIvScoll.setLayoutParams(layoutParams);

        // A single tab hides the title row and the indicator.
        if (tabTitles.length <= 1) {
            mLlTextContainer.setVisibility(GONE);
            mIvScoll.setVisibility(GONE);

        } else {
            mLlTextContainer.setVisibility(VISIBLE);
            mIvScoll.setVisibility(VISIBLE);
        }
        showTab(0);
    }

    private void showTab(int position) {
        for (int i = 0; i < mTvTexts.length; i++) {
            if (i == position) {
                //选中
                mTvTexts[i].setTextColor(getResources().getColor(R.color.common_gold_color));
            } else {
                //未选中
                mTvTexts[i].setTextColor(getResources().getColor(R.color.event_tab_text_color));
            }
        }

        // The 0.25-tab offset centres the half-width indicator. Example: tab 2 of 270 px starts at
        // 607.5 and ends at 742.5, the middle of 540 to 810.
        mIvScoll.setTranslationX((float) (mScrollWidth * (position + 0.25)));

    }

    View.OnClickListener mOnTitleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // Colours and the listener are updated through onPageSelected, not here.
            mViewPager.setCurrentItem(position);
        }
    };

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            showTab(position);
            if (mOnTabSelectListener != null) {
                mOnTabSelectListener.onTabSelect(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Adds the swipe fraction so the indicator follows the finger between tabs.
            mIvScoll.setTranslationX((float) ((position + positionOffset + 0.25) * mScrollWidth));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    public interface OnTabSelectListener {
        void onTabSelect(int position);
    }
}
