/*
 * Shows the messages left for the current main role as a pull-to-refresh list. The list view
 * drives loading through mEventListener: cached messages appear first, a refresh fetches the first
 * page and replaces both the list and the per-role cache, and loading more appends later pages
 * using the list size as the offset. The adapter and row holders read the shared mListMsg, and
 * taps on a row, avatar or name start background tasks that open a message board or the guest's
 * personal page. A refresh that reports new messages slides a count banner down for a few seconds.
 */
package com.netease.pangu.tysite.userinfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgInfo;
import com.netease.pangu.tysite.userinfo.service.LeaveMsgService;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LeaveMessagesActivity extends ActionBarActivity {

    /**
     * Read once in initView; while it is null the item count is 0 and both fetch callbacks return
     * null without calling the service.
     */
    private RoleInfo mMainRoleInfo;
    private PullRefreshListViewTemplet mPullrefreshView;

    /**
     * Page size for every fetch; for example, the second page asks for 20 messages starting at
     * offset 20.
     */
    private static final int LIMIT = 20;
    /**
     * Cache key prefix; the role's id is appended, or the prefix is used alone when no role is
     * known.
     */
    private static final String LEAVE_MESSAGE_CACHE_PREFIX = "my_leave_message_prefix_";

    private LeaveMsgAdapter mAdapter;
    /**
     * Backing data for the adapter, row clicks and paging offset; onGetBufferData may replace it
     * with the cached list object, so other code must read the field each time rather than keep a
     * reference.
     */
    private List<LeaveMsgInfo> mListMsg = new ArrayList<>();

    private ViewGroup mVgNewMsg;
    private TextView mTvNewMsg;
    /**
     * Kept so that a second show is skipped while this one runs, and so that onPause can cancel
     * it.
     */
    AnimatorSet mAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** init view. */
        setContentView(R.layout.activity_leave_msg_stranger);
        initActionBar("留言", new int[0], new int[0]);
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling also fires the end listener, which hides the banner, so it does not stay
        // shown after the screen comes back.
        dismissNewMsgAnimation();
    }

    private void initView() {
        mMainRoleInfo = SystemEnvirment.getCurrentMainRole();

        mPullrefreshView = (PullRefreshListViewTemplet) this.findViewById(R.id.view_pullrefresh);
        mVgNewMsg = (ViewGroup) findViewById(R.id.vg_new_msg);
        mTvNewMsg = (TextView) findViewById(R.id.tv_new_msg);

        mAdapter = new LeaveMsgAdapter();
        mPullrefreshView.init(true, mEventListener, mAdapter, getString(R.string.nothing_tips_mymessage), "", "");
        mPullrefreshView.setCommentMsgType();
    }

    /**
     * Callbacks through which the pull-refresh view loads and shows messages; each fetch method
     * returns a tuple that the matching Post method casts back and applies.
     */
    PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener() {
        @Override
        public void onTipsClick() {
        }

        @Override
        public int onGetItemCount() {
            // Zero with no main role, so the list shows as empty even if mListMsg holds data.
            return mMainRoleInfo == null ? 0 : mListMsg.size();
        }

        @Override
        public boolean onGetBufferData() {
            // With no role there is nothing to load, and true is returned without touching the
            // list.
            if (mMainRoleInfo == null) {
                return true;
            }

            // Swaps in the cached list object, or a fresh empty list, and returns false when
            // nothing was cached.
            mListMsg = getCacheList();

            return mListMsg.size() != 0;
        }

        @Override
        public Object onGetData() {
            if (mMainRoleInfo == null) {
                return null;
            } else {
                // The stored newest-message time for this role goes along with offset 0 and LIMIT;
                // onGetDataPost updates it after each successful refresh.
                long newestLeaveMessageTime = TianyuConfig.getNewestLeaveMessageTime(mMainRoleInfo.getGbId());
                ThreeTuple<HttpResult, List<LeaveMsgInfo>, Integer> result = LeaveMsgService.getInstance()
                        .getLeaveMessages(LIMIT, 0, newestLeaveMessageTime);
                return result;
            }
        }

        @Override
        public boolean onGetDataPost(Object result) {
            if (mMainRoleInfo == null) {
                return true;
            }

            ThreeTuple<HttpResult, List<LeaveMsgInfo>, Integer> listResult = (ThreeTuple<HttpResult, List<LeaveMsgInfo>, Integer>) result;

            // A null result gets the network-error tip; the return value tells whether entries,
            // such as cached ones, are still there to show.
            if (listResult == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                return mListMsg.size() != 0;
            }

            // A non-success code shows the server's reason and keeps the current list as it is.
            if (listResult.first.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(listResult.first.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                return mListMsg.size() != 0;
            } else {
                // A positive third value is formatted into the banner text (for example, 3 puts
                // the count 3 in it) and starts the banner.
                if (listResult.third > 0) {
                    mTvNewMsg.setText(String.format("%s条新留言", listResult.third));
                    showNewMsgAnimation();
                }
                // Replaces the contents in place rather than swapping the field, then caches only
                // this first page.
                mListMsg.clear();
                mListMsg.addAll(listResult.second);
                putCacheList(mListMsg);

                String myUid = mMainRoleInfo == null ? "" : mMainRoleInfo.getGbId();
                // Defaults stored when the page is empty: uid "-1", time -1 and Long.MAX_VALUE.
                String lastUid = "-1";
                long lastTime = Long.MAX_VALUE;
                long curTime = -1;
                // Entry 0 supplies its getOpnuid, getTime and getCurTime values, so the order the
                // service returns decides which message is recorded.
                if (mListMsg.size() > 0) {
                    lastUid = mListMsg.get(0).getOpnuid();
                    curTime = mListMsg.get(0).getTime();
                    lastTime = mListMsg.get(0).getCurTime();
                }
                TianyuConfig.setNewestLeaveMessage(myUid, lastUid, curTime, lastTime);
            }

            return true;
        }

        @Override
        public Object onGetMoreData() {
            if (mMainRoleInfo == null) {
                return null;
            } else {
                // The offset is the count already held, so after a first page of 20 this asks for
                // entries from 20 onward, with the same newest-time value.
                long newestLeaveMessageTime = TianyuConfig.getNewestLeaveMessageTime(mMainRoleInfo.getGbId());
                return LeaveMsgService.getInstance()
                        .getLeaveMessages(LIMIT, mListMsg.size(), newestLeaveMessageTime);
            }
        }

        @Override
        public boolean onGetMoreDataPost(Object result) {
            if (mMainRoleInfo == null) {
                return true;
            }

            TwoTuple<HttpResult, List<LeaveMsgInfo>> listResult = (TwoTuple<HttpResult, List<LeaveMsgInfo>>) result;

            // A null or failed result returns false and leaves the list unchanged.
            if (listResult == null) {
                return false;
            }

            if (listResult.first.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(listResult.first.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                return false;
            }

            // An empty page still returns true after the already-loaded toast; appended pages are
            // never written to the cache.
            if (listResult.second.size() == 0) {
                ToastUtil.showToast(getResources().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            mListMsg.addAll(listResult.second);

            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int offset, long position) {
            // The long argument indexes mListMsg directly; because getItemId returns the row
            // position, an id from this adapter equals the list index.
            LeaveMsgInfo leaveMsgInfo = mListMsg.get((int) position);

            // Opens the message board for the tapped message on the shared executor.
            MainActivity.GetMessageBoardAsyncTask task = new MainActivity.GetMessageBoardAsyncTask(
                    LeaveMessagesActivity.this, leaveMsgInfo, false, true);
            task.executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public boolean needLogin() {
            return true;
        }
    };

    /**
     * Reads the role's cached list and falls back to a new empty ArrayList; the unchecked cast
     * relies on putCacheList being what stores under this key.
     */
    List<LeaveMsgInfo> getCacheList() {
        Object obj;
        if (mMainRoleInfo == null) {
            obj = SystemContext.getInstance().getCommonCache().getAsObject(LEAVE_MESSAGE_CACHE_PREFIX);
        } else {
            obj = SystemContext.getInstance().getCommonCache().getAsObject(LEAVE_MESSAGE_CACHE_PREFIX + mMainRoleInfo.getGbId());
        }

        return obj != null ? (List<LeaveMsgInfo>) obj : new ArrayList<>();
    }

    /**
     * The raw ArrayList cast means list must be an ArrayList at runtime, or a ClassCastException
     * is thrown.
     */
    void putCacheList(List<LeaveMsgInfo> list) {
        if (mMainRoleInfo == null) {
            SystemContext.getInstance().getCommonCache().put(LEAVE_MESSAGE_CACHE_PREFIX, (ArrayList) list);
        } else {
            SystemContext.getInstance().getCommonCache().put(LEAVE_MESSAGE_CACHE_PREFIX + mMainRoleInfo.getGbId(), (ArrayList) list);
        }
    }

    private void showNewMsgAnimation() {
        // While a run is in progress the call returns early, so the banner text set just before
        // changes but the animation does not restart.
        if (mAnimation != null && mAnimation.isRunning()) {
            return;
        }

        mVgNewMsg.setVisibility(View.VISIBLE);
        // Open slides the banner from one height above its place down to 0 in 400 ms, stop holds
        // it at 0 for 3000 ms and close slides it back up in 400 ms, about 3.8 s in all.
        ObjectAnimator open = ObjectAnimator.ofFloat(mVgNewMsg, "translationY", -mVgNewMsg.getHeight(), 0);
        open.setDuration(400);

        ObjectAnimator close = ObjectAnimator.ofFloat(mVgNewMsg, "translationY", 0, -mVgNewMsg.getHeight());
        close.setDuration(400);
        ObjectAnimator stop = ObjectAnimator.ofFloat(mVgNewMsg, "translationY", 0, 0);
        stop.setDuration(3000);

        mAnimation = new AnimatorSet();
        // Chaining stop after open and close after stop makes the three run in sequence.
        mAnimation.play(stop).after(open);
        mAnimation.play(close).after(stop);

        mAnimation.start();
        // Hides the banner at the end, whether it finished on its own or was cancelled by
        // dismissNewMsgAnimation.
        mAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mVgNewMsg.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void dismissNewMsgAnimation() {
        if (mAnimation != null) {
            // Cleared after cancel so the next show builds a fresh set instead of seeing this one
            // as running.
            mAnimation.cancel();
            mAnimation = null;
        }
    }

    private class LeaveMsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListMsg.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the message; onItemClick reads the data from
            // mListMsg instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates and binds a holder only for new rows; recycled rows reuse the holder stored
            // in the tag.
            if (view == null) {
                view = LeaveMessagesActivity.this.getLayoutInflater().inflate(R.layout.view_leavemsg_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            LeaveMsgInfo leaveMsgInfo = mListMsg.get(i);
            refreshViewHolder(leaveMsgInfo, viewHolder);

            return view;
        }
    }

    private void refreshViewHolder(LeaveMsgInfo leaveMsgInfo, ViewHolder viewHolder) {
        // Stored so the holder's click listeners act on the message this row shows now, even after
        // the row is recycled.
        viewHolder.leaveMsgInfo = leaveMsgInfo;
        GlideImageLoader.getInstance().displayRoundCorner(this, leaveMsgInfo.getGuestAvatarUrl(), viewHolder.ivAvatar, R.drawable.avatar_default_round_corner, true);

        // Both branches set the text and both colors, because a recycled row still has the styling
        // of its previous message.
        if (leaveMsgInfo.isGuestRoleDelete()) {
            viewHolder.tvRoleInfo.setText(getString(R.string.leavemsg_no_roles));
            viewHolder.tvAppName.setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
            viewHolder.tvRoleInfo.setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
        } else {
            // Joins role name, server name and school name, giving "A | B | C".
            viewHolder.tvRoleInfo.setText(String.format("%s | %s | %s", leaveMsgInfo.getGuestRoleName(), leaveMsgInfo.getGuestServerName(), leaveMsgInfo.getGuestSchoolName()));
            viewHolder.tvAppName.setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
            viewHolder.tvRoleInfo.setTextColor(UIUtil.getColor(R.color.nvshen_text_color));
        }

        viewHolder.tvAppName.setText(leaveMsgInfo.getConstraintGuestNickName());
        UIUtil.setGenderImageView(viewHolder.ivAppSex, leaveMsgInfo.getGuestGender());
        viewHolder.tvTime.setText(TimeUtils.formatTimeFromCurrent(leaveMsgInfo.getTime()));
        viewHolder.tvMessage.setText(leaveMsgInfo.getMessage());
        // The news flag is hidden on every row.
        viewHolder.ivNewsFlag.setVisibility(View.GONE);
    }

    class ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView ivAvatar;
        @BindView(R.id.iv_news_flag)
        ImageView ivNewsFlag;
        @BindView(R.id.tv_app_name)
        TextView tvAppName;
        @BindView(R.id.iv_app_sex)
        ImageView ivAppSex;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_role_info)
        TextView tvRoleInfo;
        @BindView(R.id.tv_message)
        TextView tvMessage;
        @BindView(R.id.vg_name_area)
        ViewGroup vgNameArea;

        LeaveMsgInfo leaveMsgInfo;

        ViewHolder(View root) {
            ButterKnife.bind(this, root);

            // A deleted guest role gets a toast; otherwise a task opens the guest's personal page,
            // passing the main role's id, sex and server name along with the guest's id.
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leaveMsgInfo.isGuestRoleDelete()) {
                        ToastUtil.showToast(getString(R.string.leavemsg_cannot_enter_personalpage), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        new GetAndShowPersonPageAsyncTask(LeaveMessagesActivity.this, mMainRoleInfo.getGbId(), mMainRoleInfo.getSex(),
                                mMainRoleInfo.getServerName(), leaveMsgInfo.getGuestGbId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                }
            });

            // Same rule as the avatar tap, applied to the name area.
            vgNameArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leaveMsgInfo.isGuestRoleDelete()) {
                        ToastUtil.showToast(getString(R.string.leavemsg_cannot_enter_personalpage), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        new GetAndShowPersonPageAsyncTask(LeaveMessagesActivity.this, mMainRoleInfo.getGbId(), mMainRoleInfo.getSex(),
                                mMainRoleInfo.getServerName(), leaveMsgInfo.getGuestGbId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                }
            });
        }
    }
}
