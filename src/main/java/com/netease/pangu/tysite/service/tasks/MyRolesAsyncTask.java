/*
 * Decides which role screen to open for the signed-in user and opens it. doInBackground fetches
 * role lists through RoleService and publishes exactly one status code per run. onProgressUpdate
 * maps that code to an activity or an error toast on the main thread. The static mIsExecuting flag
 * is shared by all instances: it is set in onPreExecute and cleared in onPostExecute, and an
 * optional LoadListener is notified at those same two points.
 */
package com.netease.pangu.tysite.service.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.role.ManagerRolesActivity;
import com.netease.pangu.tysite.view.activity.role.NoBindRolesActivity;
import com.netease.pangu.tysite.view.activity.role.NoRolesActivity;
import com.netease.pangu.tysite.view.activity.role.RoleActivity;

import java.io.Serializable;
import java.util.List;

public class MyRolesAsyncTask extends AsyncTask<Void, Integer, Void> {

	private Context mContext;
	/**
	 * tab is forwarded only in the PROGRESS_HAS_BIND case, as tag_tab_number.
	 */
	private int tab;
	private List<RoleInfo> mListRoleListBind;
	private List<RoleInfo> mListRoleListAll;

	private static final int PROGRESS_NO_ROLES = 1; // 一个角色都没有
	private static final int PROGRESS_NO_BIND = 2; // 没有绑定角色
	private static final int PROGRESS_HAS_BIND = 3; // 有绑定角色
	private static final int PROGRESS_ERROR = 4; // 发生错误
	private static final int PROGRESS_NO_BIND_MAIN = 5; // 有角色，但是没有主角色

	/**
	 * Because the flag is static, isExecuting reports whether any instance is between onPreExecute
	 * and onPostExecute, which lets callers avoid starting a second run.
	 */
	private static boolean mIsExecuting;

	public static boolean isExecuting() {
		return mIsExecuting;
	}

	public MyRolesAsyncTask(Context context, int tab) {
		this(context, tab, null);
	}

	/**
	 * The listener form always uses tab 0.
	 */
	public MyRolesAsyncTask(Context context, LoadListener loadListener) {
		this(context, 0, loadListener);
	}

	private MyRolesAsyncTask(Context context, int tab, LoadListener loadListener) {
		this.mContext = context;
		this.tab = tab;
		this.mLoadListener = loadListener;
	}

	@Override
	protected void onPreExecute() {
		mIsExecuting = true;
		if (mLoadListener != null)
			mLoadListener.onStartLoad();
	}

	@Override
	protected Void doInBackground(Void... params) {

		// The first request passes 1 as the third argument, and a null answer is reported as
		// PROGRESS_ERROR.
		mListRoleListBind = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE,
				1);

		if (mListRoleListBind == null) {
			LogUtil.e("tysitedebug", "get bind roles fail");
			publishProgress(PROGRESS_ERROR);
		} else {
			if (mListRoleListBind.size() > 0) {
				// Only bind status 2 counts, and one such role is enough. For example, statuses
				// [1, 2] publish PROGRESS_HAS_BIND, while statuses [1, 1] fetch the -1 list and
				// publish PROGRESS_NO_BIND_MAIN.
				boolean hasBind = false;
				for (RoleInfo roleInfo : mListRoleListBind) {
					if (roleInfo.getBindstatus() == 2) {
						hasBind = true;
						break;
					}
				}
				if (!hasBind) {
					// This list is fetched only when no role has status 2. It is what
					// PROGRESS_NO_BIND_MAIN passes to ManagerRolesActivity.
					mListRoleListAll = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE,
							-1);
				}
				publishProgress(hasBind ? PROGRESS_HAS_BIND : PROGRESS_NO_BIND_MAIN);
			} else {
				// This request passes 0, 1 instead of 0, Integer.MAX_VALUE, and only its null or
				// empty state is used. Null means error, empty means PROGRESS_NO_ROLES, and any
				// entry means PROGRESS_NO_BIND.
				mListRoleListAll = RoleService.getInstance().getRoleList(0, 1, -1);

				if (mListRoleListAll == null) {
					LogUtil.e("tysitedebug", "get all roles fail");
					publishProgress(PROGRESS_ERROR);
				} else if (mListRoleListAll.size() == 0) {
					publishProgress(PROGRESS_NO_ROLES);
				} else {
					publishProgress(PROGRESS_NO_BIND);
				}
			}
		}
		// The outcome is reported through publishProgress rather than the return value, so
		// onPostExecute only resets state.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
		Intent intent;
		// Runs on the main thread for the single code published; a value outside the five
		// constants matches no case.
		switch (value[0]) {
		case PROGRESS_NO_ROLES:
			// 一个角色都没有
			UIUtil.startActivity(mContext, NoRolesActivity.class);
			break;
		case PROGRESS_NO_BIND:
			// 没有绑定角色
			UIUtil.startActivity(mContext, NoBindRolesActivity.class);
			break;
		case PROGRESS_HAS_BIND:
			// 有绑定角色
			intent = new Intent(mContext, RoleActivity.class);
			intent.putExtra("tag_tab_number", tab);
			intent.putExtra("tag_role_list", (Serializable) mListRoleListBind);

			mContext.startActivity(intent);
			break;
		case PROGRESS_ERROR:
			// 发生错误
			if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
						Gravity.CENTER, 0);
			} else {
				ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.system_lost_retry),
						Gravity.CENTER, 0);
			}
			break;
		case PROGRESS_NO_BIND_MAIN:
			// 没有主角色
			intent = new Intent(mContext, ManagerRolesActivity.class);
			intent.putExtra("tag_role_list", (Serializable) mListRoleListAll);
			intent.putExtra("start_from", 6);
			mContext.startActivity(intent);
			break;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		mIsExecuting = false;
		if (mLoadListener != null)
			mLoadListener.onStopLoad();
	}

	public interface LoadListener {
		void onStartLoad();

		void onStopLoad();
	}

	LoadListener mLoadListener;
}
