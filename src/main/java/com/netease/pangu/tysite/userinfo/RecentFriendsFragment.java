/*
 * Shows a role's friends in a pull-to-refresh list, backed by a static in-memory buffer that is
 * also saved to and restored from a cache file. refreshView decides, from the buffer and the
 * view's creation time, whether to show cached friends, an empty view or a loading view, and
 * whether to start AsyncTaskGetFriends. That task loads the first page of LIMIT friends, replaces
 * the list and, on a non-empty success, stores it in the buffer and writes the file;
 * AsyncTaskGetMoreFriends appends the next page at the current list size. RolesAdapter draws each
 * friend, and when the remind settings panel is on it swaps the status icons for a remind toggle
 * while item clicks stop opening the person page.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.ouyu.OuyuActivity;
import com.netease.pangu.tysite.po.roles.Mapkey;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentFriendsFragment extends AbstractRecentConcernFragment {
    /**
     * Directory under the internal cache path, plus the file name, where readFilesystemBuffer and
     * AsyncTaskGetFriends read and write the whole buffer map.
     */
    private static final String CACHE_PATH = "/rolefriendscache";
    private static final String FILE_NAME = "rolefriends";
    /**
     * Page size for each friends request; the first page starts at offset 0 and each further page
     * starts at the current list size.
     */
    private static final int LIMIT = 20;
    /**
     * Shared by all instances and keyed by Mapkey, whose id is the gbid and whose time is when
     * that list was fetched; only non-empty successful first pages are put here.
     */
    private static Map<Mapkey, List<RoleInfo>> mFriendsBuffer = new HashMap<>();

    /**
     * Set when the view is created; buffered entries fetched before it count as stale in
     * isValidMapKey.
     */
    private long mInitTime;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private RolesAdapter mAdapter;
    /**
     * Backs the adapter; it can be the very list object stored in mFriendsBuffer, so appending to
     * it also changes the buffered list in memory.
     */
    private List<RoleInfo> mListFriends = new ArrayList<>();
    private String mGbid;

    private ImageButton mBtnRefresh;
    private ViewGroup mVgNothing;
    private ViewGroup mVgLoading;
    private ViewGroup mVgLoadFail;

    private int mTouchSlop;

    private static final String KEY_GBID = "key_gbid";
    private static final String KEY_ROLE_SERVER = "key_roleServer";
    private static final String KEY_ROLE_GENDER = "key_roleGender";

    private String mRoleServer;
    private int mRoleGender;

    /**
     * Puts the gbid, gender and server into the arguments bundle, which onViewCreated reads back;
     * gender and server are only used when opening a friend's person page.
     */
    public static RecentFriendsFragment instantiate(@NonNull String gbid, int gender, String serverId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GBID, gbid);
        bundle.putString(KEY_ROLE_SERVER, serverId);
        bundle.putInt(KEY_ROLE_GENDER, gender);

        RecentFriendsFragment fragment = new RecentFriendsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here, so mGbid stays null until the view exists; refreshView below
        // needs it.
        mGbid = getArguments().getString(KEY_GBID);
        mRoleGender = getArguments().getInt(KEY_ROLE_GENDER);
        mRoleServer = getArguments().getString(KEY_ROLE_SERVER);

        // Taken before refreshView, so every entry already in the static buffer is older than this
        // and gets refetched.
        mInitTime = System.currentTimeMillis();

        mPullListView = (PullToRefreshListView) view.findViewById(R.id.prlv_listview);
        mVgNothing = (ViewGroup) view.findViewById(R.id.vg_nothing);
        mVgLoading = (ViewGroup) view.findViewById(R.id.vg_loading);
        mVgLoadFail = (ViewGroup) view.findViewById(R.id.vg_loadfail);

        mBtnRefresh = (ImageButton) view.findViewById(R.id.ib_refresh);
        mBtnRefresh.setOnClickListener(mOnRefreshClick);

        View btnRefreshList = view.findViewById(R.id.tv_refresh_friend_list);
        btnRefreshList.setOnClickListener(mOnClickListener);

        View btnStart = view.findViewById(R.id.tv_start);
        btnStart.setOnClickListener(mOnClickListener);

        // BOTH lets a pull from the top rerun the first-page fetch and a pull from the bottom load
        // the next page, both through mOnPullRefresh.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
        mPullListView.setOnRefreshListener(mOnPullRefresh);

        mListView = mPullListView.getRefreshableView();
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setHorizontalScrollBarEnabled(false);
        mAdapter = new RolesAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        // rightNow forces the checks in refreshView to run, so cached friends, if any, show at
        // once while a fresh fetch starts, because their keys predate mInitTime.
        refreshView(mGbid, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean isLoadEmpty() {
        return false;
    }

    private void addTestData(){
        for(int i=0; i < 40; i++) {
            RoleInfo info = new RoleInfo();
            info.setPlayerName("测试数据"+i);
            info.setSex(i%2+1);
            info.setBindStatus(i%4==0? 1:0);
            info.setServer("30001");
            info.setGameStatus(i%3==0? 1:0);
            info.setServerName("ServerName" + i);
            info.setSchool(5);
            info.setSchoolName("光刃"+i);
            info.setHeadSnapshot("https://images.example/test-bucket/avatar.png?imageView&crop=1100_0_180_180");
            info.setLv(1+i);
            mListFriends.add(info);
        }
    }
    /**
     * Hides every other state view; showViewLoadFailIfNeed treats a visible loading view as the
     * sign that no content is on screen.
     */
    private void showViewLoading() {
        mPullListView.setVisibility(View.INVISIBLE);
        mVgNothing.setVisibility(View.INVISIBLE);
        mVgLoadFail.setVisibility(View.INVISIBLE);
        mVgLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the failure view only while the loading view is up, so a failed pull-to-refresh
     * over a shown list leaves that list visible.
     */
    private void showViewLoadFailIfNeed() {
        if (mVgLoading.getVisibility() == View.VISIBLE) {
            mPullListView.setVisibility(View.INVISIBLE);
            mVgNothing.setVisibility(View.INVISIBLE);
            mVgLoadFail.setVisibility(View.VISIBLE);
            mVgLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * true shows the empty view and false shows the list; the loading and failure views are hidden
     * either way.
     */
    private void showViewContent(boolean isNothing) {
        showViewNothing(isNothing);
        mVgLoadFail.setVisibility(View.INVISIBLE);
        mVgLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the static buffer with the map read from the cache file, when one is read, then
     * hands the buffer to Mapkey.clearMapKeyTime; it uses no instance state, so it can run before
     * any fragment exists.
     */
    @SuppressWarnings("unchecked")
    public static void readFilesystemBuffer() {
        {// mFriendsBuffer
            Object object = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME);
            if (object != null) {
                Map map = (Map) object;
                if (map != null) {
                    mFriendsBuffer = (Map<Mapkey, List<RoleInfo>>) map;
                }
            }

            Mapkey.clearMapKeyTime(mFriendsBuffer);
        }
    }

    public boolean hasFriends() {
        return mListFriends != null && mListFriends.size() > 0;
    }

    public void refreshList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when forced, when the gbid changes, when the buffered entry for the gbid is
     * missing or older than mInitTime, or when the list is empty. Example: same gbid, rightNow
     * false, a key fetched after mInitTime and 20 friends shown means nothing happens.
     */
    public void refreshView(String gbId, boolean rightNow) {
        if (rightNow || !StringUtil.equals(mGbid, gbId) || !isValidMapKey(getMapkey(gbId, mFriendsBuffer)) || mListFriends.size() == 0) {
            mGbid = gbId;
            // Ends any pull-to-refresh still in progress, since the list contents are about to be
            // replaced.
            mPullListView.onRefreshComplete();
            // An empty gbid shows the empty view and starts no fetch.
            if (TextUtils.isEmpty(mGbid)) {
                showViewContent(true);
            } else {
                if (getMapkey(mGbid, mFriendsBuffer) != null) {
                    // Shows the buffered friends at once; the lookup builds a key from the gbid
                    // with time 0.
                    mListFriends = mFriendsBuffer.get(new Mapkey(mGbid, 0));
                    if (mListFriends.size() == 0) {
                        showViewContent(true);
                    } else {
                        showViewContent(false);
                    }
                } else {
                    // With no buffered entry, the list starts empty under the loading view, and
                    // the fetch below fills it.
                    mListFriends = new ArrayList<>();
                    showViewLoading();
                }
                mAdapter.notifyDataSetChanged();

                // Refetches when the buffered entry is missing or stale, or the list is empty, so
                // a fresh non-empty entry from this session is reused without a request.
                if (!isValidMapKey(getMapkey(mGbid, mFriendsBuffer)) || mListFriends.size() == 0) {
                    new AsyncTaskGetFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            }
        }
    }

    public void scrollToTop() {
        mListView.smoothScrollToPosition(0);
    }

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
     * Does nothing before onViewCreated creates the adapter; otherwise every row is redrawn in the
     * chosen mode.
     */
    public void setRemindSetting(boolean isOn) {
        if (mAdapter != null) {
            if (isOn) {
                mAdapter.setSettingPanelOn(true);
            } else {
                mAdapter.setSettingPanelOn(false);
            }
        }
    }

    /**
     * Unlike pull-down, the refresh button first shows the loading view, so a failed fetch then
     * shows the failure view.
     */
    private View.OnClickListener mOnRefreshClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showViewLoading();
            new AsyncTaskGetFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_start:
                    UIUtil.startActivity(getActivity(), OuyuActivity.class);
                    break;
                // Same flow as the refresh button: loading view first, then a first-page fetch.
                case R.id.tv_refresh_friend_list:
                    // 刷新好友列表
                    showViewLoading();
                    new AsyncTaskGetFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
                    break;
            }
        }
    };

    /**
     * Pull-down reloads the first page without showing the loading view, so on failure the current
     * list stays on screen; pull-up appends the next page.
     */
    private PullToRefreshBase.OnRefreshListener2 mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // 下拉刷新
            new AsyncTaskGetFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // 上拉加载
            new AsyncTaskGetMoreFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * Fetches the first LIMIT friends for the gbid captured on the UI thread and replaces the list
     * only if that gbid is still current; a non-empty successful result is buffered and saved even
     * if the gbid has changed since.
     */
    private class AsyncTaskGetFriends extends AsyncTask<Void, Void, Map<Integer, Object>> {
        private String mCurGbid;

        @Override
        protected void onPreExecute() {
            // Captured before the background work starts, so onPostExecute can tell whether the
            // shown gbid changed meanwhile.
            mCurGbid = mGbid;
        }

        @Override
        protected Map<Integer, Object> doInBackground(Void... params) {
            return RoleService.getInstance().getFriends(0, LIMIT, mCurGbid);
        }

        @Override
        protected void onPostExecute(Map<Integer, Object> resultMap) {
            // Skips all work, including caching, once the activity is finishing.
            if (!ContextUtils.isFinishing(getActivity())) {
                // The service returns the HttpResult under key 1 and the role list under key 2.
                HttpResult httpResult = (HttpResult) resultMap.get(1);
                List<RoleInfo> listRoles = (List<RoleInfo>) resultMap.get(2);

                // A result for a gbid that is no longer shown leaves the UI alone.
                if (StringUtil.equals(mCurGbid, mGbid)) {
                    mPullListView.onRefreshComplete();
                    // A null result means no response: show the network tip, and the failure view
                    // only if nothing was on screen.
                    if (httpResult == null) {
                        HttpUpDownUtil.checkAndTipsNetworkError();
                        showViewLoadFailIfNeed();
                        return;
                    } else if (httpResult.resCode != Constants.RES_CODE_SUCC) {
                        ToastUtil.showToast(httpResult.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                        showViewLoadFailIfNeed();
                        return;
                    } else {
                        // A null list on success becomes an empty one and shows the empty view.
                        mListFriends = listRoles;

                        if (mListFriends == null) {
                            mListFriends = new ArrayList<>();
                        }

                        mAdapter.notifyDataSetChanged();

                        if (mListFriends.size() == 0) {
                            showViewContent(true);
                        } else {
                            showViewContent(false);
                        }
                    }
                }

                // Runs outside the gbid check, so a result for a previously shown gbid is still
                // cached under that gbid. The new key's time is now, which is after mInitTime, so
                // refreshView treats it as fresh.
                if (httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC && listRoles != null && listRoles.size() != 0) {
                    Mapkey mapkey = new Mapkey(mCurGbid, System.currentTimeMillis());
                    // If an equal key is already present, HashMap.put alone would keep the old key
                    // object and its old time; removing first makes the new key the stored one.
                    mFriendsBuffer.remove(mapkey);
                    mFriendsBuffer.put(mapkey, listRoles);

                    // Writes the whole map, so the file holds every buffered gbid, not just this
                    // one.
                    FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME, mFriendsBuffer);
                }
            }
        }
    }

    /**
     * Loads the page that follows the rows already shown and appends it while the gbid is
     * unchanged.
     */
    private class AsyncTaskGetMoreFriends extends AsyncTask<Void, Void, Map<Integer, Object>> {
        private String mCurGbid;
        private int mOffset;

        @Override
        protected void onPreExecute() {
            mCurGbid = mGbid;
            // Read on the UI thread before the request. Example: with 20 friends shown the request
            // asks for offset 20, limit 20.
            mOffset = mListFriends.size();
        }

        @Override
        protected Map<Integer, Object> doInBackground(Void... params) {
            return RoleService.getInstance().getFriends(mOffset, LIMIT, mCurGbid);
        }

        @Override
        protected void onPostExecute(Map<Integer, Object> resultMap) {
            if (!ContextUtils.isFinishing(getActivity())) {
                HttpResult httpResult = (HttpResult) resultMap.get(1);
                List<RoleInfo> listRoles = (List<RoleInfo>) resultMap.get(2);

                if (StringUtil.equals(mCurGbid, mGbid)) {
                    mPullListView.onRefreshComplete();

                    if (httpResult == null) {
                        HttpUpDownUtil.checkAndTipsNetworkError();
                        return;
                    } else if (httpResult.resCode != Constants.RES_CODE_SUCC ) {
                        // Any failure other than not being logged in shows its reason; not being
                        // logged in returns silently.
                        if (httpResult.resCode != Constants.RES_CODE_NO_LOGIN){
                            ToastUtil.showToast(httpResult.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }

                        return;
                    }

                    // A null or empty page means everything is loaded; a toast says so and the
                    // list stays as it is.
                    if (listRoles == null || listRoles.size() == 0) {
                        ToastUtil.showToast(getActivity().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
                        return;
                    }

                    // When mListFriends is the buffered list object, this also extends the
                    // buffered list; the cache file is not rewritten here.
                    mListFriends.addAll(listRoles);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Draws mListFriends; isSettingPanelOn switches every row between status icons and the remind
     * toggle, and the item click listener reads it too.
     */
    private class RolesAdapter extends BaseAdapter {
        private boolean isSettingPanelOn = false;

        void setSettingPanelOn(boolean isOn) {
            this.isSettingPanelOn = isOn;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mListFriends.size();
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
            final Holder holder;
            if (convertView == null) {
                // Inflating with a null parent drops the layout root's own layout params, so
                // fixed-height params are set below on every call.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_role_white_item, null);
                holder = new Holder(convertView);

                ViewGroup vgFunctionArea = (ViewGroup) convertView.findViewById(R.id.vg_function_area);
                // Hidden only when a row view is first created; recycled views keep that state.
                vgFunctionArea.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            fillView(holder, mListFriends.get(position));

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            int height = getResources().getDimensionPixelSize(R.dimen.role_list_item_height);
            layoutParams.height = height;
            convertView.setLayoutParams(layoutParams);

            return convertView;
        }

        private void fillView(Holder holder, RoleInfo role) {
            if (holder == null || role == null) {
                return;
            }

            holder.tvIntimacy.setVisibility(View.VISIBLE);
            GlideImageLoader.getInstance().displayCircle(getActivity(), StringUtil.getNosUrlWidthQuality(role.getHeadSnapshot(), 50), holder.ivAvatar,
                    Constants.getSchoolDefaultAvatarId(role.getSchool()), true);
            holder.tvName.setText(role.getPlayerName());

            UIUtil.setGenderImageView(holder.ivSex, role.getSex());

            if (role.hasFriendTypeJieqi()) {
                holder.ivJieqi.setVisibility(View.VISIBLE);
            } else {
                holder.ivJieqi.setVisibility(View.GONE);
            }

            if (role.hasFriendTypeShimen()) {
                holder.ivShimen.setVisibility(View.VISIBLE);
            } else {
                holder.ivShimen.setVisibility(View.GONE);
            }

            holder.tvServer.setText(role.getServerName());
            holder.tvSchool.setText(role.getSchoolName());
            holder.tvLevel.setText(role.getLv() + "级");

            // A negative intimacy shows dashes in place of the number and its text.
            if (role.getIntimacy() < 0) {
                holder.tvIntimacy.setText("亲密度--（--）");
            } else {
                holder.tvIntimacy.setText(String.format("亲密度%d（%s）", role.getIntimacy(), role.getIntimacyText()));
            }

            // The remind tag shows in both modes; INVISIBLE keeps its space in the row.
            holder.ivFriendRemindTag.setVisibility(role.isFriendRemindOpen() ? View.VISIBLE : View.INVISIBLE);

            // Settings mode hides the enter and online/offline icons and shows the toggle drawn
            // for the role's current remind state.
            if (isSettingPanelOn) {
                holder.ivRemindSet.setVisibility(View.VISIBLE);
                holder.ivRemindSet.setBackgroundResource(role.isFriendRemindOpen() ? R.drawable.friend_remind_open : R.drawable.friend_remind_close);
                holder.ivEnter.setVisibility(View.GONE);
                holder.ivOffline.setVisibility(View.GONE);
                holder.ivOnline.setVisibility(View.GONE);
            } else {
                holder.ivRemindSet.setVisibility(View.GONE);
                // Unbound roles show the enter icon; bound roles show offline when gameStatus is 0
                // and online for any other value.
                if (role.getBindStatus() == RoleInfo.UNBIND) {
                    holder.ivEnter.setVisibility(View.VISIBLE);
                    holder.ivOffline.setVisibility(View.GONE);
                    holder.ivOnline.setVisibility(View.GONE);
                } else {
                    holder.ivEnter.setVisibility(View.GONE);

                    if (role.getGameStatus() == 0) {
                        holder.ivOffline.setVisibility(View.VISIBLE);
                        holder.ivOnline.setVisibility(View.GONE);
                    } else {
                        holder.ivOffline.setVisibility(View.GONE);
                        holder.ivOnline.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * View cache for one row, stored as the row's tag; ButterKnife.bind fills these fields from
     * the row view through the generated binding, which throws if a view is missing.
     */
    class Holder {
        @BindView(R.id.iv_avatar)
        ImageView ivAvatar;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.iv_sex)
        ImageView ivSex;
        @BindView(R.id.iv_jieqi)
        ImageView ivJieqi;
        @BindView(R.id.iv_shimen)
        ImageView ivShimen;
        @BindView(R.id.tv_server)
        TextView tvServer;
        @BindView(R.id.tv_school)
        TextView tvSchool;
        @BindView(R.id.tv_level)
        TextView tvLevel;
        @BindView(R.id.iv_remind_set)
        ImageView ivRemindSet;
        @BindView(R.id.tv_intimacy)
        TextView tvIntimacy;
        @BindView(R.id.iv_offline)
        ImageView ivOffline;
        @BindView(R.id.iv_online)
        ImageView ivOnline;
        @BindView(R.id.iv_enter)
        ImageView ivEnter;
        @BindView(R.id.iv_friend_remind_tag)
        ImageView ivFriendRemindTag;

        Holder(@NonNull View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Clicks do nothing while the settings panel is on; otherwise they open the clicked friend's
     * person page using this fragment's gbid, gender and server. The id is the adapter position,
     * since getItemId returns the position.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RoleInfo role = mListFriends.get((int) id);
            if (!mAdapter.isSettingPanelOn) {
                GetAndShowPersonPageAsyncTask getAndShowPersonPageAsyncTask = new GetAndShowPersonPageAsyncTask(getActivity(), mGbid, mRoleGender, mRoleServer, role.getGbId());
                getAndShowPersonPageAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    };


    /**
     * Fresh only if fetched after this view was created. Example: mInitTime 1000 and key time 1500
     * give 500 > 0, so valid; key time 1000 gives 0, so stale.
     */
    private boolean isValidMapKey(Mapkey mapkey) {
        return mapkey != null && (mapkey.getTime() - mInitTime > 0);
    }

    /**
     * Linear scan that matches each key's id against gbid and ignores its time; returns the first
     * match, or null when none matches.
     */
    private Mapkey getMapkey(String gbid, Map<Mapkey, ?> map) {
        for (Map.Entry<Mapkey, ?> entry : map.entrySet()) {
            if (StringUtil.equals(entry.getKey().getId(), gbid)) {
                return entry.getKey();
            }
        }

        return null;
    }
}
