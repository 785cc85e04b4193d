package com.netease.pangu.tysite.view.views.news;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.views.common.TabViewHead;

import java.util.List;

/**
 * 新闻视图
 * 
 */
public class ViewNewsInfomation extends LinearLayout {

	// 此页面加载多个页面，所以多个分类
	private static final int NEWS_KIND_COUNT = 4;

	// KIND页面索引
	private static final int INDEX_ALL_NEWS = 0;
	private static final int INDEX_GONGGAO = 1;
	private static final int INDEX_BANBEN = 2;
	private static final int INDEX_YULE = 3;

	// tab头部
	private TabViewHead mViewTabHead;
	// KIND页面容器，静态多视图
	private ViewGroup mVgContainer;
	// KIND页面
	private ViewNewsList[] mViewNewsLists = new ViewNewsList[NEWS_KIND_COUNT];

	private boolean mIsInited;
	private String[] mStrTitles = { "最新", "公告", "版本", "娱乐" };
	private int mCurrentIndex;
	private Context mCtx;

	public ViewNewsInfomation(Context ctx) {
		super(ctx);
		mCtx = ctx;
	}

	public ViewNewsInfomation(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mCtx = ctx;
	}

	/**
	 * 转换到中文的分类名字
	 */
	private String getKindNameMap(int index) {
		String retStr = "";
		if (index == INDEX_GONGGAO) {
			retStr = "公告";
		} else if (index == INDEX_BANBEN) {
			retStr = "版本";
		} else if (index == INDEX_YULE) {
			retStr = "娱乐818";
		}

		return retStr;
	}

	public void init(Fragment parentFragment) {
		if (mIsInited == false) {
			this.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater.from(mCtx).inflate(R.layout.view_news_kind, this, true);

			mViewTabHead = (TabViewHead) findViewById(R.id.view_tab_head);
			mVgContainer = (ViewGroup) findViewById(R.id.vg_container);

			mViewNewsLists[INDEX_ALL_NEWS] = ViewNewsList.create(mCtx, "latest", parentFragment, false, true, 50);

			mViewNewsLists[INDEX_GONGGAO] = ViewNewsList.createForKindNews(mCtx, getKindNameMap(INDEX_GONGGAO),
					parentFragment, false, 50);
			mViewNewsLists[INDEX_BANBEN] = ViewNewsList.createForKindNews(mCtx, getKindNameMap(INDEX_BANBEN),
					parentFragment, false, 50);
			mViewNewsLists[INDEX_YULE] = ViewNewsList.createForKindNews(mCtx, getKindNameMap(INDEX_YULE),
					parentFragment, false, 50);

			mVgContainer.addView(mViewNewsLists[INDEX_ALL_NEWS], ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewNewsLists[INDEX_GONGGAO], ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewNewsLists[INDEX_BANBEN], ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewNewsLists[INDEX_YULE], ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			showViewNewsList(INDEX_ALL_NEWS);

			mViewNewsLists[0].setOnrefreshOverListener(mOnLatestRefreshOver);
			mViewNewsLists[0].init();
			mViewNewsLists[0].refreshContent();

			mViewTabHead.initTabs(mStrTitles, Color.WHITE, getResources().getColor(R.color.common_gold_color),
					getResources().getColor(R.color.event_tab_text_color),
					getResources().getColor(R.color.event_tab_text_color));
			mViewTabHead.setOnTabClickListener(mOnTabClick);

			mIsInited = true;
		}
	}

	public void destroy() {
		mViewNewsLists[0].destroy();
		mViewNewsLists[1].destroy();
		mViewNewsLists[2].destroy();
		mViewNewsLists[3].destroy();
	}

	/** 最新列表不是最新时刷新，否则通知当前列表被选中 */
	public void selected() {
		if (mCurrentIndex < NEWS_KIND_COUNT) {
			if (mCurrentIndex == INDEX_ALL_NEWS && !TianyuConfig.getNewsLatestIsNewest()) {
				mViewNewsLists[0].refreshContent();
			} else {
				mViewNewsLists[mCurrentIndex].selected();
			}
		}
	}

	private void showViewNewsList(int index) {
		for (int i = 0; i < mViewNewsLists.length; i++) {
			if (i == index) {
				mViewNewsLists[i].setVisibility(View.VISIBLE);
			} else {
				mViewNewsLists[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	private void trackEvent(int index) {
		if (index == INDEX_YULE)
			SystemContext.getInstance().trackEvent("yule_uv");
	}

	TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {
		@Override
		public void onTabClick(int index) {
			mCurrentIndex = index;
			trackEvent(index);

			ViewNewsList viewNewsList = mViewNewsLists[index];
			if (!viewNewsList.isInited()) {
				viewNewsList.init();
				viewNewsList.refreshContent();
			}

			showViewNewsList(index);
			selected();

		}
	};

	ViewNewsList.RefreshOverListener mOnLatestRefreshOver = new ViewNewsList.RefreshOverListener() {
		@Override
		public void onRefreshOver(List<NewsInfo> listNews, ViewNewsList viewnewslist) {
			String newestId = null;
			if (listNews.size() != 0) {
				newestId = listNews.get(0).getNewsId();
			} else {
				newestId = "-1";// 列表为空时用默认值
			}

			TianyuConfig.setNewsLatestNewsid(newestId);
			TianyuConfig.setNewsLatestIsNewest(true);
			MainActivity.sendRefreshUnreadflagEvent();
		}
	};

}
