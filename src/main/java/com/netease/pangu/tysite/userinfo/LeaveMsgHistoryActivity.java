/*
 * Shows the leave-message conversation between the current main role and one other role as a chat
 * list. initView reads the intent extras, restores the cached list for that pair and starts
 * GetMsgAsyncTask, which replaces the list with the newest page. Pulling down from the start runs
 * GetMoreMsgAsyncTask, which puts older pages in front. All tasks share mListMsg with
 * LeaveMsgAdapter, which draws each entry on the left or the right. RmMsgAsyncTask removes a
 * deleted entry from that list. Initial loads and deletions write the list back to the cache under
 * a key built from the pair's ids.
 */
package com.netease.pangu.tysite.userinfo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgInfo;
import com.netease.pangu.tysite.userinfo.service.LeaveMsgService;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ACache;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LeaveMsgHistoryActivity extends ActionBarActivity {

    /**
     * Page size for both fetch tasks: each request asks the service for up to 20 entries.
     */
    private static final int LIMIT = 20;

    /**
     * Intent extra keys: initView reads a serialized LeaveMsgInfo under TAG_LEAVE_MSG and the
     * owner RoleInfo under TAG_OWNER_ROLE. Both must be present, because their getters are called
     * without null checks.
     */
    public static final String TAG_LEAVE_MSG = "tag_leave_msg";
    public static final String TAG_OWNER_ROLE = "tag_owner_role";
    /**
     * Joined with the reply id and then the guest id of the viewed message to form the cache key,
     * so each pair of roles gets its own cached history.
     */
    public static final String MSG_HISTORY_CACHE_PREFIX = "msg_history_cache_prefix_";
    /**
     * Preference flag that keeps the long-click guide visible. It defaults to true and is set to
     * false once the guide is tapped.
     */
    private static final String PREFERENCE_MSG_HIS_LONGCLICK_TIPS =
            "msg_his_longclick_tips";
    /**
     * Smallest gap in milliseconds between a row and the row above it for the row to show its own
     * time label.
     */
    private static final int SHOW_TIME_INTEGER = 60000;// 1分钟
    private SharedPreferences mPreference;

    ACache mCache;
    private LeaveMsgInfo mLookLeaveMsg;
    /**
     * Backing list for the adapter, shared by all tasks. It starts as the cached copy and is
     * replaced or extended only in onPostExecute callbacks, each followed by notifyDataSetChanged.
     */
    private List<LeaveMsgInfo> mListMsg = new ArrayList<>();

    /**
     * mMainRoleInfo is used to pick the peer id, the row side and the right to delete.
     * mOwnerRoleInfo only supplies the server for history requests.
     */
    private RoleInfo mMainRoleInfo;
    private RoleInfo mOwnerRoleInfo;
    private LeaveMsgAdapter mAdapter;
    private ListView mListView;

    @BindView(R.id.prlv_listview)
    PullToRefreshListView mPullListView;
    @BindView(R.id.vg_guide)
    ViewGroup mVgGuide;
    @BindView(R.id.vg_nothing)
    ViewGroup mVgNothing;
    @BindView(2131755832)
    LinearLayout mViewLoading;
    @BindView(2131755829)
    LinearLayout mViewLoadFail;

    /**
     * Closes the activity when the base class reports a finished fling, and returns true to mark
     * the gesture as handled.
     */
    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leavemsg_history);
        // Binding has to happen before initView, which uses the bound list, guide and state views.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The cache and the extras are read before getCacheList, because the cache key is built
        // from mLookLeaveMsg.
        mPreference = SystemContext.getInstance().getSettingPreferences();
        mCache = SystemContext.getInstance().getCommonCache();
        mLookLeaveMsg = (LeaveMsgInfo) getIntent().getSerializableExtra(TAG_LEAVE_MSG);
        mOwnerRoleInfo = (RoleInfo) getIntent().getSerializableExtra(TAG_OWNER_ROLE);
        mMainRoleInfo = SystemEnvirment.getCurrentMainRole();
        mListMsg = getCacheList();

        // Titles the action bar with the nickname of the viewed message's guest.
        initActionBar(mLookLeaveMsg.getGuestNickName(), new int[0], new int[0]);

        mListView = mPullListView.getRefreshableView();
        // Only the pull from the list's start is enabled, and that pull fetches older pages
        // through onPullDownToRefresh.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载更多");
        mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
        mPullListView.setOnRefreshListener(mOnPullRefresh);
        mAdapter = new LeaveMsgAdapter();


        mListView.setAdapter(mAdapter);
        // The guide stays visible unless it was dismissed earlier, since the preference defaults
        // to true.
        if (!mPreference.getBoolean(PREFERENCE_MSG_HIS_LONGCLICK_TIPS, true)) {
            mVgGuide.setVisibility(View.GONE);
        }
        // With cached entries, jumps to the last row at once, so the cached history shows at its
        // end before the network reply arrives.
        if (mListMsg.size() != 0) {
            mListView.setSelection(mListMsg.size() - 1);
        }
        // This is a non-pull load, so its onPreExecute shows the loading view only when nothing
        // came from the cache.
        new GetMsgAsyncTask(false).executeOnExecutor(
                SystemContext.getInstance().getExecutor());
    }

    /**
     * Loads the newest page at offset 0 and replaces the whole list with it. mIsPullRefresh is
     * true for the pull-up callback and false for the initial load and the retry button. Only the
     * false case can show the loading or fail view.
     */
    class GetMsgAsyncTask extends AsyncTask<Void, Void, TwoTuple<HttpResult, List<LeaveMsgInfo>>> {

        boolean mIsPullRefresh;

        GetMsgAsyncTask(boolean isPullRefresh) {
            mIsPullRefresh = isPullRefresh;
        }

        @Override
        protected void onPreExecute() {
            if (!mIsPullRefresh) {
                if (mListMsg.size() == 0) {
                    showViewLoading();
                } else {
                    showViewLoadSuccess();
                }
            }
        }

        @Override
        protected TwoTuple<HttpResult, List<LeaveMsgInfo>> doInBackground(Void... params) {
            // The queried id is the side of the viewed message that is not the main role. If the
            // main role is the guest, the reply id is queried; otherwise the guest id is.
            if (StringUtil.equals(mLookLeaveMsg.getGuestGbId(), mMainRoleInfo.getGbId())) {
                return LeaveMsgService.getInstance()
                        .getLeaveMsgHistory(mLookLeaveMsg.getReplyGbId(),
                                mOwnerRoleInfo.getServer(), LIMIT, 0);
            } else {
                return LeaveMsgService.getInstance()
                        .getLeaveMsgHistory(mLookLeaveMsg.getGuestGbId(),
                                mOwnerRoleInfo.getServer(), LIMIT, 0);
            }
        }

        @Override
        protected void onPostExecute(TwoTuple<HttpResult, List<LeaveMsgInfo>> httpResultListTwoTuple) {
            // The refresh header is reset even when the activity is finishing.
            mPullListView.onRefreshComplete();
            if (!ContextUtils.isFinishing(LeaveMsgHistoryActivity.this)) {
                // A null result counts as a request failure, and the toast tells a missing network
                // apart from other failures.
                if (httpResultListTwoTuple == null) {
                    if (!HttpUpDownUtil.isNetworkAvailable(
                            SystemContext.getInstance().getContext())) {
                        ToastUtil.showToast(
                                SystemContext.getInstance().getContext().getString(
                                        R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast("获取历史消息失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    // The fail view replaces the list only for a non-pull load with nothing
                    // cached. Otherwise the rows already shown stay on screen.
                    if (!mIsPullRefresh && mListMsg.size() == 0) {
                        showViewLoadFail();
                    }
                } else if (httpResultListTwoTuple.first.resCode != Constants.RES_CODE_SUCC) {
                    ToastUtil.showToast(httpResultListTwoTuple.first.resReason, Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                    if (!mIsPullRefresh && mListMsg.size() == 0) {
                        showViewLoadFail();
                    }
                } else {
                    showViewLoadSuccess();
                    // The page is reversed in place before it replaces the list, and the reversed
                    // list is cached, so the next opening restores it in the same order.
                    Collections.reverse(httpResultListTwoTuple.second);
                    mListMsg.clear();
                    mListMsg.addAll(httpResultListTwoTuple.second);
                    putCacheList(mListMsg);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the last row, which after the reversal holds the first entry the
                    // service returned.
                    mListView.setSelection(mListMsg.size() - 1);

                }
            }
        }
    }

    /**
     * Loads the next older page, using the current list size as the offset, and puts it in front.
     * It never touches the loading or fail views or the cache.
     */
    class GetMoreMsgAsyncTask extends AsyncTask<Void, Void, TwoTuple<HttpResult, List<LeaveMsgInfo>>> {

        GetMoreMsgAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected TwoTuple<HttpResult, List<LeaveMsgInfo>> doInBackground(Void... params) {


            // Chooses the peer the same way as GetMsgAsyncTask, but the offset is mListMsg.size():
            // with 20 rows shown, it asks for up to 20 entries starting at offset 20.
            if (StringUtil.equals(mLookLeaveMsg.getGuestGbId(), mMainRoleInfo.getGbId())) {
                return LeaveMsgService.getInstance()
                        .getLeaveMsgHistory(mLookLeaveMsg.getReplyGbId(),
                                mOwnerRoleInfo.getServer(), LIMIT, mListMsg.size());
            } else {
                return LeaveMsgService.getInstance()
                        .getLeaveMsgHistory(mLookLeaveMsg.getGuestGbId(),
                                mOwnerRoleInfo.getServer(), LIMIT, mListMsg.size());
            }
        }

        @Override
        protected void onPostExecute(TwoTuple<HttpResult, List<LeaveMsgInfo>>
                                             httpResultListTwoTuple) {
            mPullListView.onRefreshComplete();
            if (!ContextUtils.isFinishing(LeaveMsgHistoryActivity.this)) {
                if (httpResultListTwoTuple == null) {
                    if (!HttpUpDownUtil.isNetworkAvailable(
                            SystemContext.getInstance().getContext())) {
                        ToastUtil.showToast(
                                SystemContext.getInstance().getContext().getString(
                                        R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast("获取历史消息失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                } else if (httpResultListTwoTuple.first.resCode != Constants.RES_CODE_SUCC) {
                    ToastUtil.showToast(httpResultListTwoTuple.first.resReason, Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                } else {
                    // An empty page means there is nothing older, which is reported with a toast
                    // instead of changing the list.
                    if (httpResultListTwoTuple.second.size() != 0) {
                        Collections.reverse(httpResultListTwoTuple.second);
                        // Reversed and inserted at index 0, so the older entries sit above the
                        // current ones.
                        mListMsg.addAll(0, httpResultListTwoTuple.second);
                        mAdapter.notifyDataSetChanged();
                        // Selecting the count of new rows keeps the previous first row at the top:
                        // with 15 new rows, position 15 is the row that was at position 0 before
                        // the insert.
                        mListView.setSelection(httpResultListTwoTuple.second.size());

                    } else {
                        ToastUtil.showToast(getString(R.string.already_load_all), Gravity.CENTER,
                                Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    /**
     * Returns the cached list for this pair, or a new empty list when nothing is stored. The
     * stored object is cast to a list of LeaveMsgInfo without a check.
     */
    List<LeaveMsgInfo> getCacheList() {
        Object o = mCache.getAsObject(MSG_HISTORY_CACHE_PREFIX +
                mLookLeaveMsg.getReplyGbId() + mLookLeaveMsg.getGuestGbId());
        return o != null ? (List<LeaveMsgInfo>) o : new ArrayList<LeaveMsgInfo>();
    }

    /**
     * Stores the list under the same key that getCacheList reads, and the cast means the list
     * passed in must be an ArrayList.
     */
    void putCacheList(List<LeaveMsgInfo> list) {
        mCache.put(MSG_HISTORY_CACHE_PREFIX +
                mLookLeaveMsg.getReplyGbId() + mLookLeaveMsg.getGuestGbId(), (ArrayList) list);
    }

    /**
     * Each of the three show methods makes exactly one of the loading view, the fail view and the
     * list visible.
     */
    private void showViewLoading() {
        mViewLoading.setVisibility(View.VISIBLE);
        mViewLoadFail.setVisibility(View.GONE);
        mPullListView.setVisibility(View.GONE);
    }

    private void showViewLoadFail() {
        mViewLoading.setVisibility(View.GONE);
        mViewLoadFail.setVisibility(View.VISIBLE);
        mPullListView.setVisibility(View.GONE);
    }

    private void showViewLoadSuccess() {
        mViewLoading.setVisibility(View.GONE);
        mViewLoadFail.setVisibility(View.GONE);
        mPullListView.setVisibility(View.VISIBLE);
    }

    /**
     * Pulling down from the start fetches an older page, and the pull-up callback reloads the
     * newest page as a pull refresh.
     */
    private PullToRefreshBase.OnRefreshListener2 mOnPullRefresh = new PullToRefreshBase
            .OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            new GetMoreMsgAsyncTask().executeOnExecutor(
                    SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            new GetMsgAsyncTask(true).executeOnExecutor(
                    SystemContext.getInstance().getExecutor());
        }

    };

    /**
     * Tapping the guide hides it and stores false, so later openings keep it hidden; commit writes
     * the value before returning. The empty-state button reruns the initial load, including the
     * loading and fail views.
     */
    @OnClick({R.id.btn_nothing_action, R.id.vg_guide})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vg_guide:
                mVgGuide.setVisibility(View.GONE);
                mPreference.edit().putBoolean(PREFERENCE_MSG_HIS_LONGCLICK_TIPS, false).commit();
                break;
            case R.id.btn_nothing_action:
                new GetMsgAsyncTask(false).executeOnExecutor(
                        SystemContext.getInstance().getExecutor());
                break;
        }
    }

    /**
     * Draws mListMsg as chat rows with one of two layouts per row, and reuses rows through a
     * ViewHolder kept in each row's tag.
     */
    class LeaveMsgAdapter extends BaseAdapter {

        /**
         * Holds a row's views and the message now drawn in it. getView reassigns leaveMsgInfo, so
         * the listeners set once in the constructor act on the row's current message.
         */
        class ViewHolder {
            @BindView(R.id.tv_time)
            TextView tvTime;
            @BindView(R.id.iv_avatar)
            ImageView ivAvatar;
            @BindView(R.id.tv_message)
            TextView tvMessage;
            LeaveMsgInfo leaveMsgInfo;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the person page of the row's guest, passing the main role's id,
                        // sex and server name.
                        new GetAndShowPersonPageAsyncTask(LeaveMsgHistoryActivity.this,
                                mMainRoleInfo.getGbId(), mMainRoleInfo.getSex(),
                                mMainRoleInfo.getServerName(), leaveMsgInfo.getGuestGbId()).
                                executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                });
                tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The delete menu is offered only when the main role is the owner or the
                        // guest of the message, compared ignoring case. The long click is consumed
                        // either way.
                        String[] items = new String[]{"删除"};
                        if (StringUtil.equalsIgnoreCase(mMainRoleInfo.getGbId(),
                                leaveMsgInfo.getOwnerGbId()) ||
                                StringUtil.equalsIgnoreCase(mMainRoleInfo.getGbId(),
                                        leaveMsgInfo.getGuestGbId())) {
                            // The message is passed in as the dialog's context object and read
                            // back as objectContext, so deletion targets the message that was
                            // pressed even if the row is recycled before confirmation.
                            DialogUtils.showListDialog(LeaveMsgHistoryActivity.this, items,
                                    leaveMsgInfo, new DialogUtils.SelectItemListener() {
                                        @Override
                                        public void onItemSelect(final Object objectContext, int which) {
                                            // Deletion runs only from the confirm button, and
                                            // cancel has no listener.
                                            DialogUtils.showChoiceDialog(LeaveMsgHistoryActivity.this, false, "",
                                                    "您确认删除这条留言吗？", getString(R.string.ok), getString(R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            new RmMsgAsyncTask((LeaveMsgInfo) objectContext)
                                                                    .executeOnExecutor(
                                                                            SystemContext.getInstance().getExecutor());
                                                        }
                                                    }, null);
                                        }
                                    });
                        }
                        return true;
                    }
                });
            }
        }

        /**
         * Besides returning the size, it shows the empty-state group when the list is empty and
         * otherwise hides it while keeping its space. This runs each time the list asks for the
         * count.
         */
        @Override
        public int getCount() {
            int count = mListMsg.size();
            if (count == 0) {
                mVgNothing.setVisibility(View.VISIBLE);
            } else {
                mVgNothing.setVisibility(View.INVISIBLE);
            }
            return
                    count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private final static int VIEW_TYPE_LEFT = 0;
        private final static int VIEW_TYPE_RIGHT = 1;

        /**
         * Two view types make sure a recycled row is reused only for the same side.
         * getItemViewType must therefore return only 0 or 1.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Rows cannot be selected as list items; clicks are handled by the avatar and message
         * views inside each row.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Messages whose guest is the main role go on the right, and all others go on the left.
         */
        @Override
        public int getItemViewType(int position) {
            return StringUtil.equalsIgnoreCase(mMainRoleInfo.getGbId(),
                    mListMsg.get(position).getGuestGbId()) ? VIEW_TYPE_RIGHT : VIEW_TYPE_LEFT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int viewType = getItemViewType(position);
            // A row is inflated only when there is nothing to recycle. The list passes back a row
            // of the same view type, so the layout matches.
            if (convertView == null) {
                if (viewType == VIEW_TYPE_LEFT) {
                    convertView = LayoutInflater.from(LeaveMsgHistoryActivity.this).
                            inflate(R.layout.view_leavemsg_history_item_left, parent, false);
                } else {
                    convertView = LayoutInflater.from(LeaveMsgHistoryActivity.this).
                            inflate(R.layout.view_leavemsg_history_item_right, parent, false);
                }
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            LeaveMsgInfo leaveMsgInfo = mListMsg.get(position);
            // The row above (position - 1) decides whether the time label is shown, and the first
            // row always shows it.
            LeaveMsgInfo nextLeaveMsgInfo = position == 0 ? null : mListMsg.get(position - 1);
            viewHolder.leaveMsgInfo = leaveMsgInfo;

            // The label is hidden when this message is less than 60000 ms after the row above. For
            // example, times 1000000 and 1030000 differ by 30000, so the label is hidden, while a
            // gap of 60000 or more shows it.
            if (nextLeaveMsgInfo != null
                    && leaveMsgInfo.getTime() - nextLeaveMsgInfo.getTime() < SHOW_TIME_INTEGER) {
                viewHolder.tvTime.setVisibility(View.GONE);
            } else {
                viewHolder.tvTime.setVisibility(View.VISIBLE);
                viewHolder.tvTime.setText(
                        TimeUtils.formatTimeFromCurrent(leaveMsgInfo.getTime()));
            }
            viewHolder.tvMessage.setText(leaveMsgInfo.getMessage());

            // Both sides load the guest's avatar with round corners, using the default drawable as
            // a fallback.
            GlideImageLoader.getInstance().displayRoundCorner(LeaveMsgHistoryActivity.this,
                    leaveMsgInfo.getGuestAvatarUrl(),
                    viewHolder.ivAvatar, R.drawable.avatar_default_round_corner, true);

            return convertView;
        }
    }

    /**
     * Deletes one message on the server while a progress dialog shows. On success, it removes the
     * message from the list and the cache and reports it to the delete listeners.
     */
    class RmMsgAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        ProgressDialog mProgressDialog;
        LeaveMsgInfo mLeaveMsgInfo;

        RmMsgAsyncTask(LeaveMsgInfo leaveMsgInfo) {
            mLeaveMsgInfo = leaveMsgInfo;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(LeaveMsgHistoryActivity.this,
                    "", "正在删除...");
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            // Each request sends the message's db id, its owner id and a fresh random UUID string.
            return LeaveMsgService.getInstance().removeMessage(mLeaveMsgInfo.getMsgDbId(),
                    mLeaveMsgInfo.getOwnerGbId(), UUID.randomUUID().toString());
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            // The dialog is dismissed before the finishing check, so it is closed even when the
            // activity is going away.
            DialogUtils.dismissDialog(mProgressDialog);
            if (!ContextUtils.isFinishing(LeaveMsgHistoryActivity.this)) {
                // Server maintenance and a deleted owner role each get their own toast. Any other
                // result goes to checkAndTipsError with a generic failure text.
                if (httpResult != null && httpResult.resCode == Constants.RES_CODE_GAME_SERVER_MAINTAIN) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(
                            R.string.leavemsg_server_maintain_cannot_del), Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                } else if (httpResult != null && httpResult.resCode == Constants.RES_CODE_GAME_ROLE_OWNER_DELETE) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(
                            R.string.leavemsg_role_delete_cannot_delete),
                            Gravity.CENTER, Toast.LENGTH_SHORT);
                } else if (!HttpUpDownUtil.checkAndTipsError("删除失败！", httpResult)) {
                    mListMsg.remove(mLeaveMsgInfo);
                    LeaveMsgInfo.callDeleteListener(mLeaveMsgInfo);
                    putCacheList(mListMsg);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
