/*
 * Shows a role's friends in a pull-to-refresh list, switching between the list, loading, empty and
 * load-failure panels. init inflates the layout, wires the listeners and calls refreshView.
 * refreshView serves friends from a static cache keyed by Mapkey, which readFilesystemBuffer loads
 * from disk. It starts AsyncTaskGetFriends when the entry is missing, older than this view's init,
 * or empty. Pulling up runs AsyncTaskGetMoreFriends to append the next page. Both tasks drop
 * results whose gbid no longer matches mGbid. A row tap returns the friend to the calling activity
 * in choose mode, opens the remind settings, or opens the friend's person page.
 */
package com.netease.pangu.tysite.role.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.netease.pangu.tysite.po.roles.Mapkey;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.RoleActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.toolbox.model.Channel;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.ToolboxWebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewRoleFriends extends RelativeLayout {
    /**
     * Directory under the internal cache path, and the file name, where the whole friend cache map
     * is serialized.
     */
    private static final String      CACHE_PATH              = "/rolefriendscache";
    private static final String      FILE_NAME               = "rolefriends";
    /**
     * Shared by every instance: maps a Mapkey (gbid plus a time) to that role's first page of
     * friends. It is written to disk after each non-empty, non-choose-mode first-page fetch.
     */
    private static Map<Mapkey, List<RoleInfo>> mFriendsBuffer = new HashMap<>(); //角色们缓存
    /**
     * Page size for both the first-page and the load-more requests.
     */
    private static final int         LIMIT                  = 20                 ;
    private boolean                  isInited                                    ;
    private boolean                  mDisallowInterceptTouchEvent                ; //是否禁止父容器拦截touch事件
    private int                      mTouchSlop                                  ;
    /**
     * Y of the current gesture's start; -1 means no gesture is being tracked.
     */
    private float                    mYTmp                  = -1                 ;
    /**
     * Set in init; cache entries stamped no later than this are stale for isValidMapKey, so each
     * new view refetches once even when the cache has data.
     */
    private long                     mInitTime                                   ;

    /**
     * Only set by the choose-mode init overload; the item click uses it to return a result and
     * finish.
     */
    private Activity activity;
    private Context                  mCtx                                        ;
    private String                   mGbid                                       ;
    private int                      mRoleGender                                 ;
    private String                   mRoleServer                                 ; // 当前角色的服务器
    private PullToRefreshListView    mPullListView                               ;
    private TextView                 mTvInviteFriend                             ;
    private TextView                 mTvRefreshFriend                             ;
    private ListView                 mListView                                   ;
    private ViewGroup                mVgNothing                                  ;
    private ViewGroup                mVgLoadFail                                 ;
    private ViewGroup                mVgLoading                                  ;
    private ImageButton                  mBtnRefresh                             ;

    /**
     * Backing list of the adapter; refreshView and the first-page task replace it, and the
     * load-more task appends to it.
     */
    private List<RoleInfo>           mListFriends = new ArrayList<>()            ; //列表中的角色数据
    private RolesAdapter             mAdapter                                    ;
    private OnEventClickListener     onEventClickListener                   ;
    /**
     * Choose mode sends 1 as the service's first argument, skips caching, returns taps as an
     * activity result and lets the parent intercept touches.
     */
    private boolean isChooseMode = false;
    /**
     * Sent to the service as 1 or 0 with every request.
     */
    private boolean filterNotSameServer;

    /**
     * Host callbacks: onEditRemind gets whether the list panel is showing rows, and
     * openSettingPanel gets the current gbid and the tapped friend while the settings panel is on.
     */
    public interface OnEventClickListener {
        void onEditRemind(boolean show);
        void openSettingPanel(String gbid, RoleInfo info);
    }

    public void setOnEventClickListener(OnEventClickListener onEventClickListener){
        this.onEventClickListener=onEventClickListener;
    }

    public ViewRoleFriends(Context context) {
        super(context);
    }

    public ViewRoleFriends(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void addTestData(){
        for(int i=0;i<20;i++){
            RoleInfo roleInfo=new RoleInfo();
            roleInfo.setPlayerName("test"+i);
            roleInfo.setSex(i%2+1);
            roleInfo.setServer("30001");
            roleInfo.setServerName("与发布服");
            roleInfo.setSchool(5);
            roleInfo.setSchoolName("光刃");
            roleInfo.setHeadSnapshot("https://cdn.example/test/avatar.png?imageView&crop=1100_0_180_180");
            roleInfo.setLv(i+1);
            mListFriends.add(roleInfo);
        }
    }

    /**
     * Runs once per view: isInited is set at the end of the first pass, so later calls do nothing.
     * refreshView is forced here, so its early return is skipped.
     */
    public void init(Context ctx, String gbid, int gender, String roleServer, View headerView) {
        if (!isInited) {
            mCtx = ctx;
            mGbid = gbid;
            mRoleGender = gender;
            mRoleServer=roleServer;
            mInitTime = System.currentTimeMillis();
            mTouchSlop = ViewConfiguration.get(mCtx).getScaledTouchSlop();
            LayoutInflater.from(mCtx).inflate(R.layout.view_role_friend, this, true);
            mPullListView = (PullToRefreshListView) findViewById(R.id.prlv_listview);
            mVgNothing = (ViewGroup) findViewById(R.id.vg_nothing);
            mVgLoading = (ViewGroup) findViewById(R.id.vg_loading);
            mVgLoadFail = (ViewGroup) findViewById(R.id.vg_load_fail);
            mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
            mTvInviteFriend= (TextView) findViewById(R.id.tv_invite_friend);
            mTvRefreshFriend= (TextView) findViewById(R.id.tv_refresh_friend_list);
            // The refresh button and the refresh text both show the loading panel and reload the
            // first page; the invite text opens a web page.
            mBtnRefresh.setOnClickListener(mOnRefreshClick);
            mTvInviteFriend.setOnClickListener(mOnClickListener);
            mTvRefreshFriend.setOnClickListener(mOnClickListener);

            setBackgroundColor(getResources().getColor(R.color.role_friends_back_color));

            /** 设置下拉刷新模式（同时启用下拉头和上拉的尾） */
            mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
            /** 设置下拉刷新UI */
            mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
            // The first flag selects the pull-down header and the second the pull-up footer. The
            // header and footer therefore get different pull labels but share the release and
            // refreshing labels.
            mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
            mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
            mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
            /**注册下拉刷新监听 */
            mPullListView.setOnRefreshListener(mOnPullRefresh);
            mListView =  mPullListView.getRefreshableView();
            // A view can have only one parent, so the header is detached from any previous parent
            // first. It is added before setAdapter, which older platform versions require.
            if (headerView != null) {//加入头部视图
                ViewParent vp = headerView.getParent();
                if (vp != null) {
                    ((ViewGroup) vp).removeView(headerView);
                }
                mListView.addHeaderView(headerView);
            }
            mListView.setOverScrollMode(OVER_SCROLL_NEVER);
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setHorizontalScrollBarEnabled(false);
            mListView.setOnTouchListener(mOnTouchListener);
            mAdapter = new RolesAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(mOnItemClickListener);

            refreshView(mGbid, true);

            isInited = true;
        }
    }

    public void init(Context ctx, String gbid, int gender, String roleServer){
        init(ctx,gbid,gender,roleServer,null);
    }

    /**
     * Choose-mode entry: sets the mode flags and the activity before delegating, because the
     * delegated init starts the first fetch, which reads them. These fields are assigned even if
     * the view was already initialised.
     */
    public void init(Activity activity, String gbid, int gender, String roleServer, boolean isChooseMode, boolean filterNotSameServer){
        this.isChooseMode=isChooseMode;
        this.activity=activity;
        this.filterNotSameServer = filterNotSameServer;
        init(activity,gbid,gender,roleServer,null);
    }


    /*显示等待*/
    private void showViewLoading() {
        mPullListView.setVisibility(View.INVISIBLE);
        mVgNothing.setVisibility(View.INVISIBLE);
        mVgLoadFail.setVisibility(View.INVISIBLE);
        mVgLoading.setVisibility(View.VISIBLE);
    }

    /*正在等待时显示加载失败*/
    private void showViewLoadFailIfNeed() {
        // Only replaces the loading panel; when a refresh fails while rows are already shown,
        // those rows stay visible.
        if (mVgLoading.getVisibility() == View.VISIBLE) {
            mPullListView.setVisibility(View.INVISIBLE);
            mVgNothing.setVisibility(View.INVISIBLE);
            mVgLoadFail.setVisibility(View.VISIBLE);
            mVgLoading.setVisibility(View.INVISIBLE);
        }
    }

    /*显示列表或无记录*/
    private void showViewContent(boolean isNothing) {
        showViewNothing(isNothing);
        mVgLoadFail.setVisibility(View.INVISIBLE);
        mVgLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the static cache with the map read from disk, if one was read, then passes the
     * cache to Mapkey.clearMapKeyTime in either case. Being static, it needs no view instance.
     */
    public static void readFilesystemBuffer() {
        Object fo = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath()+ CACHE_PATH, FILE_NAME);
        if (fo != null) {
            Map<Mapkey, List<RoleInfo>> fos = (Map<Mapkey, List<RoleInfo>>) fo;
            if (fos != null) {
                mFriendsBuffer = fos;
            }
        }
        Mapkey.clearMapKeyTime(mFriendsBuffer);
    }

    public boolean hasFriends() {
        return mListFriends != null && mListFriends.size() > 0;
    }

    public void refreshList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Does nothing when all of these hold: the call is not forced, the gbid is unchanged, its
     * cache entry is newer than init, and rows are shown. Example: a view inited at time 1000 with
     * a cached entry stamped 500 shows the cached rows at once but still fetches. Once the fetch
     * stores an entry stamped 1200, a later unforced call for the same gbid returns here.
     */
    public void refreshView(String gbid, boolean forceRefresh) {
        if (!forceRefresh && StringUtil.equals(mGbid, gbid) && isValidMapKey(getMapkey(gbid,mFriendsBuffer)) && mListFriends.size() != 0) { return; }
        mGbid = gbid;
        // Ends any pull indicator left from an earlier gbid's request, since that request's result
        // will be dropped before it can end the indicator itself.
        mPullListView.onRefreshComplete();
        // An empty gbid shows the empty panel and never fetches.
        if (TextUtils.isEmpty(mGbid)) {
            showViewContent(true);
        } else {
            // getMapkey matches on the id alone, whatever the stored time.
            if (getMapkey(mGbid,mFriendsBuffer) != null) {
                mListFriends=mFriendsBuffer.get(new Mapkey(mGbid,0));
                if (mListFriends.size() == 0) {
                    showViewContent(true);
                } else {
                    showViewContent(false);
                }
            } else {
                // No cache for this gbid, so the list starts empty behind the loading panel until
                // the fetch replaces it.
                mListFriends = new ArrayList<RoleInfo>();
                showViewLoading();
            }
            mAdapter.notifyDataSetChanged();
            // Fetches when the entry is missing or older than init, or when the shown list is
            // empty.
            if (!isValidMapKey(getMapkey(mGbid, mFriendsBuffer)) || mListFriends.size() == 0) {
                new AsyncTaskGetFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    }

    public void scrollToTop() {
        mListView.smoothScrollToPosition(0);
    }


    /*显示无记录或列表*/
    private void showViewNothing(boolean isNothing) {
        // The host receives true only when the list panel is shown.
        if(onEventClickListener!=null)onEventClickListener.onEditRemind(!isNothing);
        if (isNothing) {
            mVgNothing.setVisibility(View.VISIBLE);
            mPullListView.setVisibility(View.INVISIBLE);
        } else {
            mVgNothing.setVisibility(View.INVISIBLE);
            mPullListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws every row. With the panel on, rows show the remind toggle in place of the status
     * icons, and taps open the settings instead of the person page.
     */
    public void setRemindSetting(boolean isRemindSettingOn) {
        if (mAdapter != null) {
            if (isRemindSettingOn) {
                mAdapter.setSettingPanelOn(true);
            } else {
                mAdapter.setSettingPanelOn(false);
            }
        }
    }

    /**
     * Loads the first page (offset 0, LIMIT rows) and replaces the list with it.
     */
    private class AsyncTaskGetFriends extends AsyncTask<Void, Void, Map<Integer, Object>> {
        private String mCurGbid ;

        @Override
        protected void onPreExecute() {
            // Captured on the UI thread before the request, so the result can be matched against
            // the gbid being shown when it returns.
            mCurGbid = mGbid;
        }

        @Override
        protected Map<Integer, Object> doInBackground(Void... arg0) {
            return RoleService.getInstance().getFriends(isChooseMode ? 1 : 0, 0, LIMIT, mCurGbid, filterNotSameServer ? 1 : 0);
        }

        @Override
        protected void onPostExecute(Map<Integer, Object> results) {
            // Nothing is touched once the hosting activity is finishing.
            if(ContextUtils.isFinishing(getContext())){
                return;
            }
            HttpResult result = (HttpResult) results.get(Constants.MAP_KEY_RESULT);
            List<RoleInfo> listFriends = (List<RoleInfo>) results.get(Constants.MAP_KEY_DATA);
            // A result for a gbid that is no longer shown is dropped without touching the views.
            if (!StringUtil.equals(mCurGbid, mGbid)) { return; }
            mPullListView.onRefreshComplete();
            // A null result means the request failed; the network helper shows its tip, and the
            // list keeps what it had.
            if (null == result) {
                HttpUpDownUtil.checkAndTipsNetworkError();//产生连接错误
                showViewLoadFailIfNeed();
                return;
            }
            // A server error shows its reason in a toast; the list keeps its previous contents.
            if (result.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(result.resReason,Gravity.CENTER,Toast.LENGTH_SHORT);
                showViewLoadFailIfNeed();
                return;
            } else {
                // A missing data list is treated as empty, which shows the empty panel.
                mListFriends = listFriends;
                if (mListFriends == null) {
                    mListFriends = new ArrayList<RoleInfo>();
                }
                mAdapter.notifyDataSetChanged();

                if (mListFriends.size() == 0) {
                    showViewContent(true);
                } else {
                        showViewContent(false);
                }
            }
            // Only non-empty first pages fetched outside choose mode are cached. Each is stamped
            // with the current time, so isValidMapKey accepts it for this view, and then the whole
            // map is written to disk.
            if (mListFriends.size() != 0 && !isChooseMode) {
                Mapkey key =new Mapkey(mCurGbid,System.currentTimeMillis());
                // Removing before putting makes the stored key the new one, with this fetch's
                // time, because HashMap.put keeps the existing key object when an equal key is
                // already present.
                mFriendsBuffer.remove(key);
                mFriendsBuffer.put(key,mListFriends);
                FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath()+CACHE_PATH, FILE_NAME, mFriendsBuffer);
            }
        }
    }

    /**
     * Appends the next page; these rows are not written to the cache.
     */
    private class AsyncTaskGetMoreFriends extends AsyncTask<Void, Void, Map<Integer, Object>> {
        private String mCurGbid ;
        private int mOffset;

        @Override
        protected void onPreExecute() {
            mCurGbid = mGbid;
            // The offset is the number of rows already shown. For example, with 20 rows loaded it
            // requests up to LIMIT rows starting at 20.
            mOffset = mListFriends.size();
        }

        @Override
        protected Map<Integer, Object> doInBackground(Void... arg0) {
            return RoleService.getInstance().getFriends(isChooseMode ? 1 : 0, mOffset, LIMIT, mCurGbid, filterNotSameServer ? 1 : 0);
        }

        @Override
        protected void onPostExecute(Map<Integer, Object> results) {
            if(ContextUtils.isFinishing(getContext())){
                return;
            }
            HttpResult result = (HttpResult) results.get(Constants.MAP_KEY_RESULT);
            List<RoleInfo> listFriends = (List<RoleInfo>) results.get(Constants.MAP_KEY_DATA);
            if (!StringUtil.equals(mCurGbid, mGbid)) { return; }
            mPullListView.onRefreshComplete();
            // Failures here leave the list and panels unchanged; only the network tip is shown.
            if (null == result) {
                HttpUpDownUtil.checkAndTipsNetworkError();//产生连接错误
                return;
            }
            if (result.resCode != Constants.RES_CODE_SUCC) {
                // A not-logged-in response is not shown as a toast.
                if(result.resCode!=Constants.RES_CODE_NO_LOGIN)
                    ToastUtil.showToast(result.resReason,Gravity.CENTER,Toast.LENGTH_SHORT);
            } else {
                if (listFriends != null && listFriends.size()!=0) {
                    mListFriends.addAll(listFriends);
                    mAdapter.notifyDataSetChanged();
                }else{
                    // An empty or missing page means everything is loaded, and a toast tells the
                    // user so.
                    ToastUtil.showToast(mCtx.getString(R.string.already_load_all),Gravity.CENTER,Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Shows the loading panel first, so that a failed reload can switch to the failure panel.
     */
    private OnClickListener mOnRefreshClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showViewLoading();
            new AsyncTaskGetFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_refresh_friend_list://刷新列表
                    showViewLoading();
                    new AsyncTaskGetFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
                    break;
                case R.id.tv_invite_friend://邀请小伙伴
                    // Opens the invitation page in the toolbox web view, with refresh and share
                    // actions.
                    ToolboxWebActivity.show(mCtx,"https://events.example/m/2015/friend/invitation",
                            "邀请小伙伴",true, Arrays.asList(ToolboxInfo.ACTION_REFRESH, ToolboxInfo.ACTION_SHARE),false);
                    break;
            }
        }
    };

    /**
     * Pulling down reloads the first page without the loading panel, so a failure keeps the
     * current rows; pulling up loads the next page.
     */
    private PullToRefreshBase.OnRefreshListener2 mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {//下拉刷新
            /** 刷新列表 */
            new AsyncTaskGetFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {//上拉
            /** 加载更多 */
            new AsyncTaskGetMoreFriends().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * Adapter over mListFriends. It reads the field on every call, so a replaced list shows after
     * notifyDataSetChanged.
     */
    private class RolesAdapter extends BaseAdapter {
        private boolean isSettingPanelOn = false; // 提醒设置面板是否显示

        /**
         * Changing the mode redraws all rows, since fillView picks each row's trailing icons from
         * it.
         */
        void setSettingPanelOn(boolean on) {
            isSettingPanelOn = on;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mListFriends.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position; the item click uses that id as the
            // index into mListFriends.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // New rows get their holder and one-time visibility settings; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_role_item, null);
                holder = new Holder(convertView);
                ((ImageView) convertView.findViewById(R.id.iv_bottom_line)).setVisibility(View.VISIBLE);
                ((ViewGroup) convertView.findViewById(R.id.vg_function_area)).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            fillView(holder, mListFriends.get(position));
            // Height and side padding come from dimension resources and are applied on every call,
            // recycled rows included.
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            p.height = getResources().getDimensionPixelSize(R.dimen.role_list_item_height);
            convertView.setLayoutParams(p);
            int padding = getResources().getDimensionPixelSize(R.dimen.role_friends_list_margin_leftright);
            convertView.setPadding(padding, 0, padding, 0);
            return convertView;
        }

        private void fillView(Holder holder, RoleInfo role) {
            if (holder == null || role == null) { return; }
            holder.tvName.setTextColor(0xffffffff);
            holder.tvIntimacy.setVisibility(View.VISIBLE);
            String avatarHead = role.getHeadSnapshot();
            // The avatar loads as a circle, with the school's default avatar id passed along.
            GlideImageLoader.getInstance().displayCircle(mCtx,StringUtil.getNosUrlWidthQuality(avatarHead,50), holder.ivAvatar,
                    Constants.getSchoolDefaultAvatarId(role.getSchool()),true);


            holder.tvName.setText(role.getPlayerName());
            UIUtil.setGenderImageView(holder.ivSex,role.getSex());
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
            // A negative intimacy shows dashes in both places; otherwise, for example, intimacy 35
            // with text t gives 亲密度35（t）.
            if (role.getIntimacy()<0) {
                holder.tvIntimacy.setText("亲密度--（--）");
            } else {
                holder.tvIntimacy.setText(String.format("亲密度%d（%s）",role.getIntimacy(),role.getIntimacyText()));
            }

            holder.ivFriendRemindTag.setVisibility(role.isFriendRemindOpen() ? View.VISIBLE : View.INVISIBLE);

            // With the settings panel on, the remind toggle replaces all status icons. Otherwise
            // unbound roles show the enter icon, and bound ones show offline for game status 0 and
            // online for any other value. Each branch sets every icon's visibility, because a
            // recycled row may carry another role's state.
            if (isSettingPanelOn) {
                holder.ivRemindSet.setVisibility(View.VISIBLE);
                holder.ivRemindSet.setBackgroundResource(role.isFriendRemindOpen() ? R.drawable.friend_remind_open : R.drawable.friend_remind_close);
                holder.ivEnter.setVisibility(View.GONE);
                holder.ivOffline.setVisibility(View.GONE);
                holder.ivOnline.setVisibility(View.GONE);
            } else {
                holder.ivRemindSet.setVisibility(View.GONE);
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

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击后跳转的界面
            // A negative id comes from the header row. Otherwise the id equals the data position
            // from getItemId, so the header offset is already removed.
            if (id < 0) { return; }
            RoleInfo info = mListFriends.get((int) id);
            if (isChooseMode) { // 聊天会话选择
                // Uses the activity from the choose-mode init: the friend is returned as a Channel
                // extra under key_channel, and the activity finishes.
                Intent intent = new Intent();
                Channel result = new Channel(0, info.getGbId(), info.getPlayerName());
                intent.putExtra("key_channel", result);
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            } else {
                // With the panel on, the tap opens the friend's remind settings. Otherwise the
                // friend's person page is loaded, passing this role's gbid, gender and server.
                if (mAdapter.isSettingPanelOn) {
                    if(onEventClickListener!=null)onEventClickListener.openSettingPanel(mGbid, info);
                } else {
                    (new GetAndShowPersonPageAsyncTask(mCtx,mGbid,mRoleGender,mRoleServer,info.getGbId())).executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            }
        }
    };

    /**
     * Row view holder; Butter Knife fills its fields through ViewRoleFriends$Holder_ViewBinding.
     */
    class Holder {
        @BindView(R.id.iv_avatar)
        ImageView ivAvatar;
        @BindView(R.id.tv_name)
        TextView  tvName;
        @BindView(R.id.iv_sex)
        ImageView ivSex;
        @BindView(R.id.iv_jieqi)
        ImageView ivJieqi;
        @BindView(R.id.iv_shimen)
        ImageView ivShimen;
        @BindView(R.id.tv_server)
        TextView  tvServer;
        @BindView(R.id.tv_school)
        TextView  tvSchool;
        @BindView(R.id.tv_level)
        TextView  tvLevel;
        @BindView(R.id.iv_remind_set)
        ImageView ivRemindSet;
        @BindView(R.id.tv_intimacy)
        TextView  tvIntimacy;
        @BindView(R.id.iv_offline)
        ImageView ivOffline;
        @BindView(R.id.iv_online)
        ImageView ivOnline;
        @BindView(R.id.iv_enter)
        ImageView ivEnter;
        @BindView(R.id.iv_friend_remind_tag)
        ImageView ivFriendRemindTag;

        Holder(@NonNull View view) {
            ButterKnife.bind(this,view);
        }
    }


    // 跟踪纵向滑动，始终返回 false，不拦截事件
    private boolean touchHandler(MotionEvent ev) {
        // Records the Y of each down and resets it on up or cancel. On a move inside RoleActivity,
        // a missing start makes the first move the start, and the distance from it is compared
        // with the touch slop in each direction.
        int action = ev.getAction();
        final float Y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mYTmp = Y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mYTmp = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCtx instanceof RoleActivity) {
                    if (mYTmp < 0) {
                        mYTmp = Y;
                    }
                    if (Y - mYTmp >= mTouchSlop) {
                        if (isListViewTop()) {
                        }
                        break;
                    }

                    if (mYTmp - Y >= mTouchSlop) {
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Valid only when the entry was stored after this view's init; equal times count as stale.
     */
    private boolean isValidMapKey(Mapkey key ){
        return key != null && (key.getTime()-mInitTime)>0;
    }

    /**
     * Linear scan on id alone; returns the first key with this gbid, or null.
     */
    private Mapkey getMapkey(String gbid,Map<Mapkey,?> map){
        for(Map.Entry<Mapkey,?> entry : map.entrySet()){
            if (StringUtil.equals(entry.getKey().getId(),gbid)){
                return entry.getKey();
            }
        }
        return null;
    }

    // listview 是否在顶部
    private boolean isListViewTop() {
        // An empty list counts as at the top; otherwise the first row must be at position 0 with
        // its top not scrolled above the list.
        if (mListView.getCount() == 0) {
            return true;
        }
        if (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0) {
            return true;
        }
        return false;
    }


    // 非选择模式下请求父容器不拦截触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // The flag is only ever set to true, so from the first down onward the parent is asked not
        // to intercept, except in choose mode.
        if (action == MotionEvent.ACTION_DOWN) {
            mDisallowInterceptTouchEvent = true;
        }
        getParent().requestDisallowInterceptTouchEvent(isChooseMode ? false : mDisallowInterceptTouchEvent);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchHandler(ev)) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Attached to the inner list in init, so the list's own touches are tracked as well as those
     * passing through onInterceptTouchEvent.
     */
    OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return touchHandler(event);
        }
    };
}
