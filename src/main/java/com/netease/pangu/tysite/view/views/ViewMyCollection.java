/*
 * Shows the user's collected news in a pull-to-refresh list and keeps a local cached copy of it.
 * init must run before refreshIfStale or release: it builds a one-thread executor, inflates the
 * layout, wires the callback and adapter over newsList, and registers with two static listener
 * registries. A refresh replaces newsList with the first page and hands a copy to the worker,
 * which rewrites the cached column. Paging appends further pages, while news and collection events
 * patch newsList in place. release unregisters both listeners and stops the worker.
 */
package com.netease.pangu.tysite.view.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.data.local.NewsLocalStore;
import com.netease.pangu.tysite.data.remote.NewsDataManager;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.utils.DataUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;
import com.netease.pangu.tysite.view.adapter.NewsListAdapter;
import com.netease.pangu.tysite.view.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的收藏
 * 
 */
public class ViewMyCollection extends RelativeLayout implements NewsInfo.NewsChangeListener,
		ViewNewsInfo.NewsCollectionListener {

	private Context context;
	
	/**
	 * Shared by the adapter and the callback; final so both keep the same instance, which is
	 * cleared and refilled rather than replaced.
	 */
	private final List<NewsInfo> newsList = new ArrayList<NewsInfo>();

	private boolean initialized;
	private long lastRefreshTime;
	
	private Executor executor;
	private PullRefreshListViewTemplet listTemplet;
	private NewsListAdapter newsAdapter;
	
	public ViewMyCollection(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ViewMyCollection(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Repeat calls return early, so the worker, the layout and both listener registrations are
	 * created only once.
	 */
	public void init() {
		if (initialized)
			return;
	
		executor = Executors.newFixedThreadPool(1);
		
		LayoutInflater linflater = LayoutInflater.from(context);		
		linflater.inflate(R.layout.view_mycollection, this, true);
		
		listTemplet = (PullRefreshListViewTemplet)findViewById(R.id.view_pullrefresh);
		newsAdapter = new NewsListAdapter(context, newsList, true);
		
		listTemplet.init(true, callback, newsAdapter, context.getString(R.string.nothing_tips_collection), "", context.getString(R.string.nothing_tips_login_collection));
		NewsInfo.addNewsChangeListener(this);
		ViewNewsInfo.addCollectionListener(this);
		
		lastRefreshTime = System.currentTimeMillis();
		initialized = true;
	}
	
	public void refreshIfStale() {
		// An empty list or a missing login always refreshes without moving lastRefreshTime;
		// otherwise the age check below decides.
		if (listTemplet.isDataEmpty() || !LoginInfo.getInstance().isLoginSuccess()){
			listTemplet.refresh();
		}else{
			long currentTime = System.currentTimeMillis();
			// refresh at most every 12 hours
			if (currentTime - lastRefreshTime >= 43200000L) {
				listTemplet.refresh();
				lastRefreshTime = System.currentTimeMillis();
			}
		}
	}
	
	public void release() {
		NewsInfo.removeNewsChangeListener(this);
		ViewNewsInfo.removeCollectionListener(this);
		if (executor instanceof ExecutorService) {
			((ExecutorService) executor).shutdown();
		}
	}
		
	@Override
	public void onNewsInfoChange(NewsInfo newsInfo) {
		// Every item equal to the changed one takes its opinion state and is written back to the
		// local store, then the adapter redraws once.
		for (NewsInfo newItem : newsList) {
			if (newItem.equals(newsInfo)) {
				newItem.syncOpinion(newsInfo);
				NewsLocalStore.getInstance().updateNews(newItem);
			}
		}
					
		newsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCollectionAdded(NewsInfo newsInfo) {
		// Duplicates by equals are ignored; a new collection is put at the top without a server
		// reload.
		if (!newsList.contains(newsInfo)) {
			newsList.add(0, newsInfo); // add in the first
			newsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCollectionRemoved(NewsInfo newsInfo) {
		newsList.remove(newsInfo);
		newsAdapter.notifyDataSetChanged();
		
		// Once the last item is removed, a refresh is started so the list is reloaded from the
		// source.
		if (newsList.size() == 0){
			listTemplet.refresh();
		}
	}	
	
	//Callback to process the listview Item Click event & pull down & pull up event
	PullRefreshListViewTemplet.PullRefreshCallback callback = new PullRefreshListViewTemplet.PullRefreshCallback() {

		@Override
		public boolean isLoginRequired() {
			return true;
		}

		@Override
		public void onEmptyTipsClick() {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id is cast and used directly as the index into newsList.
			NewsWebActivity.start(context, newsList.get((int)id), true, true);
		}

		@Override
		public Object loadMoreData() {
			// Pages of 50 with the current size as offset: with 50 items loaded, this asks for
			// items from offset 50 on.
			return NewsDataManager.getInstance().getCollections(50, newsList.size());
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onLoadMoreResult(Object obj) {
			List<NewsInfo> list = (List<NewsInfo>)obj;
			if (list != null){
				// An empty page shows the all-loaded toast but still returns true; only a null
				// result counts as a failure.
				if (list.size() == 0) {
					ToastUtil.show(ViewMyCollection.this.getResources().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
				}
				newsList.addAll(list);
				return true;
			}
			
			return false;
		}

		@Override
		public int getDataCount() {
			return newsList.size();
		}

		@Override
		public Object loadRefreshData() {
			return NewsDataManager.getInstance().getCollections(50, 0);
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onRefreshResult(Object obj) {		
			List<NewsInfo> list = (List<NewsInfo>)obj;
			if (list != null){
				// Every item is tagged with the collection column, so the worker's delete and the
				// offline fallback below address the same rows.
				for(NewsInfo item : list){
					item.setColumn("my_collection_column");
				}

				newsList.clear();
				newsList.addAll(list);
				// The worker gets its own copy because newsList keeps changing on the calling
				// thread while the save runs.
				final List<NewsInfo> snapshot = new ArrayList<NewsInfo>(newsList);
				// A single worker thread runs the saves of successive refreshes one after another,
				// never interleaved.
				// After release() the worker is shut down, so a late refresh skips the cache write.
				if (!((ExecutorService) executor).isShutdown())
				executor.execute(new Runnable() {
			         public void run() {
			        	//Delete the original records.
			        	 	NewsLocalStore.getInstance().deleteColumn("my_collection_column");
			        	 	// Save the new data.
							NewsLocalStore.getInstance().saveNewsList(snapshot);
			         }
				});					
						
				return true;
			}
			else{
				// On a failed load the cached column is shown instead; false is returned only when
				// the cache is empty too.
				DataUtil.onLoadFailed();
				List<NewsInfo> localList = NewsLocalStore.getInstance().getNewsList("my_collection_column");		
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
