/*
 * A RelativeLayout that shows events in three tabs (newest, hot, ended) in one pull-to-refresh
 * list, with one in-memory list per tab. The lists are filled from a file cache at init and
 * refreshed from the server by GetEventAsyncTask. Nothing works until init runs: it inflates the
 * layout, wires the listeners, calls refreshEventsIfNeed and starts a one-second timer that
 * recounts remaining time on visible running rows. A server time offset, kept in settings,
 * corrects every remaining-time calculation. Per-tab running flags, last update times and login
 * cookies decide when a reload is needed, and destroy stops the timer.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.base.tuple.FourTuple;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.common.view.TabViewHead;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.toolbox.model.EventInfo;
import com.netease.pangu.tysite.toolbox.tasks.SetOpenCloseEventNotifyAsyncTask;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 活动列表页
 */
public class ViewEvents extends RelativeLayout {
	/**
	 * 获取活动的每页限制数量
	 */
	private final static int LIMIT = 20;
	
	/**
	 * 最新的参加活动
	 */
	private final static int INDEX_NEWEST = 0;
	/**
	 * 正在火热抢的活动
	 */
	private final static int INDEX_HOT = 1;
	/**
	 * 已结束的活动
	 */
	private final static int INDEX_OVER = 2;
	
	/**
	 * The INDEX_ values index mFlagRunning, mLastUpdateTime and mTyCredidential directly, so this
	 * count must match the number of tabs.
	 */
	private final static int INDEX_COUNT = 3;
	
	/**
	 * 两天的毫秒数
	 */
	private static final long TIME_DAY_2 = 172800000L;
	
	/**
	 * EventAdapter reads this on every getCount and getView, so any change must be followed by
	 * notifyDataSetChanged, as onTabClick does.
	 */
	private int mCurrentIndex = INDEX_NEWEST;
	
	private TabViewHead mViewHead;
	/**
	 * listview
	 */
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private EventAdapter mAdapter;
	/**
	 * 分享控件
	 */
	private ViewShare mViewShare;
	
	/**
	 * Empty-state view; getCount shows it whenever the current tab's list has zero items.
	 */
	private ViewGroup mVgNothing;
	
	/**
	 * 最新的活动数据
	 */
	private List<EventInfo> mListNewest = new ArrayList<EventInfo>();
	/**
	 * 正在抢的热门的活动数据
	 */
	private List<EventInfo> mListHot = new ArrayList<EventInfo>();
	/**
	 * 历史活动数据
	 */
	private List<EventInfo> mListOver = new ArrayList<EventInfo>();
	
	/**
	 * 当前加载某个页面的数据对象是否正在执行中
	 */
	private boolean[] mFlagRunning = new boolean[INDEX_COUNT];
	/**
	 * 每次更新的时间，添加缓存，避免每次都更新
	 */
	private long[] mLastUpdateTime = new long[INDEX_COUNT];
	/**
	 * 数据缓存路径
	 */
	private static final String EVENTS_FILE_PATH = "/TY/events/";
	/**
	 * 最新活动数据缓存name
	 */
	private static final String EVENTS_FILE_NAME_NEWEST = "event_newest.data";
	/**
	 * 最热活动缓存name
	 */
	private static final String EVENTS_FILE_NAME_HOT = "event_hot.data";
	/**
	 * 历史活动缓存name
	 */
	private static final String EVENTS_FILE_NAME_OVER = "event_over.data";
	/**
	 * 记录每类活动刷新时的凭证，加载时和登陆凭证对比，只有凭证不一致时才重新去服务器更新一次
	 */
	private String[] mTyCredidential = new String[INDEX_COUNT];
	/**
	 * 标记是否下拉刷新中
	 */
	private boolean mIsPullDownRefresh;
	/**
	 * 设置开启通知的布局
	 */
	private ViewGroup mVgNotifyTips;
	/**
	 * 标识是否已经执行过初始化操作
	 */
	private boolean mIsInited;
	/**
	 * 上下文
	 */
	private Context mCtx;
	
	/**
	 * Only the context is stored here; the layout is inflated later by init.
	 */
	public ViewEvents(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}

	public ViewEvents(Context context) {
		super(context);
		mCtx = context;
	}

	/**
	 * 第一次显示时初始化操作，会初始化view数据和tabview部分等
	 */
	public void init() {
		// The guard makes repeated init calls do nothing; selected and destroy check the same
		// flag.
		if (!mIsInited) {
			// Cached lists are loaded before the adapter exists so it can show them at once, while
			// mLastUpdateTime stays zero so refreshEventsIfNeed still reloads.
			initDataFromFileSystem();
			// Seeding every tab with the current cookie means the credential branch of
			// refreshEventsIfNeed fires only after the login cookie changes.
			for (int i = 0; i < mTyCredidential.length; i++) {
				mTyCredidential[i] = LoginInfo.getInstance().getUrsCookie();
			}
			LayoutInflater.from(mCtx).inflate(R.layout.view_event, this, true);
			
			mVgNotifyTips = (ViewGroup)findViewById(R.id.vg_tips);
			mViewHead = (TabViewHead)findViewById(R.id.view_tabview_head);
			mViewShare = (ViewShare)findViewById(R.id.view_share);
			mVgNothing = (ViewGroup)findViewById(R.id.vg_nothing);
			
			mVgNotifyTips.setOnClickListener(mOnOpenEventNotifyClick);
			mViewShare.setOnShareClickListener(mOnShareClick);
			
			mPullListView = (PullToRefreshListView)findViewById(R.id.view_pull_view);
			// Must follow the assignment of mVgNotifyTips above, which this method dereferences.
			refreshNotifyTipsView();
			
			// Pulling from the start reloads the tab from offset 0, and pulling from the end
			// appends the next page.
			mPullListView.setMode(Mode.BOTH);
			mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
			mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
			mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
			mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
			mPullListView.setOnRefreshListener(mOnPullRefresh);
			
			mListView = mPullListView.getRefreshableView();
			mAdapter = new EventAdapter();
			mListView.setAdapter(mAdapter);
			
			String[] tabs = getResources().getStringArray(R.array.event_array);
			mViewHead.initTabs(tabs, -1, getResources().getColor(R.color.common_gold_color), getResources().getColor(R.color.event_tab_text_color), getResources().getColor(R.color.event_tab_text_color));
			mViewHead.setOnTabClickListener(mOnTabClickListener);
			
			// With mLastUpdateTime still zero and no task running, the six-hour check passes, so
			// the first init always starts a server load of the current tab.
			refreshEventsIfNeed();
			// The timer runs on its own thread, first after one second and then every second; the
			// task only posts a message, so view work happens in mHandlerUpdate.
			mTimer.schedule(mTimerTask, 1000, 1000);
			mIsInited = true;
		}
	}
	
	/**
	 * Each cache file is optional, and a missing file keeps the empty list from the field
	 * initializer. An exception stops the remaining reads but keeps any lists already loaded, and
	 * the time offset is read afterwards either way, defaulting to 0.
	 */
	private void initDataFromFileSystem() {
		Object obj;
		try {
			obj = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath()+ EVENTS_FILE_PATH, EVENTS_FILE_NAME_NEWEST);
			if (obj != null) {
				mListNewest = (List<EventInfo>)obj;
			}
			
			obj = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath()+ EVENTS_FILE_PATH, EVENTS_FILE_NAME_HOT);
			if (obj != null) {
				mListHot = (List<EventInfo>)obj;
			}
			
			obj = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath()+ EVENTS_FILE_PATH, EVENTS_FILE_NAME_OVER);
			if (obj != null) {
				mListOver = (List<EventInfo>)obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mTimeOffset = SystemContext.getInstance().getSettingPreferences().getLong(EVENT_NOTIFY_TIMEOFFSET_TAG, 0);
	}
	
	/**
	 * Writes only the list of the given tab; an index outside the three constants writes nothing.
	 */
	private void saveToFileSystem(int index) {
		if (index == INDEX_NEWEST) {
			FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath()+ EVENTS_FILE_PATH, EVENTS_FILE_NAME_NEWEST, mListNewest);
		} else if (index == INDEX_HOT) {
			FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath()+ EVENTS_FILE_PATH, EVENTS_FILE_NAME_HOT, mListHot);
		} else if (index == INDEX_OVER) {
			FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath()+ EVENTS_FILE_PATH, EVENTS_FILE_NAME_OVER, mListOver);
		}
	}
	
	/**
	 * Before init this does nothing; afterwards it re-checks staleness and the notify tips each
	 * time it is called.
	 */
	public void selected() {
		if (mIsInited) {
			refreshEventsIfNeed();
			refreshNotifyTipsView();
		}
	}
	
	private void refreshNotifyTipsView() {
		// A stored 1 hides the tips; any other value, including the default 2 when nothing is
		// stored, shows them. GetEventAsyncTask rewrites this setting from the server flag.
		int openOrClose = SystemContext.getInstance().getSettingPreferences().getInt(EVENT_NOTIFY_OPEN_OR_CLOSEED_TAG, 2);
		if (openOrClose == 1) {
			mVgNotifyTips.setVisibility(View.GONE);
		} else {
			mVgNotifyTips.setVisibility(View.VISIBLE);
		}
	}
	
	Timer mTimer = new Timer();
	TimerTask mTimerTask = new TimerTask() {
		
		@Override
		public void run() {
			mHandlerUpdate.sendEmptyMessage(0);
		}
	};
	
	Handler mHandlerUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Child indexes run from 0 to last-first, which covers the visible rows; rows without
			// a ViewHolder tag are skipped.
			int first = mListView.getFirstVisiblePosition();
			int last = mListView.getLastVisiblePosition();
			for (int i = 0; i < last - first + 1; i++) {
				View view = mListView.getChildAt(i);
				if (view != null) {
					Object obj = view.getTag();
					if (obj != null && obj instanceof ViewHolder) {
						ViewHolder holder = (ViewHolder)obj;
						// Only running events (status 2) that are not of the always-valid type 3
						// get a countdown, matching the branches in initViewItem.
						if (holder.ei.getStatus() == 2 && holder.ei.getEventType() != 3) {
							//close和always不用更新clock
							refreshRemainTime(holder);
							refreshListIfTimeCountDownOver(holder);
						}
					}
				}
			}
		};
	};
	
	/**
	 * A cancelled Timer cannot be scheduled again, and init will not run again because mIsInited
	 * stays true.
	 */
	public void destroy() {
		if (mIsInited) {
			mTimer.cancel();
		}
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Skipped while the list is in MANUAL_REFRESHING, the state showPullDownIfNeed sets
			// from code when a task has already started, so that refresh does not launch a second
			// load.
			if (refreshView.getState() != State.MANUAL_REFRESHING) {
				new GetEventAsyncTask()
				.setInitParam(mCurrentIndex, true)
				.executeOnExecutor(SystemContext.getInstance().getExecutor());
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-up requests the page that starts after the current list's size; see
			// doInBackground.
			new GetEventAsyncTask()
			.setInitParam(mCurrentIndex, false)
			.executeOnExecutor(SystemContext.getInstance().getExecutor());
		}
	};
	
	/**
	 * 分享
	 */
	ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener() {
		
		@Override
		public void onShareBtnClick(final int shareId, final Object showContext) {
			// A progress dialog covers the image fetch. The share goes ahead with a null bitmap if
			// the fetch fails, and the dialog is dismissed on both paths.
			EventInfo ni = (EventInfo)showContext;
			mGetImageDialog = DialogUtils.showProgressDialog(mCtx, "", "正在加载中...");
			GlideImageLoader.getInstance().getBitmap(ni.getImageUrl(), new GlideImageLoader.BitmapGetListener() {
				
				@Override
				public void onGetOK(Bitmap bmp) {
					share(shareId, showContext,bmp);
					DialogUtils.dismissDialog(mGetImageDialog);
				}
				
				@Override
				public void onGetFail() {
					share(shareId, showContext,null);
					DialogUtils.dismissDialog(mGetImageDialog);
				}
			});
		}
	};
	
	/**
	 * 头部tab点击
	 */
	TabViewHead.OnTabClickListener mOnTabClickListener = new TabViewHead.OnTabClickListener() {
		
		@Override
		public void onTabClick(int index) {
			//切换tab
			mCurrentIndex = index;
			//刷新
			mAdapter.notifyDataSetChanged();
			//判断是否需要刷新
			refreshEventsIfNeed();
		}
	};
	
	/**
	 * 设置开启活动通知的点击
	 */
	private OnClickListener mOnOpenEventNotifyClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A user who is not logged in is sent to the login screen. Otherwise a task asks with
			// flag 1 to open notifications and reports to mOpenCloseNotifyListener.
			if (!LoginInfo.getInstance().isLoginSuccess()) {
				//未登陆
				Intent intent = new Intent(mCtx, LoginActivity.class);
	            mCtx.startActivity(intent);
			} else {
				//已经登陆
				SetOpenCloseEventNotifyAsyncTask task = 
					new SetOpenCloseEventNotifyAsyncTask(mCtx, 1, mOpenCloseNotifyListener);
				task.executeOnExecutor(SystemContext.getInstance().getExecutor());
			}
		}
	};
	
	/**
	 * 加载数据（最新或热门或历史）
	 */
	class GetEventAsyncTask extends AsyncTask<Void, Void, FourTuple<Integer, Long, List<EventInfo>, Boolean>> {
		private int mGetType;
		private boolean mIsPullDown;
		private int mTaskIndex;
		private List<EventInfo> mCurrentList;
		
		/**
		 * Must be called before execution. It maps the tab to server type 1, 2 or 3 and to its
		 * list, and it sets the running flag on the calling thread, so refreshEventsIfNeed sees it
		 * before the task starts.
		 */
		public GetEventAsyncTask setInitParam(int index, boolean isPullDown) {
			mTaskIndex = index;
			mIsPullDown = isPullDown;
			mFlagRunning[mTaskIndex] = true;
			if (mTaskIndex == INDEX_NEWEST) {
				mGetType = 1;
				mCurrentList = mListNewest;
			} else if (mTaskIndex == INDEX_HOT) {
				mGetType = 2;
				mCurrentList = mListHot;
			} else if (mTaskIndex == INDEX_OVER) {
				mGetType = 3;
				mCurrentList = mListOver;
			}
			return this;
		}
		@Override
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
			// While set, refreshListIfTimeCountDownOver will not start another reload.
			if (mIsPullDown) {
				mIsPullDownRefresh = true;
			}
			showPullDownIfNeed();
		}
		@Override
		protected FourTuple<Integer, Long, List<EventInfo>, Boolean> doInBackground(Void... params) {
			// A pull-down asks from offset 0. A pull-up asks from the current size, so with 40
			// items already loaded it requests offset 40 with limit 20.
			return NewsInfoService.getInstance().getAppEventList(mGetType, LIMIT, mIsPullDown?0:mCurrentList.size());
		}
		@Override
		protected void onPostExecute(FourTuple<Integer, Long, List<EventInfo>, Boolean> result) {
			AsyncTaskManager.removeAsyncTask(this);
			// When the host is finishing, no state, list, cache or view is updated.
			if (!ContextUtils.isFinishing(getContext())) {
				if (mIsPullDown) {
					mIsPullDownRefresh = false;
				}
				mFlagRunning[mTaskIndex] = false;
				// All tabs share one pull list, so its refresh animation ends only when no tab has
				// a task running.
				if (!mFlagRunning[INDEX_NEWEST] && !mFlagRunning[INDEX_HOT] && !mFlagRunning[INDEX_OVER]) {
					mPullListView.onRefreshComplete();
				}
				// On failure the list, update time and credential are left unchanged, so the old
				// items stay on screen.
				if (result == null) {
					HttpUpDownUtil.checkAndTipsNetworkError();
				} else {
					//先删除 才能加载
					if (mIsPullDown) {
						// A pull-down clears the list before addAll so the result replaces it, and
						// it records the time and cookie only on success.
						mCurrentList.clear();
						mLastUpdateTime[mTaskIndex] = System.currentTimeMillis();
						mTyCredidential[mTaskIndex] = LoginInfo.getInstance().getUrsCookie();
					}
					//根据服务器返回值刷新设置中的开启和关闭
					if (result.four || !LoginInfo.getInstance().isLoginSuccess()) {
						int serverFlag = result.first;
						int openOrCloseFlag = SystemContext.getInstance().getSettingPreferences().getInt(EVENT_NOTIFY_OPEN_OR_CLOSEED_TAG, 2);
						if (openOrCloseFlag != serverFlag) {
							SystemContext.getInstance().getSettingPreferences().edit().putInt(EVENT_NOTIFY_OPEN_OR_CLOSEED_TAG, serverFlag).apply();
							refreshNotifyTipsView();
						}
					}
					
					// Offset is server time minus local time. If the server reports 10,000 while
					// the local clock reads 9,000, the offset is 1,000, and an event ending at
					// 12,000 shows 12,000-9,000-1,000=2,000 ms left, the same as the server's own
					// view.
					mTimeOffset = result.second - System.currentTimeMillis();
					SystemContext.getInstance().getSettingPreferences().edit().putLong(EVENT_NOTIFY_TIMEOFFSET_TAG, mTimeOffset).apply();
					
					//已过期的活动标记为结束
					for (int i = 0; i < result.third.size(); i++) {
						EventInfo ei = result.third.get(i);
						long remainTime = ei.getEndTime()-System.currentTimeMillis()-mTimeOffset;
						if (remainTime < 0) {
							ei.setStatus(3);
						}
					}
					mCurrentList.addAll(result.third);
					// The cache is rewritten after every successful load, pull-up pages included,
					// so the file holds every page loaded so far.
					saveToFileSystem(mTaskIndex);
					
					if (mIsPullDown) {
						// After a newest-tab reload, the first item's publish time and id are
						// stored as the newest seen (0 and -1 when the list is empty). This pairs
						// with the getAppActivityIsNewest check in refreshEventsIfNeed.
						if (mTaskIndex == INDEX_NEWEST) {
							long newestTime = 0;
							long newestId = -1;
							if (mCurrentList.size() > 0) {
								newestTime = mCurrentList.get(0).getPublishTime();
								newestId = mCurrentList.get(0).getEventId();
							}
							//更新最新活动标记
							TianyuConfig.setAppActivityIsNewest(true);
							TianyuConfig.setAppActivityNewestTimeAndId(newestTime, newestId);
							MainActivity.refreshUnreadFlagByLocal();
						}
					}
					
					//只刷当前的list
					if (mCurrentIndex == mTaskIndex) {
						if (!mIsPullDown) {
							//上拉加载返回为0时，需Toast通知
							if (result.third.size() == 0) {
								ToastUtil.showToast(mCtx.getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	/**
	 * Settings keys: the open/close flag is read by refreshNotifyTipsView and written by
	 * GetEventAsyncTask, and the stored offset lets initDataFromFileSystem restore the last server
	 * offset.
	 */
	public static final String EVENT_NOTIFY_OPEN_OR_CLOSEED_TAG="event_notify_open_or_close_tag";
	public static final String EVENT_NOTIFY_TIMEOFFSET_TAG = "event_notify_timeoffset_tag";
	/**
	 * 判断是否需要刷新数据，比如6小时以前的缓存过期，需要重新加载
	 */
	private void refreshEventsIfNeed() {
		// 3600*1000*6 is 21,600,000 ms (six hours) and fits in an int. The checks go in order: a
		// stale, idle current tab reloads; else a changed cookie reloads; else the newest tab
		// reloads if the config says it is not up to date and it is idle.
		if (!mFlagRunning[mCurrentIndex] && (System.currentTimeMillis()-mLastUpdateTime[mCurrentIndex] >= 3600*1000*6)) {
			//当前的列表没有在加载，且时间超过6小时
			new GetEventAsyncTask()
			.setInitParam(mCurrentIndex, true)
			.executeOnExecutor(SystemContext.getInstance().getExecutor());
		} else {
			//判断凭证是否改变，如果改变也刷新
			String newestCredidental = LoginInfo.getInstance().getUrsCookie();
			if (!StringUtil.isEqualString(mTyCredidential[mCurrentIndex], newestCredidental)) {
				// The stored credential is updated before the task starts, so repeated calls
				// during the load do not start more tasks for the same change.
				mTyCredidential[mCurrentIndex] = newestCredidental;
				new GetEventAsyncTask()
				.setInitParam(mCurrentIndex, true)
				.executeOnExecutor(SystemContext.getInstance().getExecutor());
			} else {
				//判断最新活动是否需要更新
				if (!TianyuConfig.getAppActivityIsNewest(LoginInfo.getInstance().getLoginURS()) && !mFlagRunning[INDEX_NEWEST]) {
					
					// This loads the newest tab whatever tab is current; its result updates the
					// adapter only if that tab is shown.
					new GetEventAsyncTask()
					.setInitParam(INDEX_NEWEST, true)
					.executeOnExecutor(SystemContext.getInstance().getExecutor());
				}
			}
		}
	}
	
	/**
	 * Set as the tag of each row and of each clickable child, so the click listener and the timer
	 * can reach the event bound to a row; getView rebinds ei when a row is reused.
	 */
	private class ViewHolder {
		EventInfo ei;
		ViewGroup vgImage;
		ImageView ivImage;
		ImageView ivClock;
		ImageView ivBtnJoin;
		ImageView ivBtnShare;
		ImageView ivBtnLook;
		TextView tvTitle;
		TextView tvAward;
		TextView tvIntro;
		TextView tvClock;
		TextView tvTag;
	}
	
	ProgressDialog mGetImageDialog;
	
	/**
	 * The intro is cut to 20 characters plus "...", and Weibo shares get a title prefix; the event
	 * id and the 7 are passed to shareWebpage unchanged.
	 */
	void share(int shareId, Object showContext,Bitmap imageBmp) {
		EventInfo event = (EventInfo)showContext;
		String title = event.getTitle();
		String intro = StringUtil.getLimitLengthString(event.getIntroduction(), 20, "...");
		if (shareId == ViewShare.SHARE_BUTTON_WEIBO) {
			title = "“天谕活动” " + title;
		}
		mViewShare.shareWebpage(mCtx, shareId, title, intro, event.getShareUrl(), ""+event.getEventId(), 7, imageBmp);
	}

	/**
	 * 适配器
	 */
	class EventAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Besides counting, this shows or hides the empty-state view, so every
			// notifyDataSetChanged also updates it.
			int count = 0;
			if (mCurrentIndex == INDEX_NEWEST) {
				count = mListNewest.size();
			} else if (mCurrentIndex == INDEX_HOT){
				count = mListHot.size();
			} else if (mCurrentIndex == INDEX_OVER) {
				count = mListOver.size();
			}
			if (count == 0) {
				mVgNothing.setVisibility(View.VISIBLE);
			} else {
				mVgNothing.setVisibility(View.GONE);
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the event; code that needs the event reads
			// holder.ei.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ViewHolder createHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.vgImage = (ViewGroup)v.findViewById(R.id.vg_image_area);
			holder.ivImage = (ImageView)v.findViewById(R.id.iv_image);
			holder.ivClock = (ImageView)v.findViewById(R.id.iv_clock);
			holder.ivBtnJoin = (ImageView)v.findViewById(R.id.iv_btn_join);
			holder.ivBtnShare = (ImageView)v.findViewById(R.id.iv_btn_share);
			holder.ivBtnLook = (ImageView)v.findViewById(R.id.iv_btn_look);
			holder.tvTitle = (TextView)v.findViewById(R.id.tv_title);
			holder.tvAward = (TextView)v.findViewById(R.id.tv_award);
			holder.tvIntro = (TextView)v.findViewById(R.id.tv_intro);
			holder.tvClock = (TextView)v.findViewById(R.id.tv_clock);
			holder.tvTag = (TextView)v.findViewById(R.id.tv_tag);
			//设置高度
			int newWidth = SystemContext.getInstance().getSystemMetric().widthPixels-(mCtx.getResources().getDimensionPixelSize(R.dimen.event_item_padding_left_right)+mCtx.getResources().getDimensionPixelSize(R.dimen.event_item_edge_width))*2;
			int newHeight = (int)(newWidth*0.3864734299516908);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			lParams.height = newHeight;
			holder.vgImage.setLayoutParams(lParams);
			
			//按钮事件处理
			holder.ivBtnJoin.setTag(holder);
			holder.ivBtnShare.setTag(holder);
			holder.ivBtnLook.setTag(holder);
			holder.vgImage.setTag(holder);
			holder.ivBtnJoin.setOnClickListener(mOnEventBtnClick);
			holder.ivBtnShare.setOnClickListener(mOnEventBtnClick);
			holder.ivBtnLook.setOnClickListener(mOnEventBtnClick);
			holder.vgImage.setOnClickListener(mOnEventBtnClick);
			
			return holder;
		}
		
		private void initViewItem(ViewHolder holder) {
			//加载图片
			GlideImageLoader.getInstance().display(mCtx, holder.ei.getImageUrl(), holder.ivImage, R.drawable.event_default_bg, true);
			holder.tvTitle.setText(holder.ei.getTitle());
			holder.tvAward.setText(holder.ei.getAward());
			holder.tvIntro.setText(holder.ei.getIntroduction());
			// Type 3 is handled before status, so an always-valid event never shows a countdown.
			// Any other status besides 1, 2 or 3 leaves the button and clock views as they were.
			if (holder.ei.getEventType() == 3) {
				//一直有效的
				holder.ivBtnLook.setVisibility(View.GONE);
				holder.ivBtnJoin.setVisibility(View.VISIBLE);
				holder.ivClock.setVisibility(View.GONE);
				holder.tvClock.setTextColor(getResources().getColor(R.color.event_notify_item_title_color));
				holder.tvClock.setText(mCtx.getString(R.string.event_type_alaways_tips));
			} else {
				//如果是过期的这里都要隐藏clock
				if (holder.ei.getStatus() == 3) {
					//已经结束了
					holder.ivBtnLook.setVisibility(View.VISIBLE);
					holder.ivBtnJoin.setVisibility(View.GONE);
					holder.ivClock.setVisibility(View.GONE);
					holder.tvClock.setTextColor(getResources().getColor(R.color.event_tab_text_color));
					holder.tvClock.setText(mCtx.getString(R.string.event_status_over));
				} else if (holder.ei.getStatus() == 1) {
					//未开始的
					holder.ivBtnLook.setVisibility(View.GONE);
					holder.ivBtnJoin.setVisibility(View.VISIBLE);
					holder.ivClock.setVisibility(View.GONE);
					holder.tvClock.setTextColor(getResources().getColor(R.color.event_tab_text_color));
					holder.tvClock.setText(mCtx.getString(R.string.event_status_not_start));
				} else if (holder.ei.getStatus() == 2) {
					//已经开始了
					//计算剩余时间
					refreshRemainTime(holder);
					refreshListIfTimeCountDownOver(holder);
				}
			}
			String firstTag = holder.ei.getFirstEventTag();
			if (StringUtil.isBlank(firstTag)) {
				// INVISIBLE rather than GONE keeps the tag's space, so rows line up with or
				// without a tag.
				holder.tvTag.setVisibility(View.INVISIBLE);
			} else {
				holder.tvTag.setVisibility(View.VISIBLE);
				holder.tvTag.setText(firstTag);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its holder; only new rows are inflated and given one.
			if (convertView != null) {
				holder = (ViewHolder)convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_event_item, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			}
			// Picks the list of the current tab; position must be below that list's size, which
			// getCount guarantees.
			holder.ei = mCurrentIndex==INDEX_NEWEST?mListNewest.get(position):(mCurrentIndex==INDEX_HOT?mListHot.get(position):mListOver.get(position));
			initViewItem(holder);
			return convertView;
		}
	}
	
	/**
	 * 刷新剩余时间
	 */
	private void refreshRemainTime(ViewHolder holder) {
		// The remaining time is clamped at 0 so the text never goes negative. Under two days
		// (172,800,000 ms) the clock is selected and the text color changes; one day left, for
		// example, selects it.
		holder.ivBtnLook.setVisibility(View.GONE);
		holder.ivBtnJoin.setVisibility(View.VISIBLE);
		holder.ivClock.setVisibility(View.VISIBLE);
		long remainTime = holder.ei.getEndTime()-System.currentTimeMillis()-mTimeOffset;
		if (remainTime < 0) {
			remainTime = 0;
		}
		holder.tvClock.setText("剩余"+StringUtil.getFriendlyRemainTime(remainTime));
		if (remainTime >= TIME_DAY_2) {
			//在2天以外
			holder.ivClock.setSelected(false);
			holder.tvClock.setTextColor(getResources().getColor(R.color.event_notify_item_title_color));
		} else {
			holder.ivClock.setSelected(true);
			holder.tvClock.setTextColor(getResources().getColor(R.color.event_notify_item_clock_text_unselect_color));
		}
	}
	
	/**
	 * 时间到后需要通知界面刷新
	 */
	private void refreshListIfTimeCountDownOver(ViewHolder holder) {
		//在刷新完成前不执行，防止重复添加list
		if (!mIsPullDownRefresh) {
			// A reload starts only once the event is more than a second past its end (offset
			// applied). Status 3 makes the timer skip the row afterwards, and the reload moves the
			// data to match the server.
			long remainTime = holder.ei.getEndTime()-System.currentTimeMillis()-mTimeOffset;
			if (remainTime < -1000) {
				//设置结束
				holder.ei.setStatus(3);
				//时间到后需要刷新一下，否则status还是继续倒计，实际已经转移到结束列表了
				new GetEventAsyncTask()
				.setInitParam(mCurrentIndex, true)
				.executeOnExecutor(SystemContext.getInstance().getExecutor());
			} 
		}
	}
	
	/**
	 * 时差，防止手机时间和服务器时间不一致
	 */
	private long mTimeOffset;
	
	/**
	 * 活动条目按钮的点击
	 */
	private OnClickListener mOnEventBtnClick = new OnClickListener() {
		
		@Override
		public void onClick(View btnView) {
			// The share button is handled apart; the join, look and image-area clicks all open the
			// event.
			final ViewHolder holder = (ViewHolder)btnView.getTag();
			if (btnView.getId() == R.id.iv_btn_share) {
				// An eventUrl starting with "http" can be shared at once. Otherwise it holds a
				// news id, and GetNewsAsyncTask must first fetch the share URL; the running flag
				// keeps fetches from overlapping.
				if (holder.ei.getEventUrl().startsWith("http")) {
					mViewShare.show(holder.ei);
				} else {
					if (!mIsGetNewsTaskRunning) {
						new GetNewsAsyncTask(holder).executeOnExecutor(SystemContext.getInstance().getExecutor());
					}
				}
			} else {
				if (holder.ei.getEventUrl().startsWith("http")) {
					//显示event，通过web
					String title = holder.ei.getTitle();
					// Titles over 8 characters are cut to 8 plus "..." for the web page header.
					if (holder.ei.getTitle().length() > 8) {
						title = holder.ei.getTitle().substring(0, 8) + "...";
					}
					WebActivity.show(mCtx, holder.ei.getEventUrl(), title);
					SystemContext.getInstance().trackEvent("文章", "0", "" + holder.ei.getPublishTime(), holder.ei.getTitle(), holder.ei.getEventUrl(), 33816576, holder.ei.getImageUrl());
				} else {
					//直接显示新闻
					try {
						// A non-numeric eventUrl throws here, and nothing is opened.
						long newsID = Long.parseLong(holder.ei.getEventUrl());
						NewsWebActivity.show(mCtx, newsID, false, "events");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Set for the lifetime of a GetNewsAsyncTask and checked before starting another.
	 */
	private boolean mIsGetNewsTaskRunning;
	class GetNewsAsyncTask extends AsyncTask<Void, Void, NewsInfo> {
		private ViewHolder mHolder;
		GetNewsAsyncTask(ViewHolder holder) {
			mHolder = holder;
		}
		@Override
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
			mIsGetNewsTaskRunning = true;
		}
		@Override
		protected NewsInfo doInBackground(Void... params) {
			return NewsInfoService.getInstance().getNewsInfoById(mHolder.ei.getEventUrl(), "");
		}
		@Override
		protected void onPostExecute(NewsInfo result) {
			AsyncTaskManager.removeAsyncTask(this);
			mIsGetNewsTaskRunning = false;
			if (result == null) {
				HttpUpDownUtil.checkAndTipsNetworkError();
			} else {
				// share reads getShareUrl, so the fetched news URL is stored on the event before
				// the share panel opens.
				mHolder.ei.setShareUrl(result.getNewsUrl());
				mViewShare.show(mHolder.ei);
			}
		}
	}
	
	private void showPullDownIfNeed() {
		// The loading effect is shown only from the RESET state. The mode is switched to
		// PULL_FROM_START so the header indicator is used, then set back to BOTH.
		if (mPullListView.getState() == State.RESET) {
			//状态为reset时，需显示加载效果
			mPullListView.setMode(Mode.PULL_FROM_START);
			mPullListView.setRefreshing(true);
			mPullListView.setMode(Mode.BOTH);
		}
	}
	
	SetOpenCloseEventNotifyAsyncTask.OpenCloseNotifyListener mOpenCloseNotifyListener = new SetOpenCloseEventNotifyAsyncTask.OpenCloseNotifyListener() {


		@Override
		public void onOpenCloseResult(HttpResult result, int openOrCloseFlag) {
			// Acts only on an open request that succeeded while the activity is alive: it hides
			// the tips, records the user's setting as 1 and confirms with a dialog.
			if (openOrCloseFlag == 1) {
				if ((result != null) && (result.resCode == Constants.RES_CODE_SUCC)) {
					if (!BaseActivity.checkIsActivityDestroy(mCtx)) {
						mVgNotifyTips.setVisibility(View.GONE);
						
						if (openOrCloseFlag == 1) {
							//提示开启确认
							LoginInfo.getInstance().getUserInfo().setActivityCall(1);
							DialogUtils.showTipsDialog(mCtx, false, "", mCtx.getString(R.string.event_open_notify_success), mCtx.getString(R.string.iknow));
						}
					}
				}
			}
		}
	};
}
