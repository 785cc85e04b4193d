/*
 * Shows one news column as a pull-to-refresh list, with an optional banner header, backed by a
 * local database cache and a network service. A factory method sets the options, then init()
 * inflates the views and shows cached news and banners from CommonInfoDao; if both are empty it
 * starts a full load at once. Pulling down, the refresh button or refreshContent() run
 * GetNewsInfoListItemAsyncTask, which replaces mListNews and mListBanners in place and rewrites
 * the cache on a single-thread executor. Pulling up runs GetMoreNewsInfoListItemAsyncTask, which
 * appends a page. init() must come before selected(), refreshContent() and destroy(), which check
 * mIsInited or use the executor it creates.
 */
package com.netease.pangu.tysite.news.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.common.view.BannerControl;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.adapter.NewsInfoAdapter;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.model.NewsInfoListItem;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives banner clicks from its BannerControl, and NewsInfo change notifications once init() has
 * registered it.
 */
public class ViewNewsList extends LinearLayout implements BannerControl.OnSimpleClickListener, NewsInfo.NewsChangeListener {

    /**
     * Preference keys are these prefixes plus the column name, so each column keeps its own
     * timestamps; the refresh key is written by a full refresh, the load key by a successful
     * append.
     */
    private static final String LAST_REFRESH_PREFIX = "lastRefreshTime_";
    private static final String LAST_LOAD_PREFIX = "lastLoadTime_";
    /**
     * Page size passed to the service as the string limit parameter, unless a factory supplies
     * another value.
     */
    public static final int DEFAULT_LIMIT = 50;

    private Context mContext;
    private ListView mListView;
    private PullToRefreshListView mPullListView;
    private String mColumnName;

    private List<NewsInfo> mListNews;
    private List<NewsInfo> mListBanners;
    private NewsInfoAdapter mAdapter;

    private BannerControl mBannerControl;
    private View mViewContent;
    private LinearLayout mLlLoadFail;
    private LinearLayout mLlLoading;
    private ImageButton mBtnRefresh;

    /**
     * Login cookie snapshot, taken in initDatas and refreshContent; isNeedAutoRefresh forces a
     * refresh when the current cookie differs from it.
     */
    private String mTyCredidential;
    private boolean mIsInited;
    private boolean mIsKindNews;          //是否按分类获取news
    private boolean mNeedCollection;      //是否需要收藏
    /**
     * Forwarded to the detail screens opened on item and banner clicks.
     */
    private boolean mNeedReload;
    /**
     * When true, a full refresh also fetches a form news item for the banner control.
     */
    private boolean mNeedFormNews;

    private Fragment mParentFragment;
    private RefreshOverListener mOnRefreshOverListener;

    /**
     * 6 * 3600 * 1000 = 21,600,000 ms, the default minimum age of the last refresh before
     * selected() refreshes again.
     */
    private long mAutoRefreshInterval = 6 * 3600 * 1000; //6小时的时间间隔.

    /**
     * Stays true until some content has been shown; while true, a failed full load shows the fail
     * view, and refreshContent's delayed step does nothing.
     */
    private boolean mIsFirstEnter = true;
    /**
     * One thread, so each delete-then-insert batch finishes before the next one starts.
     */
    private Executor mDBExecutor;

    /**
     * Starts as LOAD_SUCCESS so selected() and refreshContent() are not blocked before the first
     * showView call.
     */
    private LoadingState mLoadingState = LoadingState.LOAD_SUCCESS;

    private boolean mNeedBanner = true;

    private int mLimit = DEFAULT_LIMIT;

    public void setOnrefreshOverListener(RefreshOverListener listener) {
        mOnRefreshOverListener = listener;
    }

    /**
     * Private, so instances come only from the factories, which set fields that init() later
     * reads.
     */
    private ViewNewsList(Context context) {
        super(context);
        this.mContext = context;
    }

    public static ViewNewsList create(Context context, String columnName, Fragment parent,
                                      boolean needCollection, boolean needBanner, boolean needReload, int limit) {
        // General columns: mIsKindNews stays false, so tasks call getNewsInfoList.
        ViewNewsList viewNewsList = new ViewNewsList(context);
        viewNewsList.mColumnName = columnName;
        viewNewsList.mParentFragment = parent;
        viewNewsList.mNeedCollection = needCollection;
        viewNewsList.mNeedReload = needReload;
        viewNewsList.mLimit = limit;
        viewNewsList.mNeedBanner = needBanner;
        return viewNewsList;
    }

    /**
     * 获取指定分类的news
     */
    public static ViewNewsList createForKindNews(Context context, String columnName, Fragment parent,
                                                 boolean needBanner, int limit) {
        ViewNewsList viewNewsList = new ViewNewsList(context);
        viewNewsList.mIsKindNews = true;
        viewNewsList.mColumnName = columnName;
        viewNewsList.mParentFragment = parent;
        viewNewsList.mNeedBanner = needBanner;
        // Kind lists are never collectable and always pass needReload true to detail screens.
        viewNewsList.mNeedCollection = false;
        viewNewsList.mNeedReload = true;
        viewNewsList.mLimit = limit;
        return viewNewsList;
    }

    /**
     * 页面初始化
     */
    public void init() {
        // The guard makes repeated calls harmless and keeps the change listener from being
        // registered twice.
        if (!mIsInited) {
            // The executor exists only after init(); destroy() shuts it down, and the refresh task
            // checks for shutdown before using it.
            mDBExecutor = Executors.newFixedThreadPool(1);
            initViews();
            initDatas();
            NewsInfo.addNewsChangeListener(this);
            mIsInited = true;
        }
    }

    public boolean isInited() {
        return mIsInited;
    }

    public void setNeedFormNews(boolean needFormNews) {
        mNeedFormNews = needFormNews;
    }

    public void destroy() {
        if (mIsInited) {
            NewsInfo.removeNewsChangeListener(this);
            // Stops the banner auto-scroll and shuts the cache executor; any write already queued
            // still runs.
            mBannerControl.stopAutoMove();
            ((ExecutorService) mDBExecutor).shutdown();
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        this.setOrientation(VERTICAL);
        // With attachToRoot true, inflate returns this layout itself, so later lookups search the
        // inflated children.
        mViewContent = LayoutInflater.from(mContext).inflate(R.layout.view_newslist, this, true);
        mLlLoadFail = (LinearLayout) mViewContent.findViewById(R.id.load_fail);
        mLlLoading = (LinearLayout) mViewContent.findViewById(R.id.loading);
        mPullListView = (PullToRefreshListView) mViewContent.findViewById(R.id.pullListView);
        mBtnRefresh = (ImageButton) mViewContent.findViewById(R.id.ibtn_refresh);
        mBannerControl = new BannerControl(mContext);
        mBannerControl.setOnSimpleClickListener(this);
        // BOTH enables pull-down (full refresh) and pull-up (append).
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
        mListView = mPullListView.getRefreshableView();
        mListView.setDivider(mContext.getResources().getDrawable(R.color.divider_color));
        mListView.setDividerHeight(UIUtil.getDimenPixel(R.dimen.common_margin_height));
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnItemClickListener(onItemClickListener);
        mPullListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Labels are rebuilt on every pull event, so the relative times shown stay
                // current.
                mPullListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getLastRefreshTime());
                mPullListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getLastLoadTime());
            }
        });
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {                                                        //下拉刷新
                // Start "0" requests the first page; the task replaces the whole list.
                new GetNewsInfoListItemAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), mColumnName, String.valueOf(mLimit), "0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {                                                           //上拉加载
                // The offset is the current list size: with 50 items and limit 50, this asks for
                // items from offset 50 on.
                new GetMoreNewsInfoListItemAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), mColumnName, String.valueOf(mLimit), String.valueOf(mListNews.size()));
            }
        });
        mBtnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // mListNews is the adapter's backing list; the tasks later change it in place with
        // clear/addAll and then notify the adapter.
        mListNews = CommonInfoDao.getInstance().searchNewsInfoListByColumn(mColumnName);
        // Marks cached items already read in this column, so the adapter can show them as read.
        CommonInfoDao.getInstance().getReadedFlag(mColumnName, mListNews);
        mAdapter = new NewsInfoAdapter(mContext, mListNews, mNeedCollection);
        mListView.setAdapter(mAdapter);
        mListBanners = CommonInfoDao.getInstance().searchBannerInfoListByColumn(mColumnName);
        mBannerControl.loadBanner(mListBanners, true);
        refreshHeadView();

        // An empty cache means nothing to show, so a full load starts behind the loading view;
        // otherwise cached content is shown and mIsFirstEnter is cleared.
        if (mListNews.size() < 1 && mListBanners.size() < 1) {
            reload();
        } else {
            mIsFirstEnter = false;
            showView(LoadingState.LOAD_SUCCESS);
        }
        mTyCredidential = LoginInfo.getInstance().getUrsCookie();
    }

    /**
     * 重新加载
     */
    private void reload() {
        // The LOADING state hides the list, and it makes selected() and refreshContent() ignore
        // calls until the task ends.
        showView(LoadingState.LOADING);
        new GetNewsInfoListItemAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), mColumnName, String.valueOf(mLimit), "0");
    }

    /**
     * 获取上次获取数据的更新时间
     */
    private String getLastRefreshTime() {
        // A missing key reads as 0 and yields an empty label.
        Long time = SystemContext.getInstance().getSettingPreferences().
                getLong(LAST_REFRESH_PREFIX + mColumnName, 0);
        if (time != 0) {
            return "最后更新: " + StringUtil.friendlyTime(time);
        }
        return "";

    }

    /**
     * 获取上次加载的时间
     */
    private String getLastLoadTime() {
        Long time = SystemContext.getInstance().getSettingPreferences().
                getLong(LAST_LOAD_PREFIX + mColumnName, 0);
        if (time != 0) {
            return "最后加载: " + StringUtil.friendlyTime(time);
        }
        return "";
    }

    /**
     * 当页面被选中
     */
    public void selected() {
        // After a failure, selecting the page reloads; after success, it refreshes only when
        // isNeedAutoRefresh says the data is stale.
        if (mIsInited && mLoadingState != LoadingState.LOADING) {
            if (mLoadingState == LoadingState.LOAD_FAIL) {
                reload();
            } else {
                if (isNeedAutoRefresh()) {
                    refreshContent();
                }
            }
        }
    }

    /**
     * 刷新页面
     */
    public void refreshContent() {
        if (mIsInited && mLoadingState != LoadingState.LOADING) {
            if (mLoadingState == LoadingState.LOAD_FAIL) {
                reload();
            } else {
                // Runs 500 ms later on the calling thread's Looper; the list must not be
                // refreshing at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsFirstEnter) {
                            if (!mPullListView.isRefreshing()) {
                                // Mode is narrowed so the programmatic refresh counts as a
                                // pull-down, which fires onPullDownToRefresh; BOTH is restored
                                // right after. The argument chooses whether the header scrolls
                                // into view, and the scroll is skipped when the list is empty.
                                mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                if (mListNews.size() == 0) {
                                    mPullListView.setRefreshing(false);
                                } else {
                                    mPullListView.setRefreshing(true);
                                }
                                mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                                mTyCredidential = LoginInfo.getInstance().getUrsCookie();
                            }
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * 设置自动刷新的最小时间
     */
    public void setAutoRefreshInterval(long autoRefreshInterval) {
        mAutoRefreshInterval = autoRefreshInterval;
    }

    /**
     * Example with the 6-hour interval: last refresh 2 hours ago and the same cookie gives false;
     * 7 hours ago gives true; a cookie that changed since the snapshot gives true; no stored time
     * gives true.
     */
    private boolean isNeedAutoRefresh() {
        boolean needRefresh = true;
        Long lastRefresh = SystemContext.getInstance().getSettingPreferences().
                getLong(LAST_REFRESH_PREFIX + mColumnName, 0);
        if (0 == lastRefresh) {
            needRefresh = true;
        } else {
            if (System.currentTimeMillis() - lastRefresh > mAutoRefreshInterval) {
                needRefresh = true;
            } else {
                String ursCookie = LoginInfo.getInstance().getUrsCookie();
                if (StringUtil.isEqualString(mTyCredidential, ursCookie)) {
                    needRefresh = false;
                } else {
                    needRefresh = true;
                }
            }
        }
        return needRefresh;
    }

    /**
     * 加载状态
     */
    enum LoadingState {
        /**
         * Each state maps to exactly one visible panel in showView.
         */
        LOADING, LOAD_FAIL, LOAD_SUCCESS,
    }

    /**
     * Appends the next page. It does not register with AsyncTaskManager, and it leaves the banners
     * and the cache untouched.
     */
    class GetMoreNewsInfoListItemAsyncTask extends AsyncTask<String, Void, NewsInfoListItem> {

        @Override
        protected NewsInfoListItem doInBackground(String... params) {
            String column = params[0];
            String limit = params[1];
            String start = params[2];

            NewsInfoListItem itemList;
            if (mIsKindNews) {
                itemList = NewsInfoService.getInstance().getLatestNewsListByKind(column, limit, start);
            } else {
                itemList = NewsInfoService.getInstance().getNewsInfoList(column, limit, start);
            }
            // Passes false as the third argument, where the full refresh passes mNeedBanner.
            NewsInfoService.getInstance().resetNewsInfoListItemByIds(itemList, true, false);
            if (itemList != null && itemList.getNewsList() != null) {
                CommonInfoDao.getInstance().getReadedFlag(mColumnName, itemList.getNewsList());
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(NewsInfoListItem result) {
            mPullListView.onRefreshComplete();
            // A null result means the request failed; an empty page means everything is loaded.
            // The load timestamp is saved only when items are appended.
            if (result == null) {
                ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else if (null != result.getNewsList() && 0 != result.getNewsList().size()) {
                SystemContext.getInstance().getSettingPreferences().edit().putLong(LAST_LOAD_PREFIX + mColumnName, System.currentTimeMillis()).apply();
                mListNews.addAll(result.getNewsList());
                mAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(getResources().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }

    class GetNewsInfoListItemAsyncTask extends AsyncTask<String, Void, NewsInfoListItem> {

        /**
         * Set on the worker thread and read in onPostExecute; it stays null unless mNeedFormNews
         * is true.
         */
        private NewsInfo mFormNewsInfo;
        @Override
        protected void onPreExecute() {
            // Registered here and removed at the start of onPostExecute.
            AsyncTaskManager.addAsyncTask(this);
        }

        @Override
        protected NewsInfoListItem doInBackground(String... params) {

            // Polls every 50 ms while the initial login is in progress, so the request is sent
            // only after it ends.
            while (SystemEnvirment.isInitLogining()) {
                SystemClock.sleep(50);
            }
            String column = params[0];
            String limit = params[1];
            String start = params[2];
            NewsInfoListItem itemList;
            if (mIsKindNews) {
                itemList = NewsInfoService.getInstance().getLatestNewsListByKind(column, limit, start);
            } else {
                itemList = NewsInfoService.getInstance().getNewsInfoList(column, limit, start);
            }
            NewsInfoService.getInstance().resetNewsInfoListItemByIds(itemList, true, mNeedBanner);

            if (itemList != null && itemList.getNewsList() != null) {
                CommonInfoDao.getInstance().getReadedFlag(mColumnName, itemList.getNewsList());
            }
            if(mNeedFormNews) {
                mFormNewsInfo = NewsInfoService.getInstance().getFormNewsInfo();
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(NewsInfoListItem result) {
            AsyncTaskManager.removeAsyncTask(this);
            mPullListView.onRefreshComplete();
            if (result == null) {
                // When content is already shown, a failure leaves the old list visible; the toast
                // appears only if the network is unavailable.
                if (mIsFirstEnter) {
                    showView(LoadingState.LOAD_FAIL);
                }
                if (!HttpUpDownUtil.isNetworkAvailable(mContext)) {
                    ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                mIsFirstEnter = false;
                showView(LoadingState.LOAD_SUCCESS);
                // Every successful result, even an empty one, updates the refresh time that
                // isNeedAutoRefresh and the pull label read.
                SystemContext.getInstance().getSettingPreferences().edit().putLong(LAST_REFRESH_PREFIX + mColumnName, System.currentTimeMillis()).apply();
                List<NewsInfo> listNews = result.getNewsList();
                List<NewsInfo> listBanners = result.getBannerList();
                // Empty news and banners only add a toast; the lists below are still cleared, so
                // the old content disappears.
                if ((listNews == null || listNews.size() == 0)
                        && (listBanners == null || listBanners.size() == 0)) {
                    ToastUtil.showToast(getResources().getText(R.string.not_have_any_content), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                // Cleared in place rather than replaced, so the adapter keeps pointing to the same
                // list.
                mListNews.clear();
                if (listNews != null && listNews.size() > 0) {
                    mListNews.addAll(listNews);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                if (mOnRefreshOverListener != null) {
                    // The listener gets the live list after replacement, not a copy.
                    mOnRefreshOverListener.onRefreshOver(mListNews, ViewNewsList.this);
                }
                // Banners are cleared whether or not mNeedBanner is set; the header is rebuilt
                // only when banners are enabled.
                mListBanners.clear();
                if (mNeedBanner) {
                    if (listBanners != null && listBanners.size() > 0) {
                        mListBanners.addAll(listBanners);
                    }
                    mBannerControl.loadBanner(mListBanners, true);
                    refreshHeadView();

                    // The form view is shown only when the fetched item has both a non-blank URL
                    // and a non-blank title; otherwise it is hidden.
                    if(mFormNewsInfo != null && !StringUtil.isBlank(mFormNewsInfo.getNewsUrl()) && !StringUtil.isBlank(mFormNewsInfo.getTitle())) {
                        mBannerControl.refreshFormNewsView(mFormNewsInfo);
                    } else {
                        mBannerControl.hideFormView();
                    }
                }

                // After destroy() the executor is shut down and would reject new work, so the
                // cache write is skipped.
                if (((ExecutorService) mDBExecutor).isShutdown()) {
                    return;
                }
                // Snapshots are copied so later changes to the live lists on the UI thread do not
                // affect the database thread.
                final List<NewsInfo> insertListNews = new ArrayList(mListNews);
                final List<NewsInfo> insertListBanners = new ArrayList(mListBanners);
                mDBExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Deletes the column's cached rows, then inserts news and banners, so the
                        // cache matches what is now shown.
                        CommonInfoDao.getInstance().delteNewsInfoListByColumn(mColumnName);
                        CommonInfoDao.getInstance().insertNewsInfoItem(insertListNews);
                        CommonInfoDao.getInstance().insertNewsInfoItem(insertListBanners);
                    }
                });
            }
        }
    }

    /**
     * Marks the clicked item read, then opens it in MainActivity when hosted there, or in
     * NewsWebActivity otherwise. Items from the column "strategy_new" are always opened with
     * isGlBanner true. A tracking event is sent whose code depends on the item's kind short name.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NewsInfo newsInfo = (NewsInfo) mAdapter.getItem((int) id);
            CommonInfoDao.getInstance().insertReadedTable(mColumnName, newsInfo);
            boolean isGlBanner = mNeedCollection;
            if (StringUtil.equalsIgnoreCase(newsInfo.getColumn(), "strategy_new")) {
                isGlBanner = true;
            }
            if (mContext instanceof MainActivity) {
                MainActivity.showNewsInfo(newsInfo, isGlBanner, mNeedReload, false);
            } else {
                NewsWebActivity.show(mContext, newsInfo, isGlBanner, mNeedReload, false);
            }

            if (StringUtil.equalsIgnoreCase(newsInfo.getKindShortName(), "公告")) {
                SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(), newsInfo.getTitle(), newsInfo.getNewsUrl(), 33620224, newsInfo.getImageUrl());
            } else if(StringUtil.equalsIgnoreCase(newsInfo.getKindShortName(), "版本")) {
                SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(), newsInfo.getTitle(), newsInfo.getNewsUrl(), 33620480, newsInfo.getImageUrl());
            } else if(StringUtil.equalsIgnoreCase(newsInfo.getKindShortName(), "娱乐818")) {
                SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(), newsInfo.getTitle(), newsInfo.getNewsUrl(), 33620736, newsInfo.getImageUrl());
            } else {
                SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(), newsInfo.getTitle(), newsInfo.getNewsUrl(), 33619968, newsInfo.getImageUrl());
            }
        }
    };

    /**
     * A Runnable base that carries the list it should work on.
     */
    abstract class DBRunnable implements Runnable {
        List<NewsInfo> mDBLists;

        public DBRunnable(List<NewsInfo> dbLists) {
            mDBLists = dbLists;
        }
    }

    @Override
    public void onBannerClick(NewsInfo newsInfo, int position) {
        CommonInfoDao.getInstance().insertReadedTable(mColumnName, newsInfo);
        if (mContext instanceof MainActivity) {
            MainActivity.showNewsInfo(newsInfo, newsInfo.isGlBanner(), mNeedReload, false);
        } else {
            NewsWebActivity.show(mContext, newsInfo, mNeedCollection, mNeedReload, false);
        }
        SystemContext.getInstance().trackEvent("文章", position + "", newsInfo.getTimeMillis(), newsInfo.getTitle(), newsInfo.getNewsUrl(), 16777216, newsInfo.getImageUrl());
    }

    @Override
    public void onNewsInfoChange(NewsInfo newsInfo) {
        List<NewsInfo> listTempNews = new ArrayList();
        listTempNews.addAll(mListBanners);
        listTempNews.addAll(mListNews);
        for (NewsInfo temp : listTempNews) {
            if (temp.equals(newsInfo)) {
                CommonInfoDao.getInstance().insertReadedTable(mColumnName, temp);
                temp.setIsReaded("true");
                temp.syncOpinion(newsInfo);
                CommonInfoDao.getInstance().updateNewsInfoOpinion(temp);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The banner control is the list header only when banners are enabled and present; removing it
     * before adding keeps it from being added twice.
     */
    private void refreshHeadView() {
        if (!mNeedBanner) {
            mListView.removeHeaderView(mBannerControl);
        } else {
            if (mListBanners.size() == 0) {
                mListView.removeHeaderView(mBannerControl);
            } else {
                mListView.removeHeaderView(mBannerControl);
                mListView.addHeaderView(mBannerControl);
            }
        }
    }

    /**
     * Records the state read by selected() and refreshContent(), and shows exactly one of the
     * fail, loading and list panels.
     */
    private void showView(LoadingState state) {
        mLoadingState = state;
        switch (state) {
            case LOADING:
                mLlLoadFail.setVisibility(GONE);
                mLlLoading.setVisibility(VISIBLE);
                mPullListView.setVisibility(GONE);
                break;
            case LOAD_FAIL:
                mLlLoadFail.setVisibility(VISIBLE);
                mLlLoading.setVisibility(GONE);
                mPullListView.setVisibility(GONE);
                break;
            case LOAD_SUCCESS:
                mLlLoadFail.setVisibility(GONE);
                mLlLoading.setVisibility(GONE);
                mPullListView.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * 开发者调试
     */
    public void devTest() {
        // Inserts a sample multi-picture item into the list to check how the adapter shows it.
        NewsInfo newsInfo0 = new NewsInfo();
        newsInfo0.setType("pic");
        newsInfo0.setNewsId("596622");
        newsInfo0.setTime("2016-02-02 08:05:00");
        newsInfo0.setImageUrl("https://cdn.example/r/pic/20160202/c1aa3654-ee1c-4507-a9dd-1f9a4d417811");
        newsInfo0.setNewsUrl("http://news.example/news/app/2016/02/02/15779_596622.html");
        newsInfo0.setTitle("test multi");
        newsInfo0.setShortTitle("test multi short");
        newsInfo0.setSubTitle("test multi sub");
        newsInfo0.setAuthor("author");
        newsInfo0.setMultiPics("https://cdn.example/r/pic/20160202/c1aa3654-ee1c-4507-a9dd-1f9a4d417811" +
                ",https://cdn.example/r/pic/20160202/c1aa3654-ee1c-4507-a9dd-1f9a4d417811");
        // Math.random() is below 1, so the index lies in 0..size-1, or is 0 for an empty list;
        // both are valid for add.
        int randIndex = (int) (Math.random() * mListNews.size());
        mListNews.add(randIndex, newsInfo0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新结束之后的回调
     */
    public interface RefreshOverListener {
        /**
         * Called after every successful full refresh, with the live news list and this view.
         */
        void onRefreshOver(List<NewsInfo> newsList, ViewNewsList viewNewsList);
    }
}
