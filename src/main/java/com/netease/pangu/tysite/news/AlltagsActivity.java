/*
 * Shows every news tag in a pull-to-refresh grid and lets a logged-in user subscribe to tags not
 * yet subscribed. A refresh fetches the tag map from NewsInfoService, caches the raw response in a
 * file and rebuilds mListAlltags. On a null, failed or unparsable response it loads the cached
 * file instead. Tapping a tag's subscribe area marks the tag running and starts an AsyncTask; its
 * result sets the final state and redraws the grid. Tasks are tracked so onDestroy can cancel
 * them, and a service listener flags subscription changes so the next onResume refreshes.
 */
package com.netease.pangu.tysite.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.widget.PullRefreshGridViewTemplet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有资讯的标签列表
 */
public class AlltagsActivity extends ActionBarActivity {
	/**
	 * Backing list for the grid adapter; resetToList replaces its contents in place, so the
	 * adapter keeps the same reference.
	 */
	private final List<TagState> mListAlltags = new ArrayList<TagState>();
	private PullRefreshGridViewTemplet mPullrefreshView;
	private AlltagAdapter mAdapter;
	/**
	 * Subscribe tasks still in flight; each adds itself in initState and removes itself in
	 * onPostExecute, and onDestroy cancels whatever remains.
	 */
	private List<AsyncTaskSubscribeTag> mListTasks = new ArrayList<AsyncTaskSubscribeTag>();
	/**
	 * Set by the service listener when subscriptions change; checked and cleared in onResume.
	 */
	private boolean mIsSubscribeChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alltags);
		initActionBar(R.string.title_alltags, new int[0], new int[0]);

		initView();
		NewsInfoService.getInstance().addSubscribeChangeListener(
				mOnSubscribeChange);
	}
	
	@Override
	protected void onDestroy() {
		for (AsyncTaskSubscribeTag task : mListTasks) {
			// With cancel(false) a running request is allowed to finish, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so no result reaches the destroyed activity's
			// views.
			task.cancel(false);
		}
		mListTasks.clear();
		// Unregistering pairs with the add in onCreate, so the service stops holding this
		// activity's listener.
		NewsInfoService.getInstance().removeSubscribeChangeListener(
				mOnSubscribeChange);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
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
	protected void onResume() {
		super.onResume();
		// A subscription change seen while this screen was away triggers a fresh load; the flag is
		// cleared afterwards whether or not it was set.
		if (mIsSubscribeChanged) {
			mPullrefreshView.pullRefresh();
		}
		mIsSubscribeChanged = false;
	}

	private void initView() {
		mPullrefreshView = (PullRefreshGridViewTemplet) findViewById(R.id.view_pullrefresh);
		mAdapter = new AlltagAdapter();
		mPullrefreshView.init(
				false,
				mEventListener,
				mAdapter,
				getResources().getDimensionPixelSize(
						R.dimen.all_tag_horizontal_space),
				getResources()
						.getDimensionPixelSize(R.dimen.all_tag_vertical_space),
				2);
	}

	PullRefreshGridViewTemplet.EventListener mEventListener = new PullRefreshGridViewTemplet.EventListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The adapter's item id equals the position, so the cast indexes mListAlltags
			// directly.
			final TagState state = mListAlltags.get((int) id);
			Intent intent = new Intent(AlltagsActivity.this,
					StrategyTagNewslistActivity.class);
			intent.putExtra("strategy_tag",
					state.tagname);
			intent.putExtra("strategy_is_tag",
					state.isSubscribed);
			startActivity(intent);
		}

		@Override
		public Object onGetMoreData() {
			return null;
		}

		@Override
		public boolean onGetMoreDataPost(Object data) {
			return false;
		}

		@Override
		public Object onGetData() {
			// onGetDataPost treats a null result as a failure and falls back to the cache.
			HttpResult result = NewsInfoService.getInstance()
					.getAllNewsTags();
			return result;
		}

		@Override
		public boolean onGetDataPost(Object data) {
			// Three outcomes fall back to the cache: a null result, a non-success code (after a
			// toast of its reason), or data that parses to null. Only a parsed success overwrites
			// the cache file and the list. For example, an error code with a cached file present
			// still returns true and shows the cached tags.
			boolean isSuccess = false;
			final HttpResult result = (HttpResult) data;
			if (result == null) {
				isSuccess = readFromFile();
			} else if (result.resCode != Constants.RES_CODE_SUCC) {
				ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
						isSuccess = readFromFile();
			} else {
				Map<String, Boolean> map = NewsInfoService
						.getInstance().parseAllNewsTags(
								result.data);
				if (map == null) {
					isSuccess = readFromFile();
				} else {
					saveToFile(result.data);
					resetToList(map);
					isSuccess = true;
				}
			}
			return isSuccess;
		}

		public static final String ALLSTRATEGYTAGS_FILE_PATH = "/TY/strategytags";
		public static final String ALLSTRATEGYTAGS_FILE_NAME = "alltags.data";

		// Falls back to the cached tag list
		private boolean readFromFile() {
			boolean isSuccess = false;
			// The file sits under the internal cache path plus ALLSTRATEGYTAGS_FILE_PATH. If it is
			// missing or unparsable, the method returns false and the list keeps its old contents.
			File file = new File(SystemContext.getInstance().getInternalCachePath() + ALLSTRATEGYTAGS_FILE_PATH,
					ALLSTRATEGYTAGS_FILE_NAME);
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					String str = FileUtils.readInStream(fis);
					Map<String, Boolean> map = NewsInfoService
							.getInstance().parseAllNewsTags(str);
					if (map != null) {
						resetToList(map);
						isSuccess = true;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}

		private boolean saveToFile(String str) {
			// The raw response text is stored, not the parsed map, so readFromFile can run the
			// same parser over it.
			byte[] data = str.getBytes();
			boolean success = FileUtils.writeFile(data,
					SystemContext.getInstance().getInternalCachePath() + ALLSTRATEGYTAGS_FILE_PATH,
					ALLSTRATEGYTAGS_FILE_NAME);
			return success;
		}

		// Rebuilds the list, keeping the running state of tags already shown
		private void resetToList(Map<String, Boolean> map) {
			List<TagState> listAll = new ArrayList<TagState>();
			for (Map.Entry<String, Boolean> entry : map.entrySet()) {
				TagState state = new TagState();
				state.tagname = entry.getKey();
				state.isSubscribed = entry.getValue();
				listAll.add(state);
			}
			// Example: if tag "Boss" is mid-subscribe (isRunning true) and the new map contains
			// "boss", the new entry keeps isRunning true while its subscription flag comes from
			// the map. Tags that were not shown before start with isRunning false.
			for (TagState stateTarget : listAll) {
				for (TagState state2 : mListAlltags) {
					if (stateTarget.tagname.equalsIgnoreCase(state2.tagname)) {
						stateTarget.isRunning = state2.isRunning;
						break;
					}
				}
			}
			mListAlltags.clear();
			mListAlltags.addAll(listAll);
		}
	};

	private View.OnClickListener mOnSubscribeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A logged-out user is sent to the login screen and no request is made.
			boolean isLogined = LoginInfo.getInstance().isLoginSuccess();
			if (isLogined == false) {
				Intent intent = new Intent(AlltagsActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				ViewHolder holder = (ViewHolder) v.getTag();
				// The holder's views change at once for immediate feedback, and refreshTagState
				// records the running state so that a redraw before the result arrives still shows
				// the progress bar.
				holder.ivSubscribe.setVisibility(View.INVISIBLE);
				holder.mPbRunning.setVisibility(View.VISIBLE);
				refreshTagState(holder.tagname, true, false);
				new AsyncTaskSubscribeTag().initState(holder.tagname)
						.executeOnExecutor(
								SystemContext.getInstance().getExecutor());
			}
		}
	};

	class AsyncTaskSubscribeTag extends AsyncTask<Void, Void, HttpResult> {
		private String mTagname;

		public AsyncTaskSubscribeTag initState(String tagname) {
			// Registers the task before it executes, so onDestroy can cancel it.
			mListTasks.add(this);
			mTagname = tagname;
			return this;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return NewsInfoService
					.getInstance().addNewsTagSubscribe(mTagname);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			mListTasks.remove(AsyncTaskSubscribeTag.this);
			if (result == null) {
				// The network toast appears only when no connection is available; in every null
				// case the tag goes back to not running and not subscribed.
				if (!HttpUpDownUtil.isNetworkAvailable(AlltagsActivity.this)) {
					ToastUtil.showToast(
							getString(R.string.error_network),
							Gravity.CENTER, Toast.LENGTH_SHORT);
				}
				refreshTagState(mTagname, false, false);
				mAdapter.notifyDataSetChanged();
			} else {
				if (result.resCode != Constants.RES_CODE_SUCC) {
					ToastUtil.showToast(result.resReason,
							Gravity.CENTER, Toast.LENGTH_SHORT);
					refreshTagState(mTagname, false, false);
				} else {
					// Success marks the tag subscribed, which makes getView hide its subscribe
					// area.
					refreshTagState(mTagname, false, true);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Tags are matched case-insensitively and only the first match is updated; an unknown tag
	 * changes nothing.
	 */
	public void refreshTagState(String strTag, boolean isRunning,
			boolean isSubscribed) {
		for (TagState state : mListAlltags) {
			if (state.tagname.equalsIgnoreCase(strTag)) {
				state.isRunning = isRunning;
				state.isSubscribed = isSubscribed;
				break;
			}
		}
	}

	class AlltagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListAlltags.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the TagState; callers look items up in mListAlltags by
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on each call, and a new holder is tagged on the subscribe
			// area for mOnSubscribeClick to read.
			View view = LayoutInflater.from(AlltagsActivity.this).inflate(
					R.layout.view_strategytag_item, null);
			final TextView tvTagname = (TextView) view
					.findViewById(R.id.tv_tagname);
			final RelativeLayout rlSubscribeArea = (RelativeLayout) view
					.findViewById(R.id.rl_subscribe_area);
			final ImageView ivSubscribe = (ImageView) view
					.findViewById(R.id.iv_subscribe);
			final ProgressBar pbRunning = (ProgressBar) view
					.findViewById(R.id.pb_running);
			final TagState state = mListAlltags.get(position);
			tvTagname.setText(state.tagname);
			ViewHolder holder = new ViewHolder();
			holder.tagname = state.tagname;
			holder.ivSubscribe = ivSubscribe;
			holder.mPbRunning = pbRunning;
			rlSubscribeArea.setTag(holder);

			rlSubscribeArea.setOnClickListener(mOnSubscribeClick);
			// Subscribed tags hide the whole subscribe area; otherwise isRunning decides whether
			// the progress bar or the icon is visible.
			if (state.isSubscribed == true) {
				rlSubscribeArea.setVisibility(View.GONE);
			} else {
				rlSubscribeArea.setVisibility(View.VISIBLE);
			}
			if (state.isRunning == true) {
				pbRunning.setVisibility(View.VISIBLE);
				ivSubscribe.setVisibility(View.INVISIBLE);
			} else {
				pbRunning.setVisibility(View.INVISIBLE);
				ivSubscribe.setVisibility(View.VISIBLE);
			}
			// The height comes from a dimension resource, and the 0 passed to the constructor is
			// overwritten on the next line.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			lp.height = getResources().getDimensionPixelSize(R.dimen.all_tag_item_height);
			view.setLayoutParams(lp);
			return view;
		}

	};

	/**
	 * Per-tag display state; isRunning is true while a subscribe request for the tag is in flight.
	 */
	class TagState {
		boolean isRunning;
		boolean isSubscribed;
		String tagname;
	}

	class ViewHolder {
		String tagname;
		ImageView ivSubscribe;
		ProgressBar mPbRunning;
	}

	private NewsInfoService.OnSubscribeChangeListener mOnSubscribeChange = new NewsInfoService.OnSubscribeChangeListener() {

		@Override
		public void onSubscribeChange() {
			// Only sets a flag; the reload waits until onResume.
			mIsSubscribeChanged = true;
		}
	};
}
