/*
 * Hosts five news lists, one per kind, stacked in one container behind a tab header, with only the
 * selected list visible. init builds all five once, but only the latest list at index 0 is
 * initialized and loaded right away. The other lists are initialized and loaded on their first
 * selection through tabClick. A listener on the latest list stores its top news id in TianyuConfig
 * and refreshes unread flags after each load. Reselecting the latest tab reloads it once that
 * newest flag has been cleared. Tab clicks by the user send tracking events, but switches through
 * showTab do not.
 */
package com.netease.pangu.tysite.news.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.common.view.TabViewHead;
import com.netease.pangu.tysite.news.model.NewsInfo;

import java.util.List;

public class ViewNewsInformation extends LinearLayout {

	public final static int INDEX_YULE = 4;
	private static final int INDEX_HUODONG = 3;
	private static final int INDEX_BANBEN = 2;
	private static final int INDEX_GONGGAO = 1;
	private static final int INDEX_ALL_NEWS = 0;
	private static final int NEWS_KIND_COUNT = 5;
	private Context mCtx;

	private TabViewHead mViewTabHead;
	private ViewGroup mVgContainer;

	private boolean mIsInited;

	/**
	 * Indexed by the INDEX_ constants, in the same order as the tab titles in mStrTitles.
	 */
	private ViewNewsList mViewNewsLists[] = new ViewNewsList[NEWS_KIND_COUNT];

	private String mStrTitles[] = new String[] { "最新", "公告", "版本", "活动", "娱乐" };


	TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {

		@Override
		public void onTabClick(int idx) {

			tabClick(idx, true);
		}
	};

	ViewNewsList.RefreshOverListener mOnLatestRefreshOver = new ViewNewsList.RefreshOverListener() {

		@Override
		public void onRefreshOver(List<NewsInfo> list, ViewNewsList view) {

			// An empty result stores "-1" as the newest id.
			String newestId = "-1";
			if (list.size() != 0) {
				newestId = list.get(0).getNewsId();
			}

			TianyuConfig.setNewsLatestNewsid(newestId);
			TianyuConfig.setNewsLatestIsNewest(true);
			MainActivity.refreshUnreadFlagByLocal();

		}
	};

	public ViewNewsInformation(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}

	private String getKindNameMap(int index) {
		// Index 0 and any unmatched index give an empty name. Index 0 is built with create
		// instead. Index 4 appends the int and gives "娱乐818".
		String kindName = "";
		if (index == INDEX_GONGGAO) {
			kindName = "公告";
		} else if (index == INDEX_BANBEN) {
			kindName = "版本";
		}else if (index == INDEX_YULE) {
			kindName = "娱乐" + 818;
		}else if (index == INDEX_HUODONG) {
			kindName = "活动";
		}

		return kindName;
	}


	public ViewNewsInformation(Context context) {
		super(context);
		mCtx = context;
	}

	public void init(Fragment frg) {
		// A second call does nothing, so the layout is inflated and the lists are created only
		// once.
		if (mIsInited == false) {
			setOrientation(LinearLayout.VERTICAL);
			LayoutInflater.from(mCtx).inflate(R.layout.view_news_kind, this,
					true);

			mViewTabHead = (TabViewHead) this.findViewById(R.id.view_tab_head);
			mVgContainer = (ViewGroup) this.findViewById(R.id.vg_container);

			mViewNewsLists[0] = ViewNewsList.create(mCtx,
					"latest", frg, false, false, true, 50);
			mViewNewsLists[1] = ViewNewsList
					.createForKindNews(mCtx,
							getKindNameMap(1), frg, false, 50);
			mViewNewsLists[2] = ViewNewsList
					.createForKindNews(mCtx,
							getKindNameMap(2), frg, false, 50);

			mViewNewsLists[3] = ViewNewsList
					.createForKindNews(mCtx,
							getKindNameMap(3), frg, false, 50);

			mViewNewsLists[4] = ViewNewsList
					.createForKindNews(mCtx,
							getKindNameMap(4), frg, false, 50);

			// The lists are added in array order, so showViewNewsList can toggle them by index.
			mVgContainer.addView(mViewNewsLists[0], LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewNewsLists[1], LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewNewsLists[2], LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewNewsLists[3], LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mVgContainer.addView(mViewNewsLists[4], LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			showViewNewsList(INDEX_ALL_NEWS);

			// The listener is attached before the first refreshContent, so the result of that
			// first load is recorded.
			mViewNewsLists[0].setOnrefreshOverListener(mOnLatestRefreshOver);
			mViewNewsLists[0].init();
			mViewNewsLists[0].refreshContent();

			mViewTabHead.initTabs(mStrTitles, -1, getResources().getColor(R.color.common_gold_color), getResources().getColor(R.color.event_tab_text_color),
					getResources().getColor(R.color.event_tab_text_color));

			mViewTabHead.setOnTabClickListener(mOnTabClick);

			mIsInited = true;
		}
	}

	public void showTab(int index) {
		// Ignored before init, and no tracking event is sent for a switch made in code.
		if (mIsInited) {
			mViewTabHead.showTab(index);
			tabClick(index, false);
		}
	}

	private int mCurrentIndex;

	private void tabClick(int idx, boolean ifClick) {
		// idx must be 0 to 4, because it indexes the five-entry list array directly.
		mCurrentIndex = idx;
		if(ifClick){
			 trackEvent(idx);
		}
		// Lazy setup: each kind list is initialized and loaded the first time its tab is shown.
		if (mViewNewsLists[mCurrentIndex].isInited() == false) {
			mViewNewsLists[mCurrentIndex].init();
			mViewNewsLists[mCurrentIndex].refreshContent();
		}

		showViewNewsList(mCurrentIndex);
		selected();

	}

	public void destroy() {
		// Requires init to have run, because the array entries are null until then.
		mViewNewsLists[0].destroy();
		mViewNewsLists[1].destroy();
		mViewNewsLists[2].destroy();
		mViewNewsLists[3].destroy();
		mViewNewsLists[4].destroy();
	}

	public void selected() {

		if (mCurrentIndex < NEWS_KIND_COUNT) {

			// 最新新闻列表被选中且最新标记已失效时，刷新该列表
			if (mCurrentIndex == INDEX_ALL_NEWS
					&& TianyuConfig.getNewsLatestIsNewest() == false) {
				mViewNewsLists[mCurrentIndex].refreshContent();
			} else {
				// Other tabs, and the latest tab while its flag is still set, are only told they
				// are selected.
				mViewNewsLists[mCurrentIndex].selected();
			}
		}
	}

	private void showViewNewsList(int index) {
		// Hidden lists use INVISIBLE, so they stay attached and keep their layout space while
		// another list is shown.
		for (int i = 0; i < mViewNewsLists.length; i++) {
			if (i == index) {
				mViewNewsLists[i].setVisibility(View.VISIBLE);
			} else {
				mViewNewsLists[i].setVisibility(View.INVISIBLE);
			}
		}

	}

    /**
     *  stats for tab clicks
     * @param kind tab index
     */
    private void trackEvent(int kind)  {
        // Only the entertainment and activity tabs send events, two each. Other tabs send none.
        if(kind == INDEX_YULE) {
            SystemContext.getInstance().trackEvent("yule_suv");
            SystemContext.getInstance().trackEvent("yule_uv");

        }

		if(kind == INDEX_HUODONG){
			SystemContext.getInstance().trackEvent("hd_suv");
			SystemContext.getInstance().trackEvent("news_hd_uv");
		}
    }

	public void devTestData() {
		// Delegates to whichever list is currently selected.
		mViewNewsLists[mCurrentIndex].devTest();
	}

}
