/*
 * Shows a filterable, paged list of strategy articles: three header buttons pick the sort order
 * and two tag filters, and a pull-to-refresh list shows the results. Loading runs as a chain.
 * selected() starts GetProfessionListAsyncTask, and its profession names decide how the tags from
 * GetTagsAsyncTask split into the two filter lists. Each fetch request is a StrategyTask pushed to
 * the front of mTasks before a GetStrategyAsyncTask is started. Fetches run on a one-thread
 * executor, and each run takes only the newest queued request and discards the rest, so rapid
 * filter changes collapse into one request. The tag JSON is cached in a file, the first page of
 * results through CommonInfoDao and the last filters in the settings preferences, so a later start
 * can show cached content while the network refresh runs.
 */
package com.netease.pangu.tysite.news.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.adapter.NewsInfoAdapter;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NewsInfo.NewsChangeListener so that opinion changes reported for an article are
 * copied into the matching rows shown here; the view holds no children until init() runs.
 */
public class ViewStrategyNew extends RelativeLayout implements NewsInfo.NewsChangeListener {
    /**
     * Page size sent with every fetch; a pull-up asks for the next 20 rows, starting at the
     * current list size.
     */
    private static final int LIMIT = 20;
    /**
     * Sort codes passed to NewsInfoService as orderBy and persisted in preferences; any head 1
     * text other than SORT_BY_HOT_TAG_NAME maps to ORDER_BY_TIME.
     */
    private static final int ORDER_BY_TIME = 1;
    private static final int ORDER_BY_HOT = 2;
    
    /**
     * Directory under the internal cache path, and the file name, holding the raw tag JSON from
     * the last successful tag fetch.
     */
    private static final String STRATEGY_TAGS_FILE_PATH = "/TY/strategytagsnew/";
    private static final String STRATEGY_TAGS_FILE_NAME = "strategytags.data";
    /**
     * Preference keys for the sort code and the tag set of the last fetch that replaced the list.
     */
    private static final String LAST_STRATEGYTASK_ORDERBY_TAG = "last_strategytask_orderby";
    private static final String LAST_STRATEGYTASK_TAGS_TAG = "last_strategytask_tags";
    /**
     * The first two are the options for head 1, SORT_BY_ALL_TAGS is the no-filter option in both
     * tag panels, and the two DEFAULT names are what heads 2 and 3 display while unfiltered.
     */
    private static final String SORT_BY_TIME_TAG_NAME = "最新";
    private static final String SORT_BY_HOT_TAG_NAME = "最热";
    private static final String SORT_BY_ALL_TAGS = "全部";
    private static final String DEFAULT_LABEL2_NAME = "分类";
    private static final String DEFAULT_LABEL3_NAME = "门派";
    
    /**
     * Ids of the three header slots, also stored as view tags on heads and covers and passed to
     * the label panel; SHOW_LABEL_NO makes showCover hide every cover.
     */
    private static final int SHOW_LABEL_1 = 1;
    private static final int SHOW_LABEL_2 = 2;
    private static final int SHOW_LABEL_3 = 3;
    private static final int SHOW_LABEL_NO = 4;
    
    /**
     * Header buttons; each has a cover twin that is shown over it while its label panel is open.
     */
    private ViewGroup mVgType1;
    private ViewGroup mVgType2;
    private ViewGroup mVgType3;
    private ViewGroup mVgTypeCover1;
    private ViewGroup mVgTypeCover2;
    private ViewGroup mVgTypeCover3;
    
    private TextView mTvType1;
    private TextView mTvType2;
    private TextView mTvType3;
    private TextView mTvTypeCover1;
    private TextView mTvTypeCover2;
    private TextView mTvTypeCover3;
    
    private ViewStrategyLabels mViewLabels;
    
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private ViewGroup mVgNothing;
    private ViewGroup mViewLoading;
    private ViewGroup mViewLoadFail;
    private ImageButton mBtnRefresh;
    private NewsInfoAdapter mAdapter;
    
    /**
     * Options offered by the label panel for heads 1, 2 and 3, built by initAllTags.
     */
    private List<String> mList1;
    private List<String> mList2;
    private List<String> mList3;
    
    /**
     * Profession names from the server; a tag becomes a head 3 option only if it appears here, so
     * this must be set before initAllTags runs.
     */
    private List<String> mProfessionList;
    
    /**
     * 门派
     */
    private List<String> mListSchools = Arrays.asList("流光", "光刃", "圣堂", "炎天", "玉虚", "灵珑", "业刹");
    /**
     * Rows backing mAdapter; GetStrategyAsyncTask reads its size on the background thread to
     * compute the next page offset.
     */
    private List<NewsInfo> mNewsList = new ArrayList<NewsInfo>();
    
    /**
     * Pending fetch requests, newest at index 0. Producers add at the front, and
     * GetStrategyAsyncTask takes the head and clears the list while holding the list's lock, so
     * queued runs after the first find it empty.
     */
    private List<StrategyTask> mTasks = Collections.synchronizedList(new LinkedList<StrategyTask>());
    /**
     * Login cookie in effect when the list was last loaded; selected() reloads when the current
     * cookie differs.
     */
    private String mTyCredidential;
    /**
     * At most one thread, so fetches run one after another in submission order. The thread ends
     * after 60 s without work, so a destroyed view leaves none behind.
     */
    private Executor mExecutorGetStrategy = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    
    /**
     * Time of the last fetch that replaced the list. It starts at 0, so the first selected() after
     * init() always passes the 24 hour check and starts loading.
     */
    private long mLastRefreshTime;
    /**
     * Set at the end of init(); it stops a repeated init and makes selected() and destroy() do
     * nothing before init.
     */
    private boolean mIsInited;
    private Context mCtx;
    
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Takes the row id, not the position, as the index into mNewsList.
            NewsInfo newsInfo = mNewsList.get((int) id);
            // Inside MainActivity the article opens through its static helper; any other host
            // context starts NewsWebActivity directly.
            if (mCtx instanceof MainActivity) {
                MainActivity.showNewsInfo(newsInfo, true, true, false);
            } else {
                NewsWebActivity.show(mCtx, newsInfo, true, true, false);
            }
            // 点击文章，记录事件
            SystemContext.getInstance().trackEvent("文章",
                    newsInfo.getNewsId(), newsInfo.getTimeMillis(), newsInfo.getTitle(),
                    newsInfo.getNewsUrl(), 0x02020000, newsInfo.getImageUrl());
        }
    };
    
    private PullToRefreshBase.OnRefreshListener2<ListView> mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Skips MANUAL_REFRESHING, the state a programmatic setRefreshing enters as in
            // showPullDownIfNeed, so showing the header for a running fetch does not queue another
            // one.
            if (refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                // Pull-down reloads with the last filters; needClearNewsList true makes the fetch
                // start at row 0 and replace the list.
                StrategyTask newsTask = new StrategyTask(mLastTask.orderBy, mLastTask.tags, true);
                mTasks.add(0, newsTask);
                new GetStrategyAsyncTask().executeOnExecutor(mExecutorGetStrategy);
            }
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up appends: needClearNewsList false makes the fetch start at mNewsList.size().
            StrategyTask newsTask = new StrategyTask(mLastTask.orderBy, mLastTask.tags, false);
            mTasks.add(0, newsTask);
            new GetStrategyAsyncTask().executeOnExecutor(mExecutorGetStrategy);
        }
    };
    
    private OnClickListener mOnHeadClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in init() tells which head was tapped. The panel opens with that head's
            // text mapped back to its option name, and the matching cover is shown over the
            // header.
            int type = (Integer) v.getTag();
            if (type == SHOW_LABEL_1) {
                mViewLabels.show(type, headNameReverseMapping(type, mTvType1.getText().toString()), type);
                showCover(SHOW_LABEL_1, mTvType1.getText().toString());
            } else if (type == SHOW_LABEL_2) {
                mViewLabels.show(type, headNameReverseMapping(type, mTvType2.getText().toString()), type);
                showCover(SHOW_LABEL_2, mTvType2.getText().toString());
            } else if (type == SHOW_LABEL_3) {
                mViewLabels.show(type, headNameReverseMapping(type, mTvType3.getText().toString()), type);
                showCover(SHOW_LABEL_3, mTvType3.getText().toString());
            }
        }
    };
    
    private OnClickListener mOnCoverClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping any cover closes the panel without changing the filters or fetching.
            mViewLabels.hide();
            showCover(SHOW_LABEL_NO, "");
        }
    };
    
    private ViewStrategyLabels.OnLabelClickListener mOnLabelClick = new ViewStrategyLabels.OnLabelClickListener() {
        @Override
        public void onLabelClick(Object obj, String label) {
            mViewLabels.hide();
            // The panel hands back the head id given to show(); a null id is treated as head 1.
            int type = obj != null ? (Integer) obj : SHOW_LABEL_1;
            showCover(SHOW_LABEL_NO, "");
            // Head 1 is always highlighted; heads 2 and 3 are highlighted only for a real filter,
            // and SORT_BY_ALL_TAGS shows that head's default name instead.
            if (type == SHOW_LABEL_1) {
                showHead(type, label, true);
            } else {
                if (StringUtil.equals(label, SORT_BY_ALL_TAGS)) {
                    showHead(type, headNameMapping(type, label), false);
                } else {
                    showHead(type, headNameMapping(type, label), true);
                }
            }
            // Builds the request from the head texts just set, so showHead must run first; the
            // fetch replaces the list.
            mTasks.add(0, getTaskFromHeadLabel());
            new GetStrategyAsyncTask().executeOnExecutor(mExecutorGetStrategy);
        }
        @Override
        public void onBackClick() {
            showCover(SHOW_LABEL_NO, "");
        }
    };
    
    private StrategyTask mLastTask;
    
    public ViewStrategyNew(Context context) {
        super(context);
        mCtx = context;
    }
    
    public ViewStrategyNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }
    
    /**
     * Called when this page becomes visible. It restarts the whole load chain after a failure and
     * reloads professions and tags once more than 24 hours (86,400,000 ms) have passed. It also
     * re-fetches the first page when the login cookie changed since the last load.
     */
    public void selected() {
        if (mIsInited) {
            if (mViewLoadFail.getVisibility() == View.VISIBLE) {
                // 加载失败后，重新加载
                new GetProfessionListAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            } else {
                if (System.currentTimeMillis() - mLastRefreshTime > 24 * 60 * 60 * 1000) {
                    // 超过24小时，重新从后台拿取门派数据
                    mLastRefreshTime = System.currentTimeMillis();
                    // Marks the saved request as a full reload, since the load chain ends by
                    // queuing mLastTask itself.
                    mLastTask.needClearNewsList = true;
                    new GetProfessionListAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
                // 需要判断登录凭证是否有变化
                String ursCookie = LoginInfo.getInstance().getUrsCookie();
                if (!StringUtil.isEqualString(mTyCredidential, ursCookie)) {
                    StrategyTask newsTask = new StrategyTask(mLastTask.orderBy, mLastTask.tags, true);
                    mTasks.add(0, newsTask);
                    new GetStrategyAsyncTask().executeOnExecutor(mExecutorGetStrategy);
                }
                // Closes any label panel left open when the page was last shown.
                mViewLabels.hide();
                showCover(SHOW_LABEL_NO, "");
            }
        }
    }
    
    /**
     * Unregisters the listener that init() added; nothing is registered before init(), hence the
     * guard.
     */
    public void destroy() {
        if (mIsInited) {
            NewsInfo.removeNewsChangeListener(this);
        }
    }

    @Override
    public void onNewsInfoChange(NewsInfo info) {
        // Every row equal to the changed item takes over its opinion data; the adapter is then
        // redrawn once.
        for (NewsInfo newsInfo : mNewsList) {
            if (newsInfo.equals(info)) {
                newsInfo.syncOpinion(info);
            }
        }
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Inflates the layout, wires the listeners and restores the last filters from preferences, but
     * starts no loading; the first selected() does that.
     */
    public void init() {
        if (mIsInited) {
            return;
        }
        mTyCredidential = LoginInfo.getInstance().getUrsCookie();
        
        LayoutInflater.from(mCtx).inflate(R.layout.view_strategy_new, this, true);
        
        mVgType1 = (ViewGroup) findViewById(R.id.vg_type_1);
        mVgType2 = (ViewGroup) findViewById(R.id.vg_type_2);
        mVgType3 = (ViewGroup) findViewById(R.id.vg_type_3);
        mVgTypeCover1 = (ViewGroup) findViewById(R.id.vg_type_cover_1);
        mVgTypeCover2 = (ViewGroup) findViewById(R.id.vg_type_cover_2);
        mVgTypeCover3 = (ViewGroup) findViewById(R.id.vg_type_cover_3);
        
        mTvType1 = (TextView) findViewById(R.id.tv_type_1);
        mTvType2 = (TextView) findViewById(R.id.tv_type_2);
        mTvType3 = (TextView) findViewById(R.id.tv_type_3);
        mTvTypeCover1 = (TextView) findViewById(R.id.tv_type_cover_1);
        mTvTypeCover2 = (TextView) findViewById(R.id.tv_type_cover_2);
        mTvTypeCover3 = (TextView) findViewById(R.id.tv_type_cover_3);
        
        mViewLabels = (ViewStrategyLabels) findViewById(R.id.view_labels);
        
        mViewLoading = (ViewGroup) findViewById(R.id.view_type_loading);
        mViewLoadFail = (ViewGroup) findViewById(R.id.view_type_load_fail);
        mVgNothing = (ViewGroup) findViewById(R.id.vg_nothing);
        mPullListView = (PullToRefreshListView) findViewById(R.id.view_pull_view);
        mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        
        // BOTH enables pull-down refresh and pull-up paging; showPullDownIfNeed switches it for a
        // moment.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
        mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
        mPullListView.setOnRefreshListener(mOnPullRefresh);
        
        mListView = mPullListView.getRefreshableView();
        mAdapter = new NewsInfoAdapter(mCtx, mNewsList, true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClick);
        
        // The tags carry the head id that mOnHeadClick and the label panel read back; a head and
        // its cover share an id.
        mVgType1.setTag(SHOW_LABEL_1);
        mVgType2.setTag(SHOW_LABEL_2);
        mVgType3.setTag(SHOW_LABEL_3);
        mVgTypeCover1.setTag(SHOW_LABEL_1);
        mVgTypeCover2.setTag(SHOW_LABEL_2);
        mVgTypeCover3.setTag(SHOW_LABEL_3);
        
        mVgType1.setOnClickListener(mOnHeadClick);
        mVgType2.setOnClickListener(mOnHeadClick);
        mVgType3.setOnClickListener(mOnHeadClick);
        mVgTypeCover1.setOnClickListener(mOnCoverClick);
        mVgTypeCover2.setOnClickListener(mOnCoverClick);
        mVgTypeCover3.setOnClickListener(mOnCoverClick);
        mViewLabels.setOnLabelClickListener(mOnLabelClick);
        
        // mLastTask must exist before any fetch, because the pull handlers, selected() and
        // GetTagsAsyncTask copy or queue it.
        mLastTask = readStrategyTaskFromFileSystem();
        
        mBtnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击重新加载，重新从后台拿取职业数据
                new GetProfessionListAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });
        
        // Paired with removeNewsChangeListener in destroy().
        NewsInfo.addNewsChangeListener(this);
        showViewNothing(false);
        mIsInited = true;
    }
    
    /**
     * Shows the refresh header for a fetch the user did not start by pulling. setRefreshing is
     * called in PULL_FROM_START mode so the header appears at the top, then both directions are
     * enabled again; if a refresh is already showing, the state is not RESET and nothing changes.
     */
    private void showPullDownIfNeed() {
        if (mPullListView.getState() == PullToRefreshBase.State.RESET) {
            // 出现刷新头
            mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullListView.setRefreshing(true);
            mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
    
    /**
     * Turns the three head texts into a full-reload request. For example, heads
     * SORT_BY_HOT_TAG_NAME, DEFAULT_LABEL2_NAME and a profession P give orderBy ORDER_BY_HOT (2)
     * and tags [P], since a default name adds no tag.
     */
    private StrategyTask getTaskFromHeadLabel() {
        String label1 = mTvType1.getText().toString();
        String label2 = mTvType2.getText().toString();
        String label3 = mTvType3.getText().toString();
        List<String> tags = new ArrayList<String>();
        int orderBy = StringUtil.equals(label1, SORT_BY_HOT_TAG_NAME) ? ORDER_BY_HOT : ORDER_BY_TIME;
        if (!StringUtil.equals(label2, DEFAULT_LABEL2_NAME)) {
            tags.add(label2);
        }
        if (!StringUtil.equals(label3, DEFAULT_LABEL3_NAME)) {
            tags.add(label3);
        }
        return new StrategyTask(orderBy, tags, true);
    }
    
    /**
     * Converts a panel option to head text: SORT_BY_ALL_TAGS on head 2 or 3 becomes that head's
     * default name, and every other input, including any text on head 1, is returned unchanged.
     */
    private String headNameMapping(int type, String str) {
        if (type == SHOW_LABEL_2 && StringUtil.equals(str, SORT_BY_ALL_TAGS)) {
            str = DEFAULT_LABEL2_NAME;
        } else if (type == SHOW_LABEL_3 && StringUtil.equals(str, SORT_BY_ALL_TAGS)) {
            str = DEFAULT_LABEL3_NAME;
        }
        return str;
    }
    
    /**
     * Inverse of headNameMapping, so the panel opens on the option that matches the head's current
     * text.
     */
    private String headNameReverseMapping(int type, String str) {
        if (type == SHOW_LABEL_2 && StringUtil.equals(str, DEFAULT_LABEL2_NAME)) {
            str = SORT_BY_ALL_TAGS;
        } else if (type == SHOW_LABEL_3 && StringUtil.equals(str, DEFAULT_LABEL3_NAME)) {
            str = SORT_BY_ALL_TAGS;
        }
        return str;
    }
    
    /**
     * The empty-state view and the list swap visibility; INVISIBLE keeps the list laid out.
     */
    private void showViewNothing(boolean show) {
        if (show) {
            mVgNothing.setVisibility(View.VISIBLE);
            mPullListView.setVisibility(View.INVISIBLE);
        } else {
            mVgNothing.setVisibility(View.INVISIBLE);
            mPullListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The loading, failure and content states toggle two overlays; content is shown by hiding
     * both.
     */
    private void showViewLoading() {
        mViewLoading.setVisibility(View.VISIBLE);
        mViewLoadFail.setVisibility(View.GONE);
    }
    
    private void showViewLoadFail() {
        mViewLoading.setVisibility(View.GONE);
        mViewLoadFail.setVisibility(View.VISIBLE);
    }
    
    private void showViewContent() {
        mViewLoading.setVisibility(View.GONE);
        mViewLoadFail.setVisibility(View.GONE);
    }
    
    /**
     * Shows the cover of one head with text str and hides the other two; any other type,
     * SHOW_LABEL_NO included, hides all three and leaves their texts as they were.
     */
    private void showCover(int type, String str) {
        if (type == SHOW_LABEL_1) {
            mVgTypeCover1.setVisibility(View.VISIBLE);
            mVgTypeCover2.setVisibility(View.INVISIBLE);
            mVgTypeCover3.setVisibility(View.INVISIBLE);
            mTvTypeCover1.setText(str);
        } else if (type == SHOW_LABEL_2) {
            mVgTypeCover1.setVisibility(View.INVISIBLE);
            mVgTypeCover2.setVisibility(View.VISIBLE);
            mVgTypeCover3.setVisibility(View.INVISIBLE);
            mTvTypeCover2.setText(str);
        } else if (type == SHOW_LABEL_3) {
            mVgTypeCover1.setVisibility(View.INVISIBLE);
            mVgTypeCover2.setVisibility(View.INVISIBLE);
            mVgTypeCover3.setVisibility(View.VISIBLE);
            mTvTypeCover3.setText(str);
        } else {
            mVgTypeCover1.setVisibility(View.INVISIBLE);
            mVgTypeCover2.setVisibility(View.INVISIBLE);
            mVgTypeCover3.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Sets a head's text and selected state; an unknown type changes nothing.
     */
    private void showHead(int type, String str, boolean selected) {
        if (type == SHOW_LABEL_1) {
            mVgType1.setSelected(selected);
            mTvType1.setText(str);
        } else if (type == SHOW_LABEL_2) {
            mVgType2.setSelected(selected);
            mTvType2.setText(str);
        } else if (type == SHOW_LABEL_3) {
            mVgType3.setSelected(selected);
            mTvType3.setText(str);
        }
    }
    
    /**
     * 初始化所有标签
     */
    private void initAllTags(List<String> tagsDatas) {
        // Head 1 always offers the two sort options, in this order.
        mList1 = new ArrayList<String>();
        mList1.add(SORT_BY_TIME_TAG_NAME);
        mList1.add(SORT_BY_HOT_TAG_NAME);
        
        // Head 3 gets every tag that is also a profession, in server order; duplicates in
        // tagsDatas are kept.
        mList3 = new ArrayList<String>();
        mList3.add(SORT_BY_ALL_TAGS);
        for (String tagString : tagsDatas) {
            if (mProfessionList.contains(tagString)) {
                mList3.add(tagString);
            }
        }
        
        // Head 2 gets the remaining tags. The check is against mList3, which also holds
        // SORT_BY_ALL_TAGS, so a server tag with that text is left out of both lists.
        mList2 = new ArrayList<String>();
        mList2.add(SORT_BY_ALL_TAGS);
        for (String tagString : tagsDatas) {
            if (!mList3.contains(tagString)) {
                mList2.add(tagString);
            }
        }
        
        mViewLabels.initView(mList1, mList2, mList3);
    }
    
    /**
     * Returns the first tag of the task that is a head 2 option, or an empty string when none is;
     * initAllTags must have run.
     */
    private String readSchoolLabelFromTask(StrategyTask task) {
        String str = "";
        for (String tag : task.tags) {
            if (mList2.contains(tag)) {
                str = tag;
                break;
            }
        }
        return str;
    }
    
    /**
     * The same search against the head 3 options.
     */
    private String readOtherLabelFromTask(StrategyTask task) {
        String str = "";
        for (String tag : task.tags) {
            if (mList3.contains(tag)) {
                str = tag;
                break;
            }
        }
        return str;
    }
    
    /**
     * Rebuilds the last request from preferences; with nothing stored it is ORDER_BY_TIME with no
     * tags. The tag order comes from the stored set, and the request is always a full reload.
     */
    private StrategyTask readStrategyTaskFromFileSystem() {
        int orderBy = SystemContext.getInstance().getSettingPreferences()
                .getInt(LAST_STRATEGYTASK_ORDERBY_TAG, ORDER_BY_TIME);
        Set<String> tags = SystemContext.getInstance().getSettingPreferences()
                .getStringSet(LAST_STRATEGYTASK_TAGS_TAG, new HashSet<String>());
        return new StrategyTask(orderBy, new ArrayList<String>(tags), true);
    }
    
    /**
     * Two separate editor applies store the sort code and the tags; the HashSet drops duplicate
     * tags and their order.
     */
    private void saveStrategyTaskToFileSystem(StrategyTask newsTask) {
        SystemContext.getInstance().getSettingPreferences().edit()
                .putInt(LAST_STRATEGYTASK_ORDERBY_TAG, newsTask.orderBy).apply();
        SystemContext.getInstance().getSettingPreferences().edit()
                .putStringSet(LAST_STRATEGYTASK_TAGS_TAG, new HashSet<String>(newsTask.tags)).apply();
    }
    
    /**
     * 从文件系统中读取标签，初始化界面
     */
    private boolean initTagsFromFileSystem() {
        // Restores the filter heads from the cached tag file and mLastTask. It returns false when
        // the file is absent or not parseable, which makes GetTagsAsyncTask wait for the network
        // instead.
        boolean initViewSuccess = false;
        String response = FileUtils.read(SystemContext.getInstance().getInternalCachePath()
                + STRATEGY_TAGS_FILE_PATH + STRATEGY_TAGS_FILE_NAME);  
        if (response != null) {
            List<String> tagsDatas = parseAllNewsTags(response);
            if (tagsDatas != null) {
                initAllTags(tagsDatas);
                // Any stored sort code other than ORDER_BY_TIME shows the hot option.
                if (mLastTask.orderBy == ORDER_BY_TIME) {
                    showHead(SHOW_LABEL_1, headNameMapping(SHOW_LABEL_1, SORT_BY_TIME_TAG_NAME), true);
                } else {
                    showHead(SHOW_LABEL_1, headNameMapping(SHOW_LABEL_1, SORT_BY_HOT_TAG_NAME), true);
                }
                
                // A stored tag that is no longer among the options leaves its head at the default,
                // unselected.
                String label2 = readSchoolLabelFromTask(mLastTask);
                if (StringUtil.isBlank(label2)) {
                    showHead(SHOW_LABEL_2, headNameMapping(SHOW_LABEL_2, SORT_BY_ALL_TAGS), false);
                } else {
                    showHead(SHOW_LABEL_2, headNameMapping(SHOW_LABEL_2, label2), true);
                }
                
                String label3 = readOtherLabelFromTask(mLastTask);
                if (StringUtil.isBlank(label3)) {
                    showHead(SHOW_LABEL_3, headNameMapping(SHOW_LABEL_3, SORT_BY_ALL_TAGS), false);
                } else {
                    showHead(SHOW_LABEL_3, headNameMapping(SHOW_LABEL_3, label3), true);
                }
                
                showCover(SHOW_LABEL_NO, "");
                initViewSuccess = true;
            }
        }
        return initViewSuccess;
    }
    
    /**
     * 保存所有标签至文件系统
     */
    private boolean saveTagsToFileSystem(String tagsResponse) {
        // Writes the raw response text so that initTagsFromFileSystem can parse it again on a
        // later load.
        return FileUtils.writeFile(tagsResponse.getBytes(), 
                SystemContext.getInstance().getInternalCachePath() + STRATEGY_TAGS_FILE_PATH, STRATEGY_TAGS_FILE_NAME);
    }
    
    /**
     * 从文件系统中读取列表，刷新界面
     */
    private boolean initNewsFromFileSystem() {
        boolean initViewSuccess = false;
        // Loads the page that saveNewsToFileSystem cached under the same column key; a null result
        // leaves the list untouched and returns false.
        List<NewsInfo> newsList = CommonInfoDao.getInstance().searchNewsInfoListByColumn("strategy_new");
        if (newsList != null) {
            mNewsList.clear();
            mNewsList.addAll(newsList);
            if (mNewsList.size() == 0) {
                showViewNothing(true);
            } else {
                showViewNothing(false);
            }
            mAdapter.notifyDataSetChanged();
            initViewSuccess = true;
        }
        return initViewSuccess;
    }
    
    /**
     * 保存栏目新闻至文件系统
     */
    private void saveNewsToFileSystem(List<NewsInfo> newsList) {
        // Deletes, then inserts, so the cache holds only the page from the most recent full
        // reload.
        CommonInfoDao.getInstance().delteNewsInfoListByColumn("strategy_new");
        CommonInfoDao.getInstance().insertNewsInfoItem(newsList);
    }
    
    /**
     * Expects a JSON array of objects and collects each object's keys as tag names, ignoring the
     * values; for example [{"a":0},{"b":0,"c":0}] gives a, b, c, with the keys of one object in
     * the parser's iteration order. Returns null on malformed input and an empty list for an empty
     * array.
     */
    private List<String> parseAllNewsTags(String response) {
        List<String> newsTags = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmpJson = jsonArray.getJSONObject(i);
                Iterator iterator = tmpJson.keys();
                while (iterator.hasNext()) {
                    newsTags.add((String) iterator.next());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            newsTags = null;
        }
        return newsTags;
    }
    
    /**
     * Expects a JSON array of names; it returns null on malformed input so callers can tell that
     * apart from an empty array.
     */
    private List<String> parseProfessionList(String response) {
        List<String> professionList = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                professionList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            professionList = null;
        }
        return professionList;
    }
    
    /**
     * Runs the newest queued StrategyTask on mExecutorGetStrategy and merges the result into
     * mNewsList.
     */
    private class GetStrategyAsyncTask extends AsyncTask<String, Void, List<NewsInfo>> {
        private StrategyTask mTask;
        
        @Override
        protected void onPreExecute() {
            AsyncTaskManager.addAsyncTask(this);
        }
        
        @Override
        protected List<NewsInfo> doInBackground(String... params) {
            // Taking index 0 and clearing under the list lock drops older requests as one step
            // against add(0, ...) on the UI thread. When an earlier run has already emptied the
            // list, get throws, mTask stays null and this run returns without a request.
            synchronized (mTasks) {
            try {
                mTask = mTasks.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTasks.clear();
            }

            if (mTask == null) {
                return null;
            }
            
            // Shows the refresh header on the UI thread once a request is actually made.
            publishProgress();
            
            // Recorded as the last request so that later pulls reuse its filters.
            mLastTask = mTask;
            // A full reload asks from row 0, while paging asks from the current count: with 40
            // rows loaded and LIMIT 20, the fetch asks for rows 40 to 59.
            int startIndex = mTask.needClearNewsList ? 0 : mNewsList.size();
            List<NewsInfo> newsList = NewsInfoService.getInstance().getStrategyNewsList(
                    mTask.tags, mTask.orderBy, LIMIT, startIndex);
            NewsInfoService.getInstance().resetListInfoByIds(newsList, true);
            return newsList;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            showPullDownIfNeed();
        }
        
        @Override
        protected void onPostExecute(List<NewsInfo> result) {
            AsyncTaskManager.removeAsyncTask(this);
            // The pull header is closed on every outcome, a superseded run included.
            mPullListView.onRefreshComplete();
            if (result == null) {
                // A null mTask means another run took the request, so no network error is shown.
                if (mTask != null) {
                    // 请求网络失败
                    HttpUpDownUtil.checkAndTipsNetworkError();
                }
            } else {
                // Records the cookie this load used, which selected() compares against.
                mTyCredidential = LoginInfo.getInstance().getUrsCookie();
                // A full reload replaces the list, restamps mLastRefreshTime and caches both the
                // page and its filters.
                if (mTask.needClearNewsList) {
                    mNewsList.clear();
                    mLastRefreshTime = System.currentTimeMillis();
                    saveNewsToFileSystem(result);
                    saveStrategyTaskToFileSystem(mTask);
                    if (result.size() == 0) {
                        showViewNothing(true);
                    } else {
                        showViewNothing(false);
                    }
                } else {
                    // An empty page while paging means every row has been loaded.
                    if (result.size() == 0) {
                        ToastUtil.showToast(getResources().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                }
                mNewsList.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    
    /**
     * 拿取所有门派数据（网络）
     *
     */
    private class GetProfessionListAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        /**
         * This task never assigns the flag; it stays false, so each failure path below shows the
         * load-fail view.
         */
        private boolean mHasBufferData;
        
        @Override
        protected void onPreExecute() {
            AsyncTaskManager.addAsyncTask(this);
            showViewLoading();
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return NewsInfoService.getInstance().getProfessionList();
        }
        
        private void showLoadFailIfNeed() {
            if (!mHasBufferData) {
                showViewLoadFail();
            }
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            AsyncTaskManager.removeAsyncTask(this);
            // A null result counts as a network failure; a non-success code shows the server's
            // reason instead.
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                showLoadFailIfNeed();
                return;
            }
            if (result.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                showLoadFailIfNeed();
                return;
            }
            List<String> professionList = parseProfessionList(result.data);
            if (professionList == null) {
                showLoadFailIfNeed();
            } else {
                // Stored before the tag task starts, since initAllTags filters by it.
                mProfessionList = professionList;
                new GetTagsAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
        
    }
    
    
    /**
     * 拿取所有攻略的标签数据（网络）
     *
     */
    private class GetTagsAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        /**
         * True when cached tags restored the heads in onPreExecute; it decides whether a later
         * network failure is shown and whether the network tags rebuild the heads.
         */
        private boolean mHasBufferData;
        
        @Override
        protected void onPreExecute() {
            AsyncTaskManager.addAsyncTask(this);
            // With cached tags, the page shows the cached rows at once and queues mLastTask for a
            // fresh fetch while the tag request runs.
            mHasBufferData = initTagsFromFileSystem();
            if (mHasBufferData) {
                showViewContent();
                initNewsFromFileSystem();
                mTasks.add(0, mLastTask);
                new GetStrategyAsyncTask().executeOnExecutor(mExecutorGetStrategy);
            } else {
                showViewLoading();
            }
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return NewsInfoService.getInstance().getAllNewsTags();
        }
        
        private void showLoadFailIfNeed() {
            if (!mHasBufferData) {
                showViewLoadFail();
            }
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            AsyncTaskManager.removeAsyncTask(this);
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                showLoadFailIfNeed();
                return;
            }
            if (result.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                showLoadFailIfNeed();
                return;
            }
            List<String> tagsDatas = parseAllNewsTags(result.data);
            if (tagsDatas == null) {
                showLoadFailIfNeed();
            } else {
                // 存储所有标签至文件系统
                saveTagsToFileSystem(result.data);
                // With cached tags already on screen, the new tags only refresh the cache file and
                // take effect on the next load.
                if (!mHasBufferData) {
                    initAllTags(tagsDatas);
                    // 初始为默认状态显示，获取所有新闻
                    showHead(SHOW_LABEL_1, headNameMapping(SHOW_LABEL_1, SORT_BY_TIME_TAG_NAME), true);
                    showHead(SHOW_LABEL_2, headNameMapping(SHOW_LABEL_2, SORT_BY_ALL_TAGS), false);
                    showHead(SHOW_LABEL_3, headNameMapping(SHOW_LABEL_3, SORT_BY_ALL_TAGS), false);
                    showCover(SHOW_LABEL_NO, "");
                    showViewContent();
                    // Queues mLastTask, the request restored from preferences or recorded by an
                    // earlier fetch.
                    mTasks.add(0, mLastTask);
                    new GetStrategyAsyncTask().executeOnExecutor(mExecutorGetStrategy);
                }
            }
        }
        
    }
    
    /**
     * One fetch request: the sort code, the tag filters and whether the result replaces the list
     * (fetched from row 0) or is appended.
     */
    private class StrategyTask {
        int orderBy;
        List<String> tags;
        boolean needClearNewsList;
        
        StrategyTask(int orderBy, List<String> tags, boolean needClearNewsList) {
            this.orderBy = orderBy;
            // Copies the tags so that later changes to the caller's list do not alter a queued
            // request; a null list throws NullPointerException.
            this.tags = new ArrayList<String>(tags);
            this.needClearNewsList = needClearNewsList;
        }
    }

    
}
