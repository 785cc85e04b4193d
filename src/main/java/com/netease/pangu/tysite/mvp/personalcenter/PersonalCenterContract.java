/*
 * Defines the contract for the personal center screen between a presenter and a view. The
 * presenter loads data, opens each feature, reports which unread markers to show and says whether
 * a module may open. The view renders the logged-in or logged-out state, role info, unread markers
 * and a loading dialog.
 */
package com.netease.pangu.tysite.mvp.personalcenter;

import com.netease.pangu.tysite.mvp.BasePresenter;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;

interface PersonalCenterContract {

    /**
     * Each needMarkUnreadPoint method has a refreshUnreadPoint method with the same suffix on
     * View, each carrying one boolean.
     */
    interface Presenter extends BasePresenter{
        void loadData();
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
        void openMyRole();
        void openAsset();
        void openAccountManager();
        void openYuquan();
        boolean needMarkUnreadPointMessageBoard();
        boolean needMarkUnreadPointMessage();
        boolean needMarkUnreadPointOfflineVideo();
        boolean needMarkUnreadPointSubscribe();
        boolean needMarkUnreadPointFriendActions();
        boolean checkModuleCanOpen(int moduleId);
    }

    interface View{
        void showLogin(UserInfo userInfo);
        void showUnLogin();
        void showRoleInfo(RoleInfo roleInfo);
        void hideRoleInfo();
        /**
         * Takes an id from the MODULE_ID constants below together with a boolean flag.
         */
        void showcaseFunction(int moduleId, boolean can);
        void refreshUnreadPointMessageBoard(boolean unReadPointShow);
        void refreshUnreadPointMessage(boolean unReadPointShow);
        void refreshUnreadPointOfflineVideo(boolean unReadPointShow);
        void refreshUnreadPointSubscribe(boolean unReadPointShow);
        void refreshUnreadPointFriendActions(boolean unReadPointShow);
        void showLoadingDialog(String msg);
        void dismissLoadingDialog();
    }

    //功能入口id
    int MODULE_ID_FRIEND_ACTIONS = 0;
    /**
     * Interface fields are implicitly public static final, and because the interface is
     * package-private only code in this package can reach them.
     */
    int MODULE_ID_RECENT_BROWSERS = 1;
    int MODULE_ID_MESSAGE_BOARD = 2;
    int MODULE_ID_DAILY_CHECKIN = 3;
    int MODULE_ID_PERSONAL_PAGE = 4;
    int MODULE_ID_GAME_ALBUM = 5;
    int MODULE_ID_YUKA = 6;
    /**
     * The ids skip 7 after YUKA's 6, so they are not a dense index and must not be used to size or
     * index an array by count.
     */
    int MODULE_ID_SUBSCRIBE = 8;
    int MODULE_ID_COLLECTION = 9;
    int MODULE_ID_OFFLINE_VIDEO = 10;
    int MODULE_ID_SETTING = 11;
    int MODULE_ID_MESSAGES = 12;
    int MODULE_ID_ROLE_AREA  = 13;
    int MODULE_ID_LOGIN_BTN = 14;
    int MODULE_ID_AVATAR = 15;
    int MODULE_ID_ASSET = 16;
    int MODULE_ID_ACCOUNT = 17;
}
