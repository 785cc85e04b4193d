/*
 * A frame layout that shows the current main role's event chronicle in a pull-to-refresh list
 * backed by one in-memory list. init inflates the layout, wires the adapter and an observer that
 * toggles an empty placeholder, then fills the list from a per-role cache. Pulling down, or
 * calling manualRefresh, reloads the first page, overwrites the cache, the newest-id marker and
 * the refresh time, and tells the listener. Pulling up appends the next page, using the current
 * list size as the offset. selected starts a delayed refresh when the last one is old enough or
 * TianyuConfig reports the role is not at its newest id.
 */
package com.netease.pangu.tysite.view.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.mvp.BaseViewHolder;
import com.netease.pangu.tysite.mvp.ViewLifeCycle;
import com.netease.pangu.tysite.po.EventChronicle;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.service.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.EventChronicleActivity;
import com.netease.pangu.tysite.view.activity.myinfo.PersonalPageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewEventChronicle extends FrameLayout implements ViewLifeCycle {

    /**
     * Three hours in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000.
     */
    private static final long TIME_INTERVAL = 3 * 60 * 60 * 1000;

    /**
     * The role's gbId is appended to this prefix, so each role has its own cached first page.
     */
    private static final String TAG_CACHE_PATH = "tag_event_chronicle_cache_path_";

    /**
     * Page size for both the first-page request and the load-more request.
     */
    private final int LIMIT = 20;

    /**
     * Captured once in init and used by the cache read and by selected; the refresh task reads the
     * current main role again when it saves.
     */
    private RoleInfo roleInfo;

    private PullToRefreshRecyclerView pullToRefreshRecyclerView;

    private View viewNothing;

    private boolean isInit = false;

    /**
     * The adapter reads from this list. A refresh replaces its contents, a load-more appends to
     * it, and its size is the offset for the next page.
     */
    private List<EventChronicle> eventChronicles = new ArrayList<>();

    private EventChronicleAdapter adapter = new EventChronicleAdapter();

    /**
     * May be null; when set, it is called with true after each successful first-page load.
     */
    private OnMessageReadListener onUnreadMessageListener;

    public interface OnMessageReadListener {
        void callBack(boolean isRefreshed);
    }


    public void setOnUnreadMessageListener(OnMessageReadListener onUnreadMessageListener) {
        this.onUnreadMessageListener = onUnreadMessageListener;
    }

    /**
     * Only onChanged is handled, which matches the fact that every notification in this class is
     * notifyDataSetChanged.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (eventChronicles.size() == 0) {
                viewNothing.setVisibility(View.VISIBLE);

            } else {
                viewNothing.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Each pull starts a new task on the shared executor: pulling down replaces the list with page
     * one, and pulling up fetches the next page.
     */
    private PullToRefreshBase.OnRefreshListener2<RecyclerView> pullToRefreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // 下拉刷新
            new GetEventChronicleListAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            new GetMoreEventChronicleListAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };


    public ViewEventChronicle(@NonNull Context context) {
        super(context);

        init();
    }

    @Override
    public void init() {
        // Guards against running setup twice. viewNothing is assigned before the observer is
        // registered, and the cache load comes after both, because the first notify dereferences
        // viewNothing.
        if (!isInit) {
            roleInfo = SystemEnvirment.getCurrentMainRole();
            LayoutInflater.from(getContext()).inflate(R.layout.view_event_chronicle, this, true);
            pullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.prlv_pullrefresh);
            pullToRefreshRecyclerView.setOnRefreshListener(pullToRefreshListener);
            pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
            pullToRefreshRecyclerView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
            pullToRefreshRecyclerView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
            pullToRefreshRecyclerView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
            pullToRefreshRecyclerView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
            pullToRefreshRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getContext()));
            pullToRefreshRecyclerView.getRefreshableView().setAdapter(adapter);

            viewNothing = findViewById(R.id.tv_empty);
            isInit = true;

            adapter.registerAdapterDataObserver(dataObserver);
            initFromCache();
        }
    }

    /**
     * With no main role nothing runs, and the placeholder keeps its layout state. A missing or
     * empty cache still notifies, so the observer shows the placeholder.
     */
    private void initFromCache() {
        if (roleInfo != null) {
            List<EventChronicle> eventChronicles = (List<EventChronicle>) SystemContext.getInstance().getCommonCache().getAsObject(TAG_CACHE_PATH + roleInfo.getGbId());
            if (eventChronicles == null || eventChronicles.size() == 0) {
                adapter.notifyDataSetChanged();
            } else {
                // Clearing before adding means a repeated load cannot duplicate rows.
                this.eventChronicles.clear();;
                this.eventChronicles.addAll(eventChronicles);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void selected() {
        // Refreshes when the elapsed time reaches TIME_INTERVAL. For example, 10,800,000 − 0 ≥
        // 10,800,000 passes, while 10,799,999 does not. It also refreshes when the marker check
        // returns false. A null role is checked with an empty id.
        if (System.currentTimeMillis() - LoginInfo.getInstance().getLastEventChronicleRefreshTime() >= TIME_INTERVAL
                || !TianyuConfig.isNewestEventChronicle(roleInfo == null? "" : roleInfo.getGbId())) {
            // new Handler() uses the calling thread's looper, so manualRefresh runs there 300 ms
            // later instead of at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    manualRefresh();
                }
            }, 300);
        }
    }

    @Override
    public void destroy() {
        // Only detaches the placeholder observer. Tasks still running will touch the views when
        // they finish, subject only to their isFinishing check.
        adapter.unregisterAdapterDataObserver(dataObserver);
    }


    public void manualRefresh(){
        // Skipped while a refresh is already running, so repeated calls don't stack tasks. The
        // mode is switched to PULL_FROM_START just long enough for setRefreshing to be treated as
        // a pull from the top, then restored to its previous value.
        if (pullToRefreshRecyclerView.getState() != PullToRefreshBase.State.REFRESHING) {
            PullToRefreshBase.Mode mode = pullToRefreshRecyclerView.getMode();
            pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshRecyclerView.setRefreshing(true);
            pullToRefreshRecyclerView.setMode(mode);
        }
    }


    /**
     * Loads the first LIMIT items. On success it replaces the list, the per-role cache, the
     * newest-id marker and the refresh timestamp.
     */
    private class GetEventChronicleListAsyncTask extends AsyncTask<Void, Void, List<EventChronicle>> {


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected List<EventChronicle> doInBackground(Void... voids) {
            // Offset 0 always asks for the newest page, whatever is already shown.
            return RoleService.getEventChronicle(LIMIT, 0);
        }

        @Override
        protected void onPostExecute(List<EventChronicle> resultEventChronicles) {
            // If the hosting activity is finishing, the result is dropped before any view, cache
            // or timestamp is touched.
            if (ContextUtils.isFinishing(getContext()))
                return;

            pullToRefreshRecyclerView.onRefreshComplete();
            // null is treated as a failed request. The list, cache and timestamp stay unchanged,
            // so the next selected call can still trigger a refresh.
            if (resultEventChronicles == null) {
                HttpUpDownUtil.checkAndTipsError(getContext().getString(R.string.system_lost_retry), null);
            } else {
                // Read again here because the main role may differ from the one captured in init.
                RoleInfo roleInfo = SystemEnvirment.getCurrentMainRole();
                // Stays -1 when the page is empty, so a role with no events stores -1 as its
                // newest id.
                long newestId = -1 ;
                if (resultEventChronicles.size() != 0) {
                    newestId = resultEventChronicles.get(0).getId();
                }
                if (roleInfo != null) {
                    // 缓存最新数据
                    SystemContext.getInstance().getCommonCache().put(TAG_CACHE_PATH + roleInfo.getGbId(), (Serializable) resultEventChronicles);
                    TianyuConfig.setNewestEventChronicle(roleInfo.getGbId(), newestId);
                }
                // Recorded only on success, so a failed request does not delay the next automatic
                // refresh.
                LoginInfo.getInstance().setLastEventChronicleRefreshTime(System.currentTimeMillis());

                if (onUnreadMessageListener != null) {
                    onUnreadMessageListener.callBack(true);
                }
                // Full replacement: after several load-mores, a refresh drops the list back to at
                // most LIMIT items.
                eventChronicles.clear();
                eventChronicles.addAll(resultEventChronicles);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class GetMoreEventChronicleListAsyncTask extends AsyncTask<Void, Void, List<EventChronicle>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<EventChronicle> doInBackground(Void... params) {
            // The offset is the current list size. With 40 rows shown, this requests 20 items
            // starting at 40. The list is read on the background thread.
            return RoleService.getEventChronicle(LIMIT,eventChronicles.size());
        }

        @Override
        protected void onPostExecute(List<EventChronicle> resultEventChronicles) {
            if (ContextUtils.isFinishing(getContext()))
                return;

            pullToRefreshRecyclerView.onRefreshComplete();
            if (resultEventChronicles == null) {
                HttpUpDownUtil.checkAndTipsError(getContext().getString(R.string.system_lost_retry), null);
            } else if (resultEventChronicles.size() == 0) {
                ToastUtil.showToast(getContext().getString(R.string.already_load_all), Gravity.CENTER, 0);
            } else {
                    eventChronicles.addAll(resultEventChronicles);
                    adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Every row uses the same layout, and the item count always follows the shared list.
     */
    private class EventChronicleAdapter extends RecyclerView.Adapter<EventChronicleViewHolder> {
        @Override
        public EventChronicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EventChronicleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_friends_event_chronicle, parent, false));
        }

        @Override
        public void onBindViewHolder(EventChronicleViewHolder holder, int position) {
            // A position outside the list leaves the holder as it was instead of throwing.
            if (position >= 0 && position < eventChronicles.size()) {
                holder.fillView(eventChronicles.get(position), position);
            }
        }

        @Override
        public int getItemCount() {
            return eventChronicles.size();
        }
    }

    /**
     * Its fields are filled by the ViewBinding class when ButterKnife.bind runs in the
     * constructor.
     */
    class EventChronicleViewHolder extends BaseViewHolder<EventChronicle> {
        @BindView(R.id.vg_role_info_area)
        View viewRoleInfoArea;
        @BindView(R.id.vg_content_area)
        View viewContentArea;
        @BindView(R.id.vg_counts)
        View viewCounts;
        @BindView(R.id.iv_avatar)
        ImageView ivAvatar;
        @BindView(R.id.iv_sex)
        ImageView ivSex;
        @BindView(R.id.tv_name)
        TextView tvNickName;
        @BindView(R.id.tv_game_name)
        TextView tvGameName;
        @BindView(R.id.tv_server_name)
        TextView tvServerName;
        @BindView(R.id.tv_school)
        TextView tvSchool;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.tv_counts)
        TextView tvEditCount;
        @BindView(R.id.tv_time)
        TextView tvTime;

        EventChronicleViewHolder(@NotNull View itemView) {
            super(itemView);
            // The Unbinder that bind returns is not kept, so the fields stay bound for the
            // holder's whole life.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void fillView(@Nullable final EventChronicle eventChronicle, int position) {
            if (eventChronicle != null) {
                // The avatar is drawn as a circle, with default_pcenter_avatar as the fallback
                // image.
                GlideImageLoader.getInstance().displayCircle(getContext(), StringUtil.getNosUrlWidthQuality(eventChronicle.getAppAvatarUrl(), 60), ivAvatar, R.drawable.default_pcenter_avatar, true);
                // 显示角色性别
                UIUtil.setGenderImageView(ivSex, eventChronicle.getAppSex());
                tvNickName.setText(eventChronicle.getAppNickName());
                tvGameName.setText(eventChronicle.getGameNickName());
                tvSchool.setText(eventChronicle.getSchoolName());
                tvServerName.setText(eventChronicle.getServerName());
                tvContent.setText(eventChronicle.getContent());

                tvTime.setText(TimeUtils.formatTimeFromCurrent(eventChronicle.getTime()));
                // A count of zero shows the prompt "说两句" instead of 0; a count of 5 shows "5".
                tvEditCount.setText(eventChronicle.getMsgCount() == 0 ? "说两句" : String.valueOf(eventChronicle.getMsgCount()));
                // The listeners are replaced on every bind, so a recycled row acts on the entry it
                // now shows and not on an earlier one.
                viewRoleInfoArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the entry's gbId identifies the person here; the other arguments
                        // are empty strings and 0.
                        new GetAndShowPersonPageAsyncTask(
                                getContext(),
                                "",
                                0,
                                "",
                                eventChronicle.getGbId()
                        ).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                });
                viewContentArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventChronicleActivity.start(v.getContext(), eventChronicle.getGbId(), eventChronicle.getGameNickName());
                    }
                });
                viewCounts.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is tracked before the role's message board task starts.
                        SystemContext.getInstance().trackEvent("me_whatnew_bigchat_c");
                        new PersonalPageActivity.GetMainRoleAndOpenMessageBoardAsyncTask(
                                v.getContext(),
                                eventChronicle.getRoleInfo(),
                                false,
                                eventChronicle.getUserInfo()
                        ).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                });
            }
        }

    }

}
