/*
 * Shows the logged-in user's subscribed tags, each followed by its news items, in a
 * pull-to-refresh list, and keeps a database copy as an offline cache. init must run before
 * refresh; it builds the list widget and registers the subscription and news-change listeners,
 * which destroy removes. refresh decides whether a reload is worth doing. The widget then calls
 * onGetData for a tag-to-news map and onGetDataPost, which flattens that map into mAllSubscribes,
 * the single list both the widget and MySubscribeAdapter read from. Database writes go through a
 * background executor.
 */
package com.netease.pangu.tysite.userinfo.view;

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
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.AlltagsActivity;
import com.netease.pangu.tysite.news.StrategyTagNewslistActivity;
import com.netease.pangu.tysite.news.adapter.NewsInfoAdapter;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ViewMySubscribe extends RelativeLayout implements NewsInfo.NewsChangeListener{
	private Context mCtx;
	private PullRefreshListViewTemplet mPullrefreshView;
	private MySubscribeAdapter mAdapter;
	/**
	 * Flat list of rows: each tag title row (type "none") is followed by that tag's news rows.
	 */
	private final List<NewsInfo> mAllSubscribes = new ArrayList<NewsInfo>();
	/**
	 * At most one worker, so queued tasks run one at a time in submission order. The delete of the
	 * cached column therefore always finishes before the insert queued after it.
	 */
	private Executor mDBExecutor;
	private boolean mIsInited;
	private RefreshOverListener mRefreshOverListener;
	
	public ViewMySubscribe(Context context) {
		super(context);
		mCtx=context;
	}

	public ViewMySubscribe(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx=context;
	}

	public void setOnRefreshOverListener(RefreshOverListener listener) {
		this.mRefreshOverListener = listener;
	}
	
	
	/**
	 * 初始化视图和监听，只执行一次
	 */
	public void init() {
		// Guards against inflating the layout and registering the listeners twice.
		if (!mIsInited) {
			// The write thread ends once idle, so none outlives the view.
			mDBExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			LayoutInflater.from(mCtx).inflate(R.layout.view_mysubscribe,
					this, true);
			mPullrefreshView = (PullRefreshListViewTemplet) findViewById(R.id.view_pullrefresh);
			mAdapter = new MySubscribeAdapter();
			mPullrefreshView.init(false, mEventListener, mAdapter,
					mCtx.getString(R.string.nothing_tips_notsubscribe1),
					mCtx.getString(R.string.nothing_tips_notsubscribe2),
					mCtx.getString(R.string.nothing_tips_login_subscribe));
			NewsInfo.addNewsChangeListener(this);
			NewsInfoService.getInstance().addSubscribeChangeListener(mOnSubscribeChange);
			// The 12-hour staleness window counts from init until the first successful network
			// load resets it.
			mLastRefreshTime = System.currentTimeMillis();
			mIsInited = true;
		}
	}
	
	public void destroy(){
		NewsInfo.removeNewsChangeListener(this);
		NewsInfoService.getInstance().removeSubscribeChangeListener(mOnSubscribeChange);
	}
	
	private boolean mIsSubscribeChanged;
	private long mLastRefreshTime;//以毫秒为单位
	/**
	 * 如果订阅没有修改，12小时内刷新过，并且最新新闻未变，则不再刷新
	 */
	public void refresh(){
		// An empty list or a logged-out user always reloads. Otherwise a reload happens on a
		// pending subscription change, after 43,200,000 ms (12*60*60*1000), or when the stored
		// newest news id no longer matches the latest one.
		if(mPullrefreshView.isInStateNothing() || !LoginInfo.getInstance().isLoginSuccess()){
			refreshData();
		}else{
			if(mIsSubscribeChanged){
				refreshData();
			}else{
				if(System.currentTimeMillis()-mLastRefreshTime >= 12*60*60*1000){
					refreshData();
				}else{
					boolean isNewest = TianyuConfig.isMysubscribeNewest(LoginInfo.getInstance().getLoginURS());
					if(!isNewest){
						refreshData();
					}
						
				}
			}
		}
	}
	
	private void refreshData(){
		mPullrefreshView.refresh();
		// The 12-hour window and the pending change are reset once fresh data has loaded.
	}
	
	
	private NewsInfoService.OnSubscribeChangeListener mOnSubscribeChange = new NewsInfoService.OnSubscribeChangeListener() {
		@Override
		public void onSubscribeChange() {
			// Read by refresh to force a reload; cleared after a successful network load.
			mIsSubscribeChanged = true;
		}
	};
	
	/**
	 * Callbacks driven by PullRefreshListViewTemplet. onGetData fetches and onGetDataPost applies
	 * the result.
	 */
	PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id is the row position, because getItemId returns position. Id 0 is the first
			// row, which opens the tag list instead of using info.
			NewsInfo info = mAllSubscribes.get((int)id);
			if(id == 0){
				Intent intent = new Intent(mCtx, AlltagsActivity.class);
				mCtx.startActivity(intent);
			}else{
				// 如果是tag的标题，则显示tag下相应的链接，如果是新闻标题则进入详情页
				if(info.getNewsType()==NewsInfo.NewsType.NEWSTYPE_NONE){
					Intent intent = new Intent(mCtx, StrategyTagNewslistActivity.class);
					intent.putExtra("strategy_tag", info.getTitle());
					intent.putExtra("strategy_is_tag", true);
					mCtx.startActivity(intent);
				}else{
					//保存新闻到阅读历史
					CommonInfoDao.getInstance().insertReadedTable("column_common", info);
					NewsWebActivity.show(mCtx,info,true,true,false);
				}
			}
		}

		// No buffered data and no paging: the list is always loaded in one request.
		@Override
		public boolean onGetBufferData() {
			return false;
		}

		@Override
		public Object onGetMoreData() {
			return null;
		}

		@Override
		public boolean onGetMoreDataPost(Object retPost) {
			return false;
		}

		@Override
		public int onGetItemCount() {
			return mAllSubscribes.size();
		}

		@Override
		public Object onGetData() {
			
			return NewsInfoService.getInstance().getSubscribeNews();
		}

		@SuppressWarnings({ "unchecked"})
		@Override
		public boolean onGetDataPost(Object retPost) {
			boolean isSuccess;
			Map<String,List<NewsInfo>> resultMap = (Map<String, List<NewsInfo>>) retPost;
			
			// A null map is treated as a network failure. The cached column is shown instead, and
			// the refresh fails only if that cache is empty. This path does not reset the
			// staleness state or notify mRefreshOverListener.
			if(resultMap==null){//网络出错，则获取缓存的数据
				HttpUpDownUtil.checkAndTipsNetworkError();
				List<NewsInfo> newsInfoList = CommonInfoDao.getInstance().searchNewsInfoListByColumn("my_subscribe_column");
				if(newsInfoList.size()==0){
					isSuccess=false;
				}else{
					mAllSubscribes.clear();
					mAllSubscribes.addAll(newsInfoList);
					isSuccess = true;
				}
				
			}else{
				mAllSubscribes.clear();
				mDBExecutor.execute(new Runnable() {
					@Override
					public void run() {
						CommonInfoDao.getInstance().delteNewsInfoListByColumn("my_subscribe_column");
					}
				});
				// Example: {A:[n1,n2], B:[n3]} becomes [titleA, n1, n2, titleB, n3]. Each news row
				// is tagged with the cache column so it can be reloaded offline.
				for(Map.Entry<String, List<NewsInfo>> entry:resultMap.entrySet()) {
					NewsInfo tagNewsInfo = new NewsInfo();
					tagNewsInfo.setColumn("my_subscribe_column");
					tagNewsInfo.setType("none");
					tagNewsInfo.setTitle(entry.getKey());
					mAllSubscribes.add(tagNewsInfo);
					for(NewsInfo news:entry.getValue()){
						news.setColumn("my_subscribe_column");
						mAllSubscribes.add(news);
					}
				}
				isSuccess = true;
				
				// Snapshot for the background insert, so later clears or additions to
				// mAllSubscribes do not change what gets written.
				final List<NewsInfo> insetSubscribes = new ArrayList<NewsInfo>(mAllSubscribes);
				mDBExecutor.execute(new Runnable() {
					@Override
					public void run() {
						CommonInfoDao.getInstance().insertNewsInfoItem(insetSubscribes);
					}
				});
				// Index 1 is the row right after the first tag title. In the example above it is
				// n1. With one row or none, "-1" is stored.
				String smyNewestNewsid = "-1";
				if(mAllSubscribes.size()>1){
					smyNewestNewsid = mAllSubscribes.get(1).getNewsId();
				}
				TianyuConfig.setMysubscribeNewestNewsid(LoginInfo.getInstance().getLoginURS(),smyNewestNewsid);
				mLastRefreshTime = System.currentTimeMillis();
				mIsSubscribeChanged = false;
				if(mRefreshOverListener!=null){
					mRefreshOverListener.onRefreshOver();
				}
			}
			return isSuccess;
		}

		@Override
		public boolean needLogin() {
			return true;
		}

		@Override
		public void onTipsClick() {
			Intent intent = new Intent(mCtx, AlltagsActivity.class);
			mCtx.startActivity(intent);
		}
	};

	/**
	 * Title rows and news rows use different layouts. The view tag records each row's type so
	 * getView can tell whether a recycled view fits.
	 */
	class MySubscribeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mAllSubscribes.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllSubscribes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsInfo newsinfo = (NewsInfo) getItem(position);
			// A recycled view is kept only when both it and the new row are titles. Otherwise a
			// title layout is inflated, or the news view is built by NewsInfoAdapter, which gets
			// null instead of a recycled title view.
			if(convertView==null||newsinfo.getNewsType()!=NewsInfo.NewsType.NEWSTYPE_NONE||convertView.getTag()!= NewsInfo.NewsType.NEWSTYPE_NONE){
				if(newsinfo.getNewsType()==NewsInfo.NewsType.NEWSTYPE_NONE){
					convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_mysubscribe_title, null);
				}else {
					convertView = NewsInfoAdapter.getNewsView(parent,(convertView!=null&&convertView.getTag()== NewsInfo.NewsType.NEWSTYPE_NONE)?null:convertView,mCtx,newsinfo,true,true);
				}
				
			}
			convertView.setTag(newsinfo.getNewsType());
			if(newsinfo.getNewsType()==NewsInfo.NewsType.NEWSTYPE_NONE){
				TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
				TextView tvEntry = (TextView) convertView.findViewById(R.id.tv_enter);
				ImageView ivEntry = (ImageView) convertView.findViewById(R.id.iv_enter);
				tvName.setText(mAllSubscribes.get(position).getTitle());
				// The enter label is shown only on the first title row, which matches the click
				// handling for id 0.
				if (position==0) {
					tvEntry.setVisibility(View.VISIBLE);
				}else {
					tvEntry.setVisibility(View.INVISIBLE);
				}
				//设置标题条目的高度
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
			            LayoutParams.MATCH_PARENT, 0);
			    // The height is set explicitly because the title layout is inflated without a
			    // parent.
			    params.height = getResources().getDimensionPixelSize(R.dimen.mysubscribe_title_height);
		        convertView.setLayoutParams(params);
			}
			return convertView;
		}
	}

	
	@Override
	public void onNewsInfoChange(NewsInfo newsinfo) {
		// Each row equal to the changed item copies its opinion and writes it to the database,
		// then the whole list is redrawn.
		for(NewsInfo subscribe : mAllSubscribes){
			if(subscribe.equals(newsinfo)){
				subscribe.syncOpinion(newsinfo);
				CommonInfoDao.getInstance().updateNewsInfoOpinion(subscribe);
			}
		}
		mAdapter.notifyDataSetChanged();
	}	
	
	
	/**
	 * Called only after a successful network load, not after a cache fallback.
	 */
	public interface RefreshOverListener{
		public void onRefreshOver();
	}
}
