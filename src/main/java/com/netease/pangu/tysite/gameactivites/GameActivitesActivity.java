/*
 * Screen listing game activities by day, backed by the ActivityAll and SubscribeAll singletons.
 * onCreate starts AsyncTaskGetAllActivities, which fills those caches from file or network. It
 * then sets the day header range, shows the list and starts AsyncTaskDayActivity for the displayed
 * day. A day refresh is triggered by the action-bar refresh button, a pull-down or a day click,
 * and mIsCurrentRefreshing keeps it to one at a time. A finished day fetch chains another fetch if
 * the displayed day changed meanwhile. The loading, failure and content layouts are toggled so one
 * is visible at a time.
 */
package com.netease.pangu.tysite.gameactivites;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.gameactivites.ViewGameActivitesHead.OnDayClickListener;
import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.gameactivites.model.ActivityAll;
import com.netease.pangu.tysite.gameactivites.model.Subscribe;
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll;
import com.netease.pangu.tysite.gameactivites.service.GameActivitesService;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.toolbox.view.ViewMultiSubscribe;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.ToolboxWebActivity;

import java.util.Collections;
import java.util.List;

public class GameActivitesActivity extends ActionBarActivity implements
		OnClickListener {

	private static final String TAG = "GameActivitesActivity";

	private ViewGameActivitesHead mViewHead;
	private GameActivitesAdapter mAdapter;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private LinearLayout mLlLoading;
	private LinearLayout mLlLoadFail;
	private LinearLayout mLlContent;
	private ImageButton mBtnRefresh;
	/**
	 * Set in AsyncTaskDayActivity.onPreExecute, which runs on the UI thread when the task is
	 * executed. It is cleared only when a fetch completes for the day still on display. Every
	 * day-refresh trigger checks it.
	 */
	private boolean mIsCurrentRefreshing;
	private ViewMultiSubscribe mViewMultiSubscribe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gameactivites);
		initActionBar(R.string.toolbox_toolname_calendar, new int[] { R.string.menu_refresh, R.string.introduce}, new int[] { R.drawable.refresh, R.drawable.icon_home });
		mViewHead = (ViewGameActivitesHead) findViewById(R.id.view_head);
		mPullListView = (PullToRefreshListView) findViewById(R.id.prlv_calendarinfo);
		mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mLlLoadFail = (LinearLayout) findViewById(R.id.ll_loadfail);
		mLlContent = (LinearLayout) findViewById(R.id.ll_content);
		mBtnRefresh = (ImageButton) findViewById(R.id.ib_refresh);
		mViewMultiSubscribe = (ViewMultiSubscribe) findViewById(R.id.view_multisubscribe);
		mBtnRefresh.setOnClickListener(this);
		initViews();
		new AsyncTaskGetAllActivities().executeOnExecutor(SystemContext.getInstance().getExecutor());
	}

	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}

	@Override
	protected void onActionBarActionFirstClick() {
		super.onActionBarActionFirstClick();
		// When a fetch is already running it is skipped, since that fetch's onPostExecute will
		// still catch a change of day.
		if (!mIsCurrentRefreshing) {
			new AsyncTaskDayActivity()
					.executeOnExecutor(SystemContext.getInstance()
							.getExecutor(), mViewHead.getCurrentDisplayDate());
		}
	}
	
	@Override
	protected void onActionBarActionSecondClick() {
		super.onActionBarActionSecondClick();
		ToolboxWebActivity.show(this,
								"http://game.example/news/app/tycalendar.html",
								"如何用APP看“领地战”战报",
								true,
								Collections.singletonList(ToolboxInfo.ACTION_REFRESH),
								false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_refresh:
			// Restarts the full load, which shows the loading layout again.
			new AsyncTaskGetAllActivities()
					.executeOnExecutor(SystemContext.getInstance().getExecutor());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK from a launched screen, the list is redrawn from the in-memory cache for
		// the displayed day, without a network call.
		if (resultCode == RESULT_OK) {
			List<Activity> activities = ActivityAll.getInstance().getDayActivitiesByTimemil(mViewHead.getCurrentDisplayDate());
			mAdapter.updateList(activities);
		}
	}

	private void initViews(){
		mViewHead.setOnDayClickListener(mOnDayClick);
		// Only pull-down is enabled, which is why onPullUpToRefresh is empty.
		mPullListView.setMode(Mode.PULL_FROM_START);
		mPullListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新数据");
		mPullListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开加载数据");
		mPullListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载……");
		mListView = mPullListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setHorizontalScrollBarEnabled(false);
		mPullListView.setOnRefreshListener(mOnPullRefresh);
		mAdapter=new GameActivitesAdapter(this,mViewMultiSubscribe);
		mListView.setAdapter(mAdapter);
		// The loading layout stays until AsyncTaskGetAllActivities.onPostExecute chooses the
		// failure or content layout.
		showLoading();
	}

	private class AsyncTaskDayActivity extends AsyncTask<Long, Void, Boolean> {

		/**
		 * The day this task fetched, kept so onPostExecute can compare it with the day now
		 * displayed.
		 */
		private long mCurrentDayTimemil;

		@Override
		protected void onPreExecute() {
			LogUtil.d(TAG, "get day activity onpreexecute");
			mIsCurrentRefreshing = true;
			mPullListView.setRefreshing(true);
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			mCurrentDayTimemil = params[0];
			List<Activity> activities = GameActivitesService.getInstance().getDayActivities(mCurrentDayTimemil);
			// A null result means the fetch failed; returning before any cache update keeps the
			// previous cached day intact.
			if (activities == null) {
				return false;
			}	
			List<Subscribe> subscribes=null;
			// Subscriptions are fetched only when logged in; their failure aborts the update, so
			// activities and subscriptions are stored together or not at all.
			if(LoginInfo.getInstance().isLoginSuccess()){
				subscribes=GameActivitesService.getInstance().getDaySubscribes(mCurrentDayTimemil);
				if (subscribes==null) {
					return false;
				}
			}
			// Memory is updated first and then written to file, so the next launch can start from
			// this day's data.
			ActivityAll.getInstance().updateDayActivities(mCurrentDayTimemil, activities);
			ActivityAll.saveFileSystem(ActivityAll.getInstance());
			if(subscribes!=null){
				SubscribeAll.getInstance().updateDaySubscribes(mCurrentDayTimemil, subscribes);
				SubscribeAll.saveFileSystem(SubscribeAll.getInstance());
			}	
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The toast appears only when the fetch failed and no network is available; a failure
			// with network up is silent.
			if (!result && !HttpUpDownUtil.isNetworkAvailable(GameActivitesActivity.this)) {
				ToastUtil.showToast(GameActivitesActivity.this.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
			}
			long currentTimemil = mViewHead.getCurrentDisplayDate();
			// Example: a fetch started for Monday finishes after the user switched to Tuesday, so
			// the else branch fetches Tuesday. The flag and the spinner stay on until a fetch
			// matches the displayed day.
			if (TimeUtils.isSameDay(currentTimemil, mCurrentDayTimemil)) {
				List<Activity> activities = ActivityAll.getInstance()
						.getDayActivitiesByTimemil(currentTimemil);
				mAdapter.updateList(activities);
				mPullListView.onRefreshComplete();
				mIsCurrentRefreshing = false;
			} else {
				// 显示的日期已变化，重新加载当前显示日期的数据
				new AsyncTaskDayActivity()
						.executeOnExecutor(SystemContext.getInstance()
								.getExecutor(), currentTimemil);
			}
		}

	}

	class AsyncTaskGetAllActivities extends AsyncTask<Void, Void, Void> {

		/**
		 * Records which source filled the cache; onPostExecute uses it to pick the base day.
		 */
		boolean mIsLoadFromNetwork;

		@Override
		protected void onPreExecute() {
			LogUtil.d(TAG, "get all activities onpreexecute");
			// The first action button is re-enabled only on the success path of onPostExecute.
			disableActionButton(0);
			showLoading();
		}

		private void loadFromFileSystem() {
			mIsLoadFromNetwork = false;
			// The file is read only when memory holds no activity data, for example after the
			// clear in loadFromNetwork.
			if (!ActivityAll.getInstance().hasActiviyInfo()) {
				ActivityAll.readFileSystem();
			}
			if(LoginInfo.getInstance().isLoginSuccess()){
				SubscribeAll.readFileSystem();
			}
		}

		private boolean loadFromNetwork() {
			mIsLoadFromNetwork = true;
			// Polls every 50 ms on the background thread until the initial login finishes, so the
			// isLoginSuccess check below sees a settled state.
			while (SystemEnvirment.isInitLogining()) {
				SystemClock.sleep(50);
			}
			boolean result;
			boolean resultActivities = GameActivitesService.getInstance().getAllActivities();
			boolean resultSubscribes = true;
			// When not logged in, resultSubscribes stays true, so activities alone decide success.
			if (resultActivities&&LoginInfo.getInstance().isLoginSuccess()) {
				resultSubscribes = GameActivitesService.getInstance().getAllSubscribes();
			}
			// Clearing the activities on subscription failure makes the fallback
			// loadFromFileSystem reread the file, because hasActiviyInfo then returns false.
			if(!resultSubscribes){
				ActivityAll.getInstance().clear();
			}
			// Both caches are written to file only when both fetches succeeded.
			if (resultActivities && resultSubscribes) {
				ActivityAll.saveFileSystem(ActivityAll.getInstance());
				SubscribeAll.saveFileSystem(SubscribeAll.getInstance());
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!ActivityAll.readFileSystem()) { // 原先没数据文件，需要尝试网络
				// The result is ignored here because there is no file to fall back on; empty data
				// makes onPostExecute show the failure layout.
				loadFromNetwork();
			}else { // 原来有数据文件
				if (!ActivityAll.getInstance().isActivityInfoToday()&&HttpUpDownUtil.isNetworkAvailable(GameActivitesActivity.this)) { // 文件非当天数据且网络可用，尝试加载网络数据
					if (!loadFromNetwork()) { // 数据加载失败，加载原有数据
						loadFromFileSystem();
					}
				} else { // 仅从文件系统读数据
					loadFromFileSystem();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!HttpUpDownUtil.isNetworkAvailable(GameActivitesActivity.this)) {
				ToastUtil.showToast(GameActivitesActivity.this.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
			}
			// No activity data from any source leads to the failure layout.
			if (!ActivityAll.getInstance().hasActiviyInfo()) {
				showLoadfail();
			} else {
				// The base day is the server's current time after a network load and the device
				// clock otherwise, truncated to midnight.
				long currentOrInitDayTime;
				if (mIsLoadFromNetwork) { // 从网络加载时使用数据中的当前时间
					currentOrInitDayTime = TimeUtils.adjustToZeroClock(ActivityAll.getInstance().getCurrentTime());
				} else {
					currentOrInitDayTime = TimeUtils.adjustToZeroClock(System.currentTimeMillis());
				}
				// 86,400,000 ms is one day. With getBeforeDays 3 and getAfterDays 7, the header
				// spans from 3 days before the base day to 7 days after it.
				mViewHead.refreshView(
						currentOrInitDayTime,
						currentOrInitDayTime
								- ActivityAll.getInstance().getBeforeDays()
								* 86400000L,
						currentOrInitDayTime
								+ ActivityAll.getInstance().getAfterDays()
								* 86400000L);
				List<Activity> activities = ActivityAll.getInstance()
						.getDayActivitiesByTimemil(currentOrInitDayTime);
				mAdapter.updateList(activities);
				showLoadSuccess();
				enableActionButton(0);
				// After the cached data is shown, the displayed day is refreshed from the network
				// when one is available.
				if (HttpUpDownUtil.isNetworkAvailable(GameActivitesActivity.this)) {
					new AsyncTaskDayActivity()
							.executeOnExecutor(SystemContext.getInstance()
									.getExecutor(), mViewHead
									.getCurrentDisplayDate());
				}
			}
		}

	}

	/**
	 * A day click shows cached data at once, then fetches that day unless a fetch is already
	 * running.
	 */
	private OnDayClickListener mOnDayClick = new OnDayClickListener() {

		@Override
		public void onDayClick(int index, long timemil) {
			List<Activity> activities = ActivityAll.getInstance().getDayActivitiesByTimemil(timemil);
			mAdapter.updateList(activities);
			if (!mIsCurrentRefreshing) {
				new AsyncTaskDayActivity().executeOnExecutor(SystemContext
						.getInstance().getExecutor(), timemil);
			}
			LogUtil.d(TAG, "ondayclick index="+index+" timemil="+timemil+","+TimeUtils.format(timemil));
		}
	};

	private OnRefreshListener2<ListView> mOnPullRefresh = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			LogUtil.d(TAG, "onPullDownToRefresh");
			if (!mIsCurrentRefreshing) {
				new AsyncTaskDayActivity().executeOnExecutor(SystemContext
						.getInstance().getExecutor(), mViewHead
						.getCurrentDisplayDate());
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	/**
	 * Each of the three show methods makes one layout visible; INVISIBLE rather than GONE keeps
	 * the others' space in the layout.
	 */
	private void showLoading() {
		mLlLoading.setVisibility(View.VISIBLE);
		mLlLoadFail.setVisibility(View.INVISIBLE);
		mLlContent.setVisibility(View.INVISIBLE);
	}

	private void showLoadfail() {
		mLlLoading.setVisibility(View.INVISIBLE);
		mLlLoadFail.setVisibility(View.VISIBLE);
		mLlContent.setVisibility(View.INVISIBLE);
	}

	private void showLoadSuccess() {
		mLlLoading.setVisibility(View.INVISIBLE);
		mLlLoadFail.setVisibility(View.INVISIBLE);
		mLlContent.setVisibility(View.VISIBLE);
	}
}
