/*
 * Shows the logged-in user's collected news in a pull-to-refresh list, backed by a local cache.
 * init builds the list and registers this view with NewsInfo and ViewNewsInfo. The event listener
 * fetches pages of 50 from NewsInfoService, falls back to the cached column when a fetch returns
 * nothing, and writes fresh results to the cache on a single background thread. Listener callbacks
 * keep the shared mListCollections in step with edits made elsewhere, and destroy unregisters them
 * and stops the worker.
 */
package com.netease.pangu.tysite.view.views.myzone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.service.dao.CommonInfoDao;
import com.netease.pangu.tysite.service.http.NewsInfoService;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;
import com.netease.pangu.tysite.view.adapter.NewsInfoAdapter;
import com.netease.pangu.tysite.view.views.news.ViewNewsInfo;
import com.netease.pangu.tysite.view.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewMyCollection extends RelativeLayout implements NewsInfo.NewsChangeListener,
        ViewNewsInfo.OnCollectionChangeListener {

    /**
     * Page size for both the first load and each load-more request.
     */
    private static final int LIMIT = 50;
    /**
     * Column tag under which collected items are cached, so the cache can be read back and wiped
     * as a group.
     */
    private static final String MY_COLLECTION_COLUMN = "my_collection_column";

    private Context mCtx;
    private PullRefreshListViewTemplet mPullrefreshView;
    private NewsInfoAdapter mAdapter;
    /**
     * Shared by the adapter and the listener, and changed in place rather than replaced, so the
     * adapter always sees the same list.
     */
    private final List<NewsInfo> mListCollections = new ArrayList<NewsInfo>();
    private long mLastRefreshTime;
    private Executor mDBExecutor;
    private boolean mIsInited;

    public ViewMyCollection(Context ctx) {
        super(ctx);
        mCtx = ctx;
    }

    public ViewMyCollection(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mCtx = ctx;
    }

    /**
     * Does nothing after the first call because of mIsInited. It must run before refresh, which
     * uses the mPullrefreshView set here. The first automatic refresh window starts from this
     * moment.
     */
    public void init() {
        if (mIsInited) {
            return;
        }
        mDBExecutor = Executors.newFixedThreadPool(1);

        LayoutInflater.from(mCtx).inflate(R.layout.view_mycollection, this, true);
        mPullrefreshView = (PullRefreshListViewTemplet) findViewById(R.id.view_pullrefresh);
        mAdapter = new NewsInfoAdapter(mCtx, mListCollections, true);
        mPullrefreshView.init(true, mEventListener, mAdapter, mCtx.getString(R.string.nothing_tips_collection), "",
                mCtx.getString(R.string.nothing_tips_login_collection));

        NewsInfo.addNewsChangeListener(this);
        ViewNewsInfo.addCollectionChangeListener(this);

        mLastRefreshTime = System.currentTimeMillis();
        mIsInited = true;
    }

    public void refresh() {
        // An empty view or a logged-out user bypasses the time gate below and refreshes at once.
        if (mPullrefreshView.isInStateNothing() || !LoginInfo.getInstance().isLoginSuccess()) {
            mPullrefreshView.refresh();
        } else {
            // refresh at most every 12 hours
            if (System.currentTimeMillis() - mLastRefreshTime >= 43200000L) {
                mPullrefreshView.refresh();
                mLastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    public void destroy() {
        NewsInfo.removeNewsChangeListener(this);
        ViewNewsInfo.removeCollectionChangeListener(this);
        // shutdown refuses new tasks but still lets a cache write that is already queued finish.
        if (mDBExecutor instanceof ExecutorService) {
            ((ExecutorService) mDBExecutor).shutdown();
        }
    }

    PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener() {

        @Override
        public void onTipsClick() {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is used as the index into mListCollections.
            NewsWebActivity.show(mCtx, mListCollections.get((int) id), true, true, false);
        }

        @Override
        public Object onGetData() {
            return NewsInfoService.getInstance().getUserCollections(LIMIT, 0);
        }

        @Override
        public int onGetItemCount() {
            return mListCollections.size();
        }

        @Override
        public Object onGetMoreData() {
            // The offset is the number of items already loaded, so with 50 items shown the next
            // request starts at 50.
            return NewsInfoService.getInstance().getUserCollections(LIMIT, mListCollections.size());
        }

        @Override
        public boolean onGetMoreDataPost(Object data) {
            final List<NewsInfo> listMore = (List<NewsInfo>) data;
            if (listMore == null) {
                return false;
            }
            // An empty page means nothing is left to load; it still returns true, so the load
            // counts as a success.
            if (listMore.size() == 0) {
                ToastUtil.showToast(getResources().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            mListCollections.addAll(listMore);
            return true;
        }

        @Override
        public boolean onGetDataPost(Object data) {
            List<NewsInfo> listNews = (List<NewsInfo>) data;
            // Null data runs the network-error check and shows the cached column instead. Failure
            // is reported only when the cache is empty too.
            if (listNews == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                listNews = CommonInfoDao.getInstance().searchNewsInfoListByColumn(MY_COLLECTION_COLUMN);
                if (listNews.size() == 0) {
                    return false;
                } else {
                    mListCollections.clear();
                    mListCollections.addAll(listNews);
                }
            } else {
                for (NewsInfo info : listNews) {
                    // Tags each fresh item so that the cache write below stores it under the
                    // collection column.
                    info.setColumn(MY_COLLECTION_COLUMN);
                }
                mListCollections.clear();
                mListCollections.addAll(listNews);
                // The worker gets a snapshot, so later UI-thread edits to mListCollections cannot
                // change what is written.
                final List<NewsInfo> insertCollections = new ArrayList<NewsInfo>(mListCollections);
                // After destroy() the worker is shut down, so a late refresh skips the cache write.
                if (!((ExecutorService) mDBExecutor).isShutdown())
                mDBExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Delete then insert replaces the cached collection as a whole. The
                        // single-thread executor keeps the writes of two refreshes from
                        // interleaving.
                        CommonInfoDao.getInstance()
                                .delteNewsInfoListByColumn(MY_COLLECTION_COLUMN);
                        CommonInfoDao.getInstance().insertNewsInfoItem(insertCollections);
                    }
                });
            }
            return true;
        }

        @Override
        public boolean onGetBufferData() {
            return false;
        }

        @Override
        public boolean needLogin() {
            return true;
        }

    };

    @Override
    public void onNewsInfoChange(NewsInfo newsInfo) {
        // Every matching entry takes the new opinion state and is saved, and then the list
        // redraws.
        for (NewsInfo item : mListCollections) {
            if (item.equals(newsInfo)) {
                item.syncOpinion(newsInfo);
                CommonInfoDao.getInstance().updateNewsInfoOpinion(item);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCollectionAdd(NewsInfo newsInfo) {
        // New collections go to the top, and an item already present (by equals) is not added
        // twice.
        if (!mListCollections.contains(newsInfo)) {
            mListCollections.add(0, newsInfo);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCollectionRemove(NewsInfo newsInfo) {
        mListCollections.remove(newsInfo);
        mAdapter.notifyDataSetChanged();
        // When the last item is removed, a refresh lets the list show its empty-state tips.
        if (mListCollections.size() == 0) {
            mPullrefreshView.refresh();
        }
    }
}
