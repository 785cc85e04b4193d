/*
 * Wraps a pull-to-refresh list in a layout that switches among four views: a loading panel, a
 * load-failure panel, the list itself, and a ViewNothing panel for the empty or logged-out state.
 * init must run first, because it inflates the layout, wires the pull, retry and item-click
 * listeners, and starts the first fetch. Each fetch runs an AsyncTask that calls an EventListener
 * data method on the executor thread. The task then passes the result to the matching Post method
 * on the UI thread, whose boolean return decides what is shown. Both task types share
 * mIsTaskRunning, which refresh checks before starting a pull-style refresh.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.view.ViewNothing;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.security.InvalidParameterException;

public class PullRefreshListViewTemplet extends RelativeLayout {
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	private boolean mIncludeEnd;
	private EventListener mEventListener;
	private BaseAdapter mAdapter;
	private LinearLayout mLlLoading, mLlLoadFail;
	private ImageButton mBtnRefresh;
	/**
	 * True from a task's onPreExecute until its onPostExecute; written by both GetAsyncTask and
	 * GetMoreAsyncTask and read only by refresh.
	 */
	private boolean mIsTaskRunning;
	private Context mCtx;
	private ViewNothing mViewNothing;
	
	public PullRefreshListViewTemplet(Context ctx) {
		super(ctx);
		mCtx = ctx;
	}
	public PullRefreshListViewTemplet(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mCtx = ctx;
	}
	
	/**
	 * mViewNothing is assigned only in init, so this, isInStateNothing and refresh must be called
	 * after init; the mode, divider and header setters instead do nothing before init.
	 */
	public void refreshTips1(String tips1) {
		mViewNothing.setTips1(tips1);
	}
	
	public void init(boolean includeEnd, EventListener listener, BaseAdapter adapter, String tips1, String tips2, String tips3) {
		mIncludeEnd = includeEnd;
		mEventListener = listener;
		mAdapter = adapter;
		// Both are required, because every fetch, count and click path calls through them without
		// null checks; the fields are already assigned when the exception is thrown.
		if(mEventListener == null || mAdapter == null) {
			throw new InvalidParameterException("invalid param listener or adapter");
		}
		
		// With attachToRoot true, inflate returns this layout with the inflated children added, so
		// v.findViewById searches this view.
		View v = LayoutInflater.from(mCtx).inflate(R.layout.view_pullrefreshlistview_templet, this, true);
		mLlLoading = (LinearLayout)v.findViewById(R.id.ll_loading);
		mLlLoadFail = (LinearLayout)v.findViewById(R.id.ll_loadfail);
		mViewNothing = (ViewNothing) v.findViewById(R.id.view_nothing);
		mViewNothing.initView(tips1, tips2, tips3);
		mPullListView = (PullToRefreshListView)v.findViewById(R.id.prlv_listview);
		mListView = mPullListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setAdapter(mAdapter);
		mBtnRefresh = (ImageButton)v.findViewById(R.id.ib_refresh);
		
		mListView.setOnItemClickListener(mOnItemClickListener);
		
		// With includeEnd the list also accepts pull-up, which runs GetMoreAsyncTask; otherwise
		// only pull-down is allowed, so the footer label is set only in the first case.
		if(mIncludeEnd) {
			mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		}
		else {
			mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		
		// The two flags select the header (start) and footer (end) loading layouts: the pull label
		// goes on the header only, while the release and refreshing labels go on both.
		mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
		mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
		mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");	
		
		mPullListView.setOnRefreshListener(mOnPullRefresh);
		
		// Retry runs a non-pull fetch, so if it fails again the failure panel comes back instead
		// of the list.
		mBtnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showViewLoading();
				new GetAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
			}
		});
		
		mViewNothing.setInfoListener(new ViewNothing.OnInfoListener() {
			@Override
			public void onLoginClick() {
				Intent intent = new Intent(mCtx, LoginActivity.class);
				mCtx.startActivity(intent);
			}
			@Override
			public void onFunctionClick() {
				mEventListener.onTipsClick();
			}
		});
		
		// When login is required but missing, the login prompt replaces everything and no fetch
		// starts; refresh repeats the same check.
		if(mEventListener.needLogin()) {
			if(!LoginInfo.getInstance().isLoginSuccess()) {
				showViewNothing(true);
				return;
			}
		}
		// Cached items, if the listener has any, are shown at once while the fetch below still
		// runs; with none, the loading panel covers the list until the fetch ends. Only
		// onGetItemCount decides this, and the boolean from onGetBufferData is not read.
		mEventListener.onGetBufferData();
		if(mEventListener.onGetItemCount() > 0) {
			showViewLoadSuccess();
			mAdapter.notifyDataSetChanged();
		}
		else showViewLoading();
    	new GetAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
	}
	
	/**
	 * Does nothing before init; the header gets full width and the given height in pixels.
	 */
	public void setHeadView(View head, int height) {
		if(mListView != null) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    		params.height = height;
    		head.setLayoutParams(params);
			mListView.addHeaderView(head);
		}
	}
	
	public void setMode(PullToRefreshBase.Mode mode) {
		if(mPullListView != null) {
			mPullListView.setMode(mode);
		}
	}
	
	public void setDividerHeight(int h) {
		if(mListView != null) {
			mListView.setDividerHeight(h);
		}
	}
	
	public void setDividerColor(int color) {
		if(mListView != null) {
			mListView.setDivider(new ColorDrawable(color));
		}
	}
	
	/**
	 * True in both ViewNothing states, the login prompt and the empty-result tip, not only when
	 * logged out.
	 */
	public boolean isInStateNothing() {
		return mViewNothing.getVisibility()==VISIBLE;
	}
	
	/**
	 * There are three cases. After a failure, the loading panel is shown and a full reload starts.
	 * While any task is running, the call does nothing. Otherwise the list's own pull-down refresh
	 * is triggered from code.
	 */
	public void refresh() {
		if(mEventListener.needLogin()) {
			if(!LoginInfo.getInstance().isLoginSuccess()) {
				showViewNothing(true);
				return;
			}
		}
		
		if(mLlLoadFail.getVisibility() == VISIBLE) {
			showViewLoading();
			new GetAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
		}
		else if(mIsTaskRunning){
			return;
		}
		else {
			// The mode is forced to pull-from-start for the setRefreshing call, so the refresh
			// appears at the top as a pull-down; the previous mode, for example BOTH, is then put
			// back.
			PullToRefreshBase.Mode mode = mPullListView.getMode();
			mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullListView.setRefreshing(true);
			mPullListView.setMode(mode);
		}
	}
	
	/**
	 * Pull-down runs onGetData with the pull-down flag set, so a failure keeps the current list on
	 * screen; pull-up runs onGetMoreData.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>(){
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        	new GetAsyncTask().setIsPulldownRefresh(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
		}
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	new GetMoreAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };
    
    /**
     * The position passed on is the ListView's, so it counts any header added by setHeadView.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			mEventListener.onItemClick(parent, view, position, id);
		}
	};
    
    /**
     * Each show method sets all four views, so only one state is visible at a time; the one
     * overlap is showViewNothing(false), which leaves the list visible.
     */
    private void showViewLoading() {
    	mLlLoading.setVisibility(VISIBLE);
    	mLlLoadFail.setVisibility(GONE);
    	mPullListView.setVisibility(GONE);
    	mViewNothing.setVisibility(View.GONE);
    }
    
    private void showViewLoadFail() {
    	mLlLoading.setVisibility(GONE);
    	mLlLoadFail.setVisibility(VISIBLE);
    	mPullListView.setVisibility(GONE);
    	mViewNothing.setVisibility(View.GONE);
    }
    
    private void showViewLoadSuccess() {
    	mLlLoading.setVisibility(GONE);
    	mLlLoadFail.setVisibility(GONE);
    	mPullListView.setVisibility(VISIBLE);
    	mViewNothing.setVisibility(View.GONE);
    }
    
    /**
     * With login true the login prompt is shown alone; with false the function tip is shown over a
     * still-visible list, so the list can still be pulled to refresh.
     */
    private void showViewNothing(boolean login) {
    	mLlLoading.setVisibility(GONE);
    	mLlLoadFail.setVisibility(GONE);
    	mViewNothing.setVisibility(VISIBLE);
    	if(login) {
	    	mViewNothing.showLoginState();
	    	mPullListView.setVisibility(GONE);
    	}
    	else {
	    	mViewNothing.showFunctionState();
	    	mPullListView.setVisibility(VISIBLE);
    	}
    }
    /**
     * Never changes which panel is visible: a failure only shows a network tip and keeps the
     * current list, and a success only redraws the list.
     */
    class GetMoreAsyncTask extends AsyncTask<Void, Void, Object> {
    	protected void onPreExecute() {
    		mIsTaskRunning = true;
    		AsyncTaskManager.addAsyncTask(GetMoreAsyncTask.this);
    	}
    	
    	/**
    	 * Runs on the executor thread, so the listener's onGetMoreData must not touch views.
    	 */
    	protected Object doInBackground(Void... params) {
    		return mEventListener.onGetMoreData();
    	}
    	
    	protected void onPostExecute(final Object result) {
    		mIsTaskRunning = false;
    		AsyncTaskManager.removeAsyncTask(GetMoreAsyncTask.this);
			boolean isSuccess = mEventListener.onGetMoreDataPost(result);
			// Called on both outcomes so that the header or footer loading indicator is always
			// retracted.
			mPullListView.onRefreshComplete();
			if(!isSuccess) {
				HttpUpDownUtil.checkAndTipsNetworkError(mCtx.getString(R.string.system_lost_retry));
			}
			else {
				mAdapter.notifyDataSetChanged();
			}
    	}
    }
    
    private class GetAsyncTask extends AsyncTask<Void, Void, Object> {
    	private boolean mIsPulldownRefresh;
    	/**
    	 * Returns this so the call can chain into executeOnExecutor; the flag stays false unless
    	 * it is set here.
    	 */
    	public GetAsyncTask setIsPulldownRefresh(boolean isPulldownRefresh) {
    		mIsPulldownRefresh = isPulldownRefresh;
    		return this;
    	}
    	
    	protected void onPreExecute() {
    		mIsTaskRunning = true;
    		AsyncTaskManager.addAsyncTask(GetAsyncTask.this);
    	}
    	
    	/**
    	 * Runs on the executor thread; onGetDataPost then receives this result on the UI thread.
    	 */
    	protected Object doInBackground(Void... params) {
    		return mEventListener.onGetData();
    	}
    	
    	protected void onPostExecute(final Object result) {
    		mIsTaskRunning = false;
    		AsyncTaskManager.removeAsyncTask(GetAsyncTask.this);
			boolean isSuccess = mEventListener.onGetDataPost(result);
			mPullListView.onRefreshComplete();
			if(!isSuccess) {
				HttpUpDownUtil.checkAndTipsNetworkError(mCtx.getString(R.string.system_lost_retry));
				// A failed pull-down keeps the list already shown and only shows the tip, whereas
				// a failed first load, retry or refresh-after-failure switches to the failure
				// panel.
				if(!mIsPulldownRefresh) {
					showViewLoadFail();
				}
			}
			else {
				// A success with zero items shows the function tip. The adapter is notified in
				// both branches, so a list that the reload emptied is redrawn.
				if (mEventListener.onGetItemCount() == 0) {
					showViewNothing(false);
				} else {
					showViewLoadSuccess();
				}
				mAdapter.notifyDataSetChanged();
			}
    	}
    }
    
    /**
     * Does nothing before init, because mViewNothing is still null then.
     */
    public void setCommentMsgType() {
        if (mViewNothing != null) {
            mViewNothing.setCommentMsgType();
        }
    }
    
    /**
     * Contract: onGetData and onGetMoreData run on the executor thread, and their Post methods run
     * on the UI thread with that result, returning true for success. init calls onGetBufferData
     * once on the calling thread before the first fetch.
     */
    public static interface EventListener {
    	public Object onGetData();
    	public boolean onGetDataPost(Object data);
    	public Object onGetMoreData();
    	public boolean onGetMoreDataPost(Object data);
    	public boolean onGetBufferData();
    	public int onGetItemCount();
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    	public boolean needLogin();
    	public void onTipsClick();
    }
    
    /**
     * No-op defaults, so a caller can override only what it needs. Because both Post methods
     * return false here, a subclass that does not override them has every fetch treated as a
     * failure.
     */
    public static class EventListenerWrapper implements EventListener {
		@Override
		public Object onGetData() {
			return null;
		}
		@Override
		public boolean onGetDataPost(Object data) {
			return false;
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
		public boolean onGetBufferData() {
			return false;
		}
		@Override
		public int onGetItemCount() {
			return 0;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
		@Override
		public boolean needLogin() {
			return false;
		}
		@Override
		public void onTipsClick() {
		}
	}
}
