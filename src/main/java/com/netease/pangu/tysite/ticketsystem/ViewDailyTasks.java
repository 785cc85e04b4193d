/*
 * A custom layout that shows a daily check-in header above a pull-to-refresh list of point tasks,
 * and routes taps on those tasks to the right screen. Construction inflates the views, draws the
 * check-in header from the logged-in UserInfo and starts a GetPointTasksAsyncTask. That task's
 * result replaces mPointTaskAll and gets a fresh adapter. Check-in runs through CheckinAsyncTask,
 * which updates mUserInfo in the background and then redraws the header and plays a floating
 * "+points" animation. The loading, failed and loaded views are switched by three helpers, so only
 * one state is visible at a time.
 */
package com.netease.pangu.tysite.ticketsystem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.userinfo.model.PointTask;
import com.netease.pangu.tysite.userinfo.model.PointTaskAll;
import com.netease.pangu.tysite.userinfo.service.MineInfoService;
import com.netease.pangu.tysite.userinfo.service.PointsService;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.userinfo.AddressActivity;
import com.netease.pangu.tysite.userinfo.MineInfoActivity;
import com.netease.pangu.tysite.web.WebActivity;

public class ViewDailyTasks extends RelativeLayout implements View.OnClickListener{
	private final static String TAG = "DailyTasks";
	private Context mCtx;
	
	/**
	 * Background image, shown only together with the loaded list; the loading and failure panels
	 * below replace both while a non-pull load is running or has failed.
	 */
	private ImageView mIvBG;
	private LinearLayout mLlLoading;
	private LinearLayout mLlLoadFail;
	
	private PullToRefreshListView mPullListView;
	private ListView mLvDailyTasks;
	private ImageButton mBtnRefresh;
	
	/**
	 * Views of the check-in header row added to the list in init; the frame and its text hold the
	 * floating "+N" animation.
	 */
	private FrameLayout mFlCheckinAnim;
	private TextView mTvCheckinAnim;
	private TextView mTvCheckinCount;
	private TextView mTvTotalCheckin;
	private Button mBtnCheckin;
	private LinearLayout mLlChecked;
	private LinearLayout mLlRemainArea;
	private TextView mTvRemainTasks;
	
	/**
	 * Latest task list from the server or the local cache; null until the first successful load,
	 * and the adapter and the click listener read it.
	 */
	private PointTaskAll mPointTaskAll;
	/**
	 * Starts as the LoginInfo user and is replaced after a check-in or a user-info reload;
	 * loadCheckinUI reads it, so it must not be null when the view is built.
	 */
	private UserInfo mUserInfo;

	/**
	 * One dialog reused by both async tasks; showProgressDialog creates it on first use.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Only pull-down is handled: the mode set in init allows pulling from the start only.
	 */
	private PullToRefreshBase.OnRefreshListener2 mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// 无网络时提示错误并结束刷新
			if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
				ToastUtil.showToast(mCtx.getString(R.string.error_network),
						Gravity.CENTER, Toast.LENGTH_SHORT);
				// Ending the refresh is posted rather than called directly, so it runs after this
				// callback has returned.
				Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() { // 延后结束刷新状态
                    	mPullListView.onRefreshComplete();
	                }
                });
			} else {
				// The pull-down flag makes the task finish the pull header instead of switching to
				// the full-screen loading and failure views.
				new GetPointTasksAsyncTask().setIsPulldownLoading(true).executeOnExecutor(SystemContext.getInstance()
						.getExecutor());
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// 上拉加载没有此功能
		}
	};
	
	/**
	 * Checks run in order: already rewarded, no network, required tasks unfinished, special task
	 * id, then native or web task; the first that applies ends the click.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is taken as the check-in header row and does nothing.
			if (position == 0) {
				// 点击了签到区域
			} else {
				// The id comes from the adapter's getItemId, which returns the task index, so it
				// indexes tasks directly even though header rows shift the list position.
				PointTask pointTask = mPointTaskAll.tasks.get((int)id);
				
				if (pointTask.status == PointTask.STATUS_GETPOINT) {
					return; //任务已完成(已经领过奖励点数), 点击后不做任何事
				}

				if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
					ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
					return;
				}
				
				// While the server reports required tasks undone, no task can be opened; the same
				// message is shown when check-in is refused for this reason.
				if(!mPointTaskAll.isAllMustTodoListDone) {
					// 必要任务未全部完成时的处理
					Context ctx = mCtx;
					AlertDialog dialog = new AlertDialog.Builder(ctx)
							.setTitle(ctx.getString(R.string.tips))
							.setMessage(ctx.getString(R.string.tips_taskundo))
							.setPositiveButton(ctx.getString(R.string.iknow), null)
							.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();

					return;
				}
				
				if (handleSpecialTask(pointTask)) {
					return;
				}
				
				// A non-zero appNative marks a task meant to be handled in the app; any such task
				// not matched by handleSpecialTask is only logged.
				if (pointTask.appNative != 0) {
					Log.e(TAG, "receiver unknown native task, taskid=" + pointTask.id 
							+ " taskname=" + pointTask.title);
				} else if (pointTask.href.length() == 0) {
					Log.e(TAG, "receiver wrong web task href=null, taskid=" + pointTask.id
							+ " taskname=" + pointTask.title);
				} else {
					WebActivity.show(mCtx, pointTask.href, pointTask.title);
				}
			}
		}
	};

	// 处理特殊任务, 已处理时返回true
	private boolean handleSpecialTask(PointTask pointTask) {
		// For the four known ids this returns true even when the handler opens nothing, so those
		// tasks never fall through to the web page branch.
		switch (pointTask.id) {
			case TASKID_RECEIVER_ADDRESS:
				handleTaskReceiverAddress(pointTask);
				break;

			case TASKID_ADD_NICKNAME:
				handleTaskAddNickName(pointTask);
				break;

			case TASKID_UPLOAD_AVATAR:
				handleTaskUploadAvatar(pointTask);
				break;

			case TASKID_BING_PHONE:
				handleTaskBindPhone(pointTask);
				break;

			default:
				//其他任务由外部跳转处理
				return false;
		}
		
		return true;
	}

	/**
	 * Only GetUserInfoAsyncTask takes this lock, so two such tasks never fetch user info at the
	 * same time; CheckinAsyncTask fetches without it.
	 */
	private Object mObjGetUserInfoLock = new Object(); // Lock对象, 同步操作
	
	public ViewDailyTasks(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewDailyTasks(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The header must be in place before GetPointTasksAsyncTask sets the adapter, which is why the
	 * list task is started last.
	 */
	private void init(Context context) {
		mCtx = context;
		mUserInfo = LoginInfo.getInstance().getUserInfo();
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View container = li.inflate(R.layout.view_daily_tasks, this, true);
		
		mIvBG = (ImageView) container.findViewById(R.id.iv_bg);
		mLlLoading = (LinearLayout) container.findViewById(R.id.view_loading);
		mLlLoadFail = (LinearLayout) container.findViewById(R.id.view_load_fail);
		
		// 加载任务列表
		mPullListView = (PullToRefreshListView) container.findViewById(R.id.prlv_dailytasks);
		mLvDailyTasks = mPullListView.getRefreshableView();
		mBtnRefresh = (ImageButton) container.findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(this);
		
		//初始化listview控件
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Labels are set on the start-side loading layout only, matching PULL_FROM_START.
		mPullListView.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新数据");
		mPullListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("松开加载数据");
		mPullListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在加载……");
		mPullListView.setOnRefreshListener(mOnPullRefresh);
		
		//初始化每日签到区域
		LinearLayout llHeaderView = (LinearLayout) li.inflate(R.layout.view_daily_tasks_headview, null);
		
		mFlCheckinAnim = (FrameLayout) llHeaderView.findViewById(R.id.fl_checkin_animation);
		mTvCheckinAnim = (TextView) llHeaderView.findViewById(R.id.tv_checkin_animation);
		mBtnCheckin = (Button) llHeaderView.findViewById(R.id.btn_checkin);
		mLlChecked = (LinearLayout) llHeaderView.findViewById(R.id.ll_checked);
		mTvCheckinCount = (TextView) llHeaderView.findViewById(R.id.tv_checkincount);
		mTvTotalCheckin = (TextView) llHeaderView.findViewById(R.id.tv_totalcheckin);
		mLlRemainArea = (LinearLayout) llHeaderView.findViewById(R.id.ll_remain_tips_area);
		mTvRemainTasks = (TextView) llHeaderView.findViewById(R.id.tv_remain_tasks);

		AbsListView.LayoutParams alvlp = new AbsListView.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		llHeaderView.setLayoutParams(alvlp);
		// Added as a non-selectable header with no data object, so it scrolls with the tasks but
		// has no adapter item.
		mLvDailyTasks.addHeaderView(llHeaderView, null, false);
		
		mBtnCheckin.setOnClickListener(this);
		
		loadCheckinUI();

		new GetPointTasksAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
	}

	/**
	 * Redraws the header from mUserInfo. When continuous days % 7 is 6, e.g. 6 or 13, the next day
	 * is a 7-day multiple, so a hint replaces the total count.
	 */
	private void loadCheckinUI() {
		mTvCheckinCount.setText("已经签到" + mUserInfo.getContinuousSigninDays() + "天");

		if(mUserInfo.getContinuousSigninDays() % 7 == 6) {
			mTvTotalCheckin.setTextColor(getResources().getColor(R.color.color_grayyellow));
			mTvTotalCheckin.setText("再连续签1天，即可获10点的额外奖励哦~");
		} else {
			mTvTotalCheckin.setTextColor(getResources().getColor(R.color.ticketsys_common_text_color));
			mTvTotalCheckin.setText("共签到" + mUserInfo.getTotalSigninDays() + "天");
		}
		
		// 判断当天是否已经签到
		if(mUserInfo.getIsCheckinToday()) {
			// INVISIBLE rather than GONE keeps the button's space, so the header height does not
			// change.
			mBtnCheckin.setVisibility(View.INVISIBLE);
			mLlChecked.setVisibility(View.VISIBLE);
		} else {
			mBtnCheckin.setVisibility(View.VISIBLE);
			mLlChecked.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Public reload entry; it shows the full-screen loading view, unlike a pull-down.
	 */
	public void refresh() {
		new GetPointTasksAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
	}
	
	@Override
	public void onClick(View v) {
		// Check-in is counted as an event before the network check, so taps without a network are
		// counted too.
		if (v.getId() == R.id.btn_checkin){ 
			SystemContext.getInstance().trackEvent("point_signin_c");

			//检测网络
			if(!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
				ToastUtil.showToast(mCtx.getString(R.string.error_network),
						Gravity.CENTER, Toast.LENGTH_SHORT);
				return;
			} else {
				new CheckinAsyncTask().executeOnExecutor(SystemContext
						.getInstance().getExecutor());
			}
		} else if (v.getId() == R.id.btn_refresh) {
			new GetPointTasksAsyncTask().executeOnExecutor(SystemContext.getInstance()
					.getExecutor());
		}
	}
	
	
	/**
	 * Moves the frame 70 px up while fading it from opaque to clear over 2000 ms, both at once.
	 */
	private void startCheckinAnimation(int checkinTimes) { 
		//显示上浮的加分动画, 然后自动隐藏
		mTvCheckinAnim.setText("+" + checkinTimes);
		mFlCheckinAnim.setVisibility(View.VISIBLE);
		mFlCheckinAnim.bringToFront();
		
		ObjectAnimator obaMove = ObjectAnimator.ofFloat(mFlCheckinAnim, View.TRANSLATION_Y,
				new float[] {0.0f, -70.0f});
		ObjectAnimator obaAlpha = ObjectAnimator.ofFloat(mFlCheckinAnim, View.ALPHA,
				new float[] {1.0f, 0.0f});
		obaMove.setDuration(2000);
		obaAlpha.setDuration(2000);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(obaMove, obaAlpha);
		
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			// Only the translation is reset; alpha stays at 0, but the next run starts its alpha
			// animation from 1.0 again.
			@Override
			public void onAnimationEnd(Animator animation) {
				//动画结束后恢复初始状态
				mFlCheckinAnim.setTranslationY(0.0f);
				mFlCheckinAnim.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		animatorSet.start();
	}
	
	/**
	 * The dialog cannot be cancelled by the user, so only dismissProgressDialog closes it.
	 */
	private void showProgressDialog(String info) {
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mCtx);
		}
		
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(info);
		mProgressDialog.show();
	}
	
	/**
	 * Exceptions from dismiss are printed and dropped, so a dialog that can no longer be dismissed
	 * does not crash the callers.
	 */
	private void dismissProgressDialog() {
		try {
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch(Exception  e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads tasks off the UI thread and shows them on it; mIsPulldownLoading picks between the
	 * full-screen state views and the pull header.
	 */
	class GetPointTasksAsyncTask extends AsyncTask<Void, Void, PointTaskAll> {
		private boolean mIsPulldownLoading;

		public GetPointTasksAsyncTask setIsPulldownLoading(boolean pulldownLoading){
			mIsPulldownLoading = pulldownLoading;
			return this;
		}

		@Override
		protected void onPreExecute() {
			if (!mIsPulldownLoading) {
				showLoadingView();
			}
		}
		
		@Override
		protected PointTaskAll doInBackground(Void... params) {
			// A fresh server result is cached to the file system; on a null result the cached copy
			// is used instead, so null comes back only when both fail.
			PointTaskAll pointTaskAll = PointsService
					.getInstance().getPointTasks();

			if (pointTaskAll != null) {
				PointTaskAll.saveFileSystem(pointTaskAll);
			} else {
				pointTaskAll = PointTaskAll.readFileSystem();
			}

			return pointTaskAll;
		}

		@Override
		protected void onPostExecute(PointTaskAll result) {
			if (result != null) {
				// 加载任务列表
				if (!mIsPulldownLoading) {
					showLoadSuccessView();
				} else {
					mPullListView.onRefreshComplete();
				}

				mPointTaskAll = result;
				// A new adapter is built on each load; it reads mPointTaskAll, which must be
				// assigned just before.
				mLvDailyTasks.setAdapter (new DailyTasksAdapter());
				mLvDailyTasks.setOnItemClickListener(mOnItemClickListener);

				// The remaining-tasks tip shows the server's count, e.g. "3个" for 3; a count of 0
				// hides the whole tip area.
				if (mPointTaskAll.unfinishedCount != 0) {
					mLlRemainArea.setVisibility(View.VISIBLE);
					mTvRemainTasks.setText(mPointTaskAll.unfinishedCount + "个");
				} else {
					mLlRemainArea.setVisibility(View.GONE);
				}
			} else {
				// 数据加载失败
				// 处理显示问题
				if (!mIsPulldownLoading) {
					showLoadFailView();
				} else { //如果是从下拉刷新过来的, 那么停止刷新
                    mPullListView.onRefreshComplete();
                }

				// The network toast is shown only when no network is found; other failures get
				// only the failure view or the stopped pull header.
				if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
					ToastUtil.showToast(mCtx.getString(R.string.error_network),
							Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}
		}
	}
	
	/**
	 * 加载用户信息的任务线程
	 */
	class GetUserInfoAsyncTask extends AsyncTask<Void, Void, UserInfo> {
		/**
		 * When true, a progress dialog covers the fetch and a failure shows a toast.
		 */
		private boolean mShowDialog;

		public GetUserInfoAsyncTask(boolean bShowDialog) {
			mShowDialog = bShowDialog;
		}

		@Override
		protected void onPreExecute() {
			try {
				// Any dialog left open by another task is closed first, because the dialog is
				// shared.
				dismissProgressDialog();
			} catch(Exception e) {
			}
			
			if (mShowDialog) {
				showProgressDialog("正在获取个人信息...");
			}
		}

		@Override
		protected UserInfo doInBackground(Void... params) {
			UserInfo userInfo = null;
			
			// The service call is wrapped so any exception becomes a null result.
			synchronized(mObjGetUserInfoLock) {
				try {
					userInfo = MineInfoService.getUserInfo();
				} catch (Exception e) {
					e.printStackTrace();
					userInfo = null;
				}
			}
			
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			try {
				if (mShowDialog) {
					dismissProgressDialog();
				}
			} catch(Exception e) {
			}

			if (result == null && mShowDialog) {
				ToastUtil.showToast("获取个人信息失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
			} else {
				// The password held by LoginInfo is copied onto the fetched user before it
				// replaces the stored user; the header is then redrawn from it.
				mUserInfo = result;
				if(LoginInfo.getInstance().getUserInfo() != null &&
						LoginInfo.getInstance().getUserInfo().getPassword() != null) {
					mUserInfo.setPassword(LoginInfo.getInstance().getUserInfo().getPassword());
				}
				LoginInfo.getInstance().setUserInfo(mUserInfo);
				loadCheckinUI();
			}
		}
	}
	
	/**
	 * Sends the check-in request and, on success, refreshes mUserInfo in the background so
	 * onPostExecute can redraw the header from current numbers.
	 */
	class CheckinAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dismissProgressDialog();
			showProgressDialog("正在签到...");
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			// User info is fetched again only when the server returns the success code; any other
			// result leaves mUserInfo unchanged.
			HttpResult resp = MineInfoService.checkIn();
			if(resp != null && resp.resCode == Constants.RES_CODE_SUCC) {
				//请求签到网络返回正常
				UserInfo userInfo = MineInfoService.getUserInfo();
				if(userInfo != null) {
					if(LoginInfo.getInstance().getUserInfo() != null &&
							LoginInfo.getInstance().getUserInfo().getPassword() != null) {
						userInfo.setPassword(LoginInfo.getInstance().getUserInfo().getPassword());
					}
					LoginInfo.getInstance().setUserInfo(userInfo);
					mUserInfo = userInfo; 
				} else { //签到成功但获取用户信息失败, 直接在本地更新签到数据
					// Local update, e.g. continuous days 6 becomes 7 and 7 % 7 is 0, so 15 points
					// are added; going from 7 to 8 adds 5.
					mUserInfo.setIsCheckinToday(true);
					mUserInfo.setTotalSigninDays(mUserInfo.getTotalSigninDays() + 1);
					mUserInfo.setContinuousSigninDays(mUserInfo.getContinuousSigninDays() + 1);
					
					//连续签到满7天奖励15点, 否则奖励5点
					if(mUserInfo.getContinuousSigninDays() % 7 == 0) {
						mUserInfo.setPoints(mUserInfo.getPoints() + 15);
					} else {
						mUserInfo.setPoints(mUserInfo.getPoints() + 5);
					}
				}
			}
			
			return resp;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			// Branches follow the result: null request, already checked in, required tasks undone,
			// any other error code, then success.
			dismissProgressDialog();
			if(result == null) {
				//签到请求失败
				String strInfo;

				if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
					strInfo = mCtx.getString(R.string.error_network);
				} else {
					strInfo = "未知错误！";
				}

				ToastUtil.showToast(strInfo, Gravity.CENTER, Toast.LENGTH_SHORT);

				return;
			} else if (result.resCode == Constants.RES_CODE_POINTS_DONE) { 
				//签到错误码 code=2001 今天已经签到过了
				ToastUtil.showToast("您今天已经签到过了哦！", Gravity.CENTER, Toast.LENGTH_SHORT);

				// 重加载数据
				new GetUserInfoAsyncTask(true).executeOnExecutor(SystemContext
						.getInstance().getExecutor());
				return;
			} else if (result.resCode == Constants.RES_CODE_POINTS_TASK_UNDO) { 
				// 签到失败: 必要任务未完成
				String strInfo = mCtx.getString(R.string.tips_taskundo);
				AlertDialog dialog = new AlertDialog.Builder(mCtx)
						.setTitle(mCtx.getString(R.string.tips))
						.setMessage(strInfo)
						.setPositiveButton(mCtx.getString(R.string.iknow), null)
						.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

				return;
			} else if (result.resCode != Constants.RES_CODE_SUCC) {
				//签到请求返回错误
				ToastUtil.showToast("" + result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
				
				return;
			} else { // 签到成功
				// 更新签到界面
				updateAndAddCheckInTimes();
			}
		}
	}
	
	// 每日任务的listview适配器类
	private class DailyTasksAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPointTaskAll.tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return mPointTaskAll.tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// onItemClick uses this id as the index into tasks, so it must stay equal to the
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			LayoutInflater li = LayoutInflater.from(mCtx);
			View itemView = convertView;

			// Recycled rows are reused, so every visible field is set on each call and none can
			// keep a state from another task.
			if(itemView == null) {
				itemView = li.inflate(R.layout.view_daily_tasks_item, null);
			}
			
			TextView title = (TextView) itemView.findViewById(R.id.tv_title);
			TextView desp = (TextView) itemView.findViewById(R.id.tv_desp);
			ImageView star = (ImageView) itemView.findViewById(R.id.iv_star);
			ImageView undo = (ImageView) itemView.findViewById(R.id.iv_daily_task_undo);
			ImageView done = (ImageView) itemView.findViewById(R.id.iv_daily_task_done);
			
			PointTask pointTask = mPointTaskAll.tasks.get(position);
			title.setText(pointTask.title);
			desp.setText(pointTask.introducton);
			
			// Any non-zero star value shows the star; INVISIBLE keeps its space so the rows line
			// up.
			if(pointTask.star != 0) {
				star.setVisibility(View.VISIBLE);
			} else {
				star.setVisibility(View.INVISIBLE);
			}
			
			if(pointTask.status == PointTask.STATUS_GETPOINT) {
				undo.setVisibility(View.INVISIBLE);
				done.setVisibility(View.VISIBLE);
			} else {
				undo.setVisibility(View.VISIBLE);
				done.setVisibility(View.INVISIBLE);
			}
			
			AbsListView.LayoutParams lp = new 
					AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.MATCH_PARENT);
			// The height from the dimension resource replaces the MATCH_PARENT height, so every
			// row has the same fixed height.
			lp.height = (int)mCtx.getResources().getDimension(R.dimen.
					ticketsys_daily_task_item_height);
			itemView.setLayoutParams(lp);
			
			return itemView;
		}
	}
	
	/**
	 * Task ids that handleSpecialTask matches and sends to in-app handlers instead of a web page.
	 */
	public final static int TASKID_RECEIVER_ADDRESS = 7;
	public final static int TASKID_BING_PHONE = 3;
	public final static int TASKID_ADD_NICKNAME = 20;
	public final static int TASKID_UPLOAD_AVATAR = 16;

	/**
	 * A task not started opens the profile screen; a task done but not yet rewarded opens the
	 * claim screen with id, title and points as extras; other statuses do nothing.
	 */
	private void handleTaskUploadAvatar(PointTask pointTask) {
		if(pointTask.status == PointTask.STATUS_NONE) {
			Intent intent = new Intent(mCtx, MineInfoActivity.class);
			mCtx.startActivity(intent);
		} else if(pointTask.status == PointTask.STATUS_DONE) {
			Intent intent = new Intent(mCtx, GetTaskPointActivity.class);
			intent.putExtra("extra_taskid", pointTask.id);
			intent.putExtra("extra_taskname", pointTask.title);
			intent.putExtra("extra_pointcount", pointTask.point);
			mCtx.startActivity(intent);
		}
	}

	private void handleTaskBindPhone(PointTask pointTask) {	
		
	}
	
	/**
	 * Only a task not yet started opens the address screen; other statuses do nothing here but
	 * still count as handled.
	 */
	private void handleTaskReceiverAddress(PointTask pointTask) {
		//填写收货地址的任务
		if(pointTask.status == PointTask.STATUS_NONE) {
			Intent intent = new Intent(mCtx, AddressActivity.class);
			mCtx.startActivity(intent);
		}
	}
	
	/**
	 * Follows the same status rules and extras as handleTaskUploadAvatar.
	 */
	private void handleTaskAddNickName(PointTask pointTask) {
		//修改昵称的任务
		if(pointTask.status == PointTask.STATUS_NONE) {
			Intent intent = new Intent(mCtx, MineInfoActivity.class);
			mCtx.startActivity(intent);
		} else if(pointTask.status == PointTask.STATUS_DONE) {
			Intent intent = new Intent(mCtx, GetTaskPointActivity.class);
			intent.putExtra("extra_taskid", pointTask.id);
			intent.putExtra("extra_taskname", pointTask.title);
			intent.putExtra("extra_pointcount", pointTask.point);
			mCtx.startActivity(intent);
		}
	}
	
	/**
	 * Reads the updated mUserInfo; e.g. continuous days 13 gives 13 % 7 == 6, so the bonus hint
	 * shows, and 14 gives 0, so the animation shows +15.
	 */
	private void updateAndAddCheckInTimes() {
		//更新签到数目也显示飘浮提示
		mLlChecked.setVisibility(View.VISIBLE);
		// GONE here, unlike the INVISIBLE used in loadCheckinUI.
		mBtnCheckin.setVisibility(View.GONE);
		mTvCheckinCount.setText("已签到" + mUserInfo.getContinuousSigninDays() + "天");

		if(mUserInfo.getContinuousSigninDays() % 7 == 6) {
			mTvTotalCheckin.setText("再连续签1天，即可获10点的额外奖励哦~");
			mTvTotalCheckin.setTextColor(getResources().getColor(R.color.color_grayyellow));
		} else {
			mTvTotalCheckin.setText("共签到" + mUserInfo.getTotalSigninDays() + "天");
			mTvTotalCheckin.setTextColor(getResources().getColor(R.color.ticketsys_common_text_color));
		}
		
		// 每连续签到7天奖励15点，否则奖励5点
		if(mUserInfo.getContinuousSigninDays() % 7 == 0) {
			startCheckinAnimation(15);
		} else {
			startCheckinAnimation(5);
		}
	}
	
	/**
	 * The three state helpers set the same four views, so the last one called decides the visible
	 * state.
	 */
	private void showLoadingView() {
		mLlLoading.setVisibility(View.VISIBLE);
		mLlLoadFail.setVisibility(View.GONE);
		mIvBG.setVisibility(View.GONE);
		mLvDailyTasks.setVisibility(View.GONE);
	}
	
	private void showLoadFailView() {
		mLlLoading.setVisibility(View.GONE);
		mLlLoadFail.setVisibility(View.VISIBLE);
		mIvBG.setVisibility(View.GONE);
		mLvDailyTasks.setVisibility(View.GONE);
	}
	
	/**
	 * The background image is shown only with the loaded list.
	 */
	private void showLoadSuccessView() {
		mLlLoading.setVisibility(View.GONE);
		mLlLoadFail.setVisibility(View.GONE);
		mIvBG.setVisibility(View.VISIBLE);
		mLvDailyTasks.setVisibility(View.VISIBLE);
	}
	
}
