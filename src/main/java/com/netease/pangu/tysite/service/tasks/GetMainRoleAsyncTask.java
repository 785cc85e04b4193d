/*
 * Fetches the role list with the arguments (0, Integer.MAX_VALUE, 1) in the background while a
 * progress dialog is shown. It then asks RoleService to pick the main actor from that list and
 * reports the outcome to a listener.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.utils.DialogUtils;

import java.util.List;

public class GetMainRoleAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {

	private Context mCtx;

	private ProgressDialog mProgressDialog;
	
	private OnGetMainRoleListener mListener;
	
	public GetMainRoleAsyncTask(Context ctx,OnGetMainRoleListener listener) {
		super();
		mCtx = ctx;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", "正在获取主角色...");
	}
	
	@Override
	protected List<RoleInfo> doInBackground(Void... params) {
		
		List<RoleInfo> list = RoleService.getInstance().getRoleList(0,Integer.MAX_VALUE,1);
		return list;
	}

	@Override
	protected void onPostExecute(List<RoleInfo> result) {
		
		DialogUtils.dismissDialog(mProgressDialog);
		
		// The listener must be non-null because it is called on both paths. When the list could
		// not be fetched it gets false and no role.
		if(result == null){
			mListener.onGetMainRole(false,null);
			return;
		}
		
		RoleInfo mainRole = RoleService.getInstance().getMainActor(result);
		
		// true means only that the list was fetched; the role passed along is whatever
		// getMainActor returns for that list.
		mListener.onGetMainRole(true, mainRole);
	}
	
	public interface OnGetMainRoleListener{
		public void onGetMainRole(boolean result,RoleInfo role);
	}
}
