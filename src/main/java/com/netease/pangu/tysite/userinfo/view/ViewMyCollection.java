/*
 * Shows the logged-in user's collected news items in a pull-to-refresh list, with a local cache as
 * fallback. init builds the list, adapter and cache writer once and registers for news and
 * collection change events; destroy unregisters them. Loading runs through the event listener: the
 * first page replaces both the shown list and the cached rows, and later pages are appended. A
 * failed first load falls back to the cache, and change callbacks keep the shared list in step
 * with edits made elsewhere.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.app.AlarmManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.adapter.NewsInfoAdapter;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.news.view.ViewNewsInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ViewMyCollection extends RelativeLayout implements NewsInfo.NewsChangeListener, ViewNewsInfo.OnCollectionChangeListener {
    /**
     * Column tag under which the first page is cached, and by which it is read back and deleted.
     */
    private static final String MY_COLLECTION_COLUMN = "my_collection_column";
    /**
     * Page size for each server request.
     */
    private final static int LIMIT = 50;
    /**
     * Backing list shared by the adapter, the event listener and the change callbacks.
     */
    private final List<NewsInfo> mListCollections = new ArrayList<>();

    private Context mCtx;
    private PullRefreshListViewTemplet mPullrefreshView;
    private NewsInfoAdapter mAdapter;

    /**
     * Time of the last timed refresh, used by refresh to apply the 12-hour rule.
     */
    private long mLastRefreshTime;
    private Executor mDBExecutor;
    private boolean mIsInited;

    public ViewMyCollection(Context context) {
        super(context);
        mCtx = context;
    }

    public ViewMyCollection(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    public void init() {
        // Repeat calls return early, so the layout is inflated and the listeners registered only
        // once.
        if (mIsInited) {
            return;
        }
        // A single thread runs the cache writes in submission order, so one delete-then-insert
        // cannot interleave with the next. The thread ends once idle, so none outlives the view.
        mDBExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        LayoutInflater.from(mCtx).inflate(R.layout.view_mycollection, this, true);
        mPullrefreshView = (PullRefreshListViewTemplet) findViewById(R.id.view_pullrefresh);
        mAdapter = new NewsInfoAdapter(mCtx, mListCollections, true);
        mPullrefreshView.init(true, mEventListener, mAdapter, mCtx.getString(R.string.nothing_tips_collection), "", mCtx.getString(R.string.nothing_tips_login_collection));
        NewsInfo.addNewsChangeListener(this);
        ViewNewsInfo.addCollectionChangeListener(this);
        // The 12-hour window starts at setup time.
        mLastRefreshTime = System.currentTimeMillis();
        mIsInited = true;
    }

    PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener() {
        @Override
        public boolean onGetBufferData() {
            return false;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is used as an index into the shared list.
            NewsWebActivity.show(mCtx, mListCollections.get((int) id), true, true, false);
        }

        @Override
        public Object onGetData() {
            // Always fetches the first page: up to 50 items from offset 0.
            return NewsInfoService.getInstance().
                    getUserCollections(LIMIT, 0);
        }

        @Override
        public boolean onGetDataPost(Object data) {
            List<NewsInfo> listItems = (List<NewsInfo>) data;
            if (listItems == null) {// 获取数据失败
                HttpUpDownUtil.checkAndTipsNetworkError();
                // After a failed fetch the cached first page is shown instead; an empty cache
                // makes the load report failure.
                final List<NewsInfo> cacheNewsInfo = CommonInfoDao.getInstance().searchNewsInfoListByColumn(MY_COLLECTION_COLUMN);
                if (cacheNewsInfo.size() == 0) {
                    return false;
                }
                mListCollections.clear();
                mListCollections.addAll(cacheNewsInfo);
                return true;
            }
            // Each item is tagged so the cache write and the fallback read use the same column.
            for (NewsInfo newsInfo : listItems) {
                newsInfo.setColumn(MY_COLLECTION_COLUMN);
            }

            mListCollections.clear();
            mListCollections.addAll(listItems);

            // The writer thread gets a copy, so later changes to the shared list do not reach the
            // rows being written.
            final List<NewsInfo> insertCollections = new ArrayList<>(mListCollections);
            mDBExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The old rows go first, so the cache holds exactly this page rather than a
                    // mix.
                    CommonInfoDao.getInstance().delteNewsInfoListByColumn(MY_COLLECTION_COLUMN);
                    CommonInfoDao.getInstance().insertNewsInfoItem(insertCollections);
                }
            });

            return true;
        }

        @Override
        public int onGetItemCount() {
            return mListCollections.size();
        }

        @Override
        public Object onGetMoreData() {
            // The offset is the number already shown: with 50 loaded, the next request asks for 50
            // more starting at 50.
            return NewsInfoService.getInstance().
                    getUserCollections(LIMIT, mListCollections.size());
        }

        @Override
        public boolean onGetMoreDataPost(Object data) {
            List<NewsInfo> listItems = (List<NewsInfo>) data;
            if (listItems == null) {// 获取数据失败
                return false;
            }
            // An empty page still returns true after the toast. Later pages stay in memory only;
            // just the first page is cached.
            if (listItems.size() == 0) {
                ToastUtil.showToast(getResources().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            mListCollections.addAll(listItems);

            return true;
        }

        @Override
        public boolean needLogin() {
            return true;
        }

        @Override
        public void onTipsClick() {
        }
    };

    public void refresh() {
        // 12 * AlarmManager.INTERVAL_HOUR is 43,200,000 ms, so a refresh 11 hours after the last
        // one is skipped and one 12 hours after runs.
        if (mPullrefreshView.isInStateNothing() || !LoginInfo.getInstance().isLoginSuccess()) {
            //  没有数据 || 未登录
            mPullrefreshView.refresh();
        } else if (System.currentTimeMillis() - mLastRefreshTime >= 12 * AlarmManager.INTERVAL_HOUR) {
            //  距上次刷新超过12小时
            mPullrefreshView.refresh();
            // Only the timed branch moves the timestamp, so forced refreshes do not restart the
            // window.
            mLastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Undoes the two registrations made in init.
     */
    public void destroy() {
        NewsInfo.removeNewsChangeListener(this);
        ViewNewsInfo.removeCollectionChangeListener(this);
    }

    @Override
    public void onNewsInfoChange(NewsInfo newsInfo) {
        // Each entry equal to the changed item takes its opinion data and is written back to the
        // cache; the adapter is notified once after the loop.
        for (NewsInfo listItem : mListCollections) {
            if (listItem.equals(newsInfo)) {
                listItem.syncOpinion(newsInfo);
                CommonInfoDao.getInstance().updateNewsInfoOpinion(listItem);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCollectionAdd(NewsInfo newsInfo) {
        // New collections go to the top, and an item already present by equals is not added twice.
        if (!mListCollections.contains(newsInfo)) {
            mListCollections.add(0, newsInfo);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCollectionRemove(NewsInfo newsInfo) {
        // Removes the first equal entry; emptying the list triggers a refresh of the pull view.
        mListCollections.remove(newsInfo);
        mAdapter.notifyDataSetChanged();
        if (mListCollections.size() == 0) {
            mPullrefreshView.refresh();
        }
    }
}
