/*
 * Shows one tab of recent concerns, chosen by an int argument, as a pull-to-refresh list with one
 * row per RecentConcernInfo. The list widget calls back into mEventListener for cached data,
 * first-page fetches and more-data fetches. Each callback reads or replaces mListRecentConcerns,
 * and the cache is keyed by tab type and main-role gbId. DataAdapter renders that list. The area
 * click listeners read the RecentConcernInfo stored as each view's tag and start tasks on the
 * shared executor to open role pages, personal pages or the message board. onCreate must run
 * first, because the tab type, presenter and main role used by all of these are read there.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.service.CommonHttpService;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.tasks.GetRoleAndShowAsyncTask;
import com.netease.pangu.tysite.userinfo.model.RecentConcernInfo;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageByUrsAsyncTask;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecentConcernListFragment extends AbstractRecentConcernFragment{
    /**
     * Page size for every server request. Later pages use the current list size as offset, so
     * after a first page of 20 the next request asks for offset 20, but after a page of 15 it asks
     * for offset 15.
     */
    private static final int LIMIT = 20;
    /**
     * Cache key prefix. The full key appends the tab type and then the main-role gbId, so type 1
     * with gbId 123 gives the prefix followed by "1123".
     */
    private static final String TAG_RECENT_CONCERN_CACHE = "tag_recent_concern_cache_prefix_";

    @BindView(R.id.view_pullrefresh)
    PullRefreshListViewTemplet mViewPullrefresh;

    /**
     * Which tab this fragment shows. It is sent to the server, forms part of the cache key, and is
     * compared with RECENTCONCERN_TYPE_FRIEND to choose how rows are displayed and how clicks
     * behave.
     */
    int mRecentConcernType;

    DataAdapter mAdapter;
    /**
     * Backing list for the adapter. Cache reads and first-page loads replace it wholesale, and
     * more-data loads append to it.
     */
    List<RecentConcernInfo> mListRecentConcerns = new ArrayList<>();

    /**
     * Taken from the hosting activity's static getter. It is checked for null before load results
     * are reported.
     */
    RecentConcernContract.Presenter mPresenter;

    /**
     * Set after each non-null first-page result to whether that page was empty; read through
     * isLoadEmpty.
     */
    boolean mIsLoadEmpty;
    /**
     * Main role captured at creation. When it is null, the cache is neither read nor written.
     */
    RoleInfo mMainRoleInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key yields 0. getArguments() itself must not be null here.
        mRecentConcernType = getArguments().getInt("tag_recent_concern_type");
        //set presenter
        mPresenter = RecentConcernActivity.getPresenter();
        mMainRoleInfo = SystemEnvirment.getCurrentMainRole();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recent_concern_list, container, false);
        // Fills mViewPullrefresh from the inflated layout, so the field is usable by
        // onActivityCreated.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created here and handed to the list widget together with the loading
        // callbacks. It reads mListRecentConcerns at draw time, so later list replacements are
        // picked up.
        mAdapter = new DataAdapter();

        mViewPullrefresh.init(true, mEventListener, mAdapter, "", "", "");
        mViewPullrefresh.setDividerColor(UIUtil.getColor(R.color.common_back_color));
        mViewPullrefresh.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.common_item_margin));
        mViewPullrefresh.setCommentMsgType();
    }

    /**
     * Loading callbacks for the list widget. The onGet... methods fetch, and the ...Post methods
     * cast their argument to a list, update mListRecentConcerns and return true when a list was
     * received.
     */
    PullRefreshListViewTemplet.EventListenerWrapper mEventListener = new PullRefreshListViewTemplet.EventListenerWrapper() {
        @Override
        public boolean onGetBufferData() {

            // Returns true only when a non-empty cached list exists. An empty cached list is still
            // installed but reported as false.
            boolean result = false;

            if(mMainRoleInfo != null) {
                // Unchecked cast: under this key the cache holds only what onGetDataPost stored
                // for the same tab and role.
                List<RecentConcernInfo> listCached = (List<RecentConcernInfo>) SystemContext.getInstance().getCommonCache()
                        .getAsObject(TAG_RECENT_CONCERN_CACHE + mRecentConcernType + mMainRoleInfo.getGbId());
                if (listCached != null) {
                    mListRecentConcerns = listCached;
                    result = mListRecentConcerns.size() != 0;
                }
            }
            return result;
        }

        @Override
        public Object onGetData() {
            // First page: LIMIT items starting at offset 0.
            return CommonHttpService.getInstance().getRecentConcern(mRecentConcernType, LIMIT, 0);
        }

        @Override
        public boolean onGetDataPost(Object obj) {
            List<RecentConcernInfo> listRecentConcerns = (List<RecentConcernInfo>) obj;
            // A null result counts as a failed load. It returns false and leaves the list, the
            // presenter and the empty flag untouched.
            if (listRecentConcerns != null) {

                mListRecentConcerns = listRecentConcerns;
                if (mPresenter != null) {
                    // Tells the presenter whether this tab loaded empty.
                    mPresenter.onLoadSuccess(mRecentConcernType, mListRecentConcerns.size() == 0);
                }
                mIsLoadEmpty = mListRecentConcerns.size() == 0;

                //cache
                if(listRecentConcerns.size() != 0) {
                    // Only non-empty results are cached, and only with a known main role, so an
                    // empty load keeps any earlier cached list under this key.
                    if (mMainRoleInfo != null)
                        SystemContext.getInstance().getCommonCache().put(TAG_RECENT_CONCERN_CACHE + mRecentConcernType + mMainRoleInfo.getGbId(), (Serializable) listRecentConcerns);
                }

                return true;
            }

            return false;
        }

        @Override
        public Object onGetMoreData() {
            // The offset is the number of items already held, so pages follow on without overlap
            // only if the server order is stable.
            return CommonHttpService.getInstance().getRecentConcern(mRecentConcernType, LIMIT, mListRecentConcerns.size());
        }

        @Override
        public boolean onGetMoreDataPost(Object obj) {
            List<RecentConcernInfo> listRecentConcerns = (List<RecentConcernInfo>) obj;
            if (listRecentConcerns != null) {
                // An empty page means everything is loaded. It shows a toast, leaves the list
                // unchanged and still returns true.
                if (listRecentConcerns.size() == 0) {//已加载完
                    ToastUtil.showToast(getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    mListRecentConcerns.addAll(listRecentConcerns);
                }
                return true;
            }
            // A null page is reported as a failure, and the existing items stay.
            return false;
        }

        @Override
        public int onGetItemCount() {
            return mListRecentConcerns.size();
        }
    };

    @Override
    public boolean isLoadEmpty() {
        // Reflects only the last non-null first-page load, and is false before any such load.
        return mIsLoadEmpty;
    }

    /**
     * Draws each element of mListRecentConcerns into a row. Each row's ViewHolder is kept in the
     * row's tag so it can be reused.
     */
    class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListRecentConcerns.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the list element.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows already carry their ViewHolder as a tag. New rows are inflated and
            // tagged so that later reuse skips the view lookups.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_recent_concern_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            // Every view is set again on each call, because a recycled row still shows the
            // previous item's state.
            refreshHolder(holder, mListRecentConcerns.get(position));
            return convertView;
        }

        private void refreshHolder(ViewHolder holder, RecentConcernInfo recentConcernInfo) {

            // Both clickable areas carry the item as a tag for the shared area listeners. The
            // holder keeps the item for the message-board listener.
            holder.mPlayerArea.setTag(recentConcernInfo);
            holder.mRoleArea.setTag(recentConcernInfo);
            holder.recentConcernInfo = recentConcernInfo;

            refreshUserInfo(holder, recentConcernInfo);
            refreshRoleInfo(holder, recentConcernInfo);
        }

        private void refreshUserInfo(ViewHolder holder, RecentConcernInfo recentConcernInfo) {
            UserInfo userInfo = recentConcernInfo.getUserInfo();
            RoleInfo roleInfo = recentConcernInfo.getRoleInfo();
            //该角色存在并且未激活，则作为未登录用户对待
            if(userInfo == null || ((roleInfo != null && mRecentConcernType == RecentConcernContract.RECENTCONCERN_TYPE_FRIEND &&
                                    roleInfo.getBindStatus() == RoleInfo.UNBIND))) {
                // Placeholder state, used when there is no user info, or on the friend tab when
                // the role's bind status is UNBIND. Default avatar and name are shown, the sign,
                // info, message board and gender are hidden, and the method returns early.
                holder.ivAvatar.setImageResource(R.drawable.avatar_default_round_corner);
                holder.tvNickname.setText(R.string.default_player_name);
                holder.tvPlayerInfo.setVisibility(View.INVISIBLE);
                holder.tvSign.setVisibility(View.INVISIBLE);
                holder.ivMsgBoard.setVisibility(View.INVISIBLE);
                holder.ivGender.setVisibility(View.INVISIBLE);
                return;
            }else{
                // Made visible again here because the placeholder branch may have hidden it on a
                // recycled row.
                holder.tvSign.setVisibility(View.VISIBLE);
                //已登录，无绑定角色
                if(roleInfo == null) {
                    holder.ivMsgBoard.setVisibility(View.INVISIBLE);
                    holder.ivGender.setVisibility(View.INVISIBLE);
                }else{//已登录,有绑定角色
                    holder.ivMsgBoard.setVisibility(View.VISIBLE);
                    holder.ivGender.setVisibility(View.VISIBLE);
                }
            }
            // Reached only with non-null userInfo, so the getters below cannot hit a null user.
            UIUtil.setGenderImageView(holder.ivGender, userInfo.getGender());
            GlideImageLoader.getInstance().displayRoundCorner(getActivity(), userInfo.getAvatar(), holder.ivAvatar, R.drawable.avatar_default_round_corner, true);

            holder.tvNickname.setText(userInfo.getNickname());
            holder.tvSign.setText(userInfo.getSignature());

            // Stays 0 when the birthday string is null or not a number, and 0 hides the age line
            // below.
            long birthday = 0;

            try {
                birthday = Long.parseLong(userInfo.getBirthday());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if(birthday == 0){
                holder.tvPlayerInfo.setVisibility(View.INVISIBLE);
            }else{
                holder.tvPlayerInfo.setVisibility(View.VISIBLE);

                // With age 25, star sign X and birthland Y, the line reads "25岁  X  Y".
                int age = TimeUtils.getAge(birthday);
                String constellation = TimeUtils.getStarSign(birthday);
                String playerInfo = String.format(Locale.CHINA, "%d岁  %s  %s", age, constellation, userInfo.getBirthland());
                holder.tvPlayerInfo.setText(playerInfo);
            }
        }

        private void refreshRoleInfo(ViewHolder holder, RecentConcernInfo recentConcernInfo) {
            RoleInfo roleInfo = recentConcernInfo.getRoleInfo();
            // With no role, the text says so and all three badges are INVISIBLE, keeping their
            // space. With a role, missing jieqi or shimen badges are GONE instead.
            if(roleInfo == null) {
                holder.tvRoleInfo.setText(R.string.pcenter_recent_concern_not_role);
                holder.ivJieqi.setVisibility(View.INVISIBLE);
                holder.ivShimen.setVisibility(View.INVISIBLE);
                holder.ivOnlineStatus.setVisibility(View.INVISIBLE);
            }else{
                if(roleInfo.hasFriendTypeJieqi()) holder.ivJieqi.setVisibility(View.VISIBLE);
                else holder.ivJieqi.setVisibility(View.GONE);

                if(roleInfo.hasFriendTypeShimen()) holder.ivShimen.setVisibility(View.VISIBLE);
                else holder.ivShimen.setVisibility(View.GONE);

                // Unbound roles show no online indicator. Otherwise a game status of 0 shows
                // offline and any other value shows online.
                if(roleInfo.getBindStatus() == RoleInfo.UNBIND){
                    holder.ivOnlineStatus.setVisibility(View.INVISIBLE);
                }else{
                    holder.ivOnlineStatus.setVisibility(View.VISIBLE);

                    if(roleInfo.getGameStatus() == 0) holder.ivOnlineStatus.setImageResource(R.drawable.recentconcern_status_offline);
                    else holder.ivOnlineStatus.setImageResource(R.drawable.recentconcern_status_online);
                }

                // Name A, server S, school K and level 30 give "A  |  S  |  K Lv30".
                holder.tvRoleInfo.setText(String.format(Locale.CHINA, "%1$s  |  %2$s  |  %3$s Lv%4$d",
                        roleInfo.getPlayerName(), roleInfo.getServerName(), roleInfo.getSchoolName(), roleInfo.getLv()));
            }
        }

        /**
         * Holds a row's views, bound in the constructor, plus the item the row currently shows.
         */
        class ViewHolder{
            @BindView(R.id.iv_avatar)
            ImageView ivAvatar;

            @BindView(R.id.tv_nickname)
            TextView tvNickname;

            @BindView(R.id.iv_gender)
            ImageView ivGender;

            @BindView(R.id.tv_player_info)
            TextView tvPlayerInfo;

            @BindView(R.id.iv_message_board)
            ImageView ivMsgBoard;

            @BindView(R.id.tv_sign)
            TextView tvSign;

            @BindView(R.id.tv_role_info)
            TextView tvRoleInfo;

            @BindView(R.id.iv_jieqi)
            ImageView ivJieqi;

            @BindView(R.id.iv_shimen)
            ImageView ivShimen;

            @BindView(R.id.iv_online_status)
            ImageView ivOnlineStatus;

            @BindView(R.id.vg_role_area)
            ViewGroup mRoleArea;

            @BindView(R.id.vg_player_area)
            ViewGroup mPlayerArea;

            /**
             * Replaced by refreshHolder on every bind, so the message-board listener set once in
             * the constructor acts on the row's current item.
             */
            RecentConcernInfo recentConcernInfo;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
                // Listeners are attached once per inflated row. The shared area listeners find the
                // item through the view tag rather than through the holder.
                mRoleArea.setOnClickListener(mOnRoleAreaClick);
                mPlayerArea.setOnClickListener(mOnPlayerAreaClick);
                ivMsgBoard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads recentConcernInfo at click time, so it uses whatever item the row
                        // shows now.
                        PersonalPageActivity.GetMainRoleAndOpenMessageBoardAsyncTask messageBoardAsyncTask = new PersonalPageActivity.GetMainRoleAndOpenMessageBoardAsyncTask(getActivity(), recentConcernInfo.getRoleInfo(), false, recentConcernInfo.getUserInfo());
                        messageBoardAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                });
            }
        }
    }

    /**
     * Opens the role page by gbId when the clicked row has a role. Clicks on rows without a role
     * do nothing.
     */
    View.OnClickListener mOnRoleAreaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentConcernInfo recentConcernInfo = (RecentConcernInfo) v.getTag();
            RoleInfo roleInfo = recentConcernInfo.getRoleInfo();

            if(roleInfo != null){
                GetRoleAndShowAsyncTask roleAndShowAsyncTask = new GetRoleAndShowAsyncTask(getActivity(), roleInfo.getGbId(), getString(R.string.system_lost_retry));
                roleAndShowAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    };

    /**
     * Player-area click. The friend tab chooses by role presence and bind status. The other tab
     * needs both role and user info and opens the page by user id.
     */
    View.OnClickListener mOnPlayerAreaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentConcernInfo recentConcernInfo = (RecentConcernInfo) v.getTag();
            RoleInfo roleInfo = recentConcernInfo.getRoleInfo();

            //角色选项卡
            if(mRecentConcernType == RecentConcernContract.RECENTCONCERN_TYPE_FRIEND) {
                if(roleInfo == null) {//未登录或未绑定
                    ToastUtil.showToast(getString(R.string.leavemsg_cannot_enter_personalpage), Gravity.CENTER, Toast.LENGTH_SHORT);
                }else{//是该绑定角色，根据是否激活转入不同的页面
                    // A role whose bind status is UNBIND opens its role page instead of a personal
                    // page.
                    if(roleInfo.getBindStatus() == RoleInfo.UNBIND){
                        GetRoleAndShowAsyncTask roleAndShowAsyncTask = new GetRoleAndShowAsyncTask(getActivity(), roleInfo.getGbId(), getString(R.string.system_lost_retry));
                        roleAndShowAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }else {
                        // Only the gbId identifies the person here; the other arguments are passed
                        // as empty strings or 0.
                        GetAndShowPersonPageAsyncTask personPageTask = new GetAndShowPersonPageAsyncTask(getActivity(), "", 0, "", roleInfo.getGbId());
                        personPageTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                }
            }else{//账号选项卡
                // The personal page is opened only when both the role and the user info are
                // present.
                if(roleInfo == null || recentConcernInfo.getUserInfo() == null) {
                    ToastUtil.showToast(getString(R.string.leavemsg_cannot_enter_personalpage), Gravity.CENTER, Toast.LENGTH_SHORT);
                }else{
                    GetAndShowPersonPageByUrsAsyncTask personPageByUrsTask = new GetAndShowPersonPageByUrsAsyncTask(getActivity(), recentConcernInfo.getUserInfo().getUserId());
                    personPageByUrsTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            }
        }
    };
}
