/*
 * Shows the news list for one tag, read from the STRATEGY_TAG extra, in a pull-to-refresh list and
 * lets the user subscribe to or unsubscribe from that tag. PullRefreshListViewTemplet drives
 * loading through mEventListener's get and post methods. Each first-page fetch also returns the
 * current subscription flag, which replaces the value passed in the intent. The subscribe area
 * starts disabled and becomes usable after a successful first load. Taps run AsyncTaskSubscribe
 * while a progress bar marks the request as busy. The activity registers as a NewsInfo change
 * listener in initView and unregisters in onDestroy.
 */
package com.netease.pangu.tysite.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.adapter.NewsInfoAdapter;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;

public class StrategyTagNewslistActivity extends BaseActivity implements NewsInfo.NewsChangeListener{
	public static final String STRATEGY_TAG="strategy_tag";
	public static final String STRATEGY_ISSUBSCRIBE_TAG="strategy_is_tag";
	
	/**
	 * Page size for both the first load and each load-more request.
	 */
	private static final int LIMIT=50;
	ViewGroup mVgBack;
	ViewGroup mVgMore;
	ViewGroup mVgSubscribe;
	
	TextView mTvTitle;
	TextView mTvSubscribe;
	TextView mTvUnSubscribe;
	ProgressBar mPbRunning;
	
	private NewsInfoAdapter mAdapter;
	private List<NewsInfo> mListNews=new ArrayList<NewsInfo>();
	private PullRefreshListViewTemplet mPullrefresh;
	
	private String mTagName;
	/**
	 * Login cookie captured at creation. onResume compares it with the current cookie to notice a
	 * login, logout or account change.
	 */
	private String mTyCredidential;
	private boolean mIsSubscribed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategytag_newslist);
		mTagName=getIntent().getStringExtra(STRATEGY_TAG);
		mIsSubscribed=getIntent().getBooleanExtra(STRATEGY_ISSUBSCRIBE_TAG, false);
		mTyCredidential=LoginInfo.getInstance().getUrsCookie();
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		NewsInfo.removeNewsChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected boolean onFlingFinish() {
		finish();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String newCredidential=LoginInfo.getInstance().getUrsCookie();
		if(!StringUtil.equals(mTyCredidential, newCredidential)){
			// A changed cookie means a different user state, so the list and subscription flag are
			// reloaded before the new cookie is stored.
			mPullrefresh.refresh();
			mTyCredidential=newCredidential;
		}
	}


	private void initView(){
		ViewGroup vgActionBar=(ViewGroup)findViewById(R.id.vg_action_bar);
		mVgBack=(ViewGroup)vgActionBar.findViewById(R.id.vg_back);
		mVgMore=(ViewGroup)vgActionBar.findViewById(R.id.vg_more);
		mVgSubscribe=(ViewGroup)vgActionBar.findViewById(R.id.vg_subscribe);
		mTvTitle=(TextView)vgActionBar.findViewById(R.id.tv_title);
		mTvSubscribe=(TextView)vgActionBar.findViewById(R.id.tv_subscribe);
		mTvUnSubscribe=(TextView)vgActionBar.findViewById(R.id.tv_unsubscribe);
		mPbRunning=(ProgressBar)vgActionBar.findViewById(R.id.pb_running);
		mPullrefresh=(PullRefreshListViewTemplet)findViewById(R.id.view_pullrefresh);
		
		mTvTitle.setText(mTagName);
		mVgBack.setOnClickListener(mOnActionAreaClick);
		mVgMore.setOnClickListener(mOnActionAreaClick);
		mVgSubscribe.setOnClickListener(mOnActionAreaClick);
		
		mAdapter=new NewsInfoAdapter(this,mListNews,true);
		mPullrefresh.init(true, mEventListener, mAdapter, 
				getString(R.string.nothing_tips_strategytag),"","");
		
		// Disabled until onGetDataPost enables it, so the toggle is not used before the server
		// flag has replaced the intent value.
		mVgSubscribe.setEnabled(false);
		showSubscribeView(mIsSubscribed);
		NewsInfo.addNewsChangeListener(this);
	}
	
	private View.OnClickListener mOnActionAreaClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id==R.id.vg_back){
				finish();
			}else if(id==R.id.vg_more){
				Intent intent=new Intent(StrategyTagNewslistActivity.this,AlltagsActivity.class);
				startActivity(intent);
			}else if(id==R.id.vg_subscribe){
				if(!LoginInfo.getInstance().isLoginSuccess()){
					Intent intent=new Intent(StrategyTagNewslistActivity.this,LoginActivity.class);
					startActivity(intent);
				}else if(mPbRunning.getVisibility()!=View.VISIBLE){
					showRunningView();
					new AsyncTaskSubscribe().executeOnExecutor(SystemContext.getInstance().getExecutor());
				}
			}
		}
	};
	
	/**
	 * Shows exactly one of the two labels and hides the progress bar. INVISIBLE keeps the layout
	 * size stable when the labels swap.
	 */
	private void showSubscribeView(boolean isSubscribe){
		if(isSubscribe){
			mTvSubscribe.setVisibility(View.VISIBLE);
			mTvUnSubscribe.setVisibility(View.INVISIBLE);
			mPbRunning.setVisibility(View.INVISIBLE);
		}else{
			mTvSubscribe.setVisibility(View.INVISIBLE);
			mTvUnSubscribe.setVisibility(View.VISIBLE);
			mPbRunning.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showRunningView(){
		mTvSubscribe.setVisibility(View.INVISIBLE);
		mTvUnSubscribe.setVisibility(View.INVISIBLE);
		mPbRunning.setVisibility(View.VISIBLE);
	}

	
	PullRefreshListViewTemplet.EventListener mEventListener=new PullRefreshListViewTemplet.EventListener() {	
		@Override
		public boolean onGetDataPost(Object paramObject) {
			@SuppressWarnings("unchecked")
			List<NewsInfo> listNews=(List<NewsInfo>)paramObject;
			// A failed load leaves the current list and the disabled or enabled state unchanged.
			if (listNews == null) {
				return false;
			}
			mVgSubscribe.setEnabled(true);
			mListNews.clear();
			mListNews.addAll(listNews);
			// Redraws the labels with the flag that onGetData just stored.
			showSubscribeView(mIsSubscribed);
			return true;
		}
		
		@Override
		public Object onGetData() {
			// The request starts at offset 0. The returned list carries the news list at index 0
			// and a Boolean subscription flag at index 1.
			List<Object> listRet=NewsInfoService.getInstance().getNewsListByTag(mTagName, LIMIT, 0,"strategy_new");
			if(listRet!=null){
				mIsSubscribed=(Boolean)listRet.get(1);
				return listRet.get(0);
			}else{
				return null;
			}
		}
		
		@Override
		public void onTipsClick() {
				
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NewsInfo newsInfo=mListNews.get((int)id);
			// Marks the item as read in the local table before opening it.
			CommonInfoDao.getInstance().insertReadedTable("column_common", newsInfo);
			NewsWebActivity.show(StrategyTagNewslistActivity.this, newsInfo, true,true,false);
		}
		
		@Override
		public boolean needLogin() {
			return false;
		}
		
		@Override
		public boolean onGetMoreDataPost(Object paramObject) {
			@SuppressWarnings("unchecked")
			List<NewsInfo> listNews=(List<NewsInfo>)paramObject;
			if(listNews!=null){
				// An empty page means everything is loaded. The toast tells the user, and adding
				// an empty list leaves the data unchanged.
				if(listNews.size()==0){
					ToastUtil.showToast(getResources().getString(R.string.already_load_all),Gravity.CENTER,Toast.LENGTH_SHORT);
				}
				mListNews.addAll(listNews);
				return true;
			}
			return false;
		}
		
		@Override
		public Object onGetMoreData() {
			// The offset is the current count, so pages follow on: after 50 items, the next
			// request starts at 50. The flag at index 1 is ignored here.
			List<Object> listRet=NewsInfoService.getInstance().getNewsListByTag(mTagName, LIMIT, mListNews.size(),"strategy_new");
			if(listRet!=null){
				return listRet.get(0);
			}
			return null;
		}
		
		@Override
		public int onGetItemCount() {
			return mListNews.size();
		}
		
		@Override
		public boolean onGetBufferData() {
			return false;
		}
	};
	
	@Override
	public void onNewsInfoChange(NewsInfo newsIn) {
		// Each held item equal to the changed one copies its opinion data and is saved locally.
		// The adapter then redraws once.
		for(NewsInfo newsInfo:mListNews){
			if(newsInfo.equals(newsIn)){
				newsInfo.syncOpinion(newsIn);
				CommonInfoDao.getInstance().updateNewsInfoOpinion(newsInfo);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	//异步任务
	private class AsyncTaskSubscribe extends AsyncTask<Void, Void, HttpResult>{
		/**
		 * Snapshot of the flag taken when the task is created on a tap. The request and the
		 * success branch both use it, so a reload that changes mIsSubscribed during the request
		 * cannot change what the result means.
		 */
		private final boolean mWasSubscribed=mIsSubscribed;
		
		@Override
		protected HttpResult doInBackground(Void... params) {
			// The direction depends on the state when the task was created: subscribed removes, otherwise adds.
			if(mWasSubscribed){
				return NewsInfoService.getInstance().removeNewsTagSubscribe(mTagName);
			}else{
				return NewsInfoService.getInstance().addNewsTagSubscribe(mTagName);
			}
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			// On any failure the labels are redrawn from the current flag. This also hides the
			// progress bar, which makes the toggle tappable again.
			if(result==null||result.resCode!=Constants.RES_CODE_SUCC){
				showSubscribeView(mIsSubscribed);
			}
			if(result == null){
				// A null result while the network is available shows no toast, only the restored
				// labels.
				if(!HttpUpDownUtil.isNetworkAvailable(StrategyTagNewslistActivity.this)){
					ToastUtil.showToast(getString(R.string.error_network), Gravity.CENTER,Toast.LENGTH_SHORT);
				}
			}else{
				if(result.resCode!=Constants.RES_CODE_SUCC){
					ToastUtil.showToast(result.resReason, Gravity.CENTER,Toast.LENGTH_SHORT);
				}else{
					// The state is set opposite to the starting state only when resCode is 0.
					if(mWasSubscribed){
						mIsSubscribed=false;
						showSubscribeView(mIsSubscribed);
						ToastUtil.showToast(getString(R.string.unsubscribe_tag_succ_tip), Gravity.CENTER,Toast.LENGTH_SHORT);
					}else{
						mIsSubscribed=true;
						showSubscribeView(mIsSubscribed);
						// A successful subscribe shows a long toast, while an unsubscribe shows a
						// short one.
						ToastUtil.showToast(getString(R.string.subscribe_tag_succ_tip), Gravity.CENTER,Toast.LENGTH_LONG);
					}
				}
			}
		}
	}

}
