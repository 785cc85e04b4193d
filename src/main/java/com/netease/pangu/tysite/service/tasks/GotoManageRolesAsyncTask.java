/*
 * Loads the role list requested with -1 as its third argument and opens ManagerRolesActivity with
 * it. It can optionally close the calling screen afterwards. A progress dialog is shown from
 * onPreExecute until onPostExecute.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;
import com.netease.pangu.tysite.view.activity.role.ManagerRolesActivity;

import java.io.Serializable;
import java.util.List;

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
    protected List<RoleInfo> doInBackground(Void... params) {
        List<RoleInfo> list = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE,
                -1);
        return list;
    }

    @Override
    protected void onPostExecute(List<RoleInfo> result) {

        mProgressDialog.dismiss();

        // On a failed fetch the task stops here, so the manage screen does not open and the caller
        // is not finished.
        if (result == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
            return;
        }

        Intent intent = new Intent(mCtx, ManagerRolesActivity.class);
        // The cast lets the list travel as a Serializable extra; it throws ClassCastException if
        // the returned List type is not Serializable.
        intent.putExtra("tag_role_list",(Serializable)result);
        mCtx.startActivity(intent);
        
        // Finishing comes after startActivity, so the new screen is already launched. A Context
        // that is not a BaseActivity is not finished, even when mNeedFinish is true.
        if(mNeedFinish && (mCtx instanceof BaseActivity)){
        	((BaseActivity)mCtx).finish();
        }
    }
}
