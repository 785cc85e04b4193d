/*
 * Builds the block of recommended content under an article: a title, a three-column grid of tags
 * (strategy mode only) and a list of news rows, each row preceded by a divider. Both constructors
 * call `init`, which inflates the layout and sets up the grid once. `initView` then fills in the
 * data and rebuilds the rows, and it can be called again for a new article.
 * `getRecommendViewHeight` works out the block's pixel height from the same dimension resources
 * that `initView` uses, without measuring any views, and returns 0 until `initView` has run.
 * Tapping a tag opens StrategyTagNewslistActivity for that tag. Tapping a row opens
 * NewsWebActivity for its news item.
 */
package com.netease.pangu.tysite.news.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.news.StrategyTagNewslistActivity;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.web.NewsWebActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewRecommend extends LinearLayout
{
    Context mCtx;

    private List<NewsInfo> mListNews = new ArrayList<NewsInfo>();
    private List<String> mListTag = new ArrayList<String>();
    private boolean mIsViewInited = false;
    private LinearLayout mLlTags;
    private TagsAdapter mAdapter;
    private ViewGroup mVgNews;
    /**
     * Set by `initView`; decides whether tags are shown and whether NewsWebActivity opens in
     * strategy mode.
     */
    private boolean mIsStrategy;
    private boolean mIsTongren;
    private TextView mTvRecommendTitle;

    // 新闻点击，实际跳转在触摸监听中处理
    OnClickListener mOnNewsClick = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        }
    };
    
    OnTouchListener mOnTouchListener = new OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction()==MotionEvent.ACTION_UP){
                NewsInfo info = (NewsInfo) v.getTag();
                // The row's NewsInfo comes from the tag set when the row was built in `initView`.
                NewsWebActivity.show(mCtx, info, mIsStrategy, true, mIsTongren);
            }
            // Returning false lets the row's own touch handling (pressed state and click) run as
            // well.
            return false;
        }
    };
    
    // 标签点击
    AdapterView.OnItemClickListener mOnNewItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
        {
            Intent intent = new Intent(mCtx, StrategyTagNewslistActivity.class);
            // `pos` indexes `mListTag`, the same list the adapter shows, so the tag passed on is
            // the one displayed.
            intent.putExtra("strategy_tag", mListTag.get(pos));
            mCtx.startActivity(intent);
        }
    };

    public ViewRecommend(Context ctx)
    {
        super(ctx);
        mCtx = ctx;
        // Each constructor runs `init`, so the child views exist before `initView` can be called.
        init();
    }

    public ViewRecommend(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        mCtx = ctx;
        init();
    }

    private void init()
    {
        // 设置背景色
        setBackgroundColor(mCtx
                .getResources().getColor(R.color.toolbox_background_color));
        // 设置padding
        setOrientation(LinearLayout.VERTICAL);
        int padding = mCtx.getResources()
                .getDimensionPixelSize(R.dimen.strategy_recommend_padding_leftright);
        setPadding(padding, 0, padding, mCtx.getResources().getDimensionPixelSize(
                R.dimen.strategy_recommend_padding_bottom));
        // 填充子view
        LayoutInflater.from(mCtx).inflate(R.layout.view_recomend_strategy, this, true);
        mLlTags = (LinearLayout) findViewById(R.id.ll_tags);
        GridView gvTags = (GridView) findViewById(R.id.gv_tags);
        mVgNews = (ViewGroup) findViewById(R.id.vg_news_container);
        mTvRecommendTitle = (TextView) findViewById(R.id.tv_recommend_title);

        // 配置tags
        gvTags.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        int spacing = mCtx.getResources()
                .getDimensionPixelSize(R.dimen.strategy_recommend_tag_horizontal_space);
        gvTags.setNumColumns(3);
        gvTags.setHorizontalSpacing(spacing);
        gvTags.setVerticalSpacing(mCtx.getResources()
                .getDimensionPixelSize(R.dimen.strategy_recommend_tag_vertical_space));
        
        DisplayMetrics metrics = SystemContext.getInstance().getSystemMetric();
        int padding2 = mCtx.getResources()
                .getDimensionPixelSize(R.dimen.strategy_recommend_padding_leftright);
        // Column width is the screen width minus two tag spacings and two side paddings; e.g. 1080
        // − 2·20 − 2·30 = 980 px.
        gvTags.setColumnWidth(metrics.widthPixels - spacing*2 - padding2*2);
        mAdapter = new TagsAdapter();
        gvTags.setAdapter(mAdapter);
        gvTags.setOnItemClickListener(mOnNewItemClick);
    }

    public void initView(NewsInfo info, boolean isStrategy, boolean isTongren){
        mIsStrategy = isStrategy;
        mIsTongren = isTongren;
        // 初始化数据
        mListTag = info.getTagsList();
        
        if (mIsStrategy)
        {
            mLlTags.setVisibility(View.VISIBLE);
            mTvRecommendTitle.setText(mCtx.getString(R.string.recommend_strategy));
            mListNews = info.getTagNewsList();
        }
        else
        {
            mLlTags.setVisibility(View.GONE);
            // The caller's flag or the news item itself can select the Tongren title; otherwise
            // the title is built from the kind's short name.
            if (isTongren || NewsConstants.isTongren(info))
            {
                mTvRecommendTitle.setText(mCtx.getString(R.string.recommend_tongren));
            }
            else
            {
                mTvRecommendTitle.setText(String.format(mCtx.getString(
                        R.string.recommend_kind), info.getKindShortName()));
            }
            mListNews = info.getKindList();
        }
        // Clears the rows from a previous call so calling `initView` again does not stack
        // duplicates.
        mVgNews.removeAllViews();
        
        for (int newsPos = 0; newsPos < mListNews.size(); newsPos++)
        {
            NewsInfo newsInfo = mListNews.get(newsPos);
            // 添加分割线
            ImageView imageView = new ImageView(mCtx);
            LinearLayout.LayoutParams margin;
            // The first divider uses the gold color and the taller first-line height; every later
            // one uses the thin common line height.
            if (newsPos == 0)
            {
                imageView.setBackgroundResource(R.color.common_gold_color);
                margin = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT
                        , mCtx.getResources().getDimensionPixelSize(
                                R.dimen.recommend_first_line_height));
            }
            else
            {
                imageView.setBackgroundResource(R.color.main_head_text_unselect_color);
                margin = 
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT
                        , mCtx.getResources().getDimensionPixelSize(
                                R.dimen.common_margin_line_height));
            }
            imageView.setLayoutParams(margin);
            mVgNews.addView(imageView);

            TextView tvNews = new TextView(mCtx);
            tvNews.setSingleLine(true);
            tvNews.setEllipsize(TextUtils.TruncateAt.END);
            tvNews.setTextColor(mCtx.getResources()
                    .getColor(R.color.ticketsys_common_text_color));
            tvNews.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCtx.getResources()
                    .getDimensionPixelSize(R.dimen.strategy_recommend_news_textsize));
            // Each row's title starts with a bullet and a space, and long titles are cut off with
            // an ellipsis at the end.
            tvNews.setText("●" + " " + newsInfo.getTitle());
            tvNews.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tvNews.setBackgroundResource(R.drawable.default_background_selector);
            LinearLayout.LayoutParams margin2 = 
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT
                        , 0);
            // Row height is fixed, which keeps it matching the per-row text height added up in
            // `getRecommendViewHeight`.
            margin2.height = mCtx.getResources()
                    .getDimensionPixelSize(R.dimen.strategy_recommend_news_textheight);
            tvNews.setLayoutParams(margin2);
            
            tvNews.setTag(newsInfo);
            tvNews.setOnClickListener(mOnNewsClick);
            tvNews.setOnTouchListener(mOnTouchListener);
            mVgNews.addView(tvNews);
        }
        // The adapter reads `mListTag` directly, so this refresh picks up the list assigned above.
        mAdapter.notifyDataSetChanged();
        mIsViewInited = true;
    }
    
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }
    
    public int getRecommendViewHeight()
    {
        // Before `initView` there is no content to size, so the height is 0.
        if (!mIsViewInited)
        {
            return 0;
        }
        int totalHeight = 0;
        totalHeight += getDimensionPixel(R.dimen.strategy_recommend_padding_top);
        // 攻略部分
        if (mIsStrategy)
        {
            totalHeight += getDimensionPixel(R.dimen.strategy_recommend_padding_top);
            totalHeight += getDimensionPixel(R.dimen.strategy_recommend_tag_title_margin);
            // The text-size dimension stands in for the height of the title line.
            totalHeight += getDimensionPixel(R.dimen.strategy_recommend_news_textsize);
            int rows;
            // Zero tags must be handled separately: Java division truncates toward zero, so (0 −
            // 1) / 3 + 1 would give 1 row. For 7 tags, (7 − 1) / 3 + 1 = 3 rows.
            if (mListTag.size() == 0)
            {
                rows = 0;
            }
            else
            {
                rows = (mListTag.size() - 1) / 3 + 1;
            }
            totalHeight += getDimensionPixel(R.dimen.strategy_recommend_tag_vertical_space)*rows;
            totalHeight += getDimensionPixel(
                    R.dimen.strategy_recommend_tag_btn_height)*rows;
        }
        // 推荐文字
        totalHeight += getDimensionPixel(R.dimen.strategy_recommend_tag_recomend_margin);
        totalHeight += getDimensionPixel(R.dimen.strategy_recommend_margin_title);
        totalHeight += getDimensionPixel(R.dimen.strategy_recommend_news_textsize);
        // Each news row adds one divider height plus one row height; e.g. 4 rows with a 1 px line
        // and 40 px text add 4 · 41 = 164 px.
        totalHeight += (getDimensionPixel(R.dimen.common_margin_line_height) 
                + getDimensionPixel(R.dimen.strategy_recommend_news_textheight)) 
                * mListNews.size();

        // 为了精准
        totalHeight += getDimensionPixel(R.dimen.common_margin_line_height)*2;
        return totalHeight;
    }
    
    private int getDimensionPixel(int id)
    {
        return mCtx.getResources().getDimensionPixelSize(id);
    }
    
    private class TagsAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return mListTag.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mListTag.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new cell is built only when there is no recycled view; a reused cell keeps its
            // text view and gets only new text.
            if (null == convertView)
            {
                LinearLayout linearLayout = new LinearLayout(mCtx);
                convertView = linearLayout;
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                convertView.setBackgroundResource(R.drawable.common_main_selector);

                TextView tvTag = new TextView(mCtx);
                tvTag.setTextColor(Color.WHITE);
                tvTag.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        mCtx.getResources()
                                .getDimensionPixelSize(R.dimen.strategy_recommend_tag_textsize));
                // The text view is given id 0 so it can be found again by `findViewById(0)` when
                // the cell is reused.
                tvTag.setId(0);
                linearLayout.addView(tvTag);

            }
            ((TextView)convertView.findViewById(0)).setText(mListTag.get(position));
            // Layout params are set again on every call, so each cell, new or reused, gets the
            // fixed tag-button height that `getRecommendViewHeight` multiplies per row.
            GridView.LayoutParams params = new GridView.LayoutParams(
                    GridView.LayoutParams.MATCH_PARENT, 0);
            params.height = 
                    mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_recommend_tag_btn_height);
            convertView.setLayoutParams(params);
            return convertView;
        }
    }
}
