/*
 * Builds the panel shown before Ouyu starts and shows one of three states: loading, load failure,
 * or a status-specific prompt. init inflates the layout once, routes three clickable views to one
 * shared listener, and calls refreshAll. refreshAll starts GetOuyuStatusAsyncTask, which works out
 * a status from the login result and the role list, stores it in mOuyuStatus and shows the
 * matching tips. The click listener reads mOuyuStatus to decide what the go button does, and the
 * start image hands off to the ViewOuyuMain given to init. init must run before any other method,
 * because every view field is null until then.
 */
package com.netease.pangu.tysite.ouyu.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.login.tasks.SwitchAccountAsyncTask;
import com.netease.pangu.tysite.ouyu.model.OuyuDataItem;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.ManagerRolesActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 在端内偶遇之前的界面
 */
public class ViewOuyuBeforeStart extends RelativeLayout {
	/** 加载错误时显示的view */
	private ViewGroup mViewLoadFail;
	/** 加载时显示的view */
	private ViewGroup mViewLoading;
	/** 刷新按钮 */
	private ImageButton mBtnRefresh;

	/**
	 * The context from the constructor, used to inflate the layout, read strings and start
	 * activities; the NO_ROLES click branch casts it to BaseActivity, so that branch needs the
	 * view to be built with such a context.
	 */
	private Context mCtx;

	/** 是否已经初始化过 */
	private boolean mIsInited;

	/** 提示信息区域容器 */
	private ViewGroup mVgInfoArea;
	/** 第一行提示信息 */
	private TextView mTvTips1;
	/** 第二行提示信息 */
	private TextView mTvTips2;
	/** 登录、切换账号或绑定角色的按钮 */
	private Button mBtnGo;

	/** 开始偶遇的容器 */
	private ViewGroup mVgStartOuyu;
	/** 开始偶遇按钮 */
	private ImageView mIvStartOuyu;

	/** 偶遇状态：1 未登录，2 无角色，3 未绑定主角色，4 可以偶遇 */
	private int mOuyuStatus;

	/**
	 * Set only in init; the start-image click forwards to its onStartOuyuClick.
	 */
	private ViewOuyuMain mViewOuyuMain;

	public ViewOuyuBeforeStart(Context ctx) {
		super(ctx);
		mCtx = ctx;
	}

	public ViewOuyuBeforeStart(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mCtx = ctx;
	}

	/**
	 * Repeat calls are ignored once mIsInited is set; refreshAll runs its work on an executor, so
	 * the flag is set before the status task's UI callbacks reach these views.
	 */
	public void init(ViewOuyuMain mViewOuyuMain) {
		if (false == mIsInited) {
			this.mViewOuyuMain = mViewOuyuMain;
			LayoutInflater.from(mCtx).inflate(
					R.layout.view_ouyu_before_start_older, this, true);
			mViewLoading = (ViewGroup) findViewById(R.id.view_loading);
			mViewLoadFail = (ViewGroup) findViewById(R.id.view_load_fail);
			mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
			mVgInfoArea = (ViewGroup) findViewById(R.id.vg_login_tips);
			mTvTips1 = (TextView) findViewById(R.id.tv_tips1);
			mTvTips2 = (TextView) findViewById(R.id.tv_tips2);
			mBtnGo = (Button) findViewById(R.id.btn_login);
			mVgStartOuyu = (ViewGroup) findViewById(R.id.vg_start_ouyu);
			mIvStartOuyu = (ImageView) findViewById(R.id.iv_start_ouyu);
			// One listener serves the go button, the start image and the refresh button, and tells
			// them apart by view id.
			mBtnGo.setOnClickListener(mOnBtnClickListener);
			mIvStartOuyu.setOnClickListener(mOnBtnClickListener);

			mBtnRefresh.setOnClickListener(mOnBtnClickListener);
			refreshAll();
			mIsInited = true;
		}
	}

	/**
	 * Stores and shows a status set from outside without the load-OK step, so the loading or
	 * failure view keeps whatever visibility it had.
	 */
	public void refreshOuyuStatus(int ouyuStatus) {
		mOuyuStatus = ouyuStatus;
		showOuyuStatus(ouyuStatus);
	}

	/**
	 * True from the task's onPreExecute until its onPostExecute, because only showLoading makes
	 * the loading view visible.
	 */
	public boolean isRefreshing() {
		return mViewLoading.getVisibility() == View.VISIBLE;
	}

	/**
	 * Each call starts a new status task; its result reaches the UI only through onPostExecute.
	 */
	public void refreshAll() {
		new GetOuyuStatusAsyncTask().executeOnExecutor(SystemContext
				.getInstance().getExecutor());
	}

	private View.OnClickListener mOnBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_refresh) {
				refreshAll();
			} else if (v.getId() == R.id.btn_login) {
				// The go button's action depends on the last stored status; HAS_MAIN_ROLE has no
				// branch because showOuyuStatus hides the info area for that status.
				if (mOuyuStatus == OuyuDataItem.OUYU_STATUS_NO_LOGIN) {
					// 显示登录页面
					Intent i = new Intent(mCtx, LoginActivity.class);
					i.putExtra("start_from", LoginActivity.START_FROM_OUYU);
					mCtx.startActivity(i);
				} else if (mOuyuStatus == OuyuDataItem.OUYU_STATUS_NO_ROLES) {
					// 当前没有角色，切换账号
					new SwitchAccountAsyncTask().setInitInfo(
							(BaseActivity) mCtx, LoginActivity.START_FROM_OUYU,
							false).executeOnExecutor(
							SystemContext.getInstance().getExecutor());
				} else if (mOuyuStatus == OuyuDataItem.OUYU_STATUS_NO_BIND_ROLE) {
					// 没有绑定角色，跳转到角色列表页面

					new BindRoleAsyncTask()
							.executeOnExecutor(SystemContext.getInstance()
									.getExecutor());
				}
			} else if (v.getId() == R.id.iv_start_ouyu) {
				// 开始偶遇
				mViewOuyuMain.onStartOuyuClick();

			}
		}
	};

	/**
	 * showLoading, showLoadFail and showLoadOK each leave exactly one of the three states on
	 * screen.
	 */
	private void showLoading() {
		mVgInfoArea.setVisibility(View.INVISIBLE);
		mVgStartOuyu.setVisibility(View.INVISIBLE);
		mViewLoadFail.setVisibility(View.INVISIBLE);
		mViewLoading.setVisibility(View.VISIBLE);
	}

	private void showLoadFail() {
		mVgInfoArea.setVisibility(View.INVISIBLE);
		mVgStartOuyu.setVisibility(View.INVISIBLE);
		mViewLoadFail.setVisibility(View.VISIBLE);
		mViewLoading.setVisibility(View.INVISIBLE);
	}

	private void showLoadOK() {
		mVgInfoArea.setVisibility(View.VISIBLE);
		mVgStartOuyu.setVisibility(View.VISIBLE);
		mViewLoadFail.setVisibility(View.INVISIBLE);
		mViewLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Any value other than the four handled statuses leaves every view unchanged; HAS_MAIN_ROLE
	 * uses GONE, so the info area takes no space.
	 */
	private void showOuyuStatus(int ouyuStatus) {
		switch (ouyuStatus) {
		case OuyuDataItem.OUYU_STATUS_HAS_MAIN_ROLE:
			// 可以偶遇
			mVgInfoArea.setVisibility(View.GONE);
			mVgStartOuyu.setVisibility(View.VISIBLE);
			break;
		case OuyuDataItem.OUYU_STATUS_NO_LOGIN:
			// 未登录
			mVgInfoArea.setVisibility(View.VISIBLE);
			mVgStartOuyu.setVisibility(View.GONE);
			mTvTips1.setVisibility(View.GONE);
			mTvTips2.setText(mCtx.getString(R.string.ouyu_no_login));
			mBtnGo.setText(mCtx.getString(R.string.btn_title_login));
			mBtnGo.setVisibility(View.VISIBLE);
			break;
		case OuyuDataItem.OUYU_STATUS_NO_ROLES:
			// 没有角色
			mVgInfoArea.setVisibility(View.VISIBLE);
			mVgStartOuyu.setVisibility(View.GONE);
			mTvTips1.setVisibility(View.GONE);
			mTvTips2.setText(mCtx.getString(R.string.ouyu_no_role));
			mBtnGo.setText(mCtx.getString(R.string.role_btn_switch_account));
			mBtnGo.setVisibility(View.VISIBLE);
			break;
		case OuyuDataItem.OUYU_STATUS_NO_BIND_ROLE:
			// 没有绑定主角色
			mVgInfoArea.setVisibility(View.VISIBLE);
			mVgStartOuyu.setVisibility(View.GONE);
			mTvTips1.setVisibility(View.GONE);
			// Shows the no-bind-role message in mTvTips2 and passes the literal phrase in the
			// array to be coloured with the highlight colour.
			UIUtil.drawForegroundColorText(
					mTvTips2,
					mCtx.getString(R.string.ouyu_no_bind_role),
					new String[] { "游戏主角色" },
					R.color.common_hightlight_color);
			mBtnGo.setText(mCtx.getString(R.string.role_btn_bind_role));
			mBtnGo.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 获取偶遇状态的异步任务
	 */
	private class GetOuyuStatusAsyncTask extends
			AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at the best status and is lowered by each failed check; for example, a
			// logged-in user with three roles, none of them MAINACTOR, ends as NO_BIND_ROLE.
			int status = OuyuDataItem.OUYU_STATUS_HAS_MAIN_ROLE;

			// 当前登录任务还在执行,休眠20毫秒
			while (SystemEnvirment.isInitLogining()) {
				// Waits in 20 ms steps while startup login is still running, so the login check
				// below sees its outcome.
				SystemClock.sleep(20);
			}

			// The result is read only after the wait above ends, so a login still running at
			// startup is not reported as logged out.
			if (!LoginInfo.getInstance().isLoginSuccess()) {
				status = OuyuDataItem.OUYU_STATUS_NO_LOGIN;
			} else {
				// 获取角色列表，如果列表为空则提示无角色
				List<RoleInfo> listRoles = RoleService.getInstance()
						.getRoleList(0, Integer.MAX_VALUE, -1);
				// A null list means the fetch failed; an empty list instead means NO_ROLES.
				if (listRoles == null) {
					// The negative value makes onPostExecute show the failure view and keep the
					// previous mOuyuStatus.
					return -1;
				}

				if (listRoles.size() == 0) {
					status = OuyuDataItem.OUYU_STATUS_NO_ROLES;
				} else {
					// 判断是否有绑定角色，没有则提示
					if (!hasMainactorRole(listRoles)) {
						status = OuyuDataItem.OUYU_STATUS_NO_BIND_ROLE;
					}
				}
			}
			return status;
		}

		/**
		 * Returns at the first role whose bind status is MAINACTOR; the caller passes it only
		 * non-empty lists.
		 */
		private boolean hasMainactorRole(List<RoleInfo> listRoles) {
			for (RoleInfo roleInfo : listRoles) {
				if (roleInfo.getBindStatus() == RoleInfo.MAINACTOR) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Integer status) {
			// doInBackground always returns a value, so unboxing here never meets null; the only
			// negative value is the -1 fetch failure.
			if (status < 0) {
				showLoadFail();
			} else {
				// Stored before the views change, so a click right after the prompt appears acts
				// on this status.
				mOuyuStatus = status;
				showLoadOK();
				showOuyuStatus(status);

			}
		}

	}

	/**
	 * Fetches the role list on the executor while a progress dialog shows, then opens the role
	 * manager with that list.
	 */
	private class BindRoleAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, so the dialog appears before the background fetch starts.
			mProgressDialog = DialogUtils.showProgressDialog(
					mCtx, "", "正在获取角色...");
		}

		@Override
		protected List<RoleInfo> doInBackground(Void... params) {
			// 获取角色列表
			return RoleService.getInstance().getRoleList(0,
					Integer.MAX_VALUE, -1);
		}

		@Override
		protected void onPostExecute(List<RoleInfo> listRoles) {
			// Dismissed before both branches, so the dialog closes whether or not the fetch
			// succeeded.
			mProgressDialog.dismiss();
			if (listRoles == null) {
				// 提示获取角色失败
				ToastUtil.showToast("获取角色失败!", Gravity.CENTER, Toast.LENGTH_SHORT);
			} else {
				// 跳转到角色列表页面
				Intent intentRole = new Intent(mCtx, ManagerRolesActivity.class);
				// The cast needs the returned list to be Serializable at runtime; otherwise a
				// ClassCastException is thrown here.
				intentRole.putExtra("tag_role_list",
						(Serializable) listRoles);
				intentRole.putExtra("start_from", ManagerRolesActivity.START_FROM_OUYU);
				mCtx.startActivity(intentRole);
			}
		}

	}
}
