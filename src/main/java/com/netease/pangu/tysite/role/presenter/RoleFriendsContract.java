/*
 * Pairs the view and presenter interfaces used to change a role friend's remind settings. The
 * presenter reports back through a listener and the view's refresh.
 */
package com.netease.pangu.tysite.role.presenter;

import android.app.Activity;

import com.netease.pangu.tysite.base.BasePresenter;
import com.netease.pangu.tysite.base.BaseView;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.userinfo.view.ViewRemindSetting;

public interface RoleFriendsContract {
    interface View extends BaseView {
        void refresh();
    }

    interface Presenter extends BasePresenter {
        void updateRemindStatus(Activity context, String userGbId, RoleInfo roleInfo, boolean isOpen, int type, boolean needTrack, ViewRemindSetting.OnUpdateStatusListener listener);
    }

    /**
     * These are the type values for updateRemindStatus: RoleFriendsPresenter updates the friend
     * online status for 1 and the time status for 2.
     */
    int TYPE_REMIND = 1;
    int TYPE_REMIND_NIGHT = 2;
}
