/*
 * Shows the current main role's event chronicle entries as a pull-to-refresh list that loads 20
 * entries per request from RoleService. init inflates the layout, wires the list, the adapter and
 * an empty-state observer, and then fills the list from a disk cache keyed by the role's gbId.
 * Pulling down reloads the first page and replaces the list. It also caches that page, records the
 * newest entry id and the refresh time, and notifies a listener. Pulling up appends the next page,
 * using the current entry count as the offset. selected starts a refresh when the last one is
 * three hours old or TianyuConfig reports the role's newest entry as not current.
 */
package com.netease.pangu.tysite.role.view;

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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.BaseViewHolder;
import com.netease.pangu.tysite.base.ViewLifeCycle;
import com.netease.pangu.tysite.common.model.OnMessageReadListener;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.EventChronicleActivity;
import com.netease.pangu.tysite.role.model.EventChronicle;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.userinfo.PersonalPageActivity;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewEventChronicle extends FrameLayout implements ViewLifeCycle{

    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    /**
     * Page size for both fetch tasks; the pull-up offset advances by the number of entries
     * actually held.
     */
    private final int LIMIT=20;

    /**
     * Guards init so that repeated calls neither inflate the layout a second time nor register the
     * observer twice.
     */
    private boolean isInit=false;
    /**
     * Backing list read by the adapter; the cache and a first-page load replace it, and a pull-up
     * load appends to it.
     */
    private List<EventChronicle> eventChronicles=new ArrayList<>();
    private EventChronicleAdapter adapter=new EventChronicleAdapter();
    private View viewNothing;

    /**
     * Every change notification in this class is notifyDataSetChanged, so this onChanged hook
     * alone keeps the empty view in step with the list size.
     */
    private RecyclerView.AdapterDataObserver dataObserver= new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (eventChronicles.size()==0){
                viewNothing.setVisibility(VISIBLE);
            }
            else {
                viewNothing.setVisibility(GONE);
            }
        }
    };

    // Three hours
    private static final long TIME_INTERVAL = 10800000L;
    /**
     * Captured once in init and used by the cache lookup and by selected; the first-page task
     * reads the current main role afresh instead.
     */
    private RoleInfo roleInfo;
    private OnMessageReadListener onUnreadMessageListener;
    /**
     * Called with true after each successful first-page load.
     */
    public void setOnUnreadMessageListener(OnMessageReadListener onMessageListener) {
        this.onUnreadMessageListener = onMessageListener;
    }

    public ViewEventChronicle(@NonNull Context context) {
        super(context);
        init();
    }

    @Override
    public void init() {
        if (isInit){
            return;
        }

        roleInfo = SystemEnvirment.getCurrentMainRole();



        // Attaching to this FrameLayout makes the inflated views its children, so findViewById
        // below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_event_chronicle,this,true);
        pullToRefreshRecyclerView= (PullToRefreshRecyclerView) findViewById(R.id.prlv_pullrefresh);

        pullToRefreshRecyclerView.setOnRefreshListener(pullToRefreshListener);
        // BOTH enables pulling down, which reloads, and pulling up, which loads more.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshRecyclerView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        pullToRefreshRecyclerView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        pullToRefreshRecyclerView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        pullToRefreshRecyclerView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
        pullToRefreshRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getContext()));
        pullToRefreshRecyclerView.getRefreshableView().setAdapter(adapter);
        viewNothing = findViewById(R.id.vg_nothing);

        // The observer is registered after viewNothing is found, because its callback dereferences
        // viewNothing. Registration comes before initFromCache so that the cache fill updates the
        // empty view.
        isInit=true;
        adapter.registerAdapterDataObserver(dataObserver);

        initFromCache();
    }

    /**
     * With no main role this returns without notifying the adapter, so the empty view keeps the
     * visibility set by the layout.
     */
    private void initFromCache(){
        if (roleInfo==null){
            return;
        }
        // Reads the list stored by the first-page task under the prefix plus gbId; for a gbId of
        // 123 the key is tag_event_chronicle_cache_path_123.
        List<EventChronicle> list= (List<EventChronicle>) SystemContext.getInstance().getCommonCache().getAsObject(TAG_CACHE_PATH+roleInfo.getGbId());
        // A missing or empty cache still notifies the adapter, so the empty view is shown.
        if (list==null || list.size()==0) {
            adapter.notifyDataSetChanged();
            return;
        }
        eventChronicles.clear();
        eventChronicles.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void selected() {

        // Example: with the last refresh at 10:00, a call at 13:00 gives a difference equal to
        // TIME_INTERVAL and triggers a refresh. A missing role is checked against TianyuConfig as
        // an empty gbId.
        if (System.currentTimeMillis() - LoginInfo.getInstance().getLastEventChronicleRefreshTime() >= TIME_INTERVAL
                || !TianyuConfig.isNewestEventChronicle(roleInfo==null?"":roleInfo.getGbId())) {

            // The Handler posts to the calling thread's Looper, and the refresh starts 300 ms
            // later.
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
        // Only the observer is detached here; tasks already running still deliver their results to
        // this view.
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> pullToRefreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // Both directions run on the application's shared executor rather than AsyncTask's
            // default serial one.
            new GetEventChronicleListAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            new GetMoreEventChronicleListAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    private class GetEventChronicleListAsyncTask extends AsyncTask<Void,Void,List<EventChronicle>>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<EventChronicle> doInBackground(Void... params) {

            // Offset 0 always fetches the newest page.
            return RoleService.getEventChronicle(LIMIT, 0);
        }

        @Override
        protected void onPostExecute(List<EventChronicle> eventChronicleList) {
            // Results that arrive after the hosting context has begun finishing are dropped, and
            // the refresh indicator is left as it is.
            if (ContextUtils.isFinishing(getContext())){
                return;
            }

            // The indicator is stopped before the null check so that it also ends on failure.
            pullToRefreshRecyclerView.onRefreshComplete();
            // Null signals a failed request. The list, the cache and the refresh time stay
            // unchanged, so the next selected call still sees a stale state and retries.
            if (eventChronicleList==null){
                HttpUpDownUtil.checkAndTipsError(getContext().getString(R.string.system_lost_retry), null);
                return;
            }
            RoleInfo roleInfo = SystemEnvirment.getCurrentMainRole();
            // -1 is recorded as the newest id when the server returns no entries.
            long eventChronicleId=-1;
            if (eventChronicleList.size()!=0){
                eventChronicleId=eventChronicleList.get(0).getId();
            }
            // Cache and newest id are stored only when a main role exists, while the refresh time
            // and the listener callback happen regardless.
            if (roleInfo!=null){
                SystemContext.getInstance().getCommonCache().put(TAG_CACHE_PATH+roleInfo.getGbId(), (Serializable) eventChronicleList);
                TianyuConfig.setNewestEventChronicle(roleInfo.getGbId(), eventChronicleId);
            }
            LoginInfo.getInstance().setLastEventChronicleRefreshTime(System.currentTimeMillis());
            if (ViewEventChronicle.this.onUnreadMessageListener != null) {
                ViewEventChronicle.this.onUnreadMessageListener.callBack(true);
            }
            // A successful first page replaces everything held, including pages appended earlier.
            eventChronicles.clear();
            eventChronicles.addAll(eventChronicleList);
            adapter.notifyDataSetChanged();
        }
    }

    public void manualRefresh(){
        // Skipped while a refresh is running, so repeated calls cannot start a second fetch.
        if (pullToRefreshRecyclerView.getState() != PullToRefreshBase.State.REFRESHING) {
            // Switch to pull-from-start temporarily so the refresh starts from the top, then restore the mode
            PullToRefreshBase.Mode mode = pullToRefreshRecyclerView.getMode();
            pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshRecyclerView.setRefreshing(true);
            pullToRefreshRecyclerView.setMode(mode);
        }
    }

    private class GetMoreEventChronicleListAsyncTask extends AsyncTask<Void,Void,List<EventChronicle>>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<EventChronicle> doInBackground(Void... params) {
            // The offset is the count already held; with 20 entries loaded, this asks for up to 20
            // more starting at offset 20.
            return RoleService.getEventChronicle(LIMIT, eventChronicles.size());
        }

        @Override
        protected void onPostExecute(List<EventChronicle> eventChronicleList) {
            if (ContextUtils.isFinishing(getContext())){
                return;
            }


            pullToRefreshRecyclerView.onRefreshComplete();
            if (eventChronicleList==null){
                HttpUpDownUtil.checkAndTipsError(getContext().getString(R.string.system_lost_retry), null);
                return;
            }
            // An empty page means nothing more is available, so the user sees a toast and the list
            // is left unchanged.
            if (eventChronicleList.size()==0){
                ToastUtil.showToast(getContext().getString(R.string.already_load_all), Gravity.CENTER,Toast.LENGTH_SHORT);
                return;
            }
            // New entries are appended after the existing ones; the cache is written only by the
            // first-page task.
            eventChronicles.addAll(eventChronicleList);
            adapter.notifyDataSetChanged();
        }
    }

    private class EventChronicleAdapter extends RecyclerView.Adapter<EventChronicleViewHolder>{
        @Override
        public EventChronicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_friends_event_chronicle, parent,false);
            return new EventChronicleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventChronicleViewHolder holder, int position) {
            // Positions outside the list leave the holder's previous contents in place instead of
            // throwing.
            if (position>=0 && position<eventChronicles.size()){
                holder.fillView(eventChronicles.get(position), position);
            }
        }

        @Override
        public int getItemCount() {
            return eventChronicles.size();
        }
    }

    /**
     * Its views are filled by the ViewBinding class, and fillView writes one entry into them.
     */
    class EventChronicleViewHolder extends BaseViewHolder<EventChronicle> {

        @BindView(R.id.tv_name)
        TextView tvNickName;

        @BindView(R.id.iv_avatar)
        ImageView ivAvatar;

        @BindView(R.id.iv_sex)
        ImageView ivSex;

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

        @BindView(R.id.vg_content_area)
        View viewContentArea;

        @BindView(R.id.vg_role_info_area)
        View viewRoleInfoArea;

        @BindView(R.id.vg_counts)
        View viewCounts;

        EventChronicleViewHolder(@NotNull View itemView) {
            super(itemView);
            // All views must be bound before fillView can run.
            ButterKnife.bind(this, itemView);

        }

        @Override
        public void fillView(@Nullable final EventChronicle eventChronicle,int position) {
            // A null entry leaves a recycled holder's previous contents and click listeners in
            // place.
            if (eventChronicle == null){return;}
            // Requests the avatar at quality 60, draws it as a circle and falls back to the
            // default avatar drawable.
            GlideImageLoader.getInstance().displayCircle(getContext(), StringUtil.getNosUrlWidthQuality(eventChronicle.getAppAvatarUrl(),60),ivAvatar,R.drawable.default_pcenter_avatar,true);
            UIUtil.setGenderImageView(ivSex, eventChronicle.getAppSex());
            tvNickName.setText(eventChronicle.getAppNickName());
            tvGameName.setText(eventChronicle.getGameNickName());
            tvSchool.setText(eventChronicle.getSchoolName());
            tvServerName.setText(eventChronicle.getServerName());
            tvContent.setText(eventChronicle.getContent());
            tvTime.setText(TimeUtils.formatTimeFromCurrent(eventChronicle.getTime()));
            // A count of zero shows a fixed prompt text, while any other count shows the number
            // itself; for example, 5 shows "5".
            tvEditCount.setText(eventChronicle.getMsgCount()==0?"说两句":String.valueOf(eventChronicle.getMsgCount()));

            // Listeners are set again on every bind so that a recycled holder acts on the entry it
            // currently shows.
            viewRoleInfoArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the author's personal page by gbId, passing empty strings and 0 for
                    // the other arguments.
                    new GetAndShowPersonPageAsyncTask(getContext(),"",0,"",eventChronicle.getGbId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            });
            viewContentArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventChronicleActivity.start(v.getContext(),eventChronicle.getGbId(),eventChronicle.getGameNickName());
                }
            });
            viewCounts.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records a tracking event before opening the entry's message board with
                    // isMainRole set to false.
                    SystemContext.getInstance().trackEvent("me_whatnew_bigchat_c");
                    boolean isMainRole=false;
                    new PersonalPageActivity.GetMainRoleAndOpenMessageBoardAsyncTask(v.getContext(),eventChronicle.getRoleInfo(),isMainRole,eventChronicle.getUserInfo()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            });
        }
    }

    /**
     * Per-role cache key prefix; the role's gbId is appended both when the list is read and when
     * it is written.
     */
    private final static String TAG_CACHE_PATH="tag_event_chronicle_cache_path_";
}
