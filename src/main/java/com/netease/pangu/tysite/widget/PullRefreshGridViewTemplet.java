/*
 * Shows one of three states (loading, load failure or a pull-to-refresh grid) and fills the grid
 * with data the listener fetches. init inflates and sets up the views and at once starts a full
 * load. The refresh button and the header pull also run GetAsyncTask, while the footer pull runs
 * GetMoreAsyncTask. Each task calls the listener's fetch method on the shared executor, then on
 * the UI thread passes the result to the matching post callback, whose boolean decides whether the
 * adapter is notified and which state shows. init must be called before pullRefresh, since every
 * view field is set there.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.security.InvalidParameterException;

/**
 * 上拉加载，下拉刷新列表模板
 * 
 */
public class PullRefreshGridViewTemplet extends RelativeLayout {

	/**
	 * 底层事件监听器
	 * 
	 */
	public static interface EventListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id);

		/**
		 * Runs on an executor thread; its return value is passed as is to onGetDataPost on the UI
		 * thread.
		 */
		public Object onGetData();

		/**
		 * 刷新结束后回调，重要的UI变化需在该回调中完成
		 * 
		 * @param result
		 *            onGetData方法的返回值
		 * @return true表示获取数据成功
		 */
		public boolean onGetDataPost(Object result);

		/**
		 * Like onGetData but for further data; only reached through the footer pull, which exists
		 * only when init got includeEnd true.
		 */
		public Object onGetMoreData();

		/**
		 * Only a true result notifies the adapter; a false one never changes which view is shown.
		 */
		public boolean onGetMoreDataPost(Object result);
	}

	private Context mCtx;

	// 是否包含上拉加载功能
	private boolean mIncludeEnd;

	private EventListener mEventListener;

	// gridView适配类对象
	private BaseAdapter mAdapter;

	// 该模板仅应用于刷新整个列表数据，所以只有加载、加载成功、加载失败三种状态
	private LinearLayout mLlLoading;
	private LinearLayout mLlLoadFail;
	private PullToRefreshGridView mPullGridView;

	// grideView控件
	private GridView mGridView;

	// 用户点击刷新时，全部切换到加载状态，并自动开启一次刷新看数据是否加载成功
	private ImageButton mBtnRefresh;

	public PullRefreshGridViewTemplet(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}

	public PullRefreshGridViewTemplet(Context context) {
		super(context);
		mCtx = context;
	}

	/**
	 * 初始化模板所有控件及事件
	 * 
	 * @param includeEnd
	 *            是否包含上拉加载功能
	 * @param listener
	 *            底层事件监听器
	 * @param adapter
	 *            gridview适配器
	 * @param gridViewHorizontalSpacing
	 *            gridview各个单元格之间的水平间距
	 * @param gridViewVerticalSpacing
	 *            gridview各个单元格之间的垂直间距
	 * @param columnNum
	 *            列表列数
	 */
	public void init(boolean includeEnd, EventListener listener,
			BaseAdapter adapter, int gridViewHorizontalSpacing,
			int gridViewVerticalSpacing, int columnNum) {
		mIncludeEnd = includeEnd;
		mEventListener = listener;
		mAdapter = adapter;

		// 参数校验
		if (mEventListener == null || mAdapter == null) {
			throw new InvalidParameterException(
					"invalid param listener or adapter");
		}

		// VIEW初始化
		View view = LayoutInflater.from(mCtx).inflate(
				R.layout.view_pullrefreshgridview_templet, this, true);
		mLlLoading = (LinearLayout) view
				.findViewById(R.id.ll_net_loading);
		mLlLoadFail = (LinearLayout) view
				.findViewById(R.id.ll_net_loaderror);
		mPullGridView = (PullToRefreshGridView) view
				.findViewById(R.id.prlv_gridview);
		mGridView = mPullGridView.getRefreshableView();
		mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mGridView.setHorizontalSpacing(gridViewHorizontalSpacing);
		mGridView.setVerticalSpacing(gridViewVerticalSpacing);
		mGridView.setNumColumns(columnNum);
		// Splits the screen width into equal columns after taking off the gaps between them, with
		// integer division: 1080 px, 3 columns, spacing 10 gives (1080 - 2*10)/3 = 353. columnNum
		// must be at least 1, or the division throws.
		int itemWidth = (SystemContext.getInstance().getSystemMetric().widthPixels - (columnNum - 1)
				* gridViewHorizontalSpacing) / columnNum;
		mGridView.setColumnWidth(itemWidth);
		mGridView.setAdapter(mAdapter);
		mBtnRefresh = (ImageButton) view
				.findViewById(R.id.ib_net_error_refresh);

		// 事件初始化
		mGridView.setOnItemClickListener(mOnItemClickListener);
		// Mode.BOTH adds the footer pull that leads to onPullUpToRefresh; otherwise only the
		// header pull exists.
		if (mIncludeEnd) {
			mPullGridView.setMode(Mode.BOTH);
			mPullGridView.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉加载更多");
		} else {
			mPullGridView.setMode(Mode.PULL_FROM_START);
		}
		mPullGridView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新数据");
		mPullGridView.getLoadingLayoutProxy(true, true).setReleaseLabel(
				"松开加载数据");
		mPullGridView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
				"正在加载……");
		mPullGridView.setOnRefreshListener(mOnPullRefresh);
		// Retrying from the failure view first shows only the loading view, so a second failure
		// shows the failure view again.
		mBtnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showViewLoading();
				new GetAsyncTask()
						.executeOnExecutor(SystemContext.getInstance()
								.getExecutor());
			}
		});

		// 默认进来时，进行一次异步刷新操作
		showViewLoading();
		new GetAsyncTask().executeOnExecutor(SystemContext.getInstance()
				.getExecutor());
	}

	/**
	 * 主动下拉刷新
	 */
	public void pullRefresh() {
		// Does nothing while the loading or failure view is shown. The mode is set to header only
		// just for setRefreshing, so the header is the one used, and then restored.
		if (mPullGridView.getVisibility() == View.VISIBLE) {
			Mode prevMode = mPullGridView.getMode();
			mPullGridView.setMode(Mode.PULL_FROM_START);
			mPullGridView.setRefreshing(true);
			mPullGridView.setMode(prevMode);
		}
	}

	// 当发起网络请求的时候，使VIEW切换到加载状态
	private void showViewLoading() {
		mLlLoading.setVisibility(View.VISIBLE);
		mLlLoadFail.setVisibility(View.GONE);
		mPullGridView.setVisibility(View.GONE);
	}

	private void showViewLoadFail() {
		mLlLoading.setVisibility(View.GONE);
		mLlLoadFail.setVisibility(View.VISIBLE);
		mPullGridView.setVisibility(View.GONE);
	}

	// 成功时显示刷新列表
	private void showViewLoadSuccess() {
		mLlLoading.setVisibility(View.GONE);
		mLlLoadFail.setVisibility(View.GONE);
		mPullGridView.setVisibility(View.VISIBLE);
	}

	class GetAsyncTask extends AsyncTask<Void, Void, Object> {

		/**
		 * True for loads started by the header pull; when such a load fails, the current grid
		 * stays instead of the failure view.
		 */
		private boolean mIsPulldownRefresh;

		public GetAsyncTask setIsPulldownRefresh(boolean isPulldownRefresh) {
			mIsPulldownRefresh = isPulldownRefresh;
			return this;
		}

		@Override
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
		}

		@Override
		protected Object doInBackground(Void... params) {
			return mEventListener.onGetData();
		}

		@Override
		protected void onPostExecute(Object result) {
			AsyncTaskManager.removeAsyncTask(this);
			boolean ret = mEventListener.onGetDataPost(result);
			// Ends the pull animation whether or not the load worked.
			mPullGridView.onRefreshComplete();

			if (!ret) {
				// The toast appears only when no network is available; other failures show no
				// toast here.
				if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
					ToastUtil.showToast(mCtx.getString(R.string.error_network),
							Gravity.CENTER, Toast.LENGTH_SHORT);
				}

				// 如果是下拉刷新失败则不应隐藏gridview
				if (!mIsPulldownRefresh) {
					showViewLoadFail();
				}
			} else {
				// Success shows the grid even when the load started from the loading or failure
				// view, then refreshes the adapter.
				showViewLoadSuccess();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class GetMoreAsyncTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
		}

		@Override
		protected Object doInBackground(Void... params) {
			return mEventListener.onGetMoreData();
		}

		@Override
		protected void onPostExecute(Object result) {
			AsyncTaskManager.removeAsyncTask(this);
			boolean ret = mEventListener.onGetMoreDataPost(result);
			mPullGridView.onRefreshComplete();

			// A failed load of more data leaves the grid and the shown state as they are.
			if (!ret) {
				if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
					ToastUtil.showToast(mCtx.getString(R.string.error_network),
							Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A header pull reloads everything through the listener's onGetData; a footer pull fetches
	 * more through onGetMoreData.
	 */
	private OnRefreshListener2<GridView> mOnPullRefresh = new OnRefreshListener2<GridView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<GridView> refreshView) {
			new GetAsyncTask().setIsPulldownRefresh(true).executeOnExecutor(
					SystemContext.getInstance().getExecutor());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			new GetMoreAsyncTask().executeOnExecutor(SystemContext
					.getInstance().getExecutor());
		}
	};
	
	/**
	 * Passes grid clicks unchanged to the listener, which init has already checked for null.
	 */
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mEventListener.onItemClick(parent, view, position, id);
		}
	};
}
