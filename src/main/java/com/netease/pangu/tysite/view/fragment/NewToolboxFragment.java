/*
 * Shows the toolbox screen: a list of tool groups, each drawn by a ViewToolboxSort, with a
 * recently-used group of at most four tools on top. Data comes from the cache or, when there is no
 * cache, from the bundled toolbox2.json asset. A network fetch replaces it when the user pulls to
 * refresh, or when the page is selected more than 12 hours after the last successful fetch. Every
 * load goes through mergeToolboxList, which rebuilds mListToolboxMerge (the adapter's only source)
 * and drops tools the running app version is too old for. Tapping a tool records it as recent and
 * hands it to the static showToolbox, which puts some ids behind login before opening the matching
 * screen.
 */
package com.netease.pangu.tysite.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.gameactivites.GameActivitesActivity;
import com.netease.pangu.tysite.mvp.homepage.HomePagePresenter;
import com.netease.pangu.tysite.mvp.voicemessage.VoiceMessagePage;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.ToolboxInfo;
import com.netease.pangu.tysite.po.ToolboxItem;
import com.netease.pangu.tysite.qr.CaptureActivity;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.service.tasks.MyRolesAsyncTask;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.activity.OuyuActivity;
import com.netease.pangu.tysite.view.activity.toolbox.BeautyActivity;
import com.netease.pangu.tysite.view.activity.toolbox.CGActivity;
import com.netease.pangu.tysite.view.activity.toolbox.DataBaseActivity;
import com.netease.pangu.tysite.view.activity.toolbox.EventsActivity;
import com.netease.pangu.tysite.view.activity.toolbox.InformationActivity;
import com.netease.pangu.tysite.view.activity.toolbox.MusicBoxActivity;
import com.netease.pangu.tysite.view.activity.toolbox.NewRankActivity;
import com.netease.pangu.tysite.view.activity.toolbox.ShizhuangActivity;
import com.netease.pangu.tysite.view.activity.toolbox.StrategyActivity;
import com.netease.pangu.tysite.view.activity.toolbox.TongrenActivity;
import com.netease.pangu.tysite.view.activity.toolbox.VRActivity;
import com.netease.pangu.tysite.view.activity.toolbox.VideoAudioImageActivity;
import com.netease.pangu.tysite.view.activity.toolbox.WallPaperThumbActivity;
import com.netease.pangu.tysite.view.activity.toolbox.ZLZActivity;
import com.netease.pangu.tysite.view.activity.urs.GetVerCodeActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity;
import com.netease.pangu.tysite.view.activity.web.WebActivity;
import com.netease.pangu.tysite.view.activity.yukashow.YukaThemeActivity;
import com.netease.pangu.tysite.view.views.toolbox.ViewToolboxSort;
import com.netease.pangu.tysite.view.widget.ExpendHeightGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class NewToolboxFragment extends BaseFragment {

    /**
     * Preference key for the time, in milliseconds, of the last fetch whose JSON decoded;
     * needRefresh compares against it.
     */
    private static final String LAST_REFRESH_TAG = "lastrefresh_toolbox";

    @BindView(R.id.vg_root)
    ViewGroup mVgRoot;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.list_view)
    ListView mListView;
    ToolboxAdapter mAdapter;
    /**
     * Groups as loaded from the server, cache or asset, without the recent group; mergeToolboxList
     * copies this list and never replaces it.
     */
    private List<ToolboxItem> mListToolbox = new ArrayList<ToolboxItem>();
    /**
     * Only list the adapter reads; rebuilt by mergeToolboxList, so any change to mListToolbox or
     * mToolItemFrequently must be followed by a merge before notifyDataSetChanged.
     */
    private List<ToolboxItem> mListToolboxMerge = new ArrayList<ToolboxItem>();
    /**
     * Recently-used group, null until the cache supplies one or the first tap creates it; when
     * present it is always placed at index 0 of the merged list.
     */
    private ToolboxItem mToolItemFrequently;

    public NewToolboxFragment() {
        super();
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Tells BaseFragment which menu this fragment belongs to while attached; onDetach resets
        // it to UNKNOWN.
        mMenuType = MenuType.TOOLBOX;
    }

    @Override
    public void onDetach() {
        mMenuType = MenuType.UNKNOWN;
        super.onDetach();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_toolbox, null);
        // Fills the @BindView fields from the inflated layout; onActivityCreated and the async
        // task use them afterwards, so this must run first.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache wins when present, and the asset is only a first-run fallback; either way the
        // lists are ready before the adapter below is created.
        boolean hasData = initDataFromCache();
        if (!hasData) {
            initToolboxItem();
        }
        // Clears the new-toolbox flag on first display and lets MainActivity redraw its unread
        // marker from local state.
        TianyuConfig.setHasNewToolbox(false);
        MainActivity.refreshUnreadFlagByLocal();
        mSwipeRefresh.setOnRefreshListener(mOnRefreshListener);
        mAdapter = new ToolboxAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a tip that is still queued, so it is not shown over another screen after the user
        // leaves.
        handler.removeCallbacks(tipsRunnable);
    }

    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
        if (TianyuConfig.getHasNewToolbox()) {
            TianyuConfig.setHasNewToolbox(false);
            MainActivity.refreshUnreadFlagByLocal();
        }
        // A stale or missing timestamp starts a fetch with the spinner shown; the fetch calls
        // showTips itself on success, so tips are shown directly only when no fetch runs.
        if (needRefresh()) {
            mSwipeRefresh.setRefreshing(true);
            new GetToolboxItemsAsyncTask().executeOnExecutor(
                    SystemContext.getInstance().getExecutor());
        } else {
            showTips();
        }
    }

    /**
     * Loads the groups packaged in assets; an IOException is only printed, which leaves
     * mListToolbox empty and the screen blank until a fetch succeeds.
     */
    private void initToolboxItem() {
        try {
            List<ToolboxItem> listToolbox = ToolboxItem.decodeJSONString(
                    FileUtils.readInStream(getActivity().getAssets().open("toolbox2.json")));
            if (listToolbox != null) {
                mListToolbox = listToolbox;
                // Icon ids are set on the asset groups before merging, so the same ToolboxInfo
                // objects reach the merged list with icons already set.
                resetToolboxResIds(mListToolbox);
                mergeToolboxList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the cache holds no toolbox list, which sends onActivityCreated to the
     * asset fallback; the recent group is read only when that list exists.
     */
    private boolean initDataFromCache() {
        List<ToolboxItem> listToolbox = ToolboxItem.readFromCache();
        if (listToolbox == null) {
            return false;
        }
        mListToolbox = listToolbox;
        mToolItemFrequently = ToolboxItem.readFrequentlyItemFromCache();
        mergeToolboxList();
        // Icons are reset on the merged list here, so cached recent entries also get their ids
        // synced from the matching tools.
        resetToolboxResIds(mListToolboxMerge);
        return true;
    }

    /**
     * Shallow copy: the list is new but the ToolboxItem objects are shared with mListToolbox, so
     * the filtering below also removes tools from those groups.
     */
    private void mergeToolboxList() {
        mListToolboxMerge = new ArrayList<ToolboxItem>(mListToolbox);
        if (mToolItemFrequently != null) {
            mListToolboxMerge.add(0, mToolItemFrequently);
        }
        // Runs after the recent group is inserted, so that group is filtered the same way and
        // disappears if none of its tools remain.
        filterToolboxItems();
    }

    /**
     * A group is removed once filtering leaves it with no tools or with a null tool list, so the
     * adapter never draws an empty section.
     */
    private void filterToolboxItems() {
        ListIterator<ToolboxItem> it = mListToolboxMerge.listIterator();
        while (it.hasNext()) {
            ToolboxItem tbi = it.next();
            filterToolboxInfo(tbi);
            if (tbi.getToolboxs() == null || tbi.getToolboxs().size() == 0) {
                it.remove();
            }
        }
    }

    /**
     * Removes entries in place through the iterator, changing the group's own list rather than a
     * copy.
     */
    private void filterToolboxInfo(ToolboxItem tbi) {
        if (tbi == null || tbi.getToolboxs() == null) {
            return;
        }
        ListIterator<ToolboxInfo> it = tbi.getToolboxs().listIterator();
        while (it.hasNext()) {
            ToolboxInfo ti = it.next();
            if (!isLegal(ti)) {
                it.remove();
            }
        }
    }

    /**
     * Null entries are rejected; otherwise a tool is kept when its minimum version is not above
     * the app's, e.g. minVersionCode 120 with app version 118 is removed, 118 is kept.
     */
    private boolean isLegal(ToolboxInfo ti) {
        if (ti == null) {
            return false;
        }
        return ti.minVersionCode <= Config.getAppVersion();
    }

    /**
     * Moves the tapped tool to the front of the recent group and keeps at most four, e.g. recent
     * [A,B,C,D] and a tap on E gives [E,A,B,C,D], trimmed to [E,A,B,C]; tapping B gives [B,A,C,D].
     */
    private void refreshFrequentlyToolbox(ToolboxInfo ti) {
        if (mToolItemFrequently == null) {
            mToolItemFrequently = new ToolboxItem();
            mToolItemFrequently.setCategory("最近使用");
        }
        List<ToolboxInfo> tis = mToolItemFrequently.getToolboxs();
        // Matching uses ToolboxInfo.equals, so removing first keeps the same tool from appearing
        // twice.
        if (tis.contains(ti)) {
            tis.remove(ti);
        }
        tis.add(0, ti);
        if (tis.size() > 4) {
            // The copy of subList detaches the kept four from the longer backing list before it is
            // stored.
            mToolItemFrequently.setToolboxs(new ArrayList<>(tis.subList(0, 4)));
        }
        ToolboxItem.writeFrequentlyItemToCache(mToolItemFrequently);
        // Persists, rebuilds the merged list and redraws; mAdapter must already exist, which holds
        // because this runs only from a tap on a drawn row.
        mergeToolboxList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Gives every non-null tool whose id is not 1000 an icon from the drawable named toolbox_icon_
     * plus its id (id 9 gives toolbox_icon_9); id 1000 tools keep the icon they already have.
     */
    private void resetToolboxResIds(List<ToolboxItem> list) {
        for (ToolboxItem item : list) {
            for (ToolboxInfo ti : item.getToolboxs()) {
                if (ti == null) {
                    continue;
                }
                if (ti.getId() != 1000) {
                    ti.setIconResId(UIUtil.getResourceIdByName(getActivity(), "toolbox_icon_" + ti.getId(), "drawable"));
                }
                // Recent entries matching a tool by both id and url copy that tool's current
                // fields through cloneFromObj, so a cached recent tool follows fresh data; a null
                // recent list skips only this tool.
                if (mToolItemFrequently != null) {
                    List<ToolboxInfo> tisf = mToolItemFrequently.getToolboxs();
                    if (tisf == null) {
                        continue;
                    }
                    for (ToolboxInfo fti : tisf) {
                        if (fti == null) {
                            continue;
                        }
                        if (ti.getId() == fti.getId() && TextUtils.equals(ti.getUrl(), fti.getUrl())) {
                            fti.cloneFromObj(ti);
                        }
                    }
                }
            }
        }

        // Saves the recent group again after the sync above, on every call, including when
        // mToolItemFrequently is null.
        ToolboxItem.writeFrequentlyItemToCache(mToolItemFrequently);
    }

    /**
     * True when no refresh was ever stored (0) or more than 12 hours (43,200,000 ms) have passed,
     * e.g. a fetch 13 hours ago gives true and one 11 hours ago gives false.
     */
    private boolean needRefresh() {
        Long lastRefresh = SystemContext.getInstance().getSettingPreferences().getLong(LAST_REFRESH_TAG, 0);
        if (0 == lastRefresh || System.currentTimeMillis() - lastRefresh > 12 * 3600 * 1000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pull to refresh always fetches, whatever the 12-hour window says.
     */
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new GetToolboxItemsAsyncTask().executeOnExecutor(
                    SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * Fetches the toolbox JSON off the main thread; the result is applied in onPostExecute on the
     * main thread.
     */
    private class GetToolboxItemsAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String json = HttpUpDownUtil.httpGet(Config.URL_TOOLBOX, null);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // The spinner is stopped before any early return, so it never stays on after a
            // finished activity, a network error or bad JSON.
            mSwipeRefresh.setRefreshing(false);
            if (ContextUtils.isFinishing(getActivity())) {
                return;
            }
            // A null body counts as a network failure: a tip is shown, and the lists and timestamp
            // stay as they were, so the next selection tries again.
            if (json == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                return;
            }
            // Only JSON that decodes is cached, applied and timestamped; undecodable JSON changes
            // nothing and leaves the page due for another fetch.
            List<ToolboxItem> listToolbox = ToolboxItem.decodeJSONString(json);
            if (listToolbox != null) {
                ToolboxItem.writeToCache(json);
                // The new groups get icons and recent-item sync before they replace mListToolbox,
                // so the merge and redraw see finished data.
                resetToolboxResIds(listToolbox);
                mListToolbox = listToolbox;
                mergeToolboxList();
                mAdapter.notifyDataSetChanged();
                showTips();
                //update last refresh time
                SystemContext.getInstance().getSettingPreferences().edit().putLong(LAST_REFRESH_TAG, System
                        .currentTimeMillis()).apply();
            }
        }
    }

    /**
     * One row per group in mListToolboxMerge; each row is a ViewToolboxSort that lays out that
     * group's tools.
     */
    private class ToolboxAdapter extends BaseAdapter {

        public ToolboxAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return mListToolboxMerge.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the group, so callers must read mListToolboxMerge
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewToolboxSort vts = null;
            if (convertView != null) {
                vts = (ViewToolboxSort) convertView;
            } else {
                // The click listener and layout params are set only on new rows; recycled rows
                // keep them and just get new data.
                vts = new ViewToolboxSort(getActivity());
                vts.setOnItemClickListener(mOnItemClickListener);
                vts.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            vts.refreshView(mListToolboxMerge.get(position));
            return vts;
        }

    }

    /**
     * A tap first updates the recent group and redraws, then opens the tool flagged as coming from
     * the toolbox.
     */
    ViewToolboxSort.OnItemClickListener mOnItemClickListener = new ViewToolboxSort.OnItemClickListener() {
        @Override
        public void onItemClick(ToolboxInfo ti) {
            refreshFrequentlyToolbox(ti);
            showToolbox(getActivity(), ti, true);
        }
    };

    /**
     * Static, so only the first clothing-screen launch in the process sends true in
     * IS_FIRST_ENTER; later launches send false.
     */
    private static boolean mIsShizhuangFirstEnter = true;

    public static void showToolbox(final Context context, final ToolboxInfo ti, final boolean isFromToolbox) {
        final int id = ti.getId();
        // these tools require a logged-in user; the tool is reopened after login
        if ((id == 2 || id == 3
                || id == 14 || id == 21 || id == 25
                || (id == 1000 && (ti.needLogin || ti.needBindPhone)))) {
            // Once login succeeds, ActionExecutor runs the stored action, which calls showToolbox
            // again and so re-checks login before opening the tool.
            if (LoginInfo.getInstance().isLoginSuccess()) {
                showToolsDirect(context, ti, isFromToolbox, id);
            } else {
                ActionExecutor.setAction(new ActionExecutor.ActionRunnable() {
                    @Override
                    public void run() {
                        showToolbox(context, ti, isFromToolbox);
                    }
                });
                UIUtil.startActivity(context, LoginActivity.class);
            }
        } else {
            showToolsDirect(context, ti, isFromToolbox, id);
        }
    }

    /**
     * Picks the screen by tool id and logs usage events first; isFromToolbox adds an extra event
     * for some ids, and ids with no case do nothing.
     */
    private static void showToolsDirect(final Context context, final ToolboxInfo ti, final boolean isFromToolbox, int id) {
        switch (id) {
            case 1: {
                SystemContext.getInstance().trackEvent("box_dandan_c");
                WebActivity.showNoAttachParam(context, "https://sprite.example/sprite.html?ty", context.getString(R.string.toolbox_toolname_tywiki));
            }
            break;
            case 15: {
                SystemContext.getInstance().trackEvent("vr_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("box_vr_c");
                }
                UIUtil.startActivity(context, VRActivity.class);
            }
            break;
            case 9: {
                SystemContext.getInstance().trackEvent("rank_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("rank_c");
                    SystemContext.getInstance().trackEvent("rank_zs_c");
                }
                UIUtil.startActivity(context, NewRankActivity.class);
            }
            break;
            case 10: {
                SystemContext.getInstance().trackEvent("info_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("bk_info_uv");
                }
                UIUtil.startActivity(context, ZLZActivity.class);
            }
            break;
            case 11: {
                SystemContext.getInstance().trackEvent("data_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("bk_data_uv");
                }
                UIUtil.startActivity(context, DataBaseActivity.class);
            }
            break;
            case 12: {
                SystemContext.getInstance().trackEvent("dress_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("dress_c");
                }
                Intent intent = new Intent(context, ShizhuangActivity.class);
                intent.putExtra("IS_FIRST_ENTER", mIsShizhuangFirstEnter);
                mIsShizhuangFirstEnter = false;

                context.startActivity(intent);
            }
            break;
            case 13: {
                SystemContext.getInstance().trackEvent("vision_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("vision_uv");
                }
                UIUtil.startActivity(context, VideoAudioImageActivity.class);
            }
            break;
            case 2: {
                SystemContext.getInstance().trackEvent("rili_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("box_rili_c");
                }
                UIUtil.startActivity(context, GameActivitesActivity.class);
            }
            break;
            case 14: {
                SystemContext.getInstance().trackEvent(String.format("id%s_suv", ti.getName()));
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent(String.format("box_id%s_c", ti.getName()));
                }
                ToolboxWebActivity.show(context, "https://events.example/holiday/index", ti.getDisplayName(), true, Collections.singletonList(0), false);
            }
            break;
            case 1000: {
                // Name matching on two fixed strings drives an extra event here and, further down,
                // a saved clicked flag for the current user.
                if (!TextUtils.isEmpty(ti.getName()) && (ti.getName().contains("签到") || ti.getName().contains("谕票系统"))) {
                    SystemContext.getInstance().trackEvent("yupiao_suv");
                }
                SystemContext.getInstance().trackEvent(String.format("id%s_suv", ti.getDisplayName()));
                // A tool that needs a bound phone opens phone verification instead of its page
                // when the user has not bound one; the page opens only otherwise.
                if (ti.needBindPhone &&
                        !LoginInfo.getInstance().getUserInfo().isBindPhoneNum()) {
                    Intent intent = new Intent(context, GetVerCodeActivity.class);
                    context.startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(ti.getName()) && (ti.getName().contains("签到") || ti.getName().contains("谕票系统"))) {
                        HomePagePresenter.saveYuPiaoClicked(LoginInfo.getInstance().getUserName());
                    }
                    ToolboxWebActivity.show(context, ti.url, ti.getDisplayName(), ti.needActionBar, ti
                            .listActions, ti.needBindPhone);
                }
            }
            break;
            case 6: {
                SystemContext.getInstance().trackEvent("box_video_c");
                UIUtil.startActivity(context, CGActivity.class);
            }
            break;
            case 4: {
                SystemContext.getInstance().trackEvent("box_music_c");
                UIUtil.startActivity(context, MusicBoxActivity.class);
            }
            break;
            case 19: {
                SystemContext.getInstance().trackEvent("face_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("face_uv");
                }
                UIUtil.startActivity(context, BeautyActivity.class);
            }
            break;
            case 20: {
                SystemContext.getInstance().trackEvent("guide_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("guide_uv");
                }
                UIUtil.startActivity(context, StrategyActivity.class);
            }
            break;
            case 18: {
                SystemContext.getInstance().trackEvent("yld_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("yld_uv");
                }
                UIUtil.startActivity(context, TongrenActivity.class);
            }
            break;
            case 17: {
                SystemContext.getInstance().trackEvent("news_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("news_uv");
                }
                UIUtil.startActivity(context, InformationActivity.class);
            }
            break;
            case 24: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("tag_init_tab_yule", true);
                UIUtil.startActivity(context, InformationActivity.class, bundle);
            }
            break;
            case 25: {
                SystemContext.getInstance().trackEvent("meet_suv");
                UIUtil.startActivity(context, OuyuActivity.class);
            }
            break;
            case 21: {
                SystemContext.getInstance().trackEvent("role_suv");
                // A role load already running is not started again, which keeps a second tap from
                // opening a second progress dialog.
                if (!MyRolesAsyncTask.isExecuting()) {
                    new MyRolesAsyncTask(context, new MyRolesAsyncTask.LoadListener() {

                        // Held by the listener so onStopLoad can close the dialog opened in
                        // onStartLoad.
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
            }
            break;
            case 22: {
                SystemContext.getInstance().trackEvent("ykshow_suv");
                YukaThemeActivity.callMe(context);
            }
            break;
            case 26: {
                SystemContext.getInstance().trackEvent("voicemessage_uv");
                VoiceMessagePage.openVoiceMessageActivity(context);
            }
            break;
            case 27:
                SystemContext.getInstance().trackEvent("scan_uv");
                UIUtil.startActivity(context, CaptureActivity.class);
                break;
            case 5: {
                SystemContext.getInstance().trackEvent("box_paper_c");
                UIUtil.startActivity(context, WallPaperThumbActivity.class);
            }
            break;
            case 7: {
                SystemContext.getInstance().trackEvent(String.format("box_id%s_c", context.getString(R.string.toolbox_toolname_forum)));
                WebActivity.showNoAttachParam(context, "https://forum.example/", context.getString(R.string.toolbox_toolname_forum));
            }
            break;
            case 8: {
                SystemContext.getInstance().trackEvent(String.format("box_id%s_c", context.getString(R.string.toolbox_toolname_tieba)));
                WebActivity.showNoAttachParam(context, "https://tieba.baidu.com/f?kw=%E5%A4%A9%E8%B0%95", context.getString(R.string.toolbox_toolname_tieba));
            }
            break;
            case 16: {
                SystemContext.getInstance().trackEvent("hd_suv");
                if (isFromToolbox) {
                    SystemContext.getInstance().trackEvent("hd_uv");
                }
                UIUtil.startActivity(context, EventsActivity.class);
            }
            break;
        }
    }

    /**
     * Finds the on-screen bounds of the visible tool cell whose label contains name, summing row,
     * grid and cell offsets and adding the header height to top; with several matches the last one
     * wins, and null means no visible match.
     */
    private Rect getRecByName(String name) {
        Rect ret = null;
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup itemView = (ViewGroup) mListView.getChildAt(i);
            if (itemView == null) {
                continue;
            }
            ExpendHeightGridView gv = (ExpendHeightGridView) (itemView.findViewById(R.id.grid_view));
            if (gv == null) {
                continue;
            }
            int childCount = gv.getChildCount();
            for (int j = 0; j < childCount; j++) {
                ViewGroup child = (ViewGroup) gv.getChildAt(j);
                if (child == null) {
                    continue;
                }
                final TextView tvToolName = (TextView) child.findViewById(R.id.tv_toolname);
                if (tvToolName == null || tvToolName.getText() == null) {
                    continue;
                }
                if (tvToolName.getText().toString().contains(name)) {
                    int left = itemView.getLeft() + gv.getLeft() + child.getLeft();
                    int top = getResources().getDimensionPixelSize(R.dimen.main_head_height) + itemView.getTop() +
                            gv.getTop() + child.getTop();
                    int right = left + child.getWidth();
                    int bottom = top + child.getHeight();
                    ret = new Rect(left, top, right, bottom);
                }
            }
        }
        // When the recent group is the first visible row, the rect is moved up by that row's
        // visible height and the list scrolls by the same amount, so the rect fits the layout
        // after scrolling; e.g. top 0 and height 300 give offset 300, so a top of 800 becomes 500.
        if (hasFrequencyTool() && ret != null && mListView.getFirstVisiblePosition() == 0) {
            View firstChild = mListView.getChildAt(0);
            final int offset = firstChild.getHeight() + firstChild.getTop();
            if (offset > 0) {
                ret.top -= offset;
                ret.bottom -= offset;
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.smoothScrollBy(offset, 10);
                    }
                });
            }
        }
        return ret;
    }

    /**
     * True only when a recent group exists and holds at least one tool, i.e. when it takes the
     * first row.
     */
    private boolean hasFrequencyTool() {
        return mToolItemFrequently != null && mToolItemFrequently.getToolboxs() != null && mToolItemFrequently
                .getToolboxs().size() != 0;
    }

    private Handler handler = new Handler();

    /**
     * Shows the database-tool tip only while hasZLZTip is false, and only when the cell is found
     * with a non-zero width.
     */
    private Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TianyuConfig.hasZLZTip()) {
                Rect rec = getRecByName("资料站");
                if (rec != null && rec.width() != 0) {
                    MainActivity.showToolboxDataBaseTips(rec);
                }
            }
        }
    };

    /**
     * Posts the tip instead of running it at once, so it runs after the work already queued on the
     * handler; nothing happens when the fragment is not selected or not visible.
     */
    public void showTips() {
        if (isFragmentSelected() && this.isVisible()) {
            handler.post(tipsRunnable);
        }
    }

}
