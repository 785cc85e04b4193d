/*
 * Drives a list of game activities: each row shows a tag-prefixed title, up to three category/star
 * slots, and a function area whose look depends on the activity's subscribe, result and over
 * flags. A fresh ViewHolder is built in each getView call and set as the tag of both clickable
 * areas, which is how the click listeners find the row's Activity. A content click opens the
 * detail URL. A function click opens the result URL, changes the subscription through
 * AsyncTaskSubscribe, or shows the ViewMultiSubscribe picker, whose callback runs
 * AsyncTaskMultiSubscribe. Both tasks update the SubscribeAll singleton and AlarmTool, save
 * SubscribeAll to the file system, and call notifyDataSetChanged.
 */
package com.netease.pangu.tysite.gameactivites;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.gameactivites.model.ActivityAll;
import com.netease.pangu.tysite.gameactivites.model.ActivityConstants;
import com.netease.pangu.tysite.gameactivites.model.Subscribe;
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll;
import com.netease.pangu.tysite.gameactivites.service.GameActivitesService;
import com.netease.pangu.tysite.toolbox.view.ViewMultiSubscribe;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class GameActivitesAdapter extends BaseAdapter {
	private static final String TAG = "GameActivitesAdapter";

	/**
	 * Number of category slots per row; the slots also use the ids 0 up to this value minus one,
	 * which displayView looks up with findViewById.
	 */
	private static int MAX_CATAGORY_DISPLAY = 3;

	private Context mCtx;
	private List<Activity> mListActivities = new ArrayList<Activity>();
	private ViewMultiSubscribe mViewMultiSubscribe;

	/**
	 * Setting read before the offline-subscribe dialog is shown; an unset value counts as true,
	 * and the dialog's listener stores false.
	 */
	private static final String PREF_KEY_NEED_REMIND = "pref_key_need_remian";

	/**
	 * Bundles a row's views with the Activity shown in it, so a click handler can reach both from
	 * the clicked view's tag.
	 */
	private class ViewHolder {
		public RelativeLayout rlContentArea;
		public LinearLayout llFunctionArea;

		public TextView tvTitle;
		public LinearLayout llCategoryContainer;
		public TextView tvDesp;
		public TextView tvHint;

		public LinearLayout llAlarmArea;
		public LinearLayout llResultArea;
		public LinearLayout llOverArea;
		public LinearLayout llRunningArea;
		public TextView tvAlarmTime;
		public ImageView ivAlarm;

		public Activity activity;
	}

	/**
	 * The adapter keeps the given list reference rather than a copy; getCount calls size on it, so
	 * it must not be null.
	 */
	public void updateList(List<Activity> list) {
		mListActivities = list;
		notifyDataSetChanged();
	}

	/**
	 * mOnMultiSubscribeSelect is a field initializer, so it is already set when the constructor
	 * body registers it.
	 */
	public GameActivitesAdapter(Context ctx, ViewMultiSubscribe viewMulti) {
		mCtx = ctx;
		mViewMultiSubscribe = viewMulti;
		mViewMultiSubscribe
				.setOnMultiSubscribeSelectListener(mOnMultiSubscribeSelect);
	}

	@Override
	public int getCount() {
		return mListActivities.size();
	}

	@Override
	public Object getItem(int position) {
		return mListActivities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView skips inflation, but every child view is looked up again and a new
	 * holder is built for each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.view_activity_item, null);
		}

		RelativeLayout rlContentArea = (RelativeLayout) v
				.findViewById(R.id.rl_content_area);
		LinearLayout llFunctionArea = (LinearLayout) v
				.findViewById(R.id.ll_function_area);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		LinearLayout llCategoryContainer = (LinearLayout) v
				.findViewById(R.id.ll_category);
		TextView tvDesp = (TextView) v.findViewById(R.id.tv_desp);
		TextView tvHint = (TextView) v.findViewById(R.id.tv_hint);

		LinearLayout llAlarmArea = (LinearLayout) v.findViewById(R.id.ll_alarm);
		LinearLayout llResultArea = (LinearLayout) v
				.findViewById(R.id.ll_result);
		LinearLayout llOverArea = (LinearLayout) v.findViewById(R.id.ll_over);
		LinearLayout llRunningArea = (LinearLayout) v
				.findViewById(R.id.ll_running);
		TextView tvAlarmTime = (TextView) v
				.findViewById(R.id.tv_alaram_time);
		ImageView ivAlarm = (ImageView) v.findViewById(R.id.iv_icon_alarm);

		// position is assumed to be in range for mListActivities; get throws otherwise.
		final Activity activity = mListActivities.get(position);

		rlContentArea.setOnClickListener(mOnContentAreaClick);
		llFunctionArea.setOnClickListener(mOnFunctionAreaClick);

		ViewHolder holder = new ViewHolder();
		holder.activity = activity;
		holder.rlContentArea = rlContentArea;
		holder.llFunctionArea = llFunctionArea;
		holder.tvTitle = tvTitle;
		holder.llCategoryContainer = llCategoryContainer;
		holder.tvDesp = tvDesp;
		holder.tvHint = tvHint;
		holder.llAlarmArea = llAlarmArea;
		holder.llResultArea = llResultArea;
		holder.llOverArea = llOverArea;
		holder.llRunningArea = llRunningArea;
		holder.tvAlarmTime = tvAlarmTime;
		holder.ivAlarm = ivAlarm;

		// Both areas carry the same holder so that each of the two listeners can recover the row's
		// activity.
		rlContentArea.setTag(holder);
		llFunctionArea.setTag(holder);

		displayView(holder);

		return v;
	}

	private void displayView(ViewHolder holder) {
		LayoutInflater inflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Builds the title: for tags named A and B the loop gives "【A/B/"; the last slash is cut
		// and "】" plus the name appended, giving "【A/B】name". With no tags there is no slash, so
		// the result is "【】name".
		String strTags = "【";
		for (int tagID : holder.activity.activityDefinition.tags) {
			strTags = strTags + ActivityConstants.getInstance().getTagName(tagID)
					+ "/";
		}
		int lastSlash = strTags.lastIndexOf("/");
		strTags = (lastSlash >= 0 ? strTags.substring(0, lastSlash) : strTags) + "】"
				+ holder.activity.activityDefinition.name;
		holder.tvTitle.setText(strTags);

		holder.tvDesp.setText(holder.activity.activityDefinition.description);
		holder.tvHint.setText(holder.activity.activityDefinition.serverNameShowContent);

		// A child with id 0 shows that a recycled row already holds its category slots; only on a
		// new row are three slots inflated and given the ids 0, 1 and 2.
		LinearLayout llTmp = (LinearLayout) holder.llCategoryContainer
				.findViewById(0);

		if (llTmp == null) {
			for (int i = 0; i < MAX_CATAGORY_DISPLAY; i++) {
				LinearLayout llCategoryItem = (LinearLayout) inflater.inflate(
						R.layout.view_activity_catagory_item, null);
				llCategoryItem.setId(i);

				holder.llCategoryContainer.addView(llCategoryItem);
			}
		}

		// Fills at most three slots; with five types only the first three are shown. The star
		// count is looked up in typeLvs by the type id, not by the position, and shown followed by
		// "星".
		for (int i = 0; i < Math.min(holder.activity.activityDefinition.types.size(), MAX_CATAGORY_DISPLAY); i++) {
			LinearLayout llCategoryItem = (LinearLayout) holder.llCategoryContainer
					.findViewById(i);
			llCategoryItem.setVisibility(View.VISIBLE);
			TextView tvCatagoryName = (TextView) llCategoryItem
					.findViewById(R.id.tv_catagory_name);
			TextView tvCatagoryStar = (TextView) llCategoryItem
					.findViewById(R.id.tv_catagory_star);
			tvCatagoryName.setText(ActivityConstants
					.getInstance()
					.getTypeName(holder.activity.activityDefinition.types.get(i))
					+ "：");
			tvCatagoryStar
					.setText(holder.activity.activityDefinition.typeLvs
							.get(holder.activity.activityDefinition.types.get(i))
							+ "星");
		}

		// Hides the slots left over; with one type, slots 1 and 2 become INVISIBLE, which keeps
		// their space. With three or more types this loop does not run.
		for (int i = holder.activity.activityDefinition.types.size(); i < MAX_CATAGORY_DISPLAY; i++) {
			LinearLayout llCategoryItem = (LinearLayout) holder.llCategoryContainer
					.findViewById(i);
			llCategoryItem.setVisibility(View.INVISIBLE);
		}

		// The branches below are tried in order; the first match decides which of the alarm,
		// running, over and result areas shows and whether the function area reacts to clicks.
		boolean bHasSub = holder.activity.hasPropSubscribe();
		boolean bHasResult = holder.activity.hasPropResult();
		boolean bHasActivityOver = holder.activity.hasActivityOver();

		// With neither a subscribe nor a result prop, the function area is removed from the
		// layout.
		if (bHasSub == false && bHasResult == false) {
			holder.llFunctionArea.setVisibility(View.GONE);
		} else if (bHasSub == true && bHasActivityOver == false) {
			holder.llFunctionArea.setVisibility(View.VISIBLE);
			holder.llResultArea.setVisibility(View.INVISIBLE);
			holder.llOverArea.setVisibility(View.INVISIBLE);

			holder.tvAlarmTime.setText(holder.activity.activityDefinition.startTimeForRemind);

			if (holder.activity.status == Activity.ACTIVITY_STATUS_RUNNING) {
				holder.llAlarmArea.setVisibility(View.INVISIBLE);
				holder.llRunningArea.setVisibility(View.VISIBLE);
				holder.llFunctionArea.setEnabled(false);
			} else {
				if (SubscribeAll.getInstance().isActivitySubscribed(
						holder.activity))
					setSubscribeState(true, holder.ivAlarm, holder.tvAlarmTime);
				else
					setSubscribeState(false, holder.ivAlarm, holder.tvAlarmTime);

				holder.llAlarmArea.setVisibility(View.VISIBLE);
				holder.llRunningArea.setVisibility(View.INVISIBLE);
				holder.llFunctionArea.setEnabled(true);
			}
		} else if (bHasSub == true && bHasResult == false
				&& bHasActivityOver == true) {
			// Subscribable without a result prop and already over: only the over marker shows, and
			// the area is disabled.
			holder.llFunctionArea.setVisibility(View.VISIBLE);
			holder.llAlarmArea.setVisibility(View.INVISIBLE);
			holder.llResultArea.setVisibility(View.INVISIBLE);
			holder.llOverArea.setVisibility(View.VISIBLE);
			holder.llRunningArea.setVisibility(View.INVISIBLE);

			holder.llFunctionArea.setEnabled(false);
		} else if (bHasResult == true && bHasActivityOver == true) {
			holder.llFunctionArea.setVisibility(View.VISIBLE);
			holder.llAlarmArea.setVisibility(View.INVISIBLE);

			holder.llResultArea.setVisibility(View.VISIBLE);
			holder.llOverArea.setVisibility(View.INVISIBLE);
			holder.llRunningArea.setVisibility(View.INVISIBLE);

			holder.llFunctionArea.setEnabled(true);
		} else {
			holder.llFunctionArea.setEnabled(false);
		}
	}

	/**
	 * Booked rows get the booked alarm icon and the gold text color; unbooked rows get the
	 * unbooked icon and the result-check color.
	 */
	private void setSubscribeState(boolean bSub, ImageView ivAlarm,
			TextView tvAlarmTime) {
		if (bSub == true) {
			ivAlarm.setBackgroundResource(R.drawable.ic_alarm_booked);
			tvAlarmTime.setTextColor(mCtx.getResources().getColor(
					R.color.common_gold_color));
		} else {
			ivAlarm.setBackgroundResource(R.drawable.ic_alarm_unbooked);
			tvAlarmTime.setTextColor(mCtx.getResources().getColor(
					R.color.calendarsys_resultcheck_color));
		}
	}

	// OnContentAreaClickListener
	private View.OnClickListener mOnContentAreaClick = new View.OnClickListener() {
		// Opening the detail page needs a network connection; without one only a toast is shown.
		@Override
		public void onClick(View v) {
			if (HttpUpDownUtil.isNetworkAvailable(mCtx) == false) {
				ToastUtil.showToast(mCtx.getString(R.string.error_network),
						Gravity.CENTER, Toast.LENGTH_SHORT);
				return;
			}

			ViewHolder holder = (ViewHolder) v.getTag();
			WebActivity.show(mCtx, holder.activity.detailUrl,
					holder.activity.activityDefinition.name, false);
			LogUtil.d(TAG, "content area click detailurl=" + holder.activity.detailUrl);
		}
	};

	// on function area click
	// subscribe, cancel subscribe, or open result page
	private View.OnClickListener mOnFunctionAreaClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set in getView; over activities go to the result page, all others to
			// subscribe or cancel.
			ViewHolder holder = (ViewHolder) v.getTag();

			if (holder.activity.hasActivityOver() == true) {
				// jump to result page
				if (HttpUpDownUtil.isNetworkAvailable(mCtx) == false) {
					ToastUtil.showToast(
							mCtx.getString(R.string.error_network),
							Gravity.CENTER, Toast.LENGTH_SHORT);
					return;
				}

				WebActivity.show(mCtx, holder.activity.resultUrl,
						holder.activity.activityDefinition.name, false);
				LogUtil.d(TAG, "function area click resulturl=" + holder.activity.resultUrl);
			} else {
				// subscribe or cancel subscribe
				boolean bCurIsSubscribe = SubscribeAll.getInstance()
						.isActivitySubscribed(holder.activity);
				LogUtil.d(TAG, "function area click subscribe curissubscribe=" + bCurIsSubscribe);
				
				// A new subscription is refused once startTime has passed; cancelling is still
				// allowed.
				if(bCurIsSubscribe == false && holder.activity.startTime < System.currentTimeMillis()){
					ToastUtil.showToast(mCtx.getResources().getString(R.string.tips_activity_already_over), Gravity.CENTER, Toast.LENGTH_SHORT);
					return ;
				}
				
				// Offline, a subscribe only sets the local alarm, without a server call and
				// without an entry in SubscribeAll; an offline cancel is refused with the network
				// error toast.
				if (HttpUpDownUtil.isNetworkAvailable(mCtx) == false) {
					if (bCurIsSubscribe == false) {
						
						AlarmTool.getInstance().setAlarm(holder.activity);
						
						// The explanatory dialog appears until the user chooses the option that
						// stores false; after that only a short toast is shown.
						if(SystemContext.getInstance().getSettingPreferences().getBoolean(PREF_KEY_NEED_REMIND, true)){
							showOfflineSubscribeDialog(holder);
						}else{
							ToastUtil.showToast(mCtx.getResources().getString(R.string.offline_subscribe_toast_tips), Gravity.CENTER, Toast.LENGTH_SHORT);
						}
					} else {
						ToastUtil.showToast(
								mCtx.getResources().getString(R.string.error_network),
								Gravity.CENTER, Toast.LENGTH_SHORT) ;						
					}

					return;
				}

				// An activity with no result prop that is not yet subscribed gets the
				// single/week/season picker. Every other case (a cancel, or a subscribe to a
				// result-prop activity) goes straight to AsyncTaskSubscribe.
				if (holder.activity.hasPropResult() == false && SubscribeAll
						.getInstance().isActivitySubscribed(
								holder.activity) == false) {
					// let the user pick a single, week or season subscription
					mViewMultiSubscribe.show(holder);
				} else {
					AsyncTaskSubscribe task = new AsyncTaskSubscribe();
					task.setViewHolder(holder);
					task.executeOnExecutor(SystemContext.getInstance().getExecutor()) ;
				}
			}
		}
	};

	/**
	 * Fills the activity name into the tips string; only the listener passed here writes the
	 * setting, and the other option has no listener.
	 */
	private void showOfflineSubscribeDialog(final ViewHolder holder) {
		String tips = String.format(mCtx.getString(R.string.offline_subscribe_tips), holder.activity.activityDefinition.name) ;
		DialogUtils.showChoiceDialog(mCtx, true, mCtx.getString(R.string.tips), 
				tips, 
				"不再提醒", "我知道了", new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SystemContext.getInstance().getSettingPreferences().edit().putBoolean(PREF_KEY_NEED_REMIND, false).commit() ;
					}
				}, null) ;
	}

	// subscribe or cancel subscribe
	private class AsyncTaskSubscribe extends AsyncTask<Void, Void, HttpResult> {
		private ViewHolder mHolder;
		/**
		 * Read once on the UI thread in onPreExecute, so doInBackground and onPostExecute act in
		 * the same direction even if SubscribeAll changes meanwhile.
		 */
		private boolean mIsSubscribed;
		private ProgressDialog mProgressDialog;

		/**
		 * Must be called before execution, since onPreExecute already dereferences mHolder.
		 */
		public void setViewHolder(ViewHolder holder) {
			mHolder = holder;
		}

		@Override
		protected void onPreExecute() {
			mIsSubscribed = SubscribeAll.getInstance().isActivitySubscribed(mHolder.activity);
			if (mIsSubscribed == true) {
				mProgressDialog = DialogUtils
						.showProgressDialog(mCtx, "提示", "取消活动提醒...");
			} else {
				mProgressDialog = DialogUtils
						.showProgressDialog(mCtx, "提示", "设置活动提醒...");
			}
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult result = null;
			if (mIsSubscribed) {
				result = GameActivitesService.getInstance().removeSubscribe(
						mHolder.activity.id);
			}
			else {
				result = GameActivitesService.getInstance().addSubscribe(
						mHolder.activity.id);
			}

			// Only a successful server reply changes the alarm and the local subscription set,
			// which is then saved; a null or failed reply leaves both as they were.
			if (result != null
					&& result.resCode == Constants.RES_CODE_SUCC) {
				if (mIsSubscribed) {
					AlarmTool.getInstance().cancelAlarm(mHolder.activity) ;
					SubscribeAll.getInstance().removeSubscribe(mHolder.activity);
				}
				else {
					AlarmTool.getInstance().setAlarm(mHolder.activity) ;
					SubscribeAll.getInstance().addSubscribe(mHolder.activity);
				}
				SubscribeAll.saveFileSystem(SubscribeAll.getInstance());
			}

			return result;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			DialogUtils.dismissDialog(mProgressDialog);

			String strTips = "";
			if (mIsSubscribed)
				strTips = "取消提醒设置";
			else
				strTips = "提醒设置";

			// Null means the request itself failed, and another code shows the server's reason. On
			// success the list is redrawn; a new subscription to a result-prop activity opens
			// SubscribeResultActivity with the name, ids and date as extras, while a successful
			// cancel shows no toast.
			if (result == null)
				ToastUtil.showToast(strTips + "出错!", Gravity.CENTER, Toast.LENGTH_SHORT);
			else if (result.resCode != Constants.RES_CODE_SUCC)
				ToastUtil.showToast(strTips + "失败 ！" + result.resReason,
						Gravity.CENTER, Toast.LENGTH_SHORT);
			else {
				// refresh view
				notifyDataSetChanged();

				// open the result choice page after subscribing to an activity with a result prop
				if (mIsSubscribed == false && mHolder.activity.hasPropResult()) {
					Intent intent = new Intent(mCtx,
							SubscribeResultActivity.class);
					intent.putExtra("extra_activity_name",
							mHolder.activity.activityDefinition.name);
					intent.putExtra("extra_activity_id", mHolder.activity.id);
					intent.putExtra("extra_activity_definition_id",
							mHolder.activity.definitionId);
					intent.putExtra("extra_activity_date",
							mHolder.activity.date);
					mCtx.startActivity(intent);
				} else if (mIsSubscribed == false)
					ToastUtil.showToast(strTips + "成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}

	}

	// multi-subscribe type selected
	private ViewMultiSubscribe.OnMultiSubscribeSelectListener mOnMultiSubscribeSelect = new ViewMultiSubscribe.OnMultiSubscribeSelectListener() {
		@Override
		public void onMultiSubscribeSelected(int subscribeType, Object tag) {
			// The tag is the ViewHolder that mOnFunctionAreaClick passed to
			// mViewMultiSubscribe.show.
			ViewHolder holder = (ViewHolder) tag;
			new AsyncTaskMultiSubscribe(holder, subscribeType).executeOnExecutor(SystemContext.getInstance().getExecutor()) ;
		}
	};

	// multi-subscribe
	private class AsyncTaskMultiSubscribe extends
			AsyncTask<Void, Void, List<Subscribe>> {
		/**
		 * 0 subscribes the single date, 1 the week around it, 2 the whole range held by
		 * ActivityAll.
		 */
		private int mMultiSubscribeType;
		private ViewHolder mHolder;
		private ProgressDialog mProgressDialog;

		public AsyncTaskMultiSubscribe(ViewHolder holder, int subType) {
			mHolder = holder;
			mMultiSubscribeType = subType;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = DialogUtils.showProgressDialog(mCtx, "提示",
					"设置活动提醒...");
		}

		@Override
		protected List<Subscribe> doInBackground(Void... params) {
			List<Subscribe> listSubscribes = null;
			long startDate = 0, endDate = 0;

			// 0: single, 1: week, 2: season
			if (mMultiSubscribeType == 0) {
				startDate = mHolder.activity.date;
				endDate = mHolder.activity.date;
			} else if (mMultiSubscribeType == 1) {
				int weekday = TimeUtils.getWeek(mHolder.activity.date);

				// For a weekday from 1 to 7 the two offsets always add up to six days, giving a
				// seven-day window that starts on weekday 2. For example, weekday 3 gives a start
				// one day earlier and an end five days later. The 1000L factor makes the product a
				// long.
				startDate = mHolder.activity.date - (weekday + 5) % 7
						* 24 * 60 * 60 * 1000L;
				endDate = mHolder.activity.date + (8 - weekday) % 7 * 24 * 60
						* 60 * 1000L;
			} else if (mMultiSubscribeType == 2) {
				startDate = ActivityAll.getInstance().getStartDate() ;
				endDate = ActivityAll.getInstance().getEndDate();
			}

			// For a type other than 0, 1 or 2, both dates stay 0 when they are sent.
			listSubscribes = GameActivitesService.getInstance()
					.addMultiSubscribe(mHolder.activity.definitionId, startDate,
							endDate);

			return listSubscribes;
		}

		@Override
		protected void onPostExecute(List<Subscribe> result) {
			DialogUtils.dismissDialog(mProgressDialog);
			
			// A null list counts as failure. Otherwise SubscribeAll records the returned
			// subscriptions and returns the matching activities, each of which gets an alarm.
			// Unlike AsyncTaskSubscribe, this bookkeeping and the save run on the UI thread.
			if (result == null)
				ToastUtil.showToast("提醒设置失败!", Gravity.CENTER, Toast.LENGTH_SHORT);
			else {
				ToastUtil.showToast("提醒设置成功!", Gravity.CENTER, Toast.LENGTH_SHORT);
				
				List<Activity> activities = SubscribeAll.getInstance().addMultiSubscribes(result);
				for (Activity act : activities) {
					AlarmTool.getInstance().setAlarm(act) ;
				}
				
				SubscribeAll.saveFileSystem(SubscribeAll.getInstance());

				notifyDataSetChanged();
			}
		}
	}
}
