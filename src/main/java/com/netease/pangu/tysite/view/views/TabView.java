/*
 * A tab strip over a ViewPager. setTitles builds one equal-width clickable cell per title, sizes a
 * sliding indicator to the display width divided by the title count, and selects tab 0. Clicking a
 * cell only moves the pager, and the pager's page-change listener then recolors the titles, places
 * the indicator and notifies the optional OnTabSelectListener, so taps and swipes follow the same
 * path. While the pager scrolls, the indicator follows the fractional page position. Call
 * setTitles before the pager changes page, because selectTab and the indicator both use the array
 * and width it sets.
 */
package com.netease.pangu.tysite.view.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.AppConfig;
import com.netease.pangu.tysite.R;

public class TabView extends LinearLayout{
    public static interface OnTabSelectListener{
        public void onTabSelected(int position);
    }

    /**
     * One TextView per title, rebuilt on each setTitles call; the array index equals the pager
     * position.
     */
    private TextView[] tabViews;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private ImageView scrollIndicator; /* indicator of the selected tab */

    /**
     * Pixels per tab, taken from the full display width rather than this view's measured width.
     */
    private int tabWidth; /* width of tabs */
    private Context context;

    private OnTabSelectListener tabSelectListener;

    public TabView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setAdapter(PagerAdapter adapter){
        viewPager.setAdapter(adapter);
    }

    public int getCurrentItem(){
        return viewPager.getCurrentItem();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener){
        tabSelectListener = listener;
    }

    private void initView(){
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_tabs, this,true);
        tabContainer = (LinearLayout) findViewById(R.id.ll_title_container);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        scrollIndicator = (ImageView) findViewById(R.id.iv_scroll);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    public void setTitles(String[] titles){
        tabViews = new TextView[titles.length];
        // Clearing first lets setTitles run again with a new list without keeping the old cells.
        tabContainer.removeAllViews();
        for (int i =0; i< titles.length; i++){
            LinearLayout layout = new LinearLayout(context);
            // Width 0 with weight 1 gives every cell an equal share of the strip's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            tabViews[i] = new TextView(context);
            tabViews[i].setText(titles[i]);
            // The size is passed in pixels because getDimensionPixelSize has already converted the
            // resource to pixels.
            tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.main_sub_head_textsize));
            tabViews[i].setTextColor(context.getResources().getColor(R.color.color_news_title));
            tabViews[i].setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            tabParams.weight = 1;
            tabViews[i].setLayoutParams(tabParams);
            layout.addView(tabViews[i]);

            // A separator follows every cell except the last, so n titles give n-1 lines.
            if (i != titles.length -1){
                ImageView separateLine = new ImageView(context);
                separateLine.setBackgroundColor(context.getResources().getColor(R.color.main_sub_margin_color));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(0,0);
                lineParams.width = getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width);
                lineParams.height = getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_height);
                separateLine.setLayoutParams(lineParams);
                layout.addView(separateLine);
            }

            // The index stored as the tag is read back in tabClickListener to choose the page.
            layout.setTag(i);
            layout.setOnClickListener(tabClickListener);
            tabContainer.addView(layout);
        }

        // For example, a 1080-pixel-wide display with 3 titles gives 360, and tab 2's indicator
        // then sits at 720.
        tabWidth = AppConfig.getInstance().getDisplayMetrics().widthPixels / titles.length;
        LayoutParams lineParams = (LayoutParams) scrollIndicator.getLayoutParams();
        lineParams.width = tabWidth;
        scrollIndicator.setLayoutParams(lineParams);

        // With a single title the strip and indicator are hidden, and the pager alone shows the
        // page.
        if (titles.length <= 1){
            tabContainer.setVisibility(View.GONE);
            scrollIndicator.setVisibility(View.GONE);
        }else {
            tabContainer.setVisibility(View.VISIBLE);
            scrollIndicator.setVisibility(View.VISIBLE);
        }

        // Sets the colors and indicator for tab 0 directly; the select listener is not called
        // here.
        selectTab(0);
    }

    /**
     * Highlights the chosen title and turns all the others black, which replaces the color set in
     * setTitles. It then jumps the indicator to the left edge of the chosen tab.
     */
    private void selectTab(int position){

        for (int i=0; i< tabViews.length; i++){
            if (i == position){
                tabViews[i].setTextColor(this.getResources().getColor(R.color.main_head_background_color));
            }else {
                tabViews[i].setTextColor(this.getResources().getColor(android.R.color.black));
            }
        }
        scrollIndicator.setTranslationX(tabWidth * position);
    }


    View.OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // Only moves the pager; the highlighting and the listener call happen in
            // onPageSelected.
            viewPager.setCurrentItem(position);
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With 360-pixel tabs, page 1 scrolled halfway (offset 0.5) puts the indicator at 540.
            scrollIndicator.setTranslationX((position + positionOffset) * tabWidth);
        }

        @Override
        public void onPageSelected(int position) {
            // Recolors first and then notifies, so the listener sees the strip already updated.
            selectTab(position);
            if(tabSelectListener != null)
                tabSelectListener.onTabSelected(position);
        }
    };

}
