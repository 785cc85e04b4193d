/*
 * Looks up a single role by its gbid in the background and, if found, opens RoleActivity showing
 * just that role. A progress dialog covers the request, and a failed lookup becomes a toast
 * instead of a screen.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.role.RoleActivity;

import java.util.ArrayList;

public class GetRoleAndShowAsyncTask extends AsyncTask<Void, Void, RoleInfo> {

	private Context mCtx;

	private ProgressDialog mProgressDialog;

	private String mGbid;
	
	private String mErrorTips;

	public GetRoleAndShowAsyncTask(Context ctx,String gbidString,String errorTips) {
		mCtx = ctx;
		mGbid = gbidString;
		mErrorTips = errorTips;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", mCtx.getString(R.string.yukashow_getting_roleinfo) );
	}

	@Override
	protected RoleInfo doInBackground(Void... params) {
		RoleInfo role = RoleService.getInstance().getRoleInfoByGbid(mGbid);
		return role;
	}

	@Override
	protected void onPostExecute(RoleInfo result) {
		DialogUtils.dismissDialog(mProgressDialog);
		// A null role has two cases, told apart here. With no network the generic network message
		// is shown; otherwise the caller-supplied mErrorTips is shown, so callers choose the
		// wording for a role that was not found.
		if (result == null) {
			if(!HttpUpDownUtil.isNetworkAvailable(mCtx)){
				ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, 0);
			}else{
				ToastUtil.showToast(mErrorTips, Gravity.CENTER, 0);
			}
			
		} else {
			// The role is wrapped in a one-element ArrayList because it is sent under
			// tag_role_list as a list, and ArrayList is Serializable, which the extra needs.
			ArrayList<RoleInfo> listRole = new ArrayList<RoleInfo>();
			listRole.add(result);
			Intent intent = new Intent(mCtx,RoleActivity.class);
			intent.putExtra("tag_role_list", listRole);
			intent.putExtra("tag_show_mode", 2);
			mCtx.startActivity(intent);
		}
	}
}
