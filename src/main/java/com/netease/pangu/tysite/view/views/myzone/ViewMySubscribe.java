/*
 * Shows the user's subscribed tags as a flat list: a title row for each tag, followed by that
 * tag's news, with a local database copy used when loading fails. init wires everything up once.
 * It registers for news-opinion and subscription changes and starts a single-thread executor for
 * database writes; destroy undoes both. refresh decides whether a reload is needed. onGetDataPost
 * flattens the server map into mAllSubscribes, replaces the cached rows in the background, records
 * the newest news id and notifies RefreshOverListener. Opinion changes on any NewsInfo are copied
 * into matching items and written back to the database.
 */
package com.netease.pangu.tysite.view.views.myzone;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.service.dao.CommonInfoDao;
import com.netease.pangu.tysite.service.http.NewsInfoService;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.view.activity.newstag.AlltagsActivity;
import com.netease.pangu.tysite.view.activity.newstag.StrategyTagNewslistActivity;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;
import com.netease.pangu.tysite.view.adapter.NewsInfoAdapter;
import com.netease.pangu.tysite.view.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewMySubscribe extends RelativeLayout implements NewsInfo.NewsChangeListener {
    /**
     * Holds title rows (type "none") interleaved with news items. List position 0 is always a
     * title row whenever the list is non-empty.
     */
    private final List<NewsInfo> mAllSubscribes = new ArrayList<NewsInfo>();
    private MySubscribeAdapter mAdapter;
    private PullRefreshListViewTemplet mPullrefreshView;
    private boolean mIsInited;
    private RefreshOverListener mRefreshOverListener;
    /**
     * Time of the last reload in milliseconds. refresh compares it against a 12-hour window.
     */
    private long mLastRefreshTime;
    /**
     * A single worker thread, so queued database tasks run in submission order: the delete always
     * finishes before the insert that follows it.
     */
    private Executor mDBExecutor;

    public ViewMySubscribe(Context ctx) {
        super(ctx);
        this.mCtx = ctx;
    }

    public ViewMySubscribe(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        this.mCtx = ctx;
    }

    public void setOnRefreshOverListener(RefreshOverListener listener) {
        mRefreshOverListener = listener;
    }

    /**
     * refresh and destroy use what is created here, so this must be called first. The mIsInited
     * guard prevents double registration of the listeners.
     */
    public void init() {
        if(!mIsInited) {
            mDBExecutor = Executors.newFixedThreadPool(1);
            LayoutInflater.from(mCtx).inflate(R.layout.view_mysubscribe, this, true);
            mPullrefreshView = (PullRefreshListViewTemplet) findViewById(R.id.view_pullrefresh);

            mAdapter = new MySubscribeAdapter();

            mPullrefreshView.init(false, mEventListener, mAdapter,
                    mCtx.getString(R.string.nothing_tips_notsubscribe1),
                    mCtx.getString(R.string.nothing_tips_notsubscribe2),
                    mCtx.getString(R.string.nothing_tips_login_subscribe));
            NewsInfo.addNewsChangeListener(ViewMySubscribe.this);
            NewsInfoService.getInstance().addSubscribeChangeListener(mOnSubscribeChange);
            mLastRefreshTime = System.currentTimeMillis();
            mIsInited = true;
        }
    }

    /**
     * Unregisters both listeners. shutdown lets already-queued database tasks finish but rejects
     * new ones, which the isShutdown checks in onGetDataPost respect.
     */
    public void destroy() {
        NewsInfo.removeNewsChangeListener(ViewMySubscribe.this);
        NewsInfoService.getInstance().removeSubscribeChangeListener(mOnSubscribeChange);
        if (mDBExecutor instanceof ExecutorService) {
            ((ExecutorService) mDBExecutor).shutdown();
        }
    }

    public void refresh() {
        // While content is shown and the user is logged in, a reload happens only for one of the
        // three reasons below. In the empty or tips state, or when logged out, refresh always
        // reloads.
        if(!mPullrefreshView.isInStateNothing() && LoginInfo.getInstance().isLoginSuccess()) {
            if(mIsSubscribeChanged) {
                // 订阅发生变化
                refreshData();
            } else if(System.currentTimeMillis() - mLastRefreshTime >= 43200000) {
                // 已经过了刷新时间
                refreshData();
            } else if(!TianyuConfig.isMysubscribeNewest(LoginInfo.getInstance().getLoginURS())){
                // 后台新增订阅消息
                refreshData();
            }
        }else {
            refreshData();
        }
    }

    private void refreshData() {
        mPullrefreshView.refresh();
        // Resetting both the timestamp and the change flag restarts all the freshness checks in
        // refresh.
        mLastRefreshTime = System.currentTimeMillis();
        mIsSubscribeChanged = false;
    }

    private Context mCtx;

    class MySubscribeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllSubscribes.size();
        }

        @Override
        public Object getItem(int position) {
            return mAllSubscribes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final NewsInfo item = (NewsInfo) getItem(position);
            // A recycled view is reused as-is only when both it and the item are title rows. Every
            // news item goes through NewsInfoAdapter. For example, a recycled title view paired
            // with a news item passes null, so a fresh news view is built.
            if (view == null || item.getNewsType() != NewsInfo.NewsType.NEWSTYPE_NONE
                    || view.getTag() != NewsInfo.NewsType.NEWSTYPE_NONE) {
                if (item.getNewsType() == NewsInfo.NewsType.NEWSTYPE_NONE) {
                    view = LayoutInflater.from(mCtx).inflate(R.layout.view_mysubscribe_title, null);
                } else {
                    view = NewsInfoAdapter.getNewsView(parent, (view != null && view.getTag() ==
                            NewsInfo.NewsType.NEWSTYPE_NONE) ? null : view, mCtx, item, true, true);
                }
            }
            // The tag records which kind of row this view holds, for the recycling check above.
            view.setTag(item.getNewsType());
            if (item.getNewsType() == NewsInfo.NewsType.NEWSTYPE_NONE) {
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvEnter = (TextView) view.findViewById(R.id.tv_enter);
                ImageView ivEnter = (ImageView) view.findViewById(R.id.iv_enter);
                tvName.setText(mAllSubscribes.get(position).getTitle());
                // Only the first title row shows the enter text; it matches the position-0 click
                // that opens all tags.
                if(position == 0) {
                    tvEnter.setVisibility(View.VISIBLE);
                }else {
                    tvEnter.setVisibility(View.INVISIBLE);
                }
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT, 0);
                // Title rows get a fixed pixel height from mysubscribe_title_height.
                params.height = getResources().getDimensionPixelSize(R.dimen.mysubscribe_title_height);
                view.setLayoutParams(params);
            }
            return view;
        }
    }

    PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener() {

        @Override
        public boolean onGetBufferData() {
            return false;
        }

        @Override
        public Object onGetData() {
            // Returns a map from tag name to that tag's news, or null when the request fails.
            return NewsInfoService.getInstance().getSubscribeNews();
        }

        @Override
        public boolean onGetDataPost(Object data) {
            Map<String, List<NewsInfo>> subscribeMap = (Map<String, List<NewsInfo>>) data;
            if (null == subscribeMap) {
                // 加载失败，显示本地缓存
                HttpUpDownUtil.checkAndTipsNetworkError();
                // On this failure path neither the newest-id config nor RefreshOverListener is
                // updated. With an empty cache, returning false leaves mAllSubscribes unchanged.
                List<NewsInfo> newsInfoList = CommonInfoDao.getInstance()
                        .searchNewsInfoListByColumn("my_subscribe_column");
                if(newsInfoList.size() != 0) {
                    mAllSubscribes.clear();
                    mAllSubscribes.addAll(newsInfoList);
                    return true;
                }else {
                    return false;
                }
            } else {
                // 加载成功，从服务器返回包装成新闻项并且返回。保存到本地数据库
                mAllSubscribes.clear();
                // 清空本地数据库
                // After destroy() the worker is shut down, so a late refresh skips the cache write.
                if (!((ExecutorService) mDBExecutor).isShutdown())
                mDBExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CommonInfoDao.getInstance().delteNewsInfoListByColumn("my_subscribe_column");
                    }
                });
                // 组装内存中的数据
                for (Map.Entry<String, List<NewsInfo>> entry : subscribeMap.entrySet()) {
                    NewsInfo newsInfo = new NewsInfo();
                    newsInfo.setColumn("my_subscribe_column");
                    newsInfo.setType("none");
                    newsInfo.setTitle(entry.getKey());
                    mAllSubscribes.add(newsInfo);
                    for (NewsInfo info : entry.getValue()) {
                        info.setColumn("my_subscribe_column");
                        mAllSubscribes.add(info);
                    }
                }
                // 插入数据库
                final List<NewsInfo> insetSubscribes = new ArrayList<NewsInfo>(mAllSubscribes);
                if (!((ExecutorService) mDBExecutor).isShutdown())
                mDBExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CommonInfoDao.getInstance().insertNewsInfoItem(insetSubscribes);
                    }
                });

                // Index 1 is the first news item after the leading title row. With [A, n1, ...]
                // the newest id is n1's; with only a title row, or an empty list, it stays "-1".
                String idStr = "-1";
                if(mAllSubscribes.size() > 1) {
                    NewsInfo newsInfo = mAllSubscribes.get(1);
                    idStr = newsInfo.getNewsId(); 
                }
                TianyuConfig.setMysubscribeNewestNewsid(LoginInfo.getInstance().getLoginURS(), idStr);
                if(mRefreshOverListener != null) {
                    mRefreshOverListener.onRefreshOver();
                }

                return true;
            }
        }

        @Override
        public Object onGetMoreData() {
            // Paging is not supported: more-data always yields null and false.
            return null;
        }

        @Override
        public boolean onGetMoreDataPost(Object data) {
            return false;
        }

        @Override
        public int onGetItemCount() {
            return mAllSubscribes.size();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // id equals the adapter position, so this is the clicked row.
            NewsInfo item = (NewsInfo) mAllSubscribes.get((int) id);
            // The first title row opens the full tag list instead of that tag's own news.
            if (id == 0) {
                Intent intent = new Intent(mCtx, AlltagsActivity.class);
                mCtx.startActivity(intent);
            } else if (item.getNewsType() == NewsInfo.NewsType.NEWSTYPE_NONE) {
                Intent intent = new Intent(mCtx, StrategyTagNewslistActivity.class);
                intent.putExtra("strategy_tag", item.getTitle());
                intent.putExtra("strategy_is_tag", true);
                mCtx.startActivity(intent);
            } else {
                // News items are first recorded as read in the database, then opened.
                CommonInfoDao.getInstance().insertReadedTable("column_common", item);
                NewsWebActivity.show(mCtx, item, true, true, false);
            }
        }

        @Override
        public boolean needLogin() {
            // Subscriptions are per user, so the templet requires login before loading.
            return true;
        }

        @Override
        public void onTipsClick() {
            Intent intent = new Intent(mCtx, AlltagsActivity.class);
            mCtx.startActivity(intent);
        }
    };

    /**
     * Set by the subscription listener and cleared in refreshData. refresh checks it to force a
     * reload.
     */
    private boolean mIsSubscribeChanged;
    private NewsInfoService.OnSubscribeChangeListener mOnSubscribeChange = new NewsInfoService.OnSubscribeChangeListener() {
        @Override
        public void onSubscribeChange() {
            mIsSubscribeChanged = true;
        }
    };

    @Override
    public void onNewsInfoChange(NewsInfo newsInfo) {
        // Every item equal to the changed news copies its opinion and is persisted. The list is
        // then redrawn even when nothing matched.
        for (NewsInfo info : mAllSubscribes) {
            if (info.equals(newsInfo)) {
                info.syncOpinion(newsInfo);
                CommonInfoDao.getInstance().updateNewsInfoOpinion(info);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public interface RefreshOverListener {
        void onRefreshOver();
    }
}
