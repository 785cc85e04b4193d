/*
 * Shows a two-pane catalogue of game news links. A left menu lists top-level categories, and a
 * ViewGameLibrarySub shows the groups and links of the selected one. The data is a downloaded JSON
 * array: decodeJsonString splits it into three levels, mergeNewsInfo adds opinion counts, and
 * resortToMap nests them into a time-ordered map from level 1 to level 2 to level-3 lists. init
 * must run first: it shows any cached copy from the cache file and local database, then starts
 * GetNewsStationAsyncTask, whose onPostExecute swaps in fresh lists or falls back to the cache.
 * selected downloads again when the data is stale or the login changed, and destroy detaches the
 * news-change listener.
 */
package com.netease.pangu.tysite.gameactivites.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.model.NewsStationInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏库
 */
public class ViewGameLibrary extends RelativeLayout implements NewsInfo.NewsChangeListener {
    /**
     * Name of the cached raw JSON file, written after a download decodes and read back by
     * initGameLibraryList.
     */
    private static final String GAMELIBRARY_LIST_FILE_NAME = "gamelibrary.data";
    /**
     * Subdirectory appended to the internal cache path for that file, both when saving and when
     * reading.
     */
    private static final String GAMELIBRARY_FILE_PATH = "/TY/gamelibrary";
    /**
     * Preference key holding the wall-clock millis of the last fully successful download; 0 means
     * no download has succeeded yet.
     */
    private static final String LAST_REFRESH_TAG = "lastrefresh_gamelibrary";

    /**
     * Guards init so inflation, listener wiring and NewsInfo registration happen only once per
     * view.
     */
    private boolean mIsInited;
    private Context mCtx;

    private ListView mListSort;
    private ViewGroup mVgLoading;
    private ViewGroup mVgLoadfail;
    private ViewGroup mVgContent;
    private ImageButton mBtnRefresh;
    private ViewGameLibrarySub mViewGameLibrarySub;

    /**
     * Level-1 entries (empty level-2 name), one per left-menu row; ListViewAdapter takes its count
     * and labels from this list.
     */
    private List<NewsStationInfo> mListNewsStation1 = new ArrayList<NewsStationInfo>();
    /**
     * Level-2 entries (level-3 name "1"), used as group headings inside a level-1 category.
     */
    private List<NewsStationInfo> mListNewsStation2 = new ArrayList<NewsStationInfo>();
    /**
     * Level-3 entries are the actual links; only these carry NewsInfo opinion data that is merged,
     * saved and synced.
     */
    private List<NewsStationInfo> mListNewsStation3 = new ArrayList<NewsStationInfo>();

    private ListViewAdapter mAdapter;
    /**
     * One worker thread, so downloads started by init, the retry button and selected run one after
     * another in the order they were started.
     */
    private Executor mSingleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Row highlighted in the left menu; it indexes both mListNewsStation1 and the key order of
     * mSortedNewsStationInfo, which share one sort order.
     */
    private int mCurrentSelect = 0;

    /**
     * Maps each level-1 station to a map from level-2 station to level-3 links, with both map
     * levels ordered by mComparator; two stations with equal time strings count as one key.
     */
    private Map<NewsStationInfo, Map<NewsStationInfo, List<NewsStationInfo>>> mSortedNewsStationInfo;

    /**
     * Login cookie seen at the last check; isNeedAutoRefresh compares it with the current one.
     */
    private String mTycredidential = null;

    public ViewGameLibrary(Context context) {
        super(context);
        mCtx = context;
    }

    public ViewGameLibrary(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ids equal positions (see ListViewAdapter.getItemId), so a non-negative id is the row
            // to select; refreshSubview then also repaints the highlight.
            if (id >= 0) {
                mCurrentSelect = (int) id;
                refreshSubview(mCurrentSelect);
            }
        }
    };

    Comparator<NewsStationInfo> mComparator = new Comparator<NewsStationInfo>() {
        @Override
        public int compare(NewsStationInfo st1, NewsStationInfo st2) {
            // Compares the time fields as strings, not numbers, so "9" sorts after "10".
            return st1.time.compareTo(st2.time);
        }
    };

    public void init() {
        if (!mIsInited) {
            // Created empty here so refreshSubview can run before any data arrives; resortToMap
            // replaces it when cache or download data is decoded.
            mSortedNewsStationInfo = new TreeMap<NewsStationInfo, Map<NewsStationInfo, List<NewsStationInfo>>>(mComparator);
            LayoutInflater.from(mCtx).inflate(R.layout.view_game_library, this, true);
            mVgLoading = (ViewGroup) findViewById(R.id.vg_loading);
            mVgLoadfail = (ViewGroup) findViewById(R.id.vg_gamelibrary_error);
            mVgContent = (ViewGroup) findViewById(R.id.vg_content);
            mBtnRefresh = (ImageButton) findViewById(R.id.btn_error);
            mListSort = (ListView) findViewById(R.id.lv_sort);
            mViewGameLibrarySub = (ViewGameLibrarySub) findViewById(R.id.view_glsub);

            mAdapter = new ListViewAdapter();
            mListSort.setAdapter(mAdapter);
            mListSort.setOnItemClickListener(mOnItemClickListener);

            mBtnRefresh.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry from the error pane: show the spinner and queue another download.
                    showViewLoading();
                    new GetNewsStationAsyncTask().executeOnExecutor(mSingleExecutor);
                }
            });

            // 获取本地账号
            mTycredidential = LoginInfo.getInstance().getUrsCookie();
            // Cached data is shown at once when the cache decodes; otherwise the spinner stays up.
            // The download below starts in both cases.
            if (initGameLibraryList()) {
                showViewLoadSuccess();
                mAdapter.notifyDataSetChanged();
                refreshSubview(0);
            } else {
                showViewLoading();
            }
            new GetNewsStationAsyncTask().executeOnExecutor(mSingleExecutor);
            // Registered only after the lists exist, because onNewsInfoChange walks
            // mListNewsStation3.
            NewsInfo.addNewsChangeListener(this);
            mIsInited = true;
        }
    }

    /**
     * 销毁数据
     */
    public void destroy() {
        // Pairs with the registration in init so NewsInfo stops calling back into this view.
        NewsInfo.removeNewsChangeListener(this);
    }

    /**
     * Exactly one of the three panes is visible at a time; INVISIBLE keeps the hidden panes'
     * layout space.
     */
    private void showViewLoading() {
        mVgLoading.setVisibility(View.VISIBLE);
        mVgLoadfail.setVisibility(View.INVISIBLE);
        mVgContent.setVisibility(View.INVISIBLE);
    }

    private void showViewLoadFail() {
        mVgLoading.setVisibility(View.INVISIBLE);
        mVgLoadfail.setVisibility(View.VISIBLE);
        mVgContent.setVisibility(View.INVISIBLE);
    }

    private void showViewLoadSuccess() {
        mVgLoading.setVisibility(View.INVISIBLE);
        mVgLoadfail.setVisibility(View.INVISIBLE);
        mVgContent.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a download only when isNeedAutoRefresh says so; otherwise the current content stays
     * as it is.
     */
    public void selected() {
        if (isNeedAutoRefresh()) {
            showViewLoading();
            new GetNewsStationAsyncTask().executeOnExecutor(mSingleExecutor);
        }
    }

    /**
     * Returns true when no stamp exists, the stamp is more than 24 h (86,400,000 ms) old, or the
     * login cookie differs from the last one seen. For example, a stamp 2 h old with an unchanged
     * cookie gives false.
     */
    private boolean isNeedAutoRefresh() {
        boolean isNeedRefresh = true;
        Long lastRefreshTime = SystemContext.getInstance().getSettingPreferences().getLong(LAST_REFRESH_TAG, 0);
        if (0 != lastRefreshTime && (System.currentTimeMillis() - lastRefreshTime) <= 24 * 60 * 60 * 1000) {
            String tmpTycredidential = LoginInfo.getInstance().getUrsCookie();
            if (!StringUtil.isEqualString(mTycredidential, tmpTycredidential)) {
                // Saving the new cookie means the next call with the same login, and a fresh
                // stamp, gives no refresh.
                mTycredidential = tmpTycredidential;
            } else {
                isNeedRefresh = false;
            }
        }
        return isNeedRefresh;
    }

    /**
     * 异步任务，获取新闻映射
     * 
     */
    class GetNewsStationAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * When true, a failed download leaves the screen unchanged instead of falling back to the
         * cache or showing the error pane; it is set through setIsPulldownRefresh.
         */
        boolean mIsPulldownRefresh = false;
        /**
         * Results are decoded into these task-local lists and handed to the view only in
         * onPostExecute, so the UI keeps reading its own lists while the worker runs.
         */
        private List<NewsStationInfo> listNewsStation1 = new ArrayList<NewsStationInfo>();
        private List<NewsStationInfo> listNewsStation2 = new ArrayList<NewsStationInfo>();
        private List<NewsStationInfo> listNewsStation3 = new ArrayList<NewsStationInfo>();

        public GetNewsStationAsyncTask setIsPulldownRefresh(boolean value) {
            mIsPulldownRefresh = value;
            return this;
        }

        @Override
        protected void onPreExecute() {
            // Registered with AsyncTaskManager here and removed in onPostExecute.
            AsyncTaskManager.addAsyncTask(this);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String jsonString;
            // Null bytes mean the download failed; returning false sends onPostExecute to the
            // cache fallback.
            byte[] jsonBytes = HttpUpDownUtil.httpGetBytes("https://games.example/news/json/zlz-app.json", null);
            if (null == jsonBytes) {
                return false;
            }
            try {
                // The response body is decoded as GBK text before JSON parsing.
                jsonString = new String(jsonBytes, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            // Fails on text without "[" or on a malformed item, and then nothing is cached.
            if (!decodeJsonString(jsonString, listNewsStation1, listNewsStation2, listNewsStation3)) {
                return false;
            }

            // The raw text is cached once it decodes, so the file holds this download even when
            // the opinion lookup below fails.
            saveFileSystem(jsonString, GAMELIBRARY_LIST_FILE_NAME);

            // Collects the level-3 ids as strings so their opinion data can be requested in one
            // call.
            Set<String> newsIdSet = new HashSet<String>();
            for (NewsStationInfo info : listNewsStation3) {
                newsIdSet.add(info.id + "");
            }
            List<NewsInfo> listNews = NewsInfoService.getInstance().getNewsListOptions(newsIdSet);
            if (null == listNews) {
                // A null reply counts as failure, although the file cache was already updated at
                // this point.
                return false;
            }

            // This runs on the worker thread, so the resortToMap call inside mergeNewsInfo builds
            // a map but does not publish it.
            mergeNewsInfo(listNews, listNewsStation1, listNewsStation2, listNewsStation3);

            // The database rows are replaced only after both the download and the opinion lookup
            // succeed.
            saveOpinionInfo(listNewsStation3);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Stops before touching any view when the hosting context is finishing.
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            AsyncTaskManager.removeAsyncTask(this);
            if (result) {
                // The time is stamped only on success, so after a failed attempt the next
                // auto-refresh is still due.
                SystemContext.getInstance().getSettingPreferences().edit()
                        .putLong(LAST_REFRESH_TAG, System.currentTimeMillis()).apply();
                mListNewsStation1 = listNewsStation1;
                mListNewsStation2 = listNewsStation2;
                mListNewsStation3 = listNewsStation3;
                // Rebuilds the map here on the UI thread, where resortToMap publishes it; the
                // selection resets to the first row.
                resortToMap(listNewsStation1, listNewsStation2, listNewsStation3);
                mCurrentSelect = 0;
                showViewLoadSuccess();
                mAdapter.notifyDataSetChanged();
                refreshSubview(0);
            } else {
                // A toast appears only when the network is down; other failures show only through
                // the panes.
                if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
                    ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                if (!mIsPulldownRefresh) {
                    // Reloads the cache into the member lists; the error pane appears only when no
                    // usable cache exists.
                    if (initGameLibraryList()) {
                        showViewLoadSuccess();
                        mAdapter.notifyDataSetChanged();
                        refreshSubview(0);
                    } else {
                        showViewLoadFail();
                    }
                }
            }
        }

    }

    /**
     * Loads the cached JSON into the member lists and merges opinion counts stored in the local
     * database under column "zlz". It returns false when the file is missing, can't be opened or
     * doesn't decode, and then the lists keep their old contents.
     */
    private boolean initGameLibraryList() {
        boolean result = false;
        String jsonString = readFileSystem(GAMELIBRARY_LIST_FILE_NAME);
        if (null != jsonString) {
            if (decodeJsonString(jsonString, mListNewsStation1, mListNewsStation2, mListNewsStation3)) {
                List<NewsInfo> listNews = CommonInfoDao.getInstance().searchNewsInfoListByColumn("zlz");
                mergeNewsInfo(listNews, mListNewsStation1, mListNewsStation2, mListNewsStation3);
                result = true;
            }
        }
        return result;
    }

    private boolean saveFileSystem(String jsonString, String fileName) {
        // Writes under the internal cache path plus GAMELIBRARY_FILE_PATH; the boolean result is
        // ignored by the caller.
        String filePath = SystemContext.getInstance().getInternalCachePath() + GAMELIBRARY_FILE_PATH;
        return FileUtils.writeFile(jsonString.getBytes(), filePath, fileName);
    }

    private void saveOpinionInfo(List<NewsStationInfo> listNewsStation) {
        // Clears the column's rows before inserting, so links dropped from the latest download are
        // removed from the database.
        CommonInfoDao.getInstance().delteNewsInfoListByColumn("zlz");
        for (NewsStationInfo info : listNewsStation) {
            CommonInfoDao.getInstance().insertNewsInfoItem(info.newsInfo);
        }
    }

    /**
     * Returns null when the file is absent or can't be opened.
     */
    private String readFileSystem(String fileName) {
        String jsonString = null;
        String filePath = SystemContext.getInstance().getInternalCachePath() + GAMELIBRARY_FILE_PATH;
        File checkFile = new File(filePath, fileName);
        if (checkFile.exists()) {
            try {
                jsonString = FileUtils.readInStream(new FileInputStream(checkFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return jsonString;
    }

    /**
     * 刷新list中选择
     * 
     */
    private void refreshSubview(int position) {
        // Walks the keys in comparator order up to the given position, so position 2 selects the
        // third key. mListNewsStation1 is sorted by the same comparator, so the menu row and the
        // map key line up. A position past the end leaves the sub view unchanged.
        int counter = 0;
        for (NewsStationInfo info : mSortedNewsStationInfo.keySet()) {
            if (counter == position) {
                mViewGameLibrarySub.refresh(mSortedNewsStationInfo.get(info));
                break;
            }
            counter++;
        }
        // Repaints the menu so the highlight follows mCurrentSelect.
        mAdapter.notifyDataSetChanged();
    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One menu row per level-1 entry.
            return mListNewsStation1.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position; mOnItemClickListener stores it as the new selection.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // The row is built in code on first use. Its text view gets id 0 so a recycled row
                // can find it again in the lookup below.
                convertView = new LinearLayout(mCtx);
                ((LinearLayout) convertView).setGravity(Gravity.CENTER);
                TextView tvMenu = new TextView(mCtx);
                tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mCtx.getResources().getDimensionPixelSize(R.dimen.gamelibrary_sort_text_size));
                tvMenu.setId(0);
                ((LinearLayout) convertView).addView(tvMenu);
            }
            TextView tvMenu = (TextView) convertView.findViewById(0);
            tvMenu.setText(mListNewsStation1.get(position).level1Nname);
            // Both branches set colour and background because recycled rows may carry the other
            // state.
            if (mCurrentSelect == position) {
                tvMenu.setTextColor(mCtx.getResources().getColor(R.color.gamelibrary_menu_selected_text_color));
                convertView.setBackgroundResource(R.color.gamelibrary_menu_select_color);
            } else {
                tvMenu.setTextColor(mCtx.getResources().getColor(R.color.gamelibrary_menu_text_color));
                convertView.setBackgroundResource(R.color.gamelibrary_menu_unselect_color);
            }
            // A fixed row height from resources is applied again on every bind.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
            lp.height = mCtx.getResources().getDimensionPixelSize(R.dimen.gamelibrary_sort_item_height);
            convertView.setLayoutParams(lp);
            return convertView;
        }
    }

    @Override
    public void onNewsInfoChange(NewsInfo newsInfo) {
        // Finds the level-3 entries equal to the changed news, copies its opinion and saves it, so
        // the list and the database follow changes made elsewhere in the app.
        for (NewsStationInfo info : mListNewsStation3) {
            if (info.newsInfo.equals(newsInfo)) {
                info.newsInfo.syncOpinion(newsInfo);
                CommonInfoDao.getInstance().updateNewsInfoOpinion(info.newsInfo);
            }
        }
    }

    private void resortToMap(List<NewsStationInfo> listNewsStation1, List<NewsStationInfo> listNewsStation2,
            List<NewsStationInfo> listNewsStation3) {
        // Builds a new map rather than changing the published one, then swaps it in at the end.
        Map<NewsStationInfo, Map<NewsStationInfo, List<NewsStationInfo>>> sorted = new TreeMap<NewsStationInfo, Map<NewsStationInfo, List<NewsStationInfo>>>(
                mComparator);
        for (NewsStationInfo info1 : listNewsStation1) {
            // Level-2 children are matched by level-1 name only.
            List<NewsStationInfo> listLevel2 = getListLevel2(info1.level1Nname, listNewsStation2);
            Map<NewsStationInfo, List<NewsStationInfo>> level2Map = new TreeMap<NewsStationInfo, List<NewsStationInfo>>(
                    mComparator);
            for (NewsStationInfo info2 : listLevel2) {
                // Level-3 children must match both the level-1 and the level-2 name.
                List<NewsStationInfo> listLevel3 = getListLevel3(info2.level1Nname, info2.level2Nname, listNewsStation3);
                level2Map.put(info2, listLevel3);
            }
            // Both branches end with info1 mapped to level2Map, because the put after the if
            // overwrites; a later level-1 entry with the same time string replaces an earlier
            // one's groups.
            if (sorted.containsKey(info1)) {
                LogUtil.d("robot", "the key is exist"
                        + (null == sorted.get(info1) ? "" : sorted.get(info1).toString()));
            } else {
                LogUtil.d("robot", "put key" + info1.toString());
                sorted.put(info1, level2Map);
            }
            sorted.put(info1, level2Map);
        }
        LogUtil.d("robot", "callBack:" + sorted.toString());
        // Only the UI thread publishes the map; a background task hands its lists over in onPostExecute.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mSortedNewsStationInfo = sorted;
        }
    }

    private List<NewsStationInfo> getListLevel2(String level1Name, List<NewsStationInfo> listNewsStation2) {
        // A linear scan that keeps the input order, which is already sorted by time.
        List<NewsStationInfo> ret = new ArrayList<NewsStationInfo>();
        for (NewsStationInfo info : listNewsStation2) {
            if (info.level1Nname.equals(level1Name)) {
                ret.add(info);
            }
        }
        return ret;
    }

    private List<NewsStationInfo> getListLevel3(String level1Name, String level2Name,
            List<NewsStationInfo> listNewsStation3) {
        List<NewsStationInfo> ret = new ArrayList<NewsStationInfo>();
        for (NewsStationInfo info : listNewsStation3) {
            if (info.level1Nname.equals(level1Name) && info.level2Nname.equals(level2Name)) {
                ret.add(info);
            }
        }
        return ret;
    }

    private boolean decodeJsonString(String jsonString, List<NewsStationInfo> listNewsStation1,
            List<NewsStationInfo> listNewsStation2, List<NewsStationInfo> listNewsStation3) {
        List<NewsStationInfo> tempList = new ArrayList<NewsStationInfo>();
        // Text without an array returns false before any list is touched.
        if (!jsonString.contains("[")) {
            return false;
        }
        // Drops any text before the first "[", so "data=[{...}]" becomes "[{...}]".
        jsonString = jsonString.substring(jsonString.indexOf("["), jsonString.length());
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < (array.length() - 1); i++) {
                NewsStationInfo info = new NewsStationInfo();
                JSONObject object = array.getJSONObject(i);
                info.id = object.getInt("id");
                info.imgUrl = object.getString("img");
                info.shortTitle = object.getString("shortTitle");
                info.title = object.getString("title");
                info.subTitle = object.getString("subTitle");
                info.time = object.getString("time");
                JSONArray keyString = object.getJSONArray("newsUrl");
                // An item whose newsUrl doesn't have exactly three entries fails the whole decode.
                // A missing key throws JSONException, which also returns false. The output lists
                // are cleared only after the loop, so callers keep their old lists on failure.
                if (keyString.length() != 3) {
                    return false;
                }
                info.level1Nname = keyString.getString(0);
                info.level2Nname = keyString.getString(1);
                info.level3Nname = keyString.getString(2);
                // A level-3 name of "0" marks a placeholder whose short title is replaced with
                // fixed text; ViewGameLibraryItem disables such cells.
                if (info.level3Nname.trim().equals("0")) { // 敬请期待
                    info.shortTitle = "敬请期待";
                }
                tempList.add(info);
            }
            listNewsStation1.clear();
            listNewsStation2.clear();
            listNewsStation3.clear();
            for (NewsStationInfo info : tempList) {
                // For example, ["A","","x"] becomes level 1, ["A","B","1"] becomes a level-2
                // heading, and ["A","B","42"] becomes a level-3 link.
                if (info.level2Nname.trim().length() == 0) {
                    listNewsStation1.add(info);
                } else if (info.level3Nname.trim().equals("1")) {
                    listNewsStation2.add(info);
                } else {
                    listNewsStation3.add(info);
                }
            }
            // Each list is sorted by time string, the same order the map keys use.
            Collections.sort(listNewsStation1, mComparator);
            Collections.sort(listNewsStation2, mComparator);
            Collections.sort(listNewsStation3, mComparator);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void mergeNewsInfo(List<NewsInfo> listNews, List<NewsStationInfo> listNewsStation1,
            List<NewsStationInfo> listNewsStation2, List<NewsStationInfo> listNewsStation3) {
        // Fills each link's NewsInfo from its station first; the level-3 name is used as the news
        // URL.
        for (NewsStationInfo info : listNewsStation3) {
            info.newsInfo.setNewsId(info.id + "");
            info.newsInfo.setNewsUrl(info.level3Nname);
            info.newsInfo.setTitle(info.title);
            info.newsInfo.setSubTitle(info.subTitle);
            info.newsInfo.setColumn("zlz");
            info.newsInfo.setIsBanner(String.valueOf(false));
        }
        int size = listNews.size();
        // Copies the counts from the fetched NewsInfo with the same id; only the first matching
        // entry per id is updated, and links without a match keep their values.
        for (int i = 0; i < size; i++) {
            String id = listNews.get(i).getNewsId();
            // 合并除了新闻链接、标题和副标题
            for (NewsStationInfo info : listNewsStation3) {
                if (info.newsInfo.getNewsId().equals(id)) {
                    info.newsInfo.setOpinion(listNews.get(i).getOpinion());
                    info.newsInfo.setPraiseCount(listNews.get(i).getPraiseCount());
                    info.newsInfo.setStampCount(listNews.get(i).getStampCount());
                    info.newsInfo.setUserCollection(listNews.get(i).getUserCollection());
                    info.newsInfo.setCollectionCount(listNews.get(i).getCollectionCount());
                    break;
                }
            }
        }
        // Rebuilds the nested map from the merged lists; it is published only when this runs on
        // the UI thread.
        resortToMap(listNewsStation1, listNewsStation2, listNewsStation3);
    }

}
