/*
 * Builds the recommendation block under a news article: a title, a three-column grid of tags shown
 * only in strategy mode, and a list of related news rows with dividers. The constructors call
 * init, which inflates the layout and configures the grid, and initView later fills both parts
 * from a NewsInfo and may be called again to replace them. Touching a news row opens it in
 * NewsWebActivity; tapping a tag opens the tag news list. getRecommendViewHeight adds up dimension
 * resources to predict the block's height without measuring it, and returns 0 until initView has
 * run.
 */
package com.netease.pangu.tysite.view.views.news;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.view.activity.newstag.StrategyTagNewslistActivity;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewRecommend extends LinearLayout {
	Context mCtx;

	/**
	 * Filled by initView; its size sets the row count used by getRecommendViewHeight.
	 */
	private List<NewsInfo> mListNews = new ArrayList<NewsInfo>();
	/**
	 * Backs TagsAdapter and is indexed by grid position when a tag is tapped.
	 */
	private List<String> mListTag = new ArrayList<String>();
	/**
	 * Chooses tag mode versus kind mode, and is passed with mIsTongren to NewsWebActivity when a
	 * row is opened.
	 */
	private boolean mIsStrategy;
	private boolean mIsTongren;
	/**
	 * Stays false until initView runs, so the height is 0 before any content exists.
	 */
	private boolean mIsViewInited = false;
	private TextView mTvRecommendTitle;

	private TagsAdapter mAdapter;
	private LinearLayout mLlTags;
	private ViewGroup mVgNews;

	public ViewRecommend(Context ctx) {
		super(ctx);
		this.mCtx = ctx;
		init();
	}

	public ViewRecommend(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.mCtx = ctx;
		init();
	}

	private void init() {
		this.setBackgroundColor(mCtx.getResources().getColor(
				R.color.toolbox_background_color));
		this.setOrientation(LinearLayout.VERTICAL);
		int leftPadding = mCtx.getResources().getDimensionPixelSize(
				R.dimen.strategy_recommend_padding_leftright);
		this.setPadding(leftPadding, 0, leftPadding, mCtx.getResources().getDimensionPixelSize(
				R.dimen.strategy_recommend_padding_bottom));
		LayoutInflater.from(mCtx).inflate(R.layout.view_recomend_strategy, this, true);
		mLlTags = (LinearLayout) this.findViewById(R.id.ll_tags);
		GridView gvTags = (GridView) this.findViewById(R.id.gv_tags);
		mVgNews = (ViewGroup) this.findViewById(R.id.vg_news_container);
		mTvRecommendTitle = (TextView) findViewById(R.id.tv_recommend_title);
		gvTags.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		int horizontalSpacing = mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_recommend_tag_horizontal_space);
		gvTags.setNumColumns(3);
		gvTags.setHorizontalSpacing(horizontalSpacing);
		gvTags.setVerticalSpacing(mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_recommend_tag_vertical_space));
		DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
		int paddingLeftRight = mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_recommend_padding_leftright);
		// Column width is the screen width minus two horizontal spacings and both side paddings;
		// for example, 1080 px with 20 px spacing and 30 px padding gives 1080 - 40 - 60 = 980.
		gvTags.setColumnWidth((dm.widthPixels - horizontalSpacing
				* 2 - paddingLeftRight * 2));

		mAdapter = new TagsAdapter();
		gvTags.setAdapter(mAdapter);
		gvTags.setOnItemClickListener(mOnNewItemClick);
	}

	/**
	 * Strategy mode shows the tag grid and the tag news list under a fixed title; other modes hide
	 * the grid and list the kind's news under either the tongren title or a title formatted with
	 * the kind's short name.
	 */
	public void initView(NewsInfo newsInfo, boolean isStrategy, boolean isTongren) {
		this.mIsStrategy = isStrategy;
		this.mIsTongren = isTongren;
		// Tags are stored in every mode, so the hidden grid's adapter still holds them outside
		// strategy mode.
		mListTag = newsInfo.getTagsList();

		if (mIsStrategy) {
			mLlTags.setVisibility(VISIBLE);
			mTvRecommendTitle.setText(mCtx.getString(R.string.recommend_strategy));
			mListNews = newsInfo.getTagNewsList();
		} else {
			mLlTags.setVisibility(GONE);
			if (isTongren || NewsConstants.isTongren(newsInfo)) {
				mTvRecommendTitle.setText(mCtx.getString(R.string.recommend_tongren));
			} else {
				mTvRecommendTitle.setText(String.format(mCtx.getString(R.string.recommend_kind), newsInfo.getKindShortName()));
			}
			mListNews = newsInfo.getKindList();
		}

		// Clears rows from any earlier call so repeated initView replaces the list instead of
		// appending to it.
		mVgNews.removeAllViews();
		for (int position = 0; position < mListNews.size(); position++) {
			NewsInfo info = mListNews.get(position);
			View lineView = new ImageView(mCtx);
			int lineHeight = 0;
			// Only the first divider uses the gold color and the taller first-line height; every
			// later divider uses the common line height.
			if (position == 0) {
				lineView.setBackgroundResource(R.color.common_gold_color);
				lineHeight = mCtx.getResources().getDimensionPixelSize(R.dimen.recommend_first_line_height);
			} else {
				lineView.setBackgroundResource(R.color.main_head_text_unselect_color);
				lineHeight = mCtx.getResources().getDimensionPixelSize(R.dimen.common_margin_line_height);
			}

			lineView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight));
			mVgNews.addView(lineView);

			TextView newsView = new TextView(mCtx);
			newsView.setSingleLine(true);
			newsView.setEllipsize(TextUtils.TruncateAt.END);
			newsView.setTextColor(mCtx.getResources().getColor(R.color.ticketsys_common_text_color));
			newsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_recommend_news_textsize));
			newsView.setText("● " + info.getTitle());
			newsView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			newsView.setBackgroundResource(R.drawable.default_background_selector);
			LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			// Row height comes from a fixed dimension rather than wrap_content, matching the
			// per-row term in getRecommendViewHeight.
			tvParam.height = mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_recommend_news_textheight);
			newsView.setLayoutParams(tvParam);
			// The NewsInfo is kept on the row so the shared touch listener can tell which news to
			// open.
			newsView.setTag(info);
			newsView.setOnClickListener(mOnNewsClick);
			newsView.setOnTouchListener(mOnTouchListener);
			
			mVgNews.addView(newsView);
		}

		// Refreshes the tag grid after mListTag was replaced.
		mAdapter.notifyDataSetChanged();
		mIsViewInited = true;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	android.view.View.OnClickListener mOnNewsClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Navigation happens on ACTION_UP of each touch that reaches this listener.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				NewsInfo news = (NewsInfo) v.getTag();
				NewsWebActivity.show(mCtx, news, mIsStrategy, true, mIsTongren);
			}
			// Returning false leaves the event unconsumed, so the row still gets its pressed-state
			// selector and normal click handling.
			return false;
		}
	};

	AdapterView.OnItemClickListener mOnNewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mCtx, StrategyTagNewslistActivity.class);
			// Grid position maps directly to the tag index, since the adapter serves mListTag in
			// order.
			intent.putExtra("strategy_tag", mListTag.get(position));
			mCtx.startActivity(intent);
		}
	};

	/**
	 * The base term covers the paddings, the title and one divider-plus-row per news item, plus
	 * two extra line heights; strategy mode adds the tag title and the tag grid rows.
	 */
	public int getRecommendViewHeight() {
		int rt = 0;
		if (mIsViewInited) {
			rt = getDimensionPixel(R.dimen.strategy_recommend_padding_top) + 
					getDimensionPixel(R.dimen.strategy_recommend_tag_recomend_margin) +
					getDimensionPixel(R.dimen.strategy_recommend_margin_title) +
					getDimensionPixel(R.dimen.strategy_recommend_news_textsize) + 
					(getDimensionPixel(R.dimen.common_margin_line_height) + getDimensionPixel(R.dimen.strategy_recommend_news_textheight)) * mListNews.size()
					+ getDimensionPixel(R.dimen.common_margin_line_height) * 2;
			if (mIsStrategy) {
				rt += getDimensionPixel(R.dimen.strategy_recommend_padding_top) +
						getDimensionPixel(R.dimen.strategy_recommend_tag_title_margin) +
						getDimensionPixel(R.dimen.strategy_recommend_news_textsize) +
						getDimensionPixel(R.dimen.strategy_recommend_tag_vertical_space) * ((mListTag.size() == 0 ? 0 : (mListTag.size() - 1) / 3 + 1)) +
						getDimensionPixel(R.dimen.strategy_recommend_tag_btn_height) * (mListTag.size() == 0 ? 0 : (mListTag.size() - 1) / 3 + 1);
			}
		}

		return rt;
	}

	private int getDimensionPixel(int dimenId) {
		return mCtx.getResources().getDimensionPixelSize(dimenId);
	}

	private class TagsAdapter extends BaseAdapter {

		public TagsAdapter() {
		}

		@Override
		public int getCount() {
			return mListTag.size();
		}

		@Override
		public Object getItem(int position) {
			return mListTag.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new cell is built only when no recycled view is given; text and layout params are
		 * applied on every call so recycled cells show the current tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new LinearLayout(mCtx);
				LinearLayout llTag = (LinearLayout) convertView;
				llTag.setOrientation(LinearLayout.HORIZONTAL);
				llTag.setGravity(Gravity.CENTER);
				llTag.setBackgroundResource(R.drawable.common_main_selector);
				TextView newsView = new TextView(mCtx);
				newsView.setTextColor(Color.WHITE);
				newsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_recommend_tag_textsize));
				// Id 0 lets findViewById below find the label again in a recycled cell.
				newsView.setId(0);
				llTag.addView(newsView);
			}

			((TextView) convertView.findViewById(0)).setText(mListTag.get(position));
			// Each cell's height is fixed to the tag button height, the same value
			// getRecommendViewHeight multiplies by the grid row count.
			AbsListView.LayoutParams llParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			llParams.height = mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_recommend_tag_btn_height);
			convertView.setLayoutParams(llParams);
			return convertView;
		}

	}
}
