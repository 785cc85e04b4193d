/*
 * Fetches the user's bound roles behind a progress dialog and reports the main role to a listener.
 * A null list from the service is reported as failure with no role. Any other list, an empty one
 * included, counts as success with whatever getMainActor picks from it.
 */
package com.netease.pangu.tysite.role.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.DialogUtils;

import java.util.List;

public class GetMainRoleAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {
    private Context mCtx;
    private ProgressDialog mProgressDialog;
    private OnGetMainRoleListener mListener;

    public interface OnGetMainRoleListener {
        void onGetMainRole(boolean isSuccess, RoleInfo mainRole);
    }

    public GetMainRoleAsyncTask(Context context, OnGetMainRoleListener listener) {
        mCtx = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", "正在获取主角色...");
    }

    @Override
    protected List<RoleInfo> doInBackground(Void... voids) {
        //获取已绑定的角色
        return RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, RoleInfo.BIND);
    }

    /**
     * The dialog is dismissed first, and then the listener is called once without a null check, so
     * a listener has to be supplied.
     */
    @Override
    protected void onPostExecute(List<RoleInfo> roles) {
        DialogUtils.dismissDialog(mProgressDialog);
        if (roles == null) {
            mListener.onGetMainRole(false, null);
        } else {
            RoleInfo mainRole = RoleService.getInstance().getMainActor(roles);
            mListener.onGetMainRole(true, mainRole);
        }
    }
}
