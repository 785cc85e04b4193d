/*
 * Shows one news column as a pull-to-refresh list with two items per row and an optional banner
 * header, using a local database cache and network loaders that subclasses supply. init() builds
 * the views once. If the column has cached rows it shows them and starts a pull refresh; otherwise
 * it shows a loading screen and runs GetNewsAsyncTask. All fetch tasks run one after another on a
 * single-thread executor: a full refresh replaces both lists and rewrites the cache, while
 * load-more appends to the news list. Per-column timestamps in preferences drive the pull labels
 * and the six-hour auto-refresh check. While registered, the view mirrors read and opinion changes
 * made elsewhere, until destroy() unregisters it.
 */
package com.netease.pangu.tysite.news.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.common.view.BannerControl;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.model.NewsInfoListItem;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class ViewNewsListDouble extends RelativeLayout implements NewsInfo.NewsChangeListener {
	/**
	 * Key prefixes; the column name is appended, so each column keeps its own full-refresh time
	 * (also read by isNeedAutoRefresh) and its own load-more time.
	 */
	private static final String LAST_REFRESH_TAG_NEW = "lastload_tag_";
	private static final String LAST_LOAD_TAG_NEW = "lastloadmore_tag_";
	private Context mCtx;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	/**
	 * Login cookie captured at init; isNeedAutoRefresh compares it with the current cookie to
	 * force a refresh after the login changes.
	 */
	private String mTycredidential = null;

	private String mColumnName;
	private NewsAdapter mAdapter;
	/**
	 * Flat list of news; the adapter shows item n in row n/2, on the left when n is even and on
	 * the right when n is odd.
	 */
	private List<NewsInfo> mListNews = new ArrayList<NewsInfo>();
	private BannerControl mBannerControl;
	private List<NewsInfo> mListBanners = new ArrayList<NewsInfo>();
	/**
	 * One worker thread, so full refreshes and load-more requests never fetch at the same time;
	 * they queue in submission order.
	 */
	private Executor mSingleExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Set by init; destroy, selected and refreshContent do nothing while it is false, because they
	 * use views created in init.
	 */
	private boolean mIsInited;

	private ViewGroup mVgLoading;
	private ViewGroup mVgLoadFail;
	private ImageButton mBtnRefresh;
	private boolean mNeedBanner; // 是否需要显示banner
	private boolean mNeedReload; // 是否需要重新加载点开的新闻列表
	private boolean mIsTongren = false; // 是否是同人相关的栏目

	public ViewNewsListDouble(Context context, String columnName, boolean needShowBanner, boolean needReload, boolean isTongren) {
		super(context);
		mCtx = context;
		mNeedBanner = needShowBanner;
		mColumnName = columnName;
		mNeedReload = needReload;
		mIsTongren = isTongren;
	}

	public boolean isInited() {
		return mIsInited;
	}

	/**
	 * Must run before the other public methods have any effect; repeated calls are ignored.
	 */
	public void init() {
		if (!mIsInited) {
			LayoutInflater.from(mCtx).inflate(R.layout.view_double_news, this, true);

			mVgLoading = (ViewGroup) findViewById(R.id.vg_loading);
			mVgLoadFail = (ViewGroup) findViewById(R.id.vg_loadfail);
			mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
			mPullListView = (PullToRefreshListView) findViewById(R.id.prlv_listview);
			mBannerControl = new BannerControl(mCtx, true);
			mBannerControl.setOnSimpleClickListener(mOnBannerClick);
			mListView = mPullListView.getRefreshableView();
			mAdapter = new NewsAdapter();
			mListView.setAdapter(mAdapter);

			// BOTH lets pull-down trigger a full refresh and pull-up trigger load-more;
			// mOnRefreshListener routes each to its own task.
			mPullListView.setMode(Mode.BOTH);
			mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
			mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
			mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
			mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
			mPullListView.setOnRefreshListener(mOnRefreshListener);
			// Labels are recomputed on every pull event, so the relative time text stays current
			// while the list sits on screen.
			mPullListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

				@Override
				public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
					// Update the LastUpdatedLabel
					mPullListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getLastRefreshTime());
					mPullListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getLastLoadTime());
				}
			});

			mBtnRefresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showViewLoading();
					new GetNewsAsyncTask().executeOnExecutor(mSingleExecutor, new String[0]);
				}
			});

			// The banner becomes a ListView header, so it needs AbsListView.LayoutParams: full
			// screen width, and the height that BannerControl reports.
			DisplayMetrics metrics = SystemContext.getInstance().getSystemMetric();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
			params.width = metrics.widthPixels;
			params.height = mBannerControl.getBannerHeight();
			mBannerControl.setLayoutParams(params);

			mTycredidential = LoginInfo.getInstance().getUrsCookie();

			// Set before the branch below, because refreshContent returns early while mIsInited is
			// false.
			mIsInited = true;

			// Cached data is shown at once and a pull refresh is started on top of it; with an
			// empty cache, the full-screen loader runs the fetch instead.
			if (readFromDB()) {
				showViewLoadSuccess();
				mAdapter.notifyDataSetChanged();
				refreshContent();
			} else {
				showViewLoading();
				new GetNewsAsyncTask().executeOnExecutor(mSingleExecutor, new String[0]);
			}

			NewsInfo.addNewsChangeListener(this);
		}
	}

	public void destroy() {
		if (mIsInited) {
			NewsInfo.removeNewsChangeListener(this);
			mBannerControl.stopAutoMove();
		}
	}

	/**
	 * Called when the column is selected. It is ignored while the loader is visible, retries after
	 * a failed load, and otherwise refreshes only when isNeedAutoRefresh allows.
	 */
	public void selected() {
		if (mIsInited && mVgLoading.getVisibility() != View.VISIBLE) {
			if (mVgLoadFail.getVisibility() == View.VISIBLE) {
				showViewLoading();
				new GetNewsAsyncTask().executeOnExecutor(mSingleExecutor, new String[0]);
			} else {
				if (isNeedAutoRefresh()) {
					refreshContent();
				}
			}
		}
	}

	/**
	 * Does nothing while the loading screen is up or a pull refresh is already running; after a
	 * failure it reloads through the loading screen instead.
	 */
	public void refreshContent() {
		if (mIsInited && mVgLoading.getVisibility() != View.VISIBLE) {
			if (mVgLoadFail.getVisibility() == View.VISIBLE) {
				showViewLoading();
				new GetNewsAsyncTask().executeOnExecutor(mSingleExecutor, new String[0]);
			} else if (!mPullListView.isRefreshing()) {
				// The Runnable runs 500 ms later on the thread that created this Handler.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The mode is switched to PULL_FROM_START for the setRefreshing call so
						// the start (pull-down) indicator is used, then BOTH is restored; the flag
						// decides whether the header scrolls into view, which is skipped when the
						// list is empty.
						mPullListView.setMode(Mode.PULL_FROM_START);
						if (mListNews.size() == 0) {
							mPullListView.setRefreshing(false);
						} else {
							mPullListView.setRefreshing(true);
						}
						mPullListView.setMode(Mode.BOTH);
					}
				}, 500);
			}
		}
	}

	/**
	 * Refresh is skipped only when a full refresh was stored, it is at most 6 hours (21600000 ms)
	 * old, and the cookie is unchanged. Refreshed 2 h ago with the same cookie gives false; 7 h
	 * ago gives true. A changed cookie gives true and stores the new cookie, so the next check in
	 * the window gives false.
	 */
	private boolean isNeedAutoRefresh() {
		boolean needRefresh = true;
		Long lastLoadTime = SystemContext.getInstance().getSettingPreferences().getLong(LAST_REFRESH_TAG_NEW + mColumnName, 0L);
		if (0 != lastLoadTime
				&& System.currentTimeMillis() - lastLoadTime <= 21600000L) {
			// 60*60*1000*6
			// 同样的凭证
			String newCredidential = LoginInfo.getInstance().getUrsCookie();
			if (!StringUtil.isEqualString(mTycredidential, newCredidential)) {
				mTycredidential = newCredidential;
			} else {
				needRefresh = false;
			}
		}
		return needRefresh;
	}

	/**
	 * Exactly one of loader, failure panel and list is visible at a time; selected and
	 * refreshContent read these visibilities as state.
	 */
	private void showViewLoading() {
		mVgLoading.setVisibility(View.VISIBLE);
		mVgLoadFail.setVisibility(View.INVISIBLE);
		mPullListView.setVisibility(View.INVISIBLE);
	}

	private void showViewLoadFail() {
		mVgLoading.setVisibility(View.INVISIBLE);
		mVgLoadFail.setVisibility(View.VISIBLE);
		mPullListView.setVisibility(View.INVISIBLE);
	}

	private void showViewLoadSuccess() {
		mVgLoading.setVisibility(View.INVISIBLE);
		mVgLoadFail.setVisibility(View.INVISIBLE);
		mPullListView.setVisibility(View.VISIBLE);
	}

	/**
	 * A stored 0 means the column was never refreshed, so the label is empty.
	 */
	private String getLastRefreshTime() {
		Long lastRefreshTime = SystemContext.getInstance().getSettingPreferences().getLong(LAST_REFRESH_TAG_NEW + mColumnName, 0L);
		return lastRefreshTime == 0 ? "" : "最后更新: " + StringUtil.friendlyTime(lastRefreshTime);
	}

	private String getLastLoadTime() {
		Long lastLoadTime = SystemContext.getInstance().getSettingPreferences().getLong(LAST_LOAD_TAG_NEW + mColumnName, 0L);
		return lastLoadTime == 0 ? "" : "最后加载: " + StringUtil.friendlyTime(lastLoadTime);
	}

	@Override
	public void onNewsInfoChange(NewsInfo newsInfo) {
		// 同步新闻列表中的数据
		List<NewsInfo> listAll = new ArrayList<NewsInfo>();
		listAll.addAll(mListBanners);
		listAll.addAll(mListNews);
		for (NewsInfo news : listAll) {
			if (news.equals(newsInfo)) {
				news.setIsReaded("true");
				news.syncOpinion(newsInfo);
				CommonInfoDao.getInstance().updateNewsInfoOpinion(news);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Pull-down runs a full refresh flagged as pulldown, so a failure keeps the current list
	 * instead of switching screens; pull-up appends the next page.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetNewsAsyncTask().setIsPulldownRefresh(true).executeOnExecutor(mSingleExecutor, new String[0]);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMoreNewsAsyncTask().executeOnExecutor(mSingleExecutor, new String[0]);
		}

	};

	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows are size/2 rounded up: 5 items give 2 + 1 = 3 rows, and 4 items give 2.
			return mListNews.size() / 2 + mListNews.size() % 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Views are reused when possible, so every tag and listener below is set again each
			// time to overwrite the values from the previous row.
			if (v == null) {
				v = inflateView();
			}

			View[] tagView = new View[] {
					getLeftView(v), getRightView(v)
			};

			// Row r fills slots 2r and 2r+1. In a 5-item list, row 2 gets index 4 and index 5;
			// index 5 is out of range, so the right slot gets null news, and the click handler's
			// bounds check ignores it.
			for (int i = 0; i < tagView.length; i++) {
				NewsInfo news = null;
				if (mListNews.size() > position * 2 + i) {
					news = mListNews.get(position * 2 + i);
				}
				tagView[i].setTag(R.id.tag_position, position * 2 + i);
				tagView[i].setOnClickListener(mOnItemClick);

				initItemView(tagView[i], news, i == 0);
			}

			return v;
		}
	}

	/**
	 * Banner clicks always pass true for the reload flag, whereas list items pass mNeedReload.
	 */
	BannerControl.OnSimpleClickListener mOnBannerClick = new BannerControl.OnSimpleClickListener() {

		@Override
		public void onBannerClick(NewsInfo newsInfo, int index) {
			// Inside MainActivity the item opens through its static helper; in other contexts
			// NewsWebActivity is started directly.
			if (mCtx instanceof MainActivity) {
				MainActivity.showNewsInfo(newsInfo, false, true , mIsTongren);
			} else {
				NewsWebActivity.show(mCtx, newsInfo, false, true, mIsTongren);
			}
		}

	};

	private OnClickListener mOnItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.tag_position);
			// Guards against the empty right slot of the last row in an odd-length list.
			if (position < mListNews.size()) {
				NewsInfo newsInfo = mListNews.get(position);
				if (mCtx instanceof MainActivity) {
					MainActivity.showNewsInfo(newsInfo, false, mNeedReload,  mIsTongren);
				} else {
					NewsWebActivity.show(mCtx, newsInfo, false, mNeedReload,  mIsTongren);
				}
				// The numeric argument to trackEvent is picked by column name, ignoring case;
				// columns not listed use the last value.
				if (StringUtil.equalsIgnoreCase(mColumnName, "yldPhotoTxt")) {
					SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(),
							newsInfo.getTitle(), newsInfo.getNewsUrl(), 33751296, newsInfo.getImageUrl());
				} else if (StringUtil.equalsIgnoreCase(mColumnName, "yldVideoMusic")) {
					SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(),
							newsInfo.getTitle(), newsInfo.getNewsUrl(), 33751552, newsInfo.getImageUrl());
				} else if (StringUtil.equalsIgnoreCase(mColumnName, "yldZhoubian")) {
					SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(),
							newsInfo.getTitle(), newsInfo.getNewsUrl(), 33751808, newsInfo.getImageUrl());
				} else {
					SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(),
							newsInfo.getTitle(), newsInfo.getNewsUrl(), 33619968, newsInfo.getImageUrl());
				}
			}
		}
	};

	/**
	 * All cached rows of the column are deleted first, so the cache holds only the latest full
	 * refresh; load-more pages never pass through here.
	 */
	private void saveToDB(List<NewsInfo> newsList, List<NewsInfo> bannerList) {
		CommonInfoDao.getInstance().delteNewsInfoListByColumn(mColumnName);
		if (newsList != null) {
			CommonInfoDao.getInstance().insertNewsInfoItem(newsList);
		}

		if (bannerList != null) {
			CommonInfoDao.getInstance().insertNewsInfoItem(bannerList);
		}
	}

	/**
	 * Replaces both in-memory lists with the cached rows and returns true if either list is
	 * non-empty; banners are loaded only when the column shows them.
	 */
	private boolean readFromDB() {
		boolean suc = false;
		mListNews = CommonInfoDao.getInstance().searchNewsInfoListByColumn(mColumnName);
		mListBanners = CommonInfoDao.getInstance().searchBannerInfoListByColumn(mColumnName);

		if (mListNews.size() == 0 && mListBanners.size() == 0) {
			suc = false;
		} else {
			suc = true;
			if (mNeedBanner) {
				mBannerControl.loadBanner(mListBanners, true);
				refreshHeadView();
			}
		}

		return suc;
	}

	/**
	 * The banner is removed before it is added, so repeated refreshes never add it twice; with no
	 * banners it stays removed.
	 */
	private void refreshHeadView() {
		if (mNeedBanner) {
			if (mListBanners.size() == 0) {
				mListView.removeHeaderView(mBannerControl);
			} else {
				mListView.removeHeaderView(mBannerControl);
				mListView.addHeaderView(mBannerControl);
			}
		}
	}

	class GetNewsAsyncTask extends AsyncTask<String, Void, NewsInfoListItem> {
		private boolean mIsPulldownRefresh = false;

		@Override
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
		}

		/**
		 * 
		 * 功能描述:有些特殊的刷新方式不显示加载界面
		 */
		public GetNewsAsyncTask setIsPulldownRefresh(boolean isPulldownRefresh) {
			mIsPulldownRefresh = isPulldownRefresh;
			return GetNewsAsyncTask.this;
		}

		@Override
		protected NewsInfoListItem doInBackground(String... params) {
			// Polls every 50 ms until the startup login finishes, so the fetch does not begin
			// during that login.
			while (SystemEnvirment.isInitLogining()) {
				SystemClock.sleep(50);
			}
			return getNewsListByNetwork();
		}

		@Override
		protected void onPostExecute(NewsInfoListItem result) {
			AsyncTaskManager.removeAsyncTask(this);
			// The pull indicator is stopped on success and on failure alike.
			mPullListView.onRefreshComplete();
			if (result == null) {
				HttpUpDownUtil.checkAndTipsNetworkError();
				// A failed load from the loading screen falls back to the cache, or shows the
				// failure panel if the cache is empty; a failed pull-down leaves the list as it
				// was.
				if (!mIsPulldownRefresh) { // 不是下拉刷新
					if (readFromDB()) {
						showViewLoadSuccess();
						mAdapter.notifyDataSetChanged();
					} else {
						showViewLoadFail();
					}
				}
			} else {
				// On success the cache is rewritten and the refresh time is stored; a null list in
				// the result leaves the matching in-memory list unchanged.
				saveToDB(result.getNewsList(), result.getBannerList());
				SystemContext.getInstance().getSettingPreferences().edit()
						.putLong(LAST_REFRESH_TAG_NEW + mColumnName, System.currentTimeMillis())
						.commit();

				if (result.getBannerList() != null) {
					mListBanners = result.getBannerList();
					if (mNeedBanner) {
						mBannerControl.loadBanner(mListBanners, true);
						refreshHeadView();
					}
				}

				if (result.getNewsList() != null) {
					mListNews = result.getNewsList();
				}
				// The subclass hook runs after the lists are replaced and before the list is shown
				// and redrawn.
				onRefreshSuccess();

				showViewLoadSuccess();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class GetMoreNewsAsyncTask extends AsyncTask<String, Void, NewsInfoListItem> {
		@Override
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
		}

		@Override
		protected NewsInfoListItem doInBackground(String... params) {
			return getMoreNewsListByNetwork();
		}

		@Override
		protected void onPostExecute(NewsInfoListItem result) {
			AsyncTaskManager.removeAsyncTask(this);
			mPullListView.onRefreshComplete();
			if (result == null) {
				HttpUpDownUtil.checkAndTipsNetworkError();
			} else {
				// The load time is stored for any non-null result, even an empty page.
				SystemContext.getInstance().getSettingPreferences().edit()
						.putLong(LAST_LOAD_TAG_NEW + mColumnName, System.currentTimeMillis())
						.commit();

				List<NewsInfo> newsList = result.getNewsList();
				if (newsList != null) {
					// An empty page shows the already-loaded-all toast; appending the empty list
					// changes nothing.
					if (newsList.size() == 0) {
						ToastUtil.showToast(getResources().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
					}
					mListNews.addAll(newsList);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Hooks for subclasses. The two network methods run on the executor thread, and a null return
	 * makes the calling task treat the request as failed.
	 */
	abstract void onRefreshSuccess();

	abstract NewsInfoListItem getNewsListByNetwork();

	abstract NewsInfoListItem getMoreNewsListByNetwork();

	/**
	 * inflateView creates one row holding two item views, which getLeftView and getRightView find;
	 * initItemView gets null news for an empty right slot.
	 */
	abstract View inflateView();

	abstract View getLeftView(View v);

	abstract View getRightView(View v);

	abstract void initItemView(View v, NewsInfo newsInfo, boolean isLeft);

}
