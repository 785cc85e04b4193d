/*
 * Lets the user set reminders for one game activity: a subscription type (a single week-long row)
 * and, optionally, a server whose activity result they want to be told about. onCreate reads the
 * activity's name, ids and date from the launching Intent. initView then builds the type row and
 * the server picker and restores the last choices from settings. The action-bar confirm button
 * starts one of two background tasks, depending on which choices are set. Each task shows a
 * progress dialog, calls GameActivitesService, saves the chosen server in settings on success and
 * closes the screen.
 */
package com.netease.pangu.tysite.gameactivites;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.gameactivites.model.ActivityAll;
import com.netease.pangu.tysite.gameactivites.model.ActivityConstants;
import com.netease.pangu.tysite.gameactivites.model.Subscribe;
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll;
import com.netease.pangu.tysite.gameactivites.service.GameActivitesService;
import com.netease.pangu.tysite.toolbox.view.ViewRankServerSelect;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubscribeResultActivity extends ActionBarActivity {

	/**
	 * One holder per subscription-type row, in the order the rows were added; a holder's id is its
	 * index in this list, which selectSubscribeStype relies on to highlight the right row.
	 */
	private List<ViewHolder> mListFunctionViews = new ArrayList<ViewHolder>();
	private ViewRankServerSelect mViewServerSelect;
	private ViewGroup mVgContainer;

	private String mActivityName; // 活动名称
	private long mActivityId; // 活动id
	private long mActivityDefinitionId; // 活动定义id
	/**
	 * Activity date in milliseconds; AsyncTaskMultiSubscribe derives the seven-day reminder window
	 * from it.
	 */
	private long mActivityData; // 活动日期

	/**
	 * Settings key under which selectSubscribeStype stores the chosen type, read back by initView
	 * on the next visit.
	 */
	public final static String LAST_SUBSCTIBE_TYPE_TAG = "subscribe_result_type_tag";
	public final static String LAST_SELECT_SERVER_ID_TAG = "last_select_serverid_tag"; // 上次设置的serverid
	/**
	 * A negative value means no server, and that decides the branch taken in
	 * onActionBarActionFirstClick.
	 */
	private int mSelectServerId = -1; // 当前选择的服务器；
	/**
	 * Only 0 or a negative value can end up here, because selectSubscribeStype ignores types not
	 * below the row count, and one row is built.
	 */
	private int mSelctSubscriteType = -1; // 预约类型0 为一线周，1位所有，-1为没选择；

	public static final String EXTRA_ACTIVITY_NAME = "extra_activity_name";
	public static final String EXTRA_ACTIVITY_ID = "extra_activity_id";
	public static final String EXTRA_ACTIVITY_DEFINITION_ID = "extra_activity_definition_id";
	public static final String EXTRA_ACTIVITY_DATE = "extra_activity_date";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_result);
		initActionBar(R.string.tips_subscribe_result_title, new int[] { R.string.ok }, new int[] { 0 });
		Intent intent = getIntent();
		mActivityName = intent.getStringExtra(EXTRA_ACTIVITY_NAME);
		// Missing ids and date default to 0.
		mActivityId = intent.getLongExtra(EXTRA_ACTIVITY_ID, 0);
		mActivityDefinitionId = intent.getLongExtra(EXTRA_ACTIVITY_DEFINITION_ID, 0);
		mActivityData = intent.getLongExtra(EXTRA_ACTIVITY_DATE, 0);
		initView();
	}

	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		onActionBarBackClick();
		return true;
	}

	@Override
	protected void onActionBarActionFirstClick() {
		super.onActionBarActionFirstClick();

		/*
		 * 分情况 1，选了服，选了类型 multisubscribe-----resultsubscribe 2，选了服，没选类型
		 * resultsubscribe------单个apishubscribe 3，没选服，选类型 multisubscribe
		 * 4，都没有------提示请选择提醒类型
		 */
		if (mSelectServerId < 0 && mSelctSubscriteType < 0) {
			ToastUtil.showToast(getString(R.string.tips_please_choose_remindtype), Gravity.CENTER, Toast.LENGTH_SHORT);
		} else if (mSelctSubscriteType < 0) {
			// A server is chosen but no type, so only the activity-result subscription for that
			// server is made.
			new AsyncTaskSubscribeResult().executeOnExecutor(SystemContext.getInstance().getExecutor(), mSelectServerId);
		} else {
			// A type is chosen; the task also subscribes to the result for the selected server, if
			// there is one.
			new AsyncTaskMultiSubscribe().executeOnExecutor(SystemContext.getInstance().getExecutor());
		}

	}

	private void initView() {
		mViewServerSelect = (ViewRankServerSelect) findViewById(R.id.view_serverselect);
		mVgContainer = (ViewGroup) findViewById(R.id.vg_container);
		mViewServerSelect.setServerCancelable(true);
		mViewServerSelect.setSortBackcolor(getResources().getColor(R.color.subscribe_result_sort_back_color));
		mViewServerSelect.setServerBackcolor(getResources().getColor(R.color.subscribe_result_server_back_color));
		mViewServerSelect.setSortMarginColor(getResources().getColor(R.color.subscribe_result_sort_margin_color));
		mViewServerSelect.setServerMarginColor(getResources().getColor(R.color.subscribe_result_server_margin_color));
		mViewServerSelect.setTextUnselectColor(Color.BLACK);
		mViewServerSelect.setTopMarginColor(getResources().getColor(R.color.subscribe_result_sort_back_color));
		mViewServerSelect.setOnServerSelectListener(new ViewRankServerSelect.OnServerSelectListener() {

			@Override
			public void onServerSelect(String serverName, int serverId) {
				// Only records the id; nothing is sent until the confirm button is pressed.
				mSelectServerId = serverId;
			}
		});
		ViewHolder holder = null;
		for (int i = 0; i < 1; i++) // 目前只有一线周，但上传的时候要传7天
		{
			View view = LayoutInflater.from(this).inflate(R.layout.view_multisubscribe_tips, null);
			TextView name = (TextView) view.findViewById(R.id.tv_function_name);
			TextView tips = (TextView) view.findViewById(R.id.tv_tips);
			holder = new ViewHolder();
			// The id equals the row index, matching the holder's position in mListFunctionViews.
			holder.id = i;
			holder.viewgroup = (ViewGroup) view;
			holder.name = name;
			holder.tips = tips;
			view.setTag(holder);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			// Width fills the container while the height comes from a fixed dimension, because the
			// params start with height 0.
			params.height = getResources().getDimensionPixelSize(R.dimen.calendar_remind_item_height);
			view.setLayoutParams(params);
			mVgContainer.addView(view);
			view.setOnClickListener(mOnSubscribeTypeClick);
			mListFunctionViews.add(holder);
			if (i == 0) {
				name.setText(getString(R.string.remind_type_oneweek));
			}
		}

		// Restored before getSortName and mViewServerSelect.initView below, since both read
		// mSelectServerId to preselect the server and its group.
		mSelectServerId = SystemContext.getInstance().getSettingPreferences()
				.getInt(LAST_SELECT_SERVER_ID_TAG, -1);
		// Re-highlights the saved type; a saved -1 paints every row as unselected.
		selectSubscribeStype(SystemContext.getInstance().getSettingPreferences().getInt(LAST_SUBSCTIBE_TYPE_TAG, -1));
		mViewServerSelect.initView(ActivityConstants.getInstance().getgameServerMap(), ActivityConstants.getInstance().getSortServerMap(), getSortName(), mSelectServerId);
	}

	/**
	 * Returns the key of the first sort group whose server map contains mSelectServerId, so the
	 * picker opens on the group holding the saved server.
	 */
	private String getSortName() {
		for (Map.Entry<String, Map<Integer, String>> item : ActivityConstants.getInstance().getSortServerMap().entrySet()) {
			for (Map.Entry<Integer, String> item2 : item.getValue().entrySet()) {
				// find the sort that contains the selected server
				if (item2.getKey().equals(mSelectServerId)) {
					return item.getKey();
				}
			}
		}
		// No group holds the id, for example -1 when nothing was saved, so the first group is
		// used.
		return ActivityConstants.getInstance().getFirstSortName();
	}

	/**
	 * Clicking the selected row clears the choice (-1); clicking another row selects it.
	 */
	private View.OnClickListener mOnSubscribeTypeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (mSelctSubscriteType == holder.id) {
				selectSubscribeStype(-1);
			} else {
				selectSubscribeStype(holder.id);
			}
		}
	};

	/**
	 * Paints the row at index type as selected and all others as unselected, then stores type in
	 * settings and in the field; a negative type leaves every row unselected.
	 */
	private void selectSubscribeStype(int type) {
		if (type < mListFunctionViews.size()) {
			for (int i = 0; i < mListFunctionViews.size(); i++) {
				ViewHolder holder = mListFunctionViews.get(i);
				if (i == type) {
					holder.viewgroup.setBackgroundColor(getResources().getColor(
							R.color.calendarsys_select_back_color));
					holder.name.setTextColor(Color.WHITE);
					holder.tips.setTextColor(Color.WHITE);
				} else {
					holder.viewgroup.setBackgroundColor(getResources().getColor(
							R.color.calendarsys_unselect_back_color));
					holder.name.setTextColor(Color.BLACK);
					holder.tips.setTextColor(getResources().getColor(R.color.calendarsys_subscribeall_tips_color));
				}
			}
			// commit writes synchronously, so the choice is kept even if the user leaves without
			// confirming.
			SystemContext.getInstance().getSettingPreferences().edit().putInt(LAST_SUBSCTIBE_TYPE_TAG, type).commit();
			mSelctSubscriteType = type;
		}
	}

	private class ViewHolder {
		int id;
		ViewGroup viewgroup;
		TextView name;
		TextView tips;
	}

	/**
	 * 范围有限定的提醒
	 * 
	 */
	private class AsyncTaskMultiSubscribe extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog mProgressDialog;

		protected void onPreExecute() {
			mProgressDialog = DialogUtils.showProgressDialog(SubscribeResultActivity.this, "提示", "正在设置中...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			long sdate = 0, edate = 0;
			if (mSelctSubscriteType == 0) // 一线周 为7天
			{
				int weekday = TimeUtils.getWeek(mActivityData);
				// Spans seven calendar days around the date: (weekday + 5) % 7 plus (8 - weekday)
				// % 7 is always 6. With weekday 3 the window runs from one day before to five days
				// after the date; with weekday 2 it starts on the date itself.
				sdate = mActivityData - ((weekday + 5) % 7) * 86400000L;
				edate = mActivityData + ((8 - weekday) % 7) * 86400000L;
			} else if (mSelctSubscriteType == 1) // 长期
			{
				// Long-term range taken from the shared ActivityAll bounds.
				sdate = ActivityAll.getInstance().getStartDate();
				edate = ActivityAll.getInstance().getEndDate();
			}
			List<Subscribe> list = GameActivitesService.getInstance()
					.addMultiSubscribe(mActivityDefinitionId, sdate, edate);
			// A null list from the service counts as failure, and nothing is stored locally.
			if (list == null) {
				return false;
			} else {
				// Merges the returned subscriptions into the shared SubscribeAll and sets an alarm
				// for each activity it returns, then saves to storage. The local subscriptions and
				// alarms stay saved even if the server step below fails.
				List<Activity> listTemp = SubscribeAll.getInstance().addMultiSubscribes(list);
				for (Activity item : listTemp) {
					AlarmTool.getInstance().setAlarm(item);
				}
				SubscribeAll.saveFileSystem(SubscribeAll.getInstance());
				if (mSelectServerId >= 0) {
					// The result subscription covers the same date window, with the server id sent
					// as text.
					HttpResult result = GameActivitesService.getInstance().addMultiResultSubscribe(mActivityDefinitionId, "" + mSelectServerId, sdate, edate);
					if (result == null)
					{
						return false;
					} else if (result.resCode == Constants.RES_CODE_SUCC) {
						// apply writes in the background, unlike the commit used elsewhere for
						// this key.
						SystemContext
								.getInstance()
								.getSettingPreferences()
								.edit()
								.putInt(LAST_SELECT_SERVER_ID_TAG, mSelectServerId)
								.apply();
						return true;
					} else {
						return false;
					}
				}
			}
			// Reached when no server was chosen; the local subscriptions alone count as success.
			return true;
		}

		protected void onPostExecute(Boolean result) {
			DialogUtils.dismissDialog(mProgressDialog);
			if (!result) {
				ToastUtil.showToast("提醒设置失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast("提醒设置成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
				// The screen closes only on success, so the user can retry after a failure.
				finish();
			}
		}

	}

	private class AsyncTaskSubscribeResult extends AsyncTask<Integer, Void, HttpResult> {

		private ProgressDialog mProgressDialog;

		protected void onPreExecute() {
			mProgressDialog = DialogUtils.showProgressDialog(SubscribeResultActivity.this, "提示", "正在预约活动结果...");
		}

		@Override
		protected HttpResult doInBackground(Integer... id) {
			// id[0] is the selected server id passed from onActionBarActionFirstClick; this
			// request uses mActivityId rather than the definition id.
			String serverid = id[0] + "";
			return GameActivitesService.getInstance().addResultSubscribe(mActivityId, serverid);

		}

		protected void onPostExecute(HttpResult result) {
			DialogUtils.dismissDialog(mProgressDialog);
			// Null means the request failed before a server reply, so a fixed message is shown.
			if (result == null) {
				ToastUtil.showToast("预约活动结果失败！", Gravity.CENTER, Toast.LENGTH_SHORT);

			} else if (result.resCode == Constants.RES_CODE_SUCC) {
				ToastUtil.showToast("预约活动结果成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
				// The server id is remembered only after the server accepts, so the next visit
				// preselects it.
				SystemContext.getInstance().getSettingPreferences().edit()
						.putInt(LAST_SELECT_SERVER_ID_TAG, mSelectServerId).commit();
				finish();
			} else {
				// Any other result code shows the server's own reason text.
				ToastUtil.showToast("" + result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}

	}

}
