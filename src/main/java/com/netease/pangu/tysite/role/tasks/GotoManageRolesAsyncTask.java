/*
 * Loads every role on a background thread behind a loading dialog, then opens ManagerRolesActivity
 * with the list. On failure it only calls the shared network-error tip. When needFinish is set and
 * the context is a BaseActivity, that activity is finished right after the new screen is started.
 */
package com.netease.pangu.tysite.role.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.ManagerRolesActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.util.List;

/**
 * 跳转到身份管理 task
 */
public class GotoManageRolesAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {
    private Context mCtx;
    private ProgressDialog mProgressDialog;
    private boolean mNeedFinish;

    public GotoManageRolesAsyncTask(Context ctx, boolean needFinish) {
        mCtx = ctx;
        mNeedFinish = needFinish;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", "加载中...");
    }

    @Override
    protected List<RoleInfo> doInBackground(Void... voids) {
        // Offset 0 and count Integer.MAX_VALUE ask for the whole list. The -1 sits in the slot
        // where MyRolesAsyncTask passes RoleInfo.BIND to get only bound roles.
        return RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
    }

    @Override
    protected void onPostExecute(List<RoleInfo> roles) {
        mProgressDialog.dismiss();
        if (roles == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
        } else {
            Intent intent = new Intent(mCtx, ManagerRolesActivity.class);
            // putExtra needs a Serializable here, so the list the service returns must be one, or
            // this cast throws.
            intent.putExtra("tag_role_list", (java.io.Serializable) roles);
            mCtx.startActivity(intent);
            // With a Context that is not a BaseActivity, the finish flag has no effect.
            if (mNeedFinish && mCtx instanceof BaseActivity) {
                ((BaseActivity) mCtx).finish();
            }
        }
    }

}
