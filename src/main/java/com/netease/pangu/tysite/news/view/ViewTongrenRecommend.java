/*
 * Shows a two-column, pull-to-refresh list of recommended news for the "yld" column, with a header
 * view that holds the hot list. init() inflates the layout, wires the pull listeners, and either
 * shows the cached rows from the database or starts a network fetch. GetNewsAsyncTask replaces the
 * first page, saves it to the database and stores a refresh timestamp. GetMoreNewsAsyncTask
 * appends the next page, using the current list size as the offset. Three panels (loading,
 * load-failed, list) are switched by the show* methods, and selected() and refreshContent() choose
 * between doing nothing, retrying or refreshing based on which panel is visible. Both task kinds
 * share one single-thread executor, and the news-change listener added in init() is removed only
 * by destroy().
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.model.NewsInfoListItem;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ViewTongrenRecommend extends RelativeLayout implements
		NewsInfo.NewsChangeListener {

	/**
	 * Page size sent with every fetch; the load-more offset is the number of items already held.
	 */
	private static final int LIMIT = 20;
	/**
	 * Key for this column's database rows and suffix of both preference keys, e.g. "lastload_tag_"
	 * + "yld".
	 */
	private static final String COLUMN_NAME = "yld";
	private static final String LAST_LOAD_TAG_NEW = "lastloadmore_tag_";
	private static final String LAST_REFRESH_TAG_NEW = "lastload_tag_";

	/**
	 * Login cookie captured at init; isNeedAutoRefresh compares it with the current cookie to
	 * force a refresh after the login changes.
	 */
	private String mTycredidential = null;
	private boolean mIsInited;
	private Context mCtx;

	private PullToRefreshListView mPullListView;
	/**
	 * Flat item list that the adapter shows two per row; refreshes and readFromDB replace it, and
	 * load-more appends to it.
	 */
	private List<NewsInfo> mListNews = new ArrayList<NewsInfo>();
	private List<NewsInfo> mListHots = new ArrayList<NewsInfo>();
	private NewsAdapter mAdapter;
	private ListView mListView;
	private ViewTongrenRecommendHead mViewTongrenRecommendHead;

	private ViewGroup mVgLoading;
	private ViewGroup mVgLoadFail;
	private ImageButton mBtnRefresh;

	/**
	 * Both task kinds queue on this one thread, so a refresh and a load-more never run their
	 * background work at the same time.
	 */
	private Executor mSingleExecutor = Executors.newSingleThreadExecutor();

	public ViewTongrenRecommend(Context context) {
		super(context);
		mCtx = context;
	}

	public boolean isInited() {
		return mIsInited;
	}

	public void init() {
		// Guarded so repeated calls do nothing once the view is built.
		if (!mIsInited) {
			LayoutInflater.from(mCtx)
					.inflate(R.layout.view_double_news, this, true);

			mVgLoading = (ViewGroup) findViewById(R.id.layout_loading);
			mVgLoadFail = (ViewGroup) findViewById(R.id.layout_loadfail);
			mBtnRefresh = (ImageButton) findViewById(R.id.imgbtn_refresh);

			mPullListView = (PullToRefreshListView) findViewById(R.id.prlv_listview);
			mViewTongrenRecommendHead = new ViewTongrenRecommendHead(mCtx);
			mListView = mPullListView.getRefreshableView();
			mAdapter = new NewsAdapter();

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mViewTongrenRecommendHead.setLayoutParams(lp);
			// The header is added before setAdapter, which older ListView versions require.
			mListView.addHeaderView(mViewTongrenRecommendHead);
			mListView.setAdapter(mAdapter);

			// BOTH enables pull-down (onPullDownToRefresh, full refresh) and pull-up
			// (onPullUpToRefresh, load more).
			mPullListView.setMode(Mode.BOTH);
			mPullListView.getLoadingLayoutProxy(true, false).setPullLabel(
					"下拉刷新数据");
			mPullListView.getLoadingLayoutProxy(false, true)
					.setPullLabel("上拉加载更多");
			mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel(
					"松开加载数据");
			mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
					"正在加载……");
			mPullListView.setOnRefreshListener(mOnRefreshListener);
			mPullListView
					.setOnPullEventListener(new OnPullEventListener<ListView>() {

						@Override
						public void onPullEvent(PullToRefreshBase<ListView> refreshView,
								State state, Mode direction) {
							// Recomputed on every pull event so the relative "last updated/loaded"
							// text is current when the header or footer appears.
							mPullListView
									.getLoadingLayoutProxy(true, false)
									.setLastUpdatedLabel(getLastRefreshTime());
							mPullListView
									.getLoadingLayoutProxy(false, true)
									.setLastUpdatedLabel(getLastLoadTime());

						}

					});

			mBtnRefresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showViewLoading();
					new GetNewsAsyncTask().executeOnExecutor(mSingleExecutor);
				}
			});

			mTycredidential = LoginInfo.getInstance().getUrsCookie();
			mIsInited = true;

			// With a non-empty cache the list is shown at once and refreshContent starts a
			// pull-down refresh over it; otherwise the full-screen loading panel covers the first
			// fetch.
			if (readFromDB()) {
				showViewLoadSuccess();
				mAdapter.notifyDataSetChanged();
				refreshContent();
			} else {
				showViewLoading();
				new GetNewsAsyncTask().executeOnExecutor(mSingleExecutor);
			}

			// Registered only here, once; destroy() removes it only if init() ran.
			NewsInfo.addNewsChangeListener(this);
		}
	}

	public void destroy() {
		if (mIsInited) {
			NewsInfo.removeNewsChangeListener(this);
		}
	}

	public void selected() {
		if (mIsInited) {
			// While the loading panel is up a fetch is already queued, so nothing is started; a
			// visible fail panel means retry.
			if (mVgLoading.getVisibility() == View.VISIBLE) {
				// do nothing
			} else if (mVgLoadFail.getVisibility() == View.VISIBLE) {
				showViewLoading();
				new GetNewsAsyncTask().executeOnExecutor(mSingleExecutor);
			} else if (isNeedAutoRefresh()) {
				refreshContent();
			}
		}
	}

	public void refreshContent() {
		if (mIsInited) {
			if (mVgLoading.getVisibility() == View.VISIBLE) {
				// do nothing
			} else if (mVgLoadFail.getVisibility() == View.VISIBLE) {
				showViewLoading();
				new GetNewsAsyncTask().executeOnExecutor(mSingleExecutor);
			} else if (!mPullListView.isRefreshing()) {
				// Runs after 500 ms. The mode is switched to PULL_FROM_START so setRefreshing
				// drives the top indicator, which fires onPullDownToRefresh, and is then restored
				// to BOTH. With an empty list it refreshes without scrolling to the indicator.
				new Handler().postDelayed(new Runnable() {
					public void run() {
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
	 * Returns false only when a refresh timestamp exists, it is at most 6 hours (21,600,000 ms)
	 * old, and the cookie is unchanged. For example, a refresh 2 hours ago with the same cookie
	 * gives false, while 7 hours gives true. A changed cookie is stored and gives true.
	 */
	private boolean isNeedAutoRefresh() {
		boolean result = true;
		Long lastTime = SystemContext.getInstance().getSettingPreferences()
				.getLong(LAST_REFRESH_TAG_NEW + COLUMN_NAME, 0l);
		if (0 != lastTime
				&& System.currentTimeMillis() - lastTime <= 1000 * 60 * 60 * 6) {
			String ursCookie = LoginInfo.getInstance().getUrsCookie();
			if (!StringUtil.isEqualString(mTycredidential, ursCookie)) {
				mTycredidential = ursCookie;
			} else {
				result = false;
			}
		}

		return result;
	}

	private void showViewLoading() {
		// Each show* method makes exactly one of the three panels visible.
		mVgLoading.setVisibility(VISIBLE);
		mVgLoadFail.setVisibility(INVISIBLE);
		mPullListView.setVisibility(INVISIBLE);
	}

	private void showViewLoadFail() {
		mVgLoading.setVisibility(INVISIBLE);
		mVgLoadFail.setVisibility(VISIBLE);
		mPullListView.setVisibility(INVISIBLE);
	}

	private void showViewLoadSuccess() {
		mVgLoading.setVisibility(INVISIBLE);
		mVgLoadFail.setVisibility(INVISIBLE);
		mPullListView.setVisibility(VISIBLE);
	}

	private class GetNewsAsyncTask extends
			AsyncTask<String, Void, NewsInfoListItem> {

		/**
		 * When true, a failed fetch leaves the current list on screen instead of falling back to
		 * the cache or the fail panel.
		 */
		private boolean mIsPulldownRefresh = false;

		protected void onPreExecute() {
			// Paired with removeAsyncTask in onPostExecute.
			AsyncTaskManager.addAsyncTask(this);
		}

		GetNewsAsyncTask setIsPulldownRefresh(boolean isPulldownRefresh) {
			this.mIsPulldownRefresh = isPulldownRefresh;
			return this;
		}

		protected NewsInfoListItem doInBackground(String... strParams) {
			// Blocks this background thread, polling every 50 ms, until the startup login is no
			// longer in progress.
			while (SystemEnvirment.isInitLogining()) {
				SystemClock.sleep(50);
			}
			// Always requests the first page: limit 20, offset 0.
			NewsInfoListItem item = NewsInfoService.getInstance()
					.getTongrenNewsRecommends(
							String.valueOf(LIMIT), String.valueOf(0), true);
			NewsInfoService.getInstance().resetNewsInfoListItemByIds(item,
					true, true);
			return item;
		}

		protected void onPostExecute(NewsInfoListItem item) {
			AsyncTaskManager.removeAsyncTask(this);
			// UI work is skipped once the hosting context is finishing.
			if (!ContextUtils.isFinishing(getContext())) {
				// Ends the pull indicator on both success and failure paths.
				mPullListView.onRefreshComplete();
				if (item == null) {
					HttpUpDownUtil.checkAndTipsNetworkError();
					if (!mIsPulldownRefresh) {
						if (readFromDB()) {
							showViewLoadSuccess();
							mAdapter.notifyDataSetChanged();
						} else {
							showViewLoadFail();
						}
					}
				} else {
					// On success the cache is overwritten first, and the timestamp is written only
					// here, so auto-refresh and the "last updated" label count from the last
					// successful fetch.
					saveToDB(item.getNewsList(), item.getHotList());
					SystemContext
							.getInstance()
							.getSettingPreferences()
							.edit()
							.putLong(LAST_REFRESH_TAG_NEW + COLUMN_NAME,
									System.currentTimeMillis()).apply();
					// A null list from the service keeps the previous contents of that list.
					if (item.getHotList() != null) {
						mListHots = item.getHotList();
						mViewTongrenRecommendHead.refreshHotList(mListHots);
					}
					if (item.getNewsList() != null) {
						mListNews = item.getNewsList();
					}
					onRefreshSuccess();
					showViewLoadSuccess();
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private class GetMoreNewsAsyncTask extends
			AsyncTask<String, Void, NewsInfoListItem> {

		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
		}

		protected NewsInfoListItem doInBackground(String... strParams) {
			// Offset is the current item count; with 40 items loaded this asks for 20 starting at
			// 40. These pages are not written to the database, so the cache holds only the first
			// page.
			NewsInfoListItem item = NewsInfoService.getInstance()
					.getTongrenNewsRecommends(
							String.valueOf(LIMIT),
							String.valueOf(mListNews.size()), false);
			NewsInfoService.getInstance().resetNewsInfoListItemByIds(item,
					true, false);
			return item;
		}

		protected void onPostExecute(NewsInfoListItem item) {
			AsyncTaskManager.removeAsyncTask(this);
			if (!ContextUtils.isFinishing(getContext())) {
				mPullListView.onRefreshComplete();
				if (item == null) {
					HttpUpDownUtil.checkAndTipsNetworkError();
				} else {
					// The load timestamp is written even when the page comes back empty.
					SystemContext
							.getInstance()
							.getSettingPreferences()
							.edit()
							.putLong(LAST_LOAD_TAG_NEW + COLUMN_NAME,
									System.currentTimeMillis()).apply();
					List<NewsInfo> list = item.getNewsList();
					if (list != null) {
						// An empty page means nothing is left; a toast says so, and the empty
						// addAll changes nothing.
						if (list.size() == 0) {
							ToastUtil.showToast(getResources().getString(
									R.string.already_load_all),
									Gravity.CENTER, Toast.LENGTH_SHORT);
						}
						mListNews.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	private View.OnClickListener mOnItemClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag holds the flat item index set in getView. An odd list's blank right cell has
			// index == size and is skipped by the bounds check.
			int index = (Integer) v.getTag(R.id.tag_position);
			if (index < mListNews.size()) {
				NewsInfo item = mListNews.get(index);
				// Opens the item inside MainActivity when hosted there, otherwise in a separate
				// NewsWebActivity, then records the tracking event.
				if (mCtx instanceof MainActivity) {
					MainActivity.showNewsInfo(item, false, true, true);
				} else {
					NewsWebActivity.show(mCtx, item, false, true, true);
				}
				trackTongrenEvent(item);
			}
		}
	};

	OnRefreshListener2<ListView> mOnRefreshListener = new OnRefreshListener2<ListView>() {

		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down refresh that fails keeps the existing rows visible.
			new GetNewsAsyncTask().setIsPulldownRefresh(true).executeOnExecutor(
					mSingleExecutor);
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMoreNewsAsyncTask().executeOnExecutor(mSingleExecutor);
		}

	};

	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows = ceil(n/2); 5 items give 2 + 1 = 3 rows.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = inflateView();
			}

			// Cell i (0 = left, 1 = right) shows item position*2+i; row 2 shows items 4 and 5. A
			// missing item passes null, which hides that cell.
			boolean[] is_left_array = new boolean[] { true, false };
			View[] view_array = new View[] { getLeftView(convertView),
					getRightView(convertView) };
			for (int i = 0; i < view_array.length; i++) {
				NewsInfo data = null;
				if (mListNews.size() > position * 2 + i) {
					data = mListNews.get(position * 2 + i);
				}
				// Tag and listener are set on every call because convertView may be a recycled row
				// that held other items.
				view_array[i].setTag(R.id.tag_position, position * 2 + i);
				view_array[i].setOnClickListener(mOnItemClick);
				initItemView(view_array[i], data, is_left_array[i]);
			}

			return convertView;
		}

	}

	private String getLastRefreshTime() {
		String update_time_label = "";
		Long lastTime = SystemContext.getInstance().getSettingPreferences()
				.getLong(LAST_REFRESH_TAG_NEW + COLUMN_NAME, 0l);
		// Before any successful refresh the stored value is 0 and the label stays empty.
		if (lastTime != 0) {
			update_time_label = "最后更新: " + StringUtil.friendlyTime(lastTime);
		}
		return update_time_label;
	}

	private String getLastLoadTime() {
		String update_time_label = "";
		Long lastTime = SystemContext.getInstance().getSettingPreferences()
				.getLong(LAST_LOAD_TAG_NEW + COLUMN_NAME, 0l);
		if (lastTime != 0) {
			update_time_label = "最后加载: " + StringUtil.friendlyTime(lastTime);
		}
		return update_time_label;
	}

	@Override
	public void onNewsInfoChange(NewsInfo item) {
		// Iterates a copy of the list. Every entry equal to the changed item is marked read, takes
		// its opinion data and is persisted, then the header and rows are redrawn.
		List<NewsInfo> tmpNewsList = new ArrayList<NewsInfo>();
		tmpNewsList.addAll(mListNews);
		for (NewsInfo tmp : tmpNewsList) {
			if (tmp.equals(item)) {
				tmp.setIsReaded("true");
				tmp.syncOpinion(item);
				CommonInfoDao.getInstance().updateNewsInfoOpinion(tmp);
			}
		}
		mViewTongrenRecommendHead.onNewsInfoChange(item);
		mAdapter.notifyDataSetChanged();
	}

	private void saveToDB(List<NewsInfo> list, List<NewsInfo> hots) {
		// All rows for the column are deleted before inserting, so the cache mirrors only the
		// latest successful first page.
		CommonInfoDao.getInstance().delteNewsInfoListByColumn(COLUMN_NAME);
		if (null != list) {
			CommonInfoDao.getInstance().insertNewsInfoItem(list);
		}
		if (null != hots) {
			CommonInfoDao.getInstance().insertNewsInfoItem(hots);
		}
	}

	private boolean readFromDB() {
		// Both in-memory lists are replaced even when the method returns false. It returns true
		// only if both lists are non-empty, and only then is the header refreshed.
		mListNews = CommonInfoDao.getInstance().searchNewsInfoListByColumn(
				COLUMN_NAME);
		mListHots = CommonInfoDao.getInstance().searchBannerInfoListByColumn(
				COLUMN_NAME);

		if (mListNews.size() != 0 && mListHots.size() != 0) {
			mViewTongrenRecommendHead.refreshHotList(mListHots);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 统计引用
	 */
	public static void trackTongrenEvent(NewsInfo item) {
		// Maps the item's kind short name to one of three numeric event codes, two kinds sharing
		// each of the first two. Items of any other kind are not tracked.
		if (StringUtil.equalsIgnoreCase(item.getKindShortName(), "绘画")
				|| StringUtil.equalsIgnoreCase(item.getKindShortName(), "小说")) {
			SystemContext.getInstance().trackEvent("文章", item.getNewsId(),
					item.getTimeMillis(), item.getTitle(), item.getNewsUrl(),
					33751296, item.getImageUrl());
		} else if (StringUtil.equalsIgnoreCase(item.getKindShortName(), "音乐")
				|| StringUtil.equalsIgnoreCase(item.getKindShortName(), "视频")) {
			SystemContext.getInstance().trackEvent("文章", item.getNewsId(),
					item.getTimeMillis(), item.getTitle(), item.getNewsUrl(),
					33751552,
					item.getImageUrl());
		} else if (StringUtil.equalsIgnoreCase(item.getKindShortName(), "周边")) {
			SystemContext.getInstance().trackEvent("文章", item.getNewsId(),
					item.getTimeMillis(), item.getTitle(), item.getNewsUrl(),
					33751808, item.getImageUrl());
		}
	}

	void onRefreshSuccess() {
		// Marks the column as newest and records the first item's id, or "-1" when the list is
		// empty, before MainActivity recomputes its unread flag.
		TianyuConfig.setNewsYldIsNewest(true);
		TianyuConfig
				.setNewsYldNewsid(mListNews.size() != 0 ? mListNews.get(0)
						.getNewsId() : "-1");
		MainActivity.refreshUnreadFlagByLocal();
	}

	/************************* item view start *****************************/
	View inflateView() {
		DisplayMetrics display = SystemContext.getInstance().getSystemMetric();
		View view = LayoutInflater.from(mCtx).inflate(
				R.layout.view_yld_line, null);
		ImageView mivLeftImg = (ImageView) view.findViewById(R.id.view_yld0)
				.findViewById(R.id.iv_image);
		ImageView mivRightImg = (ImageView) view.findViewById(R.id.view_yld1)
				.findViewById(R.id.iv_image);
		RelativeLayout.LayoutParams lp_left = (LayoutParams) mivLeftImg
				.getLayoutParams();
		RelativeLayout.LayoutParams lp_right = (LayoutParams) mivRightImg
				.getLayoutParams();
		// Cell width = (screen width − 2 × outer margin − gap between cells) / 2. Image height =
		// width × 0.765625; e.g. 1080 px, margins 30 and 20 give (1080 − 60 − 20) / 2 = 500 and a
		// height of 382.
		int w = (display.widthPixels
				- UIUtil.getDimenPixel(R.dimen.tongren_margin) * 2 - UIUtil
					.getDimenPixel(R.dimen.tongren_item_margin)) / 2;
		lp_left.height = (int) (w * 0.765625);
		lp_right.height = (int) (w * 0.765625);
		return view;
	}

	View getLeftView(View v) {
		// Left and right cells are found by id inside the row inflated by inflateView.
		return v.findViewById(R.id.view_yld0);
	}

	View getRightView(View v) {
		return v.findViewById(R.id.view_yld1);
	}

	void initItemView(View view, NewsInfo news, boolean isLeft) {
		TextView mtvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView mtvBrowserTimes = (TextView) view
				.findViewById(R.id.tv_browser_count);
		TextView mtvAuthor = (TextView) view
				.findViewById(R.id.tv_author);

		ImageView mivImg = (ImageView) view.findViewById(R.id.iv_image);
		TextView mivLabel = (TextView) view
				.findViewById(R.id.tv_tongren_label);

		if (news == null) {
			// INVISIBLE rather than GONE keeps the empty cell taking its half of the row, so a
			// lone left item keeps its width.
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			GlideImageLoader.getInstance().display(mCtx, news.getImageUrl(), mivImg,
					R.drawable.default_newspic_yld, true);
			mtvTitle.setText(news.getTitle());
			mtvBrowserTimes.setText(String.format("浏览(%s)",
					StringUtil.formatCount(news.getBrowserCount())));
			mtvAuthor.setText(news.getRecommendAuthor());
			// The label text comes from the kind short name through NewsConstants.
			mivLabel.setText(NewsConstants
					.getTongrenColumnNameByKindShortName(news
							.getKindShortName()));
		}
	}

	/************************* item view end *****************************/
}
