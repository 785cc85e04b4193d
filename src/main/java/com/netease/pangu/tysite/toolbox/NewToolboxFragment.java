/*
 * Shows the toolbox tab, a list of categories that each hold a grid of tools, and opens the
 * matching screen or web page when a tool is tapped. The base list mListToolbox comes from the
 * cache or, if there is none, from the bundled toolbox2.json asset. It is re-fetched from
 * Config.URL_TOOLBOX on pull-to-refresh, or when the tab is selected and at least 12 hours have
 * passed since the last successful refresh. mergeToolboxList builds mListToolboxMerge, the list
 * the adapter draws, by putting the recently used category first and then dropping tools the app
 * version cannot run and any categories left empty. A tap records the tool as recently used, saves
 * that to the cache, rebuilds the merged list and calls the static showToolbox, which sends the
 * user through login first when the tool needs it.
 */
package com.netease.pangu.tysite.toolbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.comic.ComicActivity;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.gameactivites.GameActivitesActivity;
import com.netease.pangu.tysite.homepage.HomePagePresenter;
import com.netease.pangu.tysite.login.GetVerCodeActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.ouyu.OuyuActivity;
import com.netease.pangu.tysite.qr.ScanActivity;
import com.netease.pangu.tysite.role.tasks.MyRolesAsyncTask;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.toolbox.model.ToolboxItem;
import com.netease.pangu.tysite.toolbox.view.ViewToolboxSort;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.ToolboxWebActivity;
import com.netease.pangu.tysite.web.WebActivity;
import com.netease.pangu.tysite.widget.ExpendHeightGridView;
import com.netease.pangu.tysite.yukaxiu.YukaThemeActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class NewToolboxFragment extends BaseFragment {
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.vg_root)
    ViewGroup mVgRoot;

    ToolboxAdapter mAdapter;
    /**
     * Shares its ToolboxItem objects with mListToolboxMerge, because the merge makes only a
     * shallow copy, so the per-tool filtering there also removes tools from these items.
     */
    private List<ToolboxItem> mListToolbox = new ArrayList<>();
    /**
     * Replaced with a new list on every merge; the adapter reads this field directly, so each
     * rebuild must be followed by notifyDataSetChanged.
     */
    private List<ToolboxItem> mListToolboxMerge = new ArrayList<>();//在mListToolbox基础上加入常用项
    /**
     * Null until it is read from the cache or the first tool is tapped; holds at most four tools,
     * newest first.
     */
    private ToolboxItem mToolItemFrequently;//常用项

    /**
     * Key in the setting preferences that holds the time of the last successful server refresh, in
     * milliseconds.
     */
    static final private String LAST_REFRESH_TAG = "lastrefresh_toolbox";
    /**
     * Static, so it outlives fragment instances; it is true only until the first Shizhuang launch
     * in the process.
     */
    static private boolean mIsShizhuangFirstEnter = true;

    /**
     * Used only to post tipsRunnable, so onPause can cancel a tip that has not run yet.
     */
    private Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Marks the toolbox as the current menu while the fragment is attached; onDetach sets it
        // back to UNKNOWN.
        mMenuType = MenuType.TOOLBOX;
    }

    @Override
    public void onDetach() {
        mMenuType = MenuType.UNKNOWN;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so root layout attributes that need a parent are not
        // applied; ButterKnife then fills the @BindView fields from this view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_toolbox, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache takes priority over the asset, which is read only when no cached list exists.
        // Both paths build mListToolboxMerge before the adapter below first reads it.
        if (!initDataFromCache()) {
            initToolboxItem();
        }
        // The user is now on this screen, so the new-toolbox flag is cleared and the unread badge
        // is recomputed.
        TianyuConfig.setHasNewToolbox(false);
        MainActivity.refreshUnreadFlagByLocal();

        mSwipeRefresh.setOnRefreshListener(mOnRefreshListener);
        mAdapter = new ToolboxAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(tipsRunnable);
    }

    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
        if (TianyuConfig.getHasNewToolbox()) {
            TianyuConfig.setHasNewToolbox(false);
            MainActivity.refreshUnreadFlagByLocal();
        }

        // When a refresh starts, the tip is not posted here; onPostExecute posts it, and only
        // after a successful load.
        if (needRefresh()) {
            mSwipeRefresh.setRefreshing(true);
            new GetToolboxItemsAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else {
            showTips();
        }
    }

    private void initToolboxItem() {
        try {
            // If the asset cannot be read, the failure is only logged and both lists stay empty.
            // If decoding returns null, both lists are also left unchanged.
            List<ToolboxItem> list = ToolboxItem.decodeJSONString(FileUtils.readInStream(getActivity().getAssets().open("toolbox2.json")));
            if (list != null) {
                mListToolbox = list;
                resetToolboxResIds(mListToolbox);
                mergeToolboxList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean initDataFromCache() {
        boolean ret = false;
        // A null result means nothing is cached; the recent-use category is read from the cache
        // only when a list was found.
        List<ToolboxItem> list = ToolboxItem.readFromCache();
        if (list != null) {
            ret = true;
            mListToolbox = list;
            mToolItemFrequently = ToolboxItem.readFrequentlyItemFromCache();
            // The merge runs before the icon reset, so the reset walks the merged list and also
            // covers the recent-use category's tools.
            mergeToolboxList();
            resetToolboxResIds(mListToolboxMerge);
        }
        return ret;
    }

    /**
     * 在基础列表基础上添加常用项
     */
    private void mergeToolboxList() {
        // Shallow copy: the list object is new, but its ToolboxItem elements are shared with
        // mListToolbox.
        mListToolboxMerge = new ArrayList<>(mListToolbox);
        if (mToolItemFrequently != null) {
            // The recent-use category always becomes the first row.
            mListToolboxMerge.add(0, mToolItemFrequently);
        }
        // Filtering runs after the prepend, so recent tools are version-checked too.
        filterToolboxItems();
    }

    /**
     * 过滤不合法的显示项
     */
    private void filterToolboxItems() {
        ListIterator<ToolboxItem> it = mListToolboxMerge.listIterator();
        while (it.hasNext()) {
            ToolboxItem item = it.next();
            filterToolboxInfo(item);
            // A category is dropped once it has no tools left. For example, a category whose only
            // tool needs a newer app version disappears from the list.
            if (item.getToolboxs() == null || item.getToolboxs().size() == 0) {
                it.remove();
            }
        }
    }

    private void filterToolboxInfo(ToolboxItem item) {
        if (item != null && item.getToolboxs() != null) {
            ListIterator<ToolboxInfo> it = item.getToolboxs().listIterator();
            while (it.hasNext()) {
                if (!isLegal(it.next())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 判断显示项是否合法
     * @param ti 显示项
     */
    private boolean isLegal(ToolboxInfo ti) {
        // Example: a tool with minVersionCode 30 is dropped when the app version is 28. Null
        // entries are dropped as well.
        return ti != null && ti.minVersionCode <= Config.getAppVersion();
    }

    /**
     * 刷新最近使用项
     * @param ti 显示项
     */
    private void refreshFrequentlyToolbox(ToolboxInfo ti) {
        // Created lazily on the first tap and given the recent-use category label.
        if (mToolItemFrequently == null) {
            mToolItemFrequently = new ToolboxItem();
            mToolItemFrequently.setCategory("最近使用");
        }
        List<ToolboxInfo> list = mToolItemFrequently.getToolboxs();
        // Matching relies on ToolboxInfo.equals. Tapping a tool that is already listed moves it to
        // the front instead of adding a duplicate.
        if (list.contains(ti)) {
            list.remove(ti);
        }
        list.add(0, ti);
        // Example: tapping a fifth distinct tool gives five entries, which are cut to the first
        // four, dropping the oldest. The subList view is copied into a new ArrayList.
        if (list.size() > 4) {
            mToolItemFrequently.setToolboxs(new ArrayList<>(list.subList(0, 4)));
        }
        // The list is saved before the rebuild and redraw, so the next cache read sees the same
        // order.
        ToolboxItem.writeFrequentlyItemToCache(mToolItemFrequently);
        mergeToolboxList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置显示项图标ID
     * @param listTi 显示项列表
     */
    private void resetToolboxResIds(List<ToolboxItem> listTi) {
        for (ToolboxItem item : listTi) {
            for (ToolboxInfo info : item.getToolboxs()) {
                if (info != null) {
                    // Web tools keep their own icon. Every other tool gets its icon by looking up
                    // the drawable named "toolbox_icon_" plus its id.
                    if (info.getId() != ToolboxItem.TOOLBOX_ID_WEBTOOL) {
                        info.setIconResId(UIUtil.getResourceIdByName(getActivity(), "toolbox_icon_" + info.getId(), "drawable"));
                    }
                    if (mToolItemFrequently != null) {
                        List<ToolboxInfo> listTiFrequently = mToolItemFrequently.getToolboxs();
                        if (listTiFrequently != null) {
                            for (ToolboxInfo infoFrequently : listTiFrequently) {
                                // Web tools share one id, so both id and url must match. The
                                // recent entry then copies the fields of the fresh tool, so recent
                                // entries follow changes from the server.
                                if (infoFrequently != null && info.getId() == infoFrequently.getId()
                                        && TextUtils.equals(info.getUrl(), infoFrequently.getUrl())) {
                                    infoFrequently.cloneFromObj(info);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The recent-use category is written back after every call, whether or not any entry
        // matched.
        ToolboxItem.writeFrequentlyItemToCache(mToolItemFrequently);
    }

    /**
     * 判断是否需要刷新工具箱
     */
    private boolean needRefresh() {
        SharedPreferences perference = SystemContext.getInstance().getSettingPreferences();
        // A default of 0 means the list was never refreshed. The limit is 12 × 60 × 60 × 1000 =
        // 43,200,000 ms, so a refresh 13 hours ago gives true.
        Long lastRefreshTime = perference.getLong(LAST_REFRESH_TAG, 0);
        //12小时没有刷新过 需要刷新
        return Long.valueOf(0).equals(lastRefreshTime) || System.currentTimeMillis() - lastRefreshTime > 12 * 60 *60 * 1000;
    }

    /**
     * Pull-to-refresh starts the same task; the layout already shows its spinner, so setRefreshing
     * is not called here.
     */
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new GetToolboxItemsAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * The result is the raw response body, or null when the request fails.
     */
    private class GetToolboxItemsAsyncTask extends  AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs on the shared executor instead of the main thread; a null return is treated
            // below as a network error.
            return HttpUpDownUtil.httpGet(Config.URL_TOOLBOX, null);
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is stopped on every outcome, before the activity check, so it never
            // stays on.
            mSwipeRefresh.setRefreshing(false);
            // All list and UI work is skipped once the activity is finishing.
            if (!ContextUtils.isFinishing(getActivity())) {
                if (result == null) {
                    HttpUpDownUtil.checkAndTipsNetworkError();
                } else {
                    List<ToolboxItem> listTi = ToolboxItem.decodeJSONString(result);
                    // If the body cannot be decoded, the cache, the lists and the refresh time
                    // stay unchanged, so the next time the tab is selected the fetch is tried
                    // again.
                    if (listTi != null) {
                        // The raw string is cached only after it decodes.
                        ToolboxItem.writeToCache(result);
                        resetToolboxResIds(listTi);
                        mListToolbox = listTi;
                        mergeToolboxList();
                        mAdapter.notifyDataSetChanged();
                        showTips();
                        // The refresh time is recorded last, and only on success, which is what
                        // needRefresh compares against.
                        SystemContext.getInstance().getSettingPreferences().edit().putLong(LAST_REFRESH_TAG, System.currentTimeMillis()).apply();
                    }
                }
            }
        }
    }

    public void showTips() {
        // Posts only while this tab is selected and visible, since the tip points at a tool on
        // screen.
        if (isFragmentSelected() && isVisible()) {
            handler.post(tipsRunnable);
        }
    }

    private Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped whenever isGuideVisible returns true for the auction tips type.
            if (!TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_AUCTION)) {
                Rect rect = getRecByName("拍卖行");
                // A width of 0 means the tool has not been laid out yet, so no tip is shown.
                if (rect != null && rect.width() != 0) {
                    MainActivity.showAuctionTips(rect);
                }
            }
        }
    };

    /**
     * Searches only the rows and grid cells that are currently laid out, and the last cell whose
     * label contains name wins. Coordinates are the sum of the row, grid and cell offsets inside
     * the list, plus main_head_height on top. Example: a header of 120, a row top of 200, a grid
     * top of 40 and a cell top of 0 give a top of 360.
     */
    private Rect getRecByName(String name) {
        Rect rect = null;

        int rowCount = mListView.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            ViewGroup item = (ViewGroup) mListView.getChildAt(i);
            if (item != null) {
                ExpendHeightGridView gridView = (ExpendHeightGridView) item.findViewById(R.id.grid_view);
                if (gridView != null) {
                    int childCount = gridView.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        ViewGroup tool = (ViewGroup) gridView.getChildAt(j);
                        if (tool != null) {
                            TextView toolName = (TextView) tool.findViewById(R.id.tv_toolname);
                            if (toolName != null && toolName.getText() != null && toolName.getText().toString().contains(name)) {
                                int left = item.getLeft() + gridView.getLeft() + tool.getLeft();
                                int top = getResources().getDimensionPixelSize(R.dimen.main_head_height) + item.getTop() + gridView.getTop() + tool.getTop();
                                int right = left + tool.getWidth();
                                int bottom = top + tool.getHeight();
                                rect = new Rect(left, top, right, bottom);
                            }
                        }
                    }
                }
            }
        }

        // When the recent-use row is at the top, its visible height becomes the offset. The rect
        // is moved up by that amount and the list is scrolled by the same amount, so the tip
        // matches the cell's position after the scroll. Example: a row 300 tall at top 0 moves a
        // rect top of 500 to 200, and the list scrolls 300 px over 10 ms.
        if (hasFrequencyTool() && rect != null && mListView.getFirstVisiblePosition() == 0) {
            final View view = mListView.getChildAt(0);
            final int offset = view.getHeight() + view.getTop();
            if (offset > 0) {
                rect.top -= offset;
                rect.bottom -= offset;
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.smoothScrollBy(offset, 10);
                    }
                });
            }
        }
        return rect;
    }

    private boolean hasFrequencyTool() {
        // True only when the recent-use category has at least one tool.
        return mToolItemFrequently != null && mToolItemFrequently.getToolboxs() != null && mToolItemFrequently.getToolboxs().size() != 0;
    }
    
    ViewToolboxSort.OnItemClickListener mOnItemClickListener = new ViewToolboxSort.OnItemClickListener() {
        @Override
        public void onItemClick(final ToolboxInfo ti) {
            // The tool is recorded before launching, so it enters the recent list even when login
            // comes first.
            refreshFrequentlyToolbox(ti);
            showToolbox(getActivity(), ti, true);
        }
    };

    /**
     * Static so other screens can open tools; fromToolbox only adds extra tracking events. When
     * the login condition fails, the request is stored with ActionExecutor as a call back into
     * this method with the same arguments, and the login screen is opened.
     */
    public static void showToolbox(final Context context, final ToolboxInfo ti, final boolean fromToolbox) {
        // these tools, and web tools that need login or a bound phone, require a logged-in user
        if (ti.getId() != ToolboxItem.TOOLBOX_ID_GAME_ACTIVITIES && ti.getId() != ToolboxItem.TOOLBOX_ID_TICKET_SYSTEM && ti.getId() != ToolboxItem.TOOLBOX_ID_JIARI
                && ti.getId() != ToolboxItem.TOOLBOX_ID_MY_ROLE && (ti.getId() != ToolboxItem.TOOLBOX_ID_WEBTOOL || !ti.needLogin && !ti.needBindPhone)
                || LoginInfo.getInstance().isLoginSuccess()) {

            // Each case sends its tracking event or events and then opens its target. Any id
            // without a case reaches default and does nothing.
            switch (ti.getId()) {
                case ToolboxItem.TOOLBOX_ID_TIANYU_WIKI:
                    SystemContext.getInstance().trackEvent("box_dandan_c");
                    String url = "https://wiki.example/sprite.html?ty";
                    WebActivity.showNoAttachParam(context, url, context.getString(R.string.toolbox_toolname_tywiki));
                    break;
                case ToolboxItem.TOOLBOX_ID_FORUM:
                    SystemContext.getInstance().trackEvent(String.format("box_id%s_c", context.getString(R.string.toolbox_toolname_forum)));
                    url = "https://forum.example/";
                    WebActivity.showNoAttachParam(context, url, context.getString(R.string.toolbox_toolname_forum));
                    break;
                case ToolboxItem.TOOLBOX_ID_ACTIVITY_CENTER:
                    SystemContext.getInstance().trackEvent("hd_suv");
                    // hd_suv is sent on every open; hd_uv is sent only when the tool is opened
                    // from the toolbox.
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("hd_uv");
                    }
                    UIUtil.startActivity(context, EventsActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_JIARI:
                    // The event names here are built from the tool's name.
                    SystemContext.getInstance().trackEvent("id" + ti.getName() + "_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent(String.format("box_id%s_c", ti.getName()));
                    }
                    url = "https://holiday.example/holiday/index";
                    // Opens with only the refresh action. The last argument is the one the
                    // web-tool case fills with needBindPhone.
                    ToolboxWebActivity.show(context, url, ti.getDisplayName(), true, Collections.singletonList(ToolboxInfo.ACTION_REFRESH), false);
                    break;
                case ToolboxItem.TOOLBOX_ID_NEWS:
                    SystemContext.getInstance().trackEvent("news_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("news_uv");
                    }
                    UIUtil.startActivity(context, InformationActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_VR:
                    SystemContext.getInstance().trackEvent("vr_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("box_vr_c");
                    }
                    UIUtil.startActivity(context, VRActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_SHENGYAN:
                    SystemContext.getInstance().trackEvent("vision_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("vision_uv");
                    }
                    UIUtil.startActivity(context, VideoAudioImageActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_STRATEGY:
                    SystemContext.getInstance().trackEvent("guide_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("guide_uv");
                    }
                    UIUtil.startActivity(context, StrategyActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_BEAUTY:
                    SystemContext.getInstance().trackEvent("face_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("face_uv");
                    }
                    UIUtil.startActivity(context, BeautyActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_DATABASE:
                    SystemContext.getInstance().trackEvent("data_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("bk_data_uv");
                    }
                    UIUtil.startActivity(context, DataBaseActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_TONGREN:
                    SystemContext.getInstance().trackEvent("yld_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("yld_uv");
                    }
                    UIUtil.startActivity(context, TongrenActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_RANK:
                    SystemContext.getInstance().trackEvent("rank_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("rank_c");
                        SystemContext.getInstance().trackEvent("rank_zs_c");
                    }
                    UIUtil.startActivity(context, NewRankActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_GAME_ACTIVITIES:
                    SystemContext.getInstance().trackEvent("rili_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("box_rili_c");
                    }
                    UIUtil.startActivity(context, GameActivitesActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_MUSIC_BOX:
                    SystemContext.getInstance().trackEvent("box_music_c");
                    UIUtil.startActivity(context, MusicBoxActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_CG:
                    SystemContext.getInstance().trackEvent("box_video_c");
                    UIUtil.startActivity(context, CGActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_WALLPAPER:
                    SystemContext.getInstance().trackEvent("box_paper_c");
                    UIUtil.startActivity(context, WallPaperThumbActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_TIEBA:
                    SystemContext.getInstance().trackEvent(String.format("box_id%s_c", context.getString(R.string.toolbox_toolname_tieba)));
                    url = "https://tieba.baidu.com/f?kw=%E5%A4%A9%E8%B0%95";
                    WebActivity.showNoAttachParam(context, url, context.getString(R.string.toolbox_toolname_tieba));
                    break;
                case ToolboxItem.TOOLBOX_ID_SHIZHUANG:
                    SystemContext.getInstance().trackEvent("dress_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("dress_c");
                    }
                    Intent intent = new Intent(context, ShizhuangActivity.class);
                    // The current flag is passed to the activity and then cleared, so only the
                    // first launch in the process gets true.
                    intent.putExtra("IS_FIRST_ENTER", mIsShizhuangFirstEnter);
                    mIsShizhuangFirstEnter = false;
                    context.startActivity(intent);
                    break;
                case ToolboxItem.TOOLBOX_ID_ZLZ:
                    SystemContext.getInstance().trackEvent("info_suv");
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("bk_info_uv");
                    }
                    UIUtil.startActivity(context, ZLZActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_OUYU:
                    SystemContext.getInstance().trackEvent("meet_suv");
                    UIUtil.startActivity(context, OuyuActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_MY_ROLE:
                    SystemContext.getInstance().trackEvent("role_suv");
                    // Does nothing while a roles load is already running. A progress dialog is
                    // shown from the start to the end of the load.
                    if (!MyRolesAsyncTask.isExecuting()) {
                        new MyRolesAsyncTask(context, new MyRolesAsyncTask.LoadListener() {
                            // Holds the dialog between onStartLoad and onStopLoad so the same
                            // dialog can be dismissed.
                            Dialog mProgressDialog;

                            @Override
                            public void onStartLoad() {
                                mProgressDialog = DialogUtils.showProgressDialog(context, "", context.getString(R.string.loading));
                            }

                            @Override
                            public void onStopLoad() {
                                DialogUtils.dismissDialog(mProgressDialog);
                            }
                        }).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                    break;
                case ToolboxItem.TOOLBOX_ID_WEBTOOL:
                    SystemContext.getInstance().trackEvent(String.format("id%s_suv", ti.getDisplayName()));
                    // A tool with needBindPhone always requires login above, so this check runs
                    // for a logged-in user; without a bound number, the verification screen opens
                    // instead of the page.
                    if (ti.needBindPhone && !LoginInfo.getInstance().getUserInfo().isBindPhoneNum()) {
                        context.startActivity(new Intent(context, GetVerCodeActivity.class));
                    } else {
                        // For sign-in and ticket-system tools, saves a clicked flag under the
                        // current user name for the home page.
                        if (ti.getName() != null && (ti.getName().contains("签到") || ti.getName().contains("谕票系统"))) {
                            SystemContext.getInstance().trackEvent("yupiao_suv");
                            HomePagePresenter.saveYuPiaoClicked(LoginInfo.getInstance().getUserName());
                        }
                        if (ti.getName() != null && (ti.getName().contains("拍卖行")|| ti.getName().contains("拍卖"))) {
                            SystemContext.getInstance().trackEvent("sale_suv");
                        }
                        if (fromToolbox) {
                            SystemContext.getInstance().trackEvent(String.format("box_id%s_c", ti.getName()));
                        }
                        // Opens the page with the action bar, actions and phone requirement that
                        // the tool itself carries.
                        ToolboxWebActivity.show(context, ti.url, ti.getDisplayName(), ti.needActionBar, ti.listActions, ti.needBindPhone);
                    }
                    break;
                case ToolboxItem.TOOLBOX_ID_YUKA:
                    SystemContext.getInstance().trackEvent("ykshow_suv");
                    YukaThemeActivity.callMe(context);
                    break;
                case ToolboxItem.TOOLBOX_ID_YULE:
                    Bundle bundle = new Bundle();
                    // Opens the information screen with its entertainment tab flag set.
                    bundle.putBoolean("tag_init_tab_yule", true);
                    UIUtil.startActivity(context, InformationActivity.class, bundle);
                    break;
                case ToolboxItem.TOOLBOX_ID_VOICE_MESSAGE:
                    SystemContext.getInstance().trackEvent("voicemessage_uv");
                    VoiceMessagePage.openVoiceMessageActivity(context);
                    break;
                case ToolboxItem.TOOLBOX_ID_SCAN:
                    SystemContext.getInstance().trackEvent("scan_uv");
                    UIUtil.startActivity(context, ScanActivity.class);
                    break;
                case ToolboxItem.TOOLBOX_ID_COMIC:
                    // Here the toolbox-only event is sent before anime_suv.
                    if (fromToolbox) {
                        SystemContext.getInstance().trackEvent("anime_c");
                    }
                    SystemContext.getInstance().trackEvent("anime_suv");
                    UIUtil.startActivity(context, ComicActivity.class);
                    break;
                default:
                    break;
            }
        } else {
            ActionExecutor.setAction(new ActionExecutor.ActionRunnable() {
                @Override
                public void run() {
                    showToolbox(context, ti, fromToolbox);
                }
            });
            UIUtil.startActivity(context, LoginActivity.class);
        }
    }
    
    /**
     * Draws one ViewToolboxSort row for each category in mListToolboxMerge.
     */
    private class ToolboxAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListToolboxMerge.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the item; getView reads the list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewToolboxSort view;
            // Recycled rows keep the click listener set when they were created, so only their data
            // needs rebinding.
            if (null != convertView) {
                view = (ViewToolboxSort) convertView;
            } else {
                view = new ViewToolboxSort(getActivity());
                view.setOnItemClickListener(mOnItemClickListener);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            // Rebinds the row to the category at this position, whether the row is new or
            // recycled.
            view.refreshView(mListToolboxMerge.get(position));
            return view;
        }
    }
}
