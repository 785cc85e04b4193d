/*
 * Sends a change to a friend's remind setting to the server on a background task and shows the
 * outcome in the RoleInfo, the caller's listener and the view. updateRemindStatus starts an
 * UpdateRemindStatusTask on a single-thread executor, so requests run one after another in the
 * order they are made. The task shows a progress dialog, turns isOpen into a status code in the
 * background, and then, on the UI thread, either writes that status into the RoleInfo and
 * refreshes the view, or reports failure and hands the role's unchanged flags back to the
 * listener.
 */
package com.netease.pangu.tysite.role.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.userinfo.view.ViewRemindSetting;
import com.netease.pangu.tysite.utils.DialogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RoleFriendsPresenter implements RoleFriendsContract.Presenter {

    private RoleFriendsContract.View view;
    /**
     * One executor per presenter means a second request's background work starts only after the
     * first one's has finished.
     */
    private Executor mSingleExecutor = Executors.newSingleThreadExecutor();

    public RoleFriendsPresenter(RoleFriendsContract.View view) {
        this.view = view;
    }


    /**
     * start and stop do nothing, since the presenter holds no lifecycle state besides the view and
     * executor.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }


    @Override
    public void updateRemindStatus(Activity context, String userGbId, RoleInfo roleInfo, boolean isOpen, int type, boolean needTrack, ViewRemindSetting.OnUpdateStatusListener listener) {
        new UpdateRemindStatusTask(context, userGbId, roleInfo, isOpen, type, needTrack,listener).executeOnExecutor(mSingleExecutor);
    }

    /**
     * 按钮状态: 1=打开提醒  2=关闭提醒
     */
    private class UpdateRemindStatusTask extends AsyncTask<Void, Void, HttpResult> {
        private int type;
        private Context mContext;
        private ProgressDialog mProgressDialog;
        private boolean isOpen;
        private String fromGbId;
        private RoleInfo toRoleInfo;
        private ViewRemindSetting.OnUpdateStatusListener onUpdateStatusListener;
        private boolean needTrack;
        /**
         * Computed in doInBackground and read back in onPostExecute to update the RoleInfo when
         * the request succeeds.
         */
        private int status;

        private UpdateRemindStatusTask(@NonNull Context context, String fromGbId,
                                       RoleInfo toRoleInfo, boolean isOpen, int type, boolean needTrack, ViewRemindSetting.OnUpdateStatusListener onUpdateStatusListener) {
            this.mContext = context;
            this.fromGbId = fromGbId;
            this.toRoleInfo = toRoleInfo;
            this.type = type;
            this.isOpen = isOpen;
            this.onUpdateStatusListener = onUpdateStatusListener;
            this.needTrack = needTrack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogUtils.showProgressDialog(mContext, "", "修改中...");
        }

        @Override
        protected HttpResult doInBackground(Void... voids) {
            // Without a target role there is no gbId to send; returning null makes onPostExecute
            // take the failure path.
            if (toRoleInfo == null)
                return null;
            // Both branches use the same mapping, open to 1 and closed to 2, and type is sent
            // alongside status to say which setting it is.
            if (type == RoleFriendsContract.TYPE_REMIND) {       //表示是在线状态
                if (isOpen) {
                    status = 1;
                } else {
                    status = 2;
                }
            } else {                         //表示是夜间状态
                if (isOpen) {
                    status = 1;
                } else {
                    status = 2;
                }
            }
            return RoleService.getInstance().updateRemindStatus(fromGbId, toRoleInfo.getGbId(), status, type);
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            super.onPostExecute(httpResult);
            DialogUtils.dismissDialog(mProgressDialog);
            // Any outcome other than the success code counts as failure, including a null result
            // and the not-logged-in code, which also starts a relogin.
            boolean isFailed = true;
            if (httpResult != null && httpResult.resCode == Constants.RES_CODE_NO_LOGIN) {
                MainActivity.relogin();
            } else if (httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC) {
                isFailed = false;
            }
            if (isFailed) {
                // The listener receives the role's current, unchanged flags so it can show the
                // state from before the attempted change; it is skipped when there is no role.
                if (onUpdateStatusListener != null && toRoleInfo != null) {
                    onUpdateStatusListener.update(toRoleInfo.isFriendRemindOpen(), toRoleInfo.isRemindOnNight());
                }
                view.showMessage("修改提醒失败");
            } else {
                if (needTrack) {
                    SystemContext.getInstance().trackEvent("me_role_fri_notice");
                }
                // The local RoleInfo changes only on success: type 2 writes the time status, type
                // 1 the friend online status, and any other type changes neither before the
                // refresh.
                if (type == RoleFriendsContract.TYPE_REMIND_NIGHT) {
                    toRoleInfo.setTimeStatus(status);
                } else if (type == RoleFriendsContract.TYPE_REMIND) {
                    toRoleInfo.setFriendOnlineStatus(status);
                }
                if (view != null) {
                    view.refresh();
                }
            }
        }
    }
}
