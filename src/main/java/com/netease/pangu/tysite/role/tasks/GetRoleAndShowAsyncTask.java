/*
 * Fetches one role's info by gbid on a background thread while a progress dialog is showing, then
 * either shows an error toast or opens RoleActivity with just that role. onPreExecute creates the
 * dialog that onPostExecute dismisses, so both callbacks share mProgressDialog and rely on
 * AsyncTask running them in that order on the UI thread.
 */
package com.netease.pangu.tysite.role.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.RoleActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 拉取身份信息，并直接展示
 */
public class GetRoleAndShowAsyncTask extends AsyncTask<Void, Void, RoleInfo> {
    // 错误提示文案
    private String mErrorTips;
    // 身份 gbid
    private String mGbid;
    private Context mCtx;

    private ProgressDialog mProgressDialog;

    // 构造方法，初始化 Task
    public GetRoleAndShowAsyncTask(Context ctx, String gbid, String errorTips) {
        super();
        mCtx = ctx;
        mGbid = gbid;
        mErrorTips = errorTips;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", mCtx.getString(R.string.yukashow_getting_roleinfo));
    }

    @Override
    protected RoleInfo doInBackground(Void... voids) {
        return RoleService.getInstance().getRoleInfoByGbid(mGbid);
    }

    @Override
    protected void onPostExecute(RoleInfo roleInfo) {
        DialogUtils.dismissDialog(mProgressDialog);
        // A null result stands for any failed fetch. The network check only chooses the message:
        // the generic network error when offline, otherwise the caller's mErrorTips.
        if (roleInfo == null) {
            if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
                ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(mErrorTips, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        } else {
            // The single role is put in an ArrayList, which is Serializable, so it can go into the
            // same "tag_role_list" extra that the other role tasks fill with whole lists.
            ArrayList<RoleInfo> listRoles = new ArrayList<RoleInfo>();

            listRoles.add(roleInfo);
            Intent intent = new Intent(mCtx, RoleActivity.class);
            intent.putExtra("tag_role_list", listRoles);
            intent.putExtra("tag_show_mode", RoleActivity.SHOW_MODE_SINGLE);
            mCtx.startActivity(intent);
        }
    }

}
