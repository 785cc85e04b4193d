/*
 * Defines the contract between the personal-center screen and its presenter. View offers display
 * calls for logged-out and logged-in states, role info, a loading dialog, enabling features, and
 * unread dots. Presenter offers one open method per destination, loadData, a permission check by
 * module ID, and needMarkUnreadPoint queries. Each query pairs with the View's refreshUnreadPoint
 * method for the same module. Integer MODULE_ID constants identify the entries.
 */
package com.netease.pangu.tysite.userinfo;

import com.netease.pangu.tysite.base.BasePresenter;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;

interface PersonalCenterContract {

    /**
     * The IDs are unique but not contiguous: 7 is unused, and the values jump from 6 to 8. A new
     * ID must not reuse an existing value.
     */
    public static final int MODULE_ID_FRIEND_ACTIONS = 0;
    public static final int MODULE_ID_RECENT_BROWSERS = 1;
    public static final int MODULE_ID_MESSAGE_BOARD = 2;
    public static final int MODULE_ID_DAILY_CHECKIN = 3;
    public static final int MODULE_ID_PERSONAL_PAGE = 4;
    public static final int MODULE_ID_GAME_ALBUM = 5;
    public static final int MODULE_ID_YUKA = 6;
    public static final int MODULE_ID_SUBSCRIBE = 8;
    public static final int MODULE_ID_COLLECTION = 9;
    public static final int MODULE_ID_OFFLINE_VIDEO = 10;
    public static final int MODULE_ID_SETTING = 11;
    public static final int MODULE_ID_MESSAGES = 12;
    public static final int MODULE_ID_ROLE_AREA = 13;
    public static final int MODULE_ID_LOGIN_BTN = 14;
    public static final int MODULE_ID_AVATAR = 15;
    public static final int MODULE_ID_ASSET = 16;
    public static final int MODULE_ID_ACCOUNT = 17;
    public static final int MODULE_ID_MY_QR_CODE = 18;
    /**
     * 我的相册
     */
    public static final int MODULE_ID_USER_PHOTO = 19;

    public interface View {
        void showUnLogin();

        void showLogin(UserInfo userInfo);

        void showRoleInfo(RoleInfo roleInfo);

        void hideRoleInfo();

        void showLoadingDialog(String message);

        void dismissLoadingDialog();

        /**
         * type is an int code and enable switches that feature on or off.
         */
        void showcaseFunction(int type, boolean enable);

        void refreshUnreadPointFriendActions(boolean show);

        void refreshUnreadPointMessageBoard(boolean show);

        void refreshUnreadPointOfflineVideo(boolean show);

        void refreshUnreadPointMessage(boolean show);

        void refreshUnreadPointSubscribe(boolean show);

    }

    public interface Presenter extends BasePresenter {
        /**
         * moduleId is expected to be one of the MODULE_ID constants above. The result says whether
         * that entry may be opened.
         */
        boolean checkModuleCanOpen(int moduleId);

        void openAccountManager();

        void openAsset();

        void openMyRole();

        void openFriendActions();

        void openRecentBrowsers();

        void openMessageBoard();

        void openDailyCheckIn();

        void openPersonalPage();

        void openGameAlbum();

        void openYuka();

        void openSubscribe();

        void openCollection();

        void openOfflineVideos();

        void openSetting();

        void openMessages();

        void loadData();

        void openYuquan();

        void openMyQRCode();

        void openUserPhoto();

        /**
         * The five queries below map one-to-one onto the refreshUnreadPoint methods of View:
         * message board, friend actions, subscribe, offline video and messages.
         */
        boolean needMarkUnreadPointMessageBoard();

        boolean needMarkUnreadPointFriendActions();

        boolean needMarkUnreadPointSubscribe();

        boolean needMarkUnreadPointOfflineVideo();

        boolean needMarkUnreadPointMessage();
    }
}
