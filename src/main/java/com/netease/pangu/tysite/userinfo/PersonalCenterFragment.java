package com.netease.pangu.tysite.userinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.EventMainRole;
import com.netease.pangu.tysite.role.view.ViewRoleFriends;
import com.netease.pangu.tysite.role.view.ViewRolePhoto;
import com.netease.pangu.tysite.userinfo.model.RefreshReadPoint;
import com.netease.pangu.tysite.userinfo.view.PersonalCenterItemLinear;
import com.netease.pangu.tysite.userinfo.view.PersonalCenterItemSquare;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.CustomVerticalScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 这是个人中心的fragment
 */
public class PersonalCenterFragment extends BaseFragment implements PersonalCenterContract.View {

    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;

    @BindView(R.id.iv_avatar_mask)
    ImageView ivAvatarMask;

    @BindView(R.id.btn_upload_avatar)
    Button btnUploadAvatar;

    @BindView(R.id.tv_name)
    TextView mTvName;

    @BindView(R.id.tv_setting)
    TextView mTvSetting;

    @BindView(R.id.iv_online)
    ImageView mIvOnline;

    @BindView(R.id.iv_offline)
    ImageView mIvOffline;

    @BindView(R.id.tv_role_name)
    TextView mTvRoleName;

    @BindView(R.id.tv_role_basicinfo)
    TextView mTvRoleBasicinfo;

    @BindView(R.id.item_my_message)
    PersonalCenterItemSquare mItemMyMessage;

    @BindView(R.id.item_friend_actions)
    PersonalCenterItemSquare mItemFriendActions;

    @BindView(R.id.item_recent_browsers)
    PersonalCenterItemSquare mItemRecentBrowsers;

    @BindView(R.id.item_daily_check_in)
    PersonalCenterItemSquare mItemDailyCheckIn;

    @BindView(R.id.item_personal_page)
    PersonalCenterItemLinear mItemPersonalPage;

    @BindView(R.id.item_game_album)
    PersonalCenterItemLinear mItemGameAlbum;

    @BindView(R.id.item_message_board)
    PersonalCenterItemLinear mItemMessageBoard;

    @BindView(R.id.item_user_photo)
    PersonalCenterItemLinear mItemUserPhoto;

    @BindView(R.id.item_yuka)
    PersonalCenterItemLinear mItemYuka;

    @BindView(R.id.item_asset)
    PersonalCenterItemLinear mItemAsset;

    @BindView(R.id.item_my_qr)
    PersonalCenterItemLinear mItemQR;

    @BindView(R.id.item_subscribe)
    PersonalCenterItemLinear mItemSubscribe;

    @BindView(R.id.item_collection)
    PersonalCenterItemLinear mItemCollection;

    @BindView(R.id.item_offline_video)
    PersonalCenterItemLinear mItemOfflineVideo;

    @BindView(R.id.item_setting)
    PersonalCenterItemLinear mItemSetting;

    @BindView(R.id.scroll_view)
    CustomVerticalScrollView mScrollView;

    @BindView(R.id.vg_user_area)
    ViewGroup mVgUserArea;

    @BindView(R.id.vg_role_info_area)
    ViewGroup mVgRoleInfoArea;

    @BindView(R.id.vg_no_role_info_area)
    ViewGroup mVgNoRoleInfoArea;

    @BindView(R.id.vg_un_login_head)
    ViewGroup mVgUnloginHead;

    @BindView(R.id.iv_login_hint)
    ImageView mLoginHint;

    @BindView(R.id.btn_login)
    View mBtnLogin;

    @BindView(R.id.vg_square_item_area)
    LinearLayout mVgSquareItemArea;

    @BindView(R.id.iv_main_role)
    ImageView mIvMainRole;

    @BindView(R.id.view_item_parent)
    View parentItemView;

    @BindView(R.id.iv_action_bar_bg)
    ImageView mIvActionBarBg;

    @BindView(R.id.vg_action_bar)
    ViewGroup mVgActionBar;

    @BindView(R.id.iv_game_avatar)
    ImageView mIvGameAvatar;

    @BindView(R.id.tv_audit_status)
    TextView tvAuditStatus;

    @BindView(R.id.tv_info_hint)
    TextView tvInfoHint;

    @BindView(R.id.tv_nickname)
    TextView tvNickName;

    private PersonalCenterContract.Presenter mPresenter;
    private boolean visible = false;
    private Handler handler = new Handler();
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_avatar:
                case R.id.iv_avatar_mask://当用户没有上传头像的时候直接点击卡片的头像提示也应该跳转到设置头像界面
                case R.id.btn_upload_avatar://当显示设置头像的提示时，用户点击按钮也应该跳转到上传头像界面
                    mPresenter.openUserPhoto();
                    break;
                case R.id.vg_user_area:
                    SystemContext.getInstance().trackEvent("me_head_about_c");
                    UIUtil.startActivity(getActivity(), MineInfoActivity.class);
            }
        }
    };
    CustomVerticalScrollView.OnScrollChangedListener mOnScrollListener = new CustomVerticalScrollView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            float alpha = (t + 0f) / (mScrollView.getChildAt(0).getHeight()
                    - mScrollView.getHeight());
            mIvActionBarBg.setAlpha(alpha);
        }
    };
    private Runnable tipsRunnable = new Runnable() {

        @Override
        public void run() {
            // 等待布局完成后再显示提示
            if (mItemUserPhoto == null || mItemUserPhoto.getWidth() == 0
                    || mItemUserPhoto.getHeight() == 0) {
                handler.postDelayed(tipsRunnable, 200);
                return;
            }
            if (isFragmentSelected() && isVisible() &&
                    LoginInfo.getInstance().isLoginSuccess()) {
                if (!TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_USER_ALBUM)) {
                    MainActivity.showUserAlbumTips();
                }
            }
        }
    };

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer type = (Integer) v.getTag();
            if (mPresenter.checkModuleCanOpen(type)) {
                switch (type) {
                    case PersonalCenterContract.MODULE_ID_FRIEND_ACTIONS:
                        mPresenter.openFriendActions();
                        break;
                    case PersonalCenterContract.MODULE_ID_RECENT_BROWSERS:
                        mPresenter.openRecentBrowsers();
                        break;
                    case PersonalCenterContract.MODULE_ID_MESSAGE_BOARD:
                        mPresenter.openMessageBoard();
                        break;
                    case PersonalCenterContract.MODULE_ID_DAILY_CHECKIN:
                        mPresenter.openDailyCheckIn();
                        break;
                    case PersonalCenterContract.MODULE_ID_PERSONAL_PAGE:
                        mPresenter.openPersonalPage();
                        break;
                    case PersonalCenterContract.MODULE_ID_GAME_ALBUM:
                        mPresenter.openGameAlbum();
                        break;
                    case PersonalCenterContract.MODULE_ID_YUKA:
                        mPresenter.openYuka();
                        break;
                    case PersonalCenterContract.MODULE_ID_SUBSCRIBE:
                        mPresenter.openSubscribe();
                        break;
                    case PersonalCenterContract.MODULE_ID_COLLECTION:
                        mPresenter.openCollection();
                        break;
                    case PersonalCenterContract.MODULE_ID_OFFLINE_VIDEO:
                        mPresenter.openOfflineVideos();
                        break;
                    case PersonalCenterContract.MODULE_ID_SETTING:
                        mPresenter.openSetting();
                        break;
                    case PersonalCenterContract.MODULE_ID_MESSAGES:
                        mPresenter.openMessages();
                        break;
                    case PersonalCenterContract.MODULE_ID_MY_QR_CODE:
                        mPresenter.openMyQRCode();
                        break;
                    case PersonalCenterContract.MODULE_ID_ROLE_AREA:
                        mPresenter.openMyRole();
                        break;
                    case PersonalCenterContract.MODULE_ID_ASSET:
                        mPresenter.openAsset();
                        break;
                    case PersonalCenterContract.MODULE_ID_ACCOUNT:
                        mPresenter.openAccountManager();
                        break;
                    case PersonalCenterContract.MODULE_ID_AVATAR:
                        UIUtil.startActivity(getActivity(), MineInfoActivity.class);
                        break;
                    case PersonalCenterContract.MODULE_ID_USER_PHOTO:
                        mPresenter.openUserPhoto();
                        break;
                    default:

                }
            }
            switch (v.getId()) {
                case R.id.iv_avatar:
                    SystemContext.getInstance().trackEvent("me_head_about_c");
                    break;
                case R.id.vg_role_info_area:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_role_c");

                    // 进入角色主页 trackevent
                    SystemContext.getInstance().trackEvent("role_suv");
                    break;
                case R.id.item_my_message:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_msg_c");
                    break;
                case R.id.item_friend_actions:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_whatnew_c");
                    break;
                case R.id.item_recent_browsers:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_eyeon_c");
                    break;
                case R.id.item_daily_check_in:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_signin_c");
                    break;
                case R.id.item_personal_page:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_home_c");
                    break;
                case R.id.item_message_board:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_chat_c");
                    break;
                case R.id.item_game_album:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_role_pic_c");
                    break;
                case R.id.item_yuka:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_yk_c");
                    break;
                case R.id.item_asset:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_moneylist_c");
                    break;
                case R.id.item_subscribe:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_rss_c");
                    break;
                case R.id.item_collection:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_fav_c");
                    break;
                case R.id.item_offline_video:
                    // trackevent
                    SystemContext.getInstance().trackEvent("me_video_c");
                    break;
            }
        }
    };
    private List<ProgressDialog> dialogs = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMenuType = MenuType.ME;
    }

    @Override
    public void onDetach() {
        mMenuType = MenuType.UNKNOWN;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personalcenter, container, false);
        ButterKnife.bind(this, view);
        adjustItemMargin();
        return view;
    }

    private void adjustItemMargin() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter = new PersonalCenterPresenter((BaseActivity) getActivity(), this);
        mPresenter.start();
        ViewRoleFriends.readFilesystemBuffer();
        ViewRolePhoto.readFilesystemBuffer();

        // 设置图标+标题
        mItemFriendActions.initView(R.drawable.pcenter_icon_friend_action,
                R.string.pcenter_item_friend_actions);
        mItemRecentBrowsers.initView(R.drawable.pcenter_icon_recent_browser,
                R.string.pcenter_item_recent_browsers);
        mItemMyMessage.initView(R.drawable.pcenter_icon_my_message, R.string.infoitem_mymessage);
        mItemDailyCheckIn.initView(R.drawable.pcenter_icon_daily_checkin,
                R.string.pcenter_item_daily_checkin);
        mItemPersonalPage.initView(R.drawable.pcenter_icon_personalpage,
                R.string.pcenter_item_personal_page);
        mItemGameAlbum.initView(R.drawable.pcenter_icon_album, R.string.pcenter_item_game_album);
        mItemMessageBoard.initView(R.drawable.pcenter_icon_messageboard_small,
                R.string.infoitem_leavemsg);
        mItemUserPhoto.initView(R.drawable.pcenter_icon_user_album_small,
                R.string.pcenter_item_user_photo,
                R.string.pcenter_item_user_photo_hint);
        mItemYuka.initView(R.drawable.pcenter_icon_yuka, R.string.pcenter_item_my_yuka);
        mItemAsset.initView(R.drawable.pcenter_icon_asset, R.string.pcenter_item_asset);
        mItemQR.initView(R.drawable.pcenter_icon_qr, R.string.my_qr_code);
        mItemSubscribe.initView(R.drawable.pcenter_icon_subscribe, R.string.pcenter_item_subscribe);
        mItemCollection.initView(R.drawable.pcenter_icon_colllection,
                R.string.pcenter_item_collection);
        mItemOfflineVideo
                .initView(R.drawable.pcenter_icon_offline_videos, R.string.pcenter_item_offline_videos);
        mItemSetting
                .initView(R.drawable.pcenter_icon_setting, R.string.pcenter_item_setting);

        // 设置跳转类型
        mItemMyMessage.setTag(PersonalCenterContract.MODULE_ID_MESSAGES);
        mTvSetting.setTag(PersonalCenterContract.MODULE_ID_ACCOUNT);
        mItemQR.setTag(PersonalCenterContract.MODULE_ID_MY_QR_CODE);
        mItemFriendActions.setTag(PersonalCenterContract.MODULE_ID_FRIEND_ACTIONS);
        mItemRecentBrowsers.setTag(PersonalCenterContract.MODULE_ID_RECENT_BROWSERS);
        mItemMessageBoard.setTag(PersonalCenterContract.MODULE_ID_MESSAGE_BOARD);
        mItemUserPhoto.setTag(PersonalCenterContract.MODULE_ID_USER_PHOTO);
        mItemDailyCheckIn.setTag(PersonalCenterContract.MODULE_ID_DAILY_CHECKIN);
        mItemPersonalPage.setTag(PersonalCenterContract.MODULE_ID_PERSONAL_PAGE);
        mItemGameAlbum.setTag(PersonalCenterContract.MODULE_ID_GAME_ALBUM);
        mItemYuka.setTag(PersonalCenterContract.MODULE_ID_YUKA);
        mItemAsset.setTag(PersonalCenterContract.MODULE_ID_ASSET);
        mItemSubscribe.setTag(PersonalCenterContract.MODULE_ID_SUBSCRIBE);
        mItemCollection.setTag(PersonalCenterContract.MODULE_ID_COLLECTION);
        mItemOfflineVideo.setTag(PersonalCenterContract.MODULE_ID_OFFLINE_VIDEO);
        mItemSetting.setTag(PersonalCenterContract.MODULE_ID_SETTING);
        mVgRoleInfoArea.setTag(PersonalCenterContract.MODULE_ID_ROLE_AREA);
        mVgNoRoleInfoArea.setTag(PersonalCenterContract.MODULE_ID_ROLE_AREA);
        mBtnLogin.setTag(PersonalCenterContract.MODULE_ID_LOGIN_BTN);

        // 设置点击监听
        mTvSetting.setOnClickListener(mOnClick);
        mItemQR.setOnClickListener(mOnClick);
        mItemMyMessage.setOnClickListener(mOnClick);
        mItemFriendActions.setOnClickListener(mOnClick);
        mItemRecentBrowsers.setOnClickListener(mOnClick);
        mItemMessageBoard.setOnClickListener(mOnClick);
        mItemUserPhoto.setOnClickListener(mOnClick);
        mItemDailyCheckIn.setOnClickListener(mOnClick);
        mItemPersonalPage.setOnClickListener(mOnClick);
        mItemGameAlbum.setOnClickListener(mOnClick);
        mItemYuka.setOnClickListener(mOnClick);
        mItemAsset.setOnClickListener(mOnClick);
        mItemSubscribe.setOnClickListener(mOnClick);
        mItemCollection.setOnClickListener(mOnClick);
        mItemOfflineVideo.setOnClickListener(mOnClick);
        mItemSetting.setOnClickListener(mOnClick);
        mVgRoleInfoArea.setOnClickListener(mOnClick);
        mVgNoRoleInfoArea.setOnClickListener(mOnClick);
        mBtnLogin.setOnClickListener(mOnClick);
        btnUploadAvatar.setOnClickListener(avatarClickListener);
        mVgUserArea.setOnClickListener(avatarClickListener);
        ivAvatarMask.setOnClickListener(avatarClickListener);
        mIvAvatar.setOnClickListener(avatarClickListener);
        // 事件总线注册
        EventBus.getDefault().register(this);
        mScrollView.setOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            visible = true;
            mPresenter.loadData();
            showTips();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        handler.removeCallbacks(tipsRunnable);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tipsRunnable);
        mPresenter.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
        ((BaseActivity) getActivity()).checkIfNeedRelogin();
        mPresenter.loadData();
        showTips();
    }

    @Override
    public void checkUnreadFlag() {
        super.checkUnreadFlag();
        if (visible) {
            mPresenter.loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshReadPoint(RefreshReadPoint event) {
        if (visible && event.getType() == 1) {
            mPresenter.loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRoleInfo(EventMainRole event) {
        if (visible && event != null) {
            mPresenter.loadData();
        }
    }

    /**
     * 将scroll view的滚动区域跳到顶部
     */
    private void resetScrollPosition() {
        if (mScrollView.getScrollY() != 0) {
            mScrollView.scrollTo(0, 0);
        }
    }

    public int getContentHeight() {
        return mScrollView.getHeight();
    }

    public void showTips() {
        handler.removeCallbacks(tipsRunnable);
        handler.post(tipsRunnable);
    }

    public void scrollToTop() {
        mScrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void showRoleInfo(RoleInfo roleInfo) {
        mVgRoleInfoArea.setVisibility(View.VISIBLE);
        mVgNoRoleInfoArea.setVisibility(View.INVISIBLE);

        //加载游戏头像
        GlideImageLoader.getInstance()
                .displayCircle(getActivity(), StringUtil.getNosUrlWidthQuality(roleInfo.getHeadSnapshot(), 60),
                        mIvGameAvatar, Constants.getSchoolDefaultAvatarId(roleInfo.getSchool()), true);
        mTvRoleName.setText(roleInfo.getPlayerName());

        String text = String.format(getString(R.string.role_basicinfo), roleInfo.getServerName(),
                roleInfo.getSchoolName(),
                roleInfo.getLv());

        //如果称号不为空，需要设置称号信息
        if (!StringUtil.isBlank(roleInfo.getTitle()) && !StringUtil
                .equalsIgnoreCase(roleInfo.getTitle(), "null")) {
            text += "\n称号  " + roleInfo.getTitle();
        }

        if (!StringUtil.isBlank(roleInfo.getGuildName()) && !StringUtil
                .equalsIgnoreCase(roleInfo.getGuildName(), "null")) {
            text += "\n公会  " + roleInfo.getGuildName();
        }

        mTvRoleBasicinfo.setText(text);

        if (roleInfo.getGameStatus() == 0) {
            mIvOffline.setVisibility(View.VISIBLE);
            mIvOnline.setVisibility(View.INVISIBLE);
        } else {
            mIvOffline.setVisibility(View.INVISIBLE);
            mIvOnline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideRoleInfo() {
        mVgRoleInfoArea.setVisibility(View.INVISIBLE);
        mVgNoRoleInfoArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLogin(UserInfo userInfo) {
        if (userInfo != null) {
            mLoginHint.setVisibility(View.VISIBLE);
            tvNickName.setVisibility(View.VISIBLE);
            mVgActionBar.setVisibility(View.VISIBLE);
            mIvAvatar.setVisibility(View.VISIBLE);
            mVgUnloginHead.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(userInfo.getAvatar())
                    && !StringUtil.equalsIgnoreCase("null", userInfo.getAvatar())) {
                btnUploadAvatar.setVisibility(View.GONE);
                tvInfoHint.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance()
                        .displayRoundCorner(getActivity(),
                                StringUtil.getNosThumbnailUrl(userInfo.getAvatar(), "y", 180, 180),
                                mIvAvatar, R.drawable.default_pcenter_avatar,
                                true);
            } else {
                btnUploadAvatar.setVisibility(View.VISIBLE);
                tvInfoHint.setVisibility(View.GONE);
                mIvAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_pcenter_avatar));
            }

            if (userInfo.getNickname().equalsIgnoreCase("天谕玩家")) {
                mTvName.setText("");
                tvNickName.setText("抢注一个专属昵称吧！");
                tvNickName.setTextColor(Color.parseColor("#919697"));
            } else {
                tvNickName.setTextColor(Color.WHITE);
                mTvName.setText(userInfo.getNickname());
                tvNickName.setText(userInfo.getNickname());
            }

            boolean needMarkReadPointFriendAction = mPresenter.needMarkUnreadPointFriendActions();
            refreshUnreadPointFriendActions(needMarkReadPointFriendAction);
            boolean needMarkReadPointMessage = mPresenter.needMarkUnreadPointMessage();
            refreshUnreadPointMessage(needMarkReadPointMessage);
            boolean needMarkReadPointMessageBoard = mPresenter.needMarkUnreadPointMessageBoard();
            refreshUnreadPointMessageBoard(needMarkReadPointMessageBoard);
            boolean needMarkReadPointSubscribe = mPresenter.needMarkUnreadPointSubscribe();
            refreshUnreadPointSubscribe(needMarkReadPointSubscribe);
        }
    }

    @Override
    public void showUnLogin() {
        mVgActionBar.setVisibility(View.INVISIBLE);
        mIvAvatar.setVisibility(View.INVISIBLE);
        ivAvatarMask.setVisibility(View.INVISIBLE);
        tvAuditStatus.setVisibility(View.INVISIBLE);
        mVgUnloginHead.setVisibility(View.VISIBLE);
        mLoginHint.setVisibility(View.INVISIBLE);
        tvNickName.setVisibility(View.GONE);
        btnUploadAvatar.setVisibility(View.GONE);
        tvInfoHint.setVisibility(View.GONE);

        refreshUnreadPointFriendActions(false);
        refreshUnreadPointMessage(false);
        refreshUnreadPointMessageBoard(false);
        refreshUnreadPointSubscribe(false);
    }

    @Override
    public void showcaseFunction(int type, boolean enable) {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        switch (type) {
            case PersonalCenterContract.MODULE_ID_YUKA:
                mItemYuka.setVisibility(enable ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoadingDialog(String title) {
        dialogs.add(DialogUtils.showProgressDialog(getActivity(), "", title));
    }

    @Override
    public void dismissLoadingDialog() {
        for (Iterator<ProgressDialog> iterator = dialogs.iterator(); iterator.hasNext(); ) {
            ProgressDialog dialog = iterator.next();
            if (dialog != null && !DialogUtils.dismissDialog(dialog)) {
                continue;
            }
            iterator.remove();
        }
    }

    @Override
    public void refreshUnreadPointMessage(boolean isShow) {
        mItemMyMessage.showUnreadPoint(isShow);
    }

    @Override
    public void refreshUnreadPointFriendActions(boolean isShow) {
        mItemFriendActions.showUnreadPoint(isShow);
    }

    @Override
    public void refreshUnreadPointMessageBoard(boolean isShow) {
        mItemMessageBoard.showUnreadPoint(isShow);
    }

    @Override
    public void refreshUnreadPointSubscribe(boolean isShow) {
        mItemSubscribe.showUnreadPoint(isShow);
    }

    @Override
    public void refreshUnreadPointOfflineVideo(boolean isShow) {
        mItemOfflineVideo.showUnreadPoint(isShow);
    }

}
