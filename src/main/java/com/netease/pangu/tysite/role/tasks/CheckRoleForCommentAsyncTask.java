/*
 * Makes sure the user has a main game role before commenting, and hands that role to a listener
 * when one exists. onPreExecute reads the cached main role, and only when it is missing does the
 * task show a progress dialog and fetch the role list in the background. onPostExecute reads the
 * cached main role again and then either calls the listener or tells the user why commenting is
 * blocked: no roles at all, no main role bound, or a network failure.
 */
package com.netease.pangu.tysite.role.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.ManagerRolesActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.io.Serializable;
import java.util.List;

public class CheckRoleForCommentAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {
    Context mContext;
    ProgressDialog mProgressDialog;
    MainRoleCheckListener mListener;
    RoleInfo mCurrentMainRole;

    public interface MainRoleCheckListener {
        void onGetMainRole(RoleInfo mainRole);
    }

    public CheckRoleForCommentAsyncTask(Context context, MainRoleCheckListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // This one cached value decides both whether the dialog appears and whether doInBackground
        // sends a request, so a non-null result later means a fetch really ran.
        mCurrentMainRole = SystemEnvirment.getCurrentMainRole();
        if (mCurrentMainRole == null) {
            mProgressDialog = DialogUtils.showProgressDialog(mContext, "", "正在获取...");
        }
    }

    @Override
    protected List<RoleInfo> doInBackground(Void... voids) {
        if (mCurrentMainRole == null) {
            return RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
        }
        // With a main role already known nothing is fetched, and the null result tells
        // onPostExecute that no request ran.
        return null;
    }

    @Override
    protected void onPostExecute(final List<RoleInfo> result) {
        DialogUtils.dismissDialog(mProgressDialog);
        // Read again because the main role may have been set while the request was running.
        mCurrentMainRole = SystemEnvirment.getCurrentMainRole();
        if (mCurrentMainRole == null) {
            if (result != null) {
                // An empty list means the account has no roles, so only a notice is shown; a
                // non-empty list offers to open ManagerRolesActivity with these roles so one can
                // be bound. In both cases the listener is not called.
                if (result.size() == 0) {
                    DialogUtils.showTipsDialog(
                            mContext,
                            false,
                            "",
                            "您还没有天谕游戏角色，不能参与评论哦！",
                            mContext.getString(R.string.iknow));
                }
                else {
                    DialogUtils.showChoiceDialog(
                            mContext,
                            false,
                            "",
                            "您需要先绑定一个游戏主角色，才能参与评论哦！",
                            mContext.getString(R.string.cancel),
                            mContext.getString(R.string.role_btn_bind_role),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, ManagerRolesActivity.class);
                                    // The cast lets putExtra carry the list as Serializable, which
                                    // relies on the service returning a Serializable list.
                                    intent.putExtra("tag_role_list", (Serializable) result);
                                    intent.putExtra("start_from", ManagerRolesActivity.START_FROM_COMMENT);
                                    mContext.startActivity(intent);
                                }
                            }
                    );
                }
            } else {
                //网络异常
                HttpUpDownUtil.checkAndTipsNetworkError();
            }
        } else {
            // A non-null result means a fetch ran even though a main role now exists; the listener
            // then runs 500 ms later through a Handler on the UI thread's looper, and without a
            // fetch it runs at once.
            if (result != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onGetMainRole(mCurrentMainRole);
                    }
                }, 500);
            } else {
                mListener.onGetMainRole(mCurrentMainRole);
            }
        }
    }
}
