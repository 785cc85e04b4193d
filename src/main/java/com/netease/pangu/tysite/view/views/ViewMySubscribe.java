/*
 * Shows the user's subscriptions as one flat list in which each tag's header row is followed by
 * that tag's news. A successful refresh rebuilds newsList from a map of tag name to news, clears
 * and rewrites the cached column through a one-thread worker, records the first news id and a
 * loaded flag in NewsPrefs, and notifies an optional OnRefreshOverListener. refreshIfNeeded
 * decides when to reload from an empty list, the login state, a dirty flag set by data-change
 * events, the list's age and the loaded flag. init must run before the other public methods;
 * release undoes its registrations and stops the worker.
 */
package com.netease.pangu.tysite.view.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.data.NewsPrefs;
import com.netease.pangu.tysite.data.local.NewsLocalStore;
import com.netease.pangu.tysite.data.remote.NewsDataManager;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.utils.DataUtil;
import com.netease.pangu.tysite.view.activity.newstag.AlltagsActivity;
import com.netease.pangu.tysite.view.activity.newstag.StrategyTagNewslistActivity;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;
import com.netease.pangu.tysite.view.adapter.NewsListAdapter;
import com.netease.pangu.tysite.view.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的订阅
 * 
 */
public class ViewMySubscribe extends RelativeLayout implements NewsInfo.NewsChangeListener {

	private Context context;
	
	private final List<NewsInfo> newsList = new ArrayList<NewsInfo>();

	private boolean initialized;
	/**
	 * Optional; called only after a successful network refresh, not when the cache fallback is
	 * used.
	 */
	private OnRefreshOverListener refreshListener;
	private long lastRefreshTime;
	/**
	 * Set by dataListener when subscription data changes; cleared by refreshList.
	 */
	private boolean needsRefresh;
	
	private Executor executor;
	private PullRefreshListViewTemplet listTemplet;
	private SubscribeAdapter newsAdapter;
	
	public ViewMySubscribe(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ViewMySubscribe(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setOnRefreshOverListener(OnRefreshOverListener listener){
		this.refreshListener = listener;
	}
	
	/**
	 * Repeat calls return early, so the worker, the layout and both registrations are created
	 * once.
	 */
	public void init() {
		if (initialized)
			return;
		
		executor = Executors.newFixedThreadPool(1);
		
		LayoutInflater linflater = LayoutInflater.from(context);		
		linflater.inflate(R.layout.view_mysubscribe, this, true);
		
		listTemplet = (PullRefreshListViewTemplet)findViewById(R.id.view_pullrefresh);		
		
		newsAdapter = new SubscribeAdapter();
		listTemplet.init(false, callback, newsAdapter, context.getString(R.string.nothing_tips_notsubscribe1), context.getString(R.string.nothing_tips_notsubscribe2), context.getString(R.string.nothing_tips_login_subscribe));
		NewsInfo.addNewsChangeListener(this);
		NewsDataManager.getInstance().addDataChangedListener(dataListener);
		
		lastRefreshTime = System.currentTimeMillis();
		initialized = true;
	}
	
	public void release() {
		NewsInfo.removeNewsChangeListener(this);
		NewsDataManager.getInstance().removeDataChangedListener(dataListener);
		if (executor instanceof ExecutorService) {
			((ExecutorService) executor).shutdown();
		}
	}
	
	public void refreshIfNeeded() {
		// Checks run in order and any one starts a reload: an empty list or no login, a pending
		// data change, the age limit, or no completed load recorded in NewsPrefs.
		if(listTemplet.isDataEmpty() || !LoginInfo.getInstance().isLoginSuccess()){
			this.refreshList();
		}else{
			long currentTime = System.currentTimeMillis();
			if (needsRefresh) {
				refreshList();
			} else if (currentTime - lastRefreshTime >= 43200000L) {
				// refresh at most every 12 hours
				refreshList();
			} else if (!NewsPrefs.isSubscribeLoaded()) {
				refreshList();
			}
		}
	}
	
	/**
	 * Every reload path goes through here, so the timestamp and the dirty flag are reset together.
	 */
	private void refreshList() {
		listTemplet.refresh();
		lastRefreshTime = System.currentTimeMillis();
		needsRefresh = false;
	}
		
	@Override
	public void onNewsInfoChange(NewsInfo newsInfo) {
		for (NewsInfo newItem : newsList){
			if (newItem.equals(newsInfo)) {
				newItem.syncOpinion(newsInfo);
				NewsLocalStore.getInstance().updateNews(newItem);
			}
		}
					
		newsAdapter.notifyDataSetChanged();
	}
	
	private NewsDataManager.OnDataChangedListener dataListener = new NewsDataManager.OnDataChangedListener() {
		
		@Override
		public void onDataChanged() {
			// Only marks the list dirty; the reload happens on the next refreshIfNeeded call.
			needsRefresh = true;
		}
		
	};	

	// Adapter mixing tag title rows and news rows
	class SubscribeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsInfo newsitem = (NewsInfo)getItem(position);
			
			// a title row is only reused for another title row
			if ((convertView == null) || (newsitem.getNewsType() != NewsInfo.NewsType.NEWSTYPE_NONE) || (convertView.getTag() != NewsInfo.NewsType.NEWSTYPE_NONE)){
				if (newsitem.getNewsType() == NewsInfo.NewsType.NEWSTYPE_NONE){
					convertView = LayoutInflater.from(ViewMySubscribe.this.context).inflate(R.layout.view_mysubscribe_title, null);
				}else{
					// A recycled header must not reach getNewsView, so it is dropped and the news
					// view is built from scratch.
					if ((convertView != null) && (convertView.getTag() == NewsInfo.NewsType.NEWSTYPE_NONE)){
						convertView = null;
					}
					convertView = NewsListAdapter.getNewsView(position, convertView, ViewMySubscribe.this.context, newsitem, true);
				}
			}
			// The tag records the row type so the next reuse check can tell header views from news
			// views.
			convertView.setTag(newsitem.getNewsType());

			if (newsitem.getNewsType() == NewsInfo.NewsType.NEWSTYPE_NONE){
				TextView name = (TextView) convertView.findViewById(R.id.tv_name);
				TextView enter = (TextView) convertView.findViewById(R.id.tv_enter);
				ImageView enterIcon = (ImageView) convertView.findViewById(R.id.iv_enter);
				
				name.setText(ViewMySubscribe.this.newsList.get(position).getTitle());
				// Only the first header shows the enter label; later headers keep its space but
				// hide it.
				if (position == 0){
					enter.setVisibility(View.VISIBLE);
				}else{
					enter.setVisibility(View.INVISIBLE);
				}
				
				// Header height comes from a dimension resource and is set on every bind, because
				// inflating with a null parent leaves the view without list layout params.
				android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				lp.height = ViewMySubscribe.this.getResources().getDimensionPixelSize(R.dimen.mysubscribe_title_height);
				convertView.setLayoutParams(lp);
			}
			return convertView;
		}
	}	

	public static interface OnRefreshOverListener {
		public void onRefreshOver();
	}	
	
	//Callback to process the listview Item Click event & pull down & pull up event
	PullRefreshListViewTemplet.PullRefreshCallback callback = new PullRefreshListViewTemplet.PullRefreshCallback() {

		@Override
		public boolean isLoginRequired() {
			return true;
		}

		@Override
		public void onEmptyTipsClick() {
			Intent intent = new Intent(context, AlltagsActivity.class);
			context.startActivity(intent);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id is used as the newsList index: row 0, the first header, opens the all-tags
			// screen, other headers open that tag's news list, and news rows are saved to a common
			// column before opening.
			NewsInfo newsInfo = newsList.get((int)id);
			if (id == 0) {
				Intent intent = new Intent(context, AlltagsActivity.class);
				context.startActivity(intent);
			} else if (newsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_NONE) {
				Intent intent = new Intent(context, StrategyTagNewslistActivity.class);
				intent.putExtra("strategy_tag", newsInfo.getTitle());
				intent.putExtra("strategy_is_tag", true);
				context.startActivity(intent);
			} else {
				NewsLocalStore.getInstance().saveNews("column_common", newsInfo);
				NewsWebActivity.start(context, newsInfo, true, true);
			}
		}

		@Override
		public Object loadMoreData() {
			// No paging: the whole subscription set arrives in one refresh.
			return null;
		}

		@Override
		public boolean onLoadMoreResult(Object obj) {
			return false;
		}

		@Override
		public int getDataCount() {
			return newsList.size();
		}

		@Override
		public Object loadRefreshData() {
			return NewsDataManager.getInstance().getSubscriptions();
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onRefreshResult(Object obj) {		
			Map<String, List<NewsInfo>> list = (Map<String, List<NewsInfo>>)obj;
			if (list != null){
				newsList.clear();
				
				// Queued before the save below on the single worker, so old rows are deleted
				// before the new snapshot is written.
				// After release() the worker is shut down, so a late refresh skips the cache write.
				if (!((ExecutorService) executor).isShutdown())
				executor.execute(new Runnable() {
			         public void run() {
			        	//Delete the original records.
			        	 	NewsLocalStore.getInstance().deleteColumn("my_subscribe_column");
			         }
				});	
				
				// Flattens the map: for {"A":[n1,n2],"B":[n3]} the list becomes A, n1, n2, B, n3,
				// where A and B are built header rows typed "none" and titled with the key.
				for (Map.Entry<String, List<NewsInfo>> entry : list.entrySet()){
					NewsInfo tag = new NewsInfo();
					tag.setColumn("my_subscribe_column");
					tag.setType("none");
					tag.setTitle(entry.getKey());
					newsList.add(tag);
					for(NewsInfo item : entry.getValue()){
						item.setColumn("my_subscribe_column");
						newsList.add(item);
					}
				}	
				
				// The save gets a copy taken after the rebuild and is queued behind the delete.
				final List<NewsInfo> snapshot1 = new ArrayList<NewsInfo>(newsList);
				if (!((ExecutorService) executor).isShutdown())
				executor.execute(new Runnable() {
			         public void run() {
			        	 	// Save the new data.
							NewsLocalStore.getInstance().saveNewsList(snapshot1);
			         }
				});	
								
				// Index 1 is the row after the first header, so in the example above n1's id is
				// stored; with one row or none, "-1" is stored.
				if(newsList.size() > 1){
					NewsPrefs.setLatestNewsId(newsList.get(1).getNewsId());
				}else{
					NewsPrefs.setLatestNewsId("-1");
				}
				// Records a completed load, so refreshIfNeeded stops forcing a reload for this
				// reason.
				NewsPrefs.setSubscribeLoaded(true);
						
				if (refreshListener != null) {
					refreshListener.onRefreshOver();
				}
						
				return true;
			}
			else{
				// On failure the cached column is shown instead; false is returned only when
				// nothing is cached.
				DataUtil.onLoadFailed();
				List<NewsInfo> localList = NewsLocalStore.getInstance().getNewsList("my_subscribe_column");		
				if (localList.size() != 0){
					newsList.clear();
					newsList.addAll(localList);
					return true;
				}
						
				return false;
			}
		}

	};	
	
}
