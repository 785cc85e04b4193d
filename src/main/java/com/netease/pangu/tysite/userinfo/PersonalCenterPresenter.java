/*
 * Drives the personal center screen. It waits for any startup login to finish, then pushes the
 * login state, main role and unread-dot flags to the view, and routes each menu entry to its
 * screen. start() registers for relogin callbacks and runs AsyncTaskWaitLogin, whose completion
 * feeds loadData(); stop() removes that registration, so the two calls belong together. Entries
 * that need a main role go through CheckRoleAsyncTask, which fetches the role list in the
 * background when no main role is cached, then opens the module or shows a dialog asking the user
 * to bind one. mIsCurrentRequestMainRole and mLastLoginTy are shared by loadData, requestMainRole
 * and the login wait, and they limit how often the main role is fetched.
 */
package com.netease.pangu.tysite.userinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.homepage.HomePagePresenter;
import com.netease.pangu.tysite.login.AccountManagerActivity;
import com.netease.pangu.tysite.login.GetVerCodeActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.login.tasks.SwitchAccountAsyncTask;
import com.netease.pangu.tysite.news.MySubscribeActivity;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.ManagerRolesActivity;
import com.netease.pangu.tysite.role.RolePhotoListActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.role.tasks.GetMainRoleAsyncTask;
import com.netease.pangu.tysite.role.tasks.MyRolesAsyncTask;
import com.netease.pangu.tysite.userinfo.model.PersonalPageInfo;
import com.netease.pangu.tysite.userinfo.service.GoudaService;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.ToolboxWebActivity;
import com.netease.pangu.tysite.yukaxiu.FriendActionsActivity;
import com.netease.pangu.tysite.yukaxiu.MyYukaActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class PersonalCenterPresenter implements BaseActivity.OnReloginListener, PersonalCenterContract.Presenter {

    private final PersonalCenterContract.View mPersonalCenterView;
    private final BaseActivity mContext;
    /**
     * True while a GetMainRoleAsyncTask started by requestMainRole is running. It makes a second
     * call drop out until the listener clears it.
     */
    private boolean mIsCurrentRequestMainRole;
    /**
     * URS cookie of the login last handled. loadData only fetches the main role when the current
     * cookie differs from it, so repeated refreshes under one login send at most one automatic
     * request.
     */
    private String mLastLoginTy;

    PersonalCenterPresenter(BaseActivity context, PersonalCenterContract.View personalCenterView) {
        mPersonalCenterView = personalCenterView;
        mContext = context;
    }

    /**
     * Invoked through the listener registration made in start(). It rebuilds the whole screen from
     * the new login state.
     */
    @Override
    public void onRelogin() {
        loadData();
    }

    @Override
    public void start() {
        // Pairs with removeReloginListener in stop(). The login wait runs on the app's shared
        // executor from SystemContext.
        BaseActivity.addReloginListener(this);
        new AsyncTaskWaitLogin().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    public void stop() {
        BaseActivity.removeReloginListener(this);
    }

    @Override
    public void loadData() {
        // Logged out: the view shows the login prompt, and the yuka entry and role panel are
        // hidden.
        if (!LoginInfo.getInstance().isLoginSuccess()) {
            mPersonalCenterView.showUnLogin();
            mPersonalCenterView.showcaseFunction(PersonalCenterContract.MODULE_ID_YUKA, false);
            mPersonalCenterView.hideRoleInfo();
        } else {
            UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
            RoleInfo mainRoleInfo = SystemEnvirment.getCurrentMainRole();
            mPersonalCenterView.showLogin(userInfo);
            mPersonalCenterView.showcaseFunction(PersonalCenterContract.MODULE_ID_YUKA, LoginInfo.getInstance().hasYuKaShow());
            // With no cached main role, the panel is hidden and a fetch starts only when the
            // cookie changed. For example, after switching from account A to account B the cookies
            // differ, mLastLoginTy becomes B's cookie and requestMainRole(false) runs; a second
            // loadData under B sends nothing.
            if (mainRoleInfo == null) {
                mPersonalCenterView.hideRoleInfo();
                String currentTy = LoginInfo.getInstance().getUrsCookie();
                if (!StringUtil.equalsIgnoreCase(currentTy, mLastLoginTy)) {
                    mLastLoginTy = currentTy;
                    requestMainRole(false);
                }
            } else {
                mPersonalCenterView.showRoleInfo(mainRoleInfo);
            }
        }
        // The offline-video dot does not depend on login, so it is refreshed in both branches.
        mPersonalCenterView.refreshUnreadPointOfflineVideo(needMarkUnreadPointOfflineVideo());
    }

    /**
     * Fetches the main role behind a loading dialog. If a fetch is already running, the call is
     * dropped, including its checkAlbumAccess request. When checkAlbumAccess is true, a found role
     * also opens RolePhotoListActivity with that role; loadData always passes false.
     */
    private void requestMainRole(final boolean checkAlbumAccess) {
        if (!mIsCurrentRequestMainRole) {
            mPersonalCenterView.showLoadingDialog("正在加载主角色信息...");
            mIsCurrentRequestMainRole = true;
            new GetMainRoleAsyncTask(mContext, new GetMainRoleAsyncTask.OnGetMainRoleListener() {
                @Override
                public void onGetMainRole(boolean isSuccess, RoleInfo mainRoleInfo) {
                    // Cleared before the finishing check, so a later request can start even if the
                    // activity closed meanwhile.
                    mIsCurrentRequestMainRole = false;
                    // Dialog, panel and toast updates are skipped once the activity is finishing.
                    if (!mContext.isActivityFinish()) {
                        mPersonalCenterView.dismissLoadingDialog();
                        if (isSuccess) {
                            if (mainRoleInfo != null) {
                                mPersonalCenterView.showRoleInfo(mainRoleInfo);
                                if (checkAlbumAccess) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("tag_role_info", mainRoleInfo);
                                    UIUtil.startActivity(mContext, RolePhotoListActivity.class, bundle);
                                }
                            } else {
                                // The request succeeded but returned no role, meaning the user has
                                // not set a main role. The panel is hidden and a hint toast is
                                // shown.
                                mPersonalCenterView.hideRoleInfo();
                                ToastUtil.showToast("您还没有设置主角色哦~", Gravity.CENTER, Toast.LENGTH_SHORT);
                            }
                        } else {
                            // The request failed: a generic retry toast is shown and the panel is
                            // left as it was.
                            ToastUtil.showToast(mContext.getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * Returns true only when the caller may open the module. Logged out, only the setting,
     * offline-video and account modules pass; any other module opens LoginActivity and returns
     * false. Logged in, every module passes while the network is up. Without network only those
     * same three pass, and the others show a network-error toast and return false.
     */
    @Override
    public boolean checkModuleCanOpen(int moduleId) {
        boolean canNext = false;
        if (!LoginInfo.getInstance().isLoginSuccess()) {
            //未登录
            if (moduleId == PersonalCenterContract.MODULE_ID_SETTING
                    || moduleId == PersonalCenterContract.MODULE_ID_OFFLINE_VIDEO
                    || moduleId == PersonalCenterContract.MODULE_ID_ACCOUNT
                    ) {
                canNext = true;
            } else {
                UIUtil.startActivity(mContext, LoginActivity.class);
            }
        } else {
            //已登录，无网络时只允许这些模块打开
            if (!HttpUpDownUtil.isNetworkAvailable(mContext)
                    && moduleId != PersonalCenterContract.MODULE_ID_SETTING
                    && moduleId != PersonalCenterContract.MODULE_ID_ACCOUNT
                    && moduleId != PersonalCenterContract.MODULE_ID_OFFLINE_VIDEO) {
                ToastUtil.showToast(mContext.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                canNext = true;
            }
        }
        return canNext;
    }

    @Override
    public void openMyRole() {
        // Skipped while MyRolesAsyncTask reports it is executing, so a tap during a load starts
        // nothing new.
        if (!MyRolesAsyncTask.isExecuting()) {
            new MyRolesAsyncTask(mContext, new MyRolesAsyncTask.LoadListener() {
                @Override
                public void onStartLoad() {
                    mPersonalCenterView.showLoadingDialog(mContext.getString(R.string.loading));
                }

                @Override
                public void onStopLoad() {
                    mPersonalCenterView.dismissLoadingDialog();
                }
            }).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    @Override
    public void openFriendActions() {
        // Friend actions, recent browsers, personal page and game album all go through
        // CheckRoleAsyncTask. The string passed in is the tip shown when roles exist but none is
        // the main role.
        new CheckRoleAsyncTask(PersonalCenterContract.MODULE_ID_FRIEND_ACTIONS, mContext.getString(R.string.pcenter_no_mainrole_friend_actions))
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    public void openRecentBrowsers() {
        new CheckRoleAsyncTask(PersonalCenterContract.MODULE_ID_RECENT_BROWSERS, mContext.getString(R.string.pcenter_no_mainrole_recent_concern))
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    public void openMessageBoard() {
        // Hands the main-role lookup and the opening of the message board to the task nested in
        // PersonalPageActivity, passing the logged-in user's info.
        new PersonalPageActivity.GetMainRoleAndOpenMessageBoardAsyncTask(mContext,
                null,
                true,
                LoginInfo.getInstance().getUserInfo())
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    public void openDailyCheckIn() {
        //如果没有绑定手机号，则跳转到绑定手机号，否则直接跳转
        if (!LoginInfo.getInstance().getUserInfo().isBindPhoneNum()) {
            UIUtil.startActivity(mContext, GetVerCodeActivity.class);
        } else {
            // Records the click, saves it under the user name, and then opens the check-in page in
            // ToolboxWebActivity.
            SystemContext.getInstance().trackEvent(
                    "yupiao_suv");
            HomePagePresenter.saveYuPiaoClicked(LoginInfo.getInstance()
                    .getUserName());
            ToolboxWebActivity.show(mContext, "https://hd.game-portal.example/m/newpoints/attendance", "每日签到", true,
                    Arrays.asList(Integer.valueOf(2), Integer.valueOf(1), Integer.valueOf(0)),
                    true);
        }
    }

    @Override
    public void openPersonalPage() {
        new CheckRoleAsyncTask(PersonalCenterContract.MODULE_ID_PERSONAL_PAGE, mContext.getString(R.string.pcenter_no_mainrole_personal_page))
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    public void openGameAlbum() {
        new CheckRoleAsyncTask(PersonalCenterContract.MODULE_ID_GAME_ALBUM, mContext.getString(R.string.pcenter_no_mainrole_game_album))
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    public void openYuka() {
        UIUtil.startActivity(mContext, MyYukaActivity.class);
    }

    @Override
    public void openYuquan() {
    }

    @Override
    public void openAsset() {
        ToolboxWebActivity.show(mContext, "https://hd.game-portal.example/m/coupon", mContext.getString(R.string.pcenter_item_asset), true, Collections.singletonList(Integer.valueOf(0)), true);
    }

    @Override
    public void openSubscribe() {
        UIUtil.startActivity(mContext, MySubscribeActivity.class);
    }

    @Override
    public void openCollection() {
        UIUtil.startActivity(mContext, MyCollectionActivity.class);
    }

    @Override
    public void openOfflineVideos() {
        UIUtil.startActivity(mContext, OfflineVideoActivity.class);
    }

    @Override
    public void openSetting() {
        UIUtil.startActivity(mContext, SettingActivity.class);
    }

    @Override
    public void openAccountManager() {
        // Sends a tracking event before opening the account manager.
        SystemContext.getInstance().trackEvent("me_set_c");
        UIUtil.startActivity(mContext, AccountManagerActivity.class);
    }

    @Override
    public void openMessages() {
        UIUtil.startActivity(mContext, MyMessageActivity.class);
    }

    @Override
    public void openMyQRCode() {
        SystemContext.getInstance().trackEvent("me_qrcode_c");

        // The QR-code step is wrapped in an action so it can run at once when logged in. Otherwise
        // it is handed to ActionExecutor.setAction before LoginActivity is shown.
        ActionExecutor.ActionRunnable action = new ActionExecutor.ActionRunnable() {
            @Override
            public void run() {
                // The main role is read when the action runs, not when it is built, so a deferred
                // run sees the role that is current at that moment.
                RoleInfo mainRole = SystemEnvirment.getCurrentMainRole();
                if (mainRole == null) {
                    DialogUtils.showTipsDialog(mContext, false, null,
                            "您还没有游戏主角色，先去\"我\"的界面绑定吧",
                            "我知道了");
                } else {
                    UIUtil.startActivity(mContext, MyQRCodeActivity.class);
                }
            }
        };
        if (LoginInfo.getInstance().isLoginSuccess()) {
            action.run();
        } else {
            ActionExecutor.setAction(action);
            UIUtil.startActivity(mContext, LoginActivity.class);
        }
    }

    @Override
    public void openUserPhoto() {
        SystemContext.getInstance().trackEvent("me_photo_c");

        // Returns silently when there is no user info or the user id is empty.
        UserInfo info = LoginInfo.getInstance().getUserInfo();
        if (info == null) {
            return;
        }
        String userId = info.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        RoleInfo currentRole = SystemEnvirment.getCurrentMainRole();
        // Needs a main role of level 20 or more. For example, no role or level 19 shows the tip
        // dialog and stops, while level 20 opens the album.
        if (currentRole==null||currentRole.getLv()<20) {
            DialogUtils.showTipsDialog(mContext, false, null,
                    "您需要绑定20级以上的主角色，才能使用“个人相册”哦~",
                    "我知道了");
            return;
        }
        UserAlbumActivity.start(mContext, userId, info.getNickname(), true);
    }

    /**
     * Message dot: shown only when logged in and at least one of four newest-flags is false. The
     * push and comment flags are keyed by user name; the Gouda and leave-message flags are keyed
     * by the main role's GbId, which falls back to an empty string when there is no main role.
     */
    @Override
    public boolean needMarkUnreadPointMessage() {
        RoleInfo info = SystemEnvirment.getCurrentMainRole();
        String mainRoldId = info == null ? "" : info.getGbId();
        String userName = LoginInfo.getInstance().getUserName();
        return LoginInfo.getInstance().isLoginSuccess()
                && (!TianyuConfig.isNewestPushMsg(userName)
                || !TianyuConfig.isNewestGoudaMessage(mainRoldId)
                || !TianyuConfig.isNewestLeaveMessage(mainRoldId)
                || !TianyuConfig.isNewestCommentMsg(userName));
    }

    /**
     * Friend-actions dot: shown when logged in and any of three flags keyed by the main role's
     * GbId is false.
     */
    @Override
    public boolean needMarkUnreadPointFriendActions() {
        RoleInfo info = SystemEnvirment.getCurrentMainRole();
        String mainRoldId = info == null ? "" : info.getGbId();
        return LoginInfo.getInstance().isLoginSuccess()
                && (!TianyuConfig.isNewestFriendActions(mainRoldId)
                || !TianyuConfig.isNewestEventChronicle(mainRoldId)
                || !TianyuConfig.isNewestYuBaShuo(mainRoldId));

    }

    /**
     * Message-board dot: shown when logged in and the single message-board flag for the main role
     * is false.
     */
    @Override
    public boolean needMarkUnreadPointMessageBoard() {
        RoleInfo info = SystemEnvirment.getCurrentMainRole();
        String mainRoldId = info == null ? "" : info.getGbId();
        return LoginInfo.getInstance().isLoginSuccess()
                && (!TianyuConfig.isNewestMsgboard(mainRoldId));
    }

    /**
     * Subscribe dot: shown when logged in and the subscribe flag for the user name is false.
     */
    @Override
    public boolean needMarkUnreadPointSubscribe() {
        return LoginInfo.getInstance().isLoginSuccess()
                && (!TianyuConfig.isMysubscribeNewest(LoginInfo.getInstance().getUserName()));
    }

    /**
     * Offline-video dot: needs no login and is shown when either of the two offline-video flags is
     * false.
     */
    @Override
    public boolean needMarkUnreadPointOfflineVideo() {
        return (!TianyuConfig.getOfflineVideoCGIsNewest())
                || !TianyuConfig.getOfflineVideoStragegyIsNewest();
    }

    /**
     * 等Roles和主角色都拉取到
     */
    private class CheckRoleAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {
        /**
         * Main role as read in doInBackground. onPostExecute checks it before the list size to
         * choose a branch.
         */
        private RoleInfo mMainRole;
        /**
         * Module to open once a main role is known; it selects a case in onPostExecute.
         */
        private int mModuleId;
        private String mTips;

        CheckRoleAsyncTask(int moduleId, String tips) {
            mModuleId = moduleId;
            mTips = tips;
        }

        /**
         * This loading dialog is dismissed first thing in onPostExecute, on every branch.
         */
        @Override
        protected void onPreExecute() {
            mPersonalCenterView.showLoadingDialog(mContext.getString(R.string.loading));
        }

        @Override
        protected List<RoleInfo> doInBackground(Void... params) {
            List<RoleInfo> roles;
            // 先取主角色，若主角色为空再拉取Roles
            mMainRole = SystemEnvirment.getCurrentMainRole();
            if (mMainRole != null) {
                // An empty list here means the main role is already known, not that the user has
                // no roles. onPostExecute tests mMainRole before roles.size(), so the two cases
                // are not mixed up.
                roles = new ArrayList<>();
            } else {
                // With no cached main role, the full role list is fetched and the main role is
                // read again afterwards. A null list from this call is treated as a failure in
                // onPostExecute.
                roles = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
                mMainRole = SystemEnvirment.getCurrentMainRole();
            }
            return roles;
        }

        @Override
        protected void onPostExecute(final List<RoleInfo> roles) {
            mPersonalCenterView.dismissLoadingDialog();

            // Branch order: a null list shows a network tip; a known main role opens the module;
            // an empty list offers switching account; a non-empty list with no main role shows
            // mTips and a bind button.
            if (roles == null) {
                HttpUpDownUtil.checkAndTipsNetworkError(mContext.getString(R.string.system_lost_retry));
            } else if (mMainRole != null) {
                // A module id that matches no case does nothing after the dialog closes.
                switch (mModuleId) {
                    case PersonalCenterContract.MODULE_ID_FRIEND_ACTIONS:
                        // 进入好友动态
                        UIUtil.startActivity(mContext, FriendActionsActivity.class);
                        break;
                    case PersonalCenterContract.MODULE_ID_RECENT_BROWSERS:
                        // 进入最近关注
                        UIUtil.startActivity(mContext, RecentConcernActivity.class);
                        break;
                    case PersonalCenterContract.MODULE_ID_GAME_ALBUM:
                        //自己直接跳
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tag_role_info", mMainRole);
                        UIUtil.startActivity(mContext, RolePhotoListActivity.class, bundle);
                        break;
                    case PersonalCenterContract.MODULE_ID_PERSONAL_PAGE:
                        //发请求到网络拿个人主页数据
                        new AsyncTaskPersonalPage().executeOnExecutor(SystemContext.getInstance().getExecutor());
                        break;
                }
            } else if (roles.size() == 0) {
                // 未绑定角色
                DialogUtils.showChoiceDialog(mContext,
                        false,
                        "",
                        mContext.getString(R.string.pcenter_no_roles_tips),
                        mContext.getString(R.string.role_set_main_next),
                        mContext.getString(R.string.role_switch_account),
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The click switches account through SwitchAccountAsyncTask.
                                new SwitchAccountAsyncTask().setInitInfo(mContext, 0, false).executeOnExecutor(SystemContext.getInstance().getExecutor());
                            }
                        });
            } else {
                // 未绑定主角色
                DialogUtils.showChoiceDialog(mContext,
                        false,
                        "",
                        mTips,
                        mContext.getString(R.string.cancel),
                        mContext.getString(R.string.role_btn_bind_role),
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 进入角色管理界面
                                Intent intent = new Intent(mContext, ManagerRolesActivity.class);
                                // ManagerRolesActivity receives the role list fetched here, marked
                                // as started from another screen.
                                intent.putExtra("tag_role_list", (Serializable) roles);
                                intent.putExtra("start_from", ManagerRolesActivity.START_FROM_OTHER);
                                mContext.startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Holds a background thread until the startup login ends, then refreshes the screen on the UI
     * thread.
     */
    private class AsyncTaskWaitLogin extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The dialog appears only if login is still in progress. dismissLoadingDialog in
            // onPostExecute runs either way.
            if (SystemEnvirment.isInitLogining()) {
                mPersonalCenterView.showLoadingDialog("正在登录...");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Polls every 50 ms with no time limit, so the task lasts as long as the startup login
            // does.
            while (SystemEnvirment.isInitLogining()) {
                SystemClock.sleep(50);
            }
            return LoginInfo.getInstance().getUserInfo() != null
                    && LoginInfo.getInstance().isLoginSuccess();
        }

        @Override
        protected void onPostExecute(Boolean isValid) {
            mPersonalCenterView.dismissLoadingDialog();
            // Seeding mLastLoginTy with the current cookie before loadData means this first
            // refresh does not fetch the main role. Only a later loadData after the cookie
            // changes, such as a relogin to another account, starts requestMainRole.
            mLastLoginTy = LoginInfo.getInstance().getUrsCookie();
            loadData();
        }
    }

    /**
     * Loads the personal page info for the current main role, then opens PersonalPageActivity with
     * it.
     */
    private class AsyncTaskPersonalPage extends AsyncTask<Void, Void, PersonalPageInfo> {
        private RoleInfo mCurrentMainRole;

        @Override
        protected void onPreExecute() {
            mPersonalCenterView.showLoadingDialog(mContext.getString(R.string.loading));
            // The main role is captured on the UI thread before the background call, and its GbId
            // is passed for both arguments.
            mCurrentMainRole = SystemEnvirment.getCurrentMainRole();
        }

        @Override
        protected PersonalPageInfo doInBackground(Void... params) {
            return GoudaService.getInstance().getPersonalPageInfo(mCurrentMainRole.getGbId(), mCurrentMainRole.getGbId());
        }

        @Override
        protected void onPostExecute(PersonalPageInfo personalPageInfo) {
            mPersonalCenterView.dismissLoadingDialog();
            // A null result shows the network tip and opens nothing.
            if (personalPageInfo == null) {
                HttpUpDownUtil.checkAndTipsNetworkError(mContext.getString(R.string.system_lost_retry));
            } else {
                Intent intent = new Intent(mContext, PersonalPageActivity.class);
                intent.putExtra("personal_page_info_tag", personalPageInfo);
                // Besides the page info, the intent carries the main role's GbId, sex and server
                // name.
                intent.putExtra("from_gbid_tag", mCurrentMainRole.getGbId());
                intent.putExtra("from_gbid_gender_tag", mCurrentMainRole.getSex());
                intent.putExtra("from_gbid_server_tag", mCurrentMainRole.getServerName());
                mContext.startActivity(intent);
            }
        }
    }
}
