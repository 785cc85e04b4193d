/*
 * Lists push messages, either the logged-in user's own or broadcast ones, in a pull-to-refresh
 * list and opens the matching target when a row is tapped. The constructors only store the
 * context, so init(isBroadcast) must run before initView. init picks the mode, inflates the layout
 * and creates the adapter, which initView then hands to the widget together with mEventListener. A
 * null mUrs marks broadcast mode and chooses the page size, the pull mode and where the newest id
 * is recorded. Fetched pages fill mListMessages, which the adapter renders and the click handler
 * indexes by id.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.TextMessageActivity;
import com.netease.pangu.tysite.common.model.PushMessageInfo;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.userinfo.service.UserMessageService;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.WebActivity;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ViewMyMessage extends RelativeLayout {

	/**
	 * Page size for a user's own messages. Broadcast refreshes load BROADCAST_LIMIT instead.
	 */
	private static final int LIMIT = 50;
	private static final int BROADCAST_LIMIT = 20;
	
	private PullRefreshListViewTemplet mPullrefresh;

	private MessageAdapter mAdapter;
	private boolean mIsInited;
    private Context mCtx;

    private List<PushMessageInfo> mListMessages = new ArrayList<PushMessageInfo>();
    
    /**
     * Null in broadcast mode, otherwise the login user name whose messages are fetched.
     */
    private String mUrs;
    
    public ViewMyMessage(Context context) {
    	super(context);
    	mCtx = context;
    }

    public ViewMyMessage(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mCtx = context;
    }
    
    public void init(boolean isBroadcast){
    	if(isBroadcast){
    		// This null is what each later broadcast check tests for.
    		mUrs = null;
    	}else{
    		mUrs = LoginInfo.getInstance().getUserName();
    	}
    	
    	// Inflation happens here rather than in the constructors, so calling initView before init
    	// would find no widget.
    	LayoutInflater.from(mCtx).inflate(R.layout.view_mymessage, this, true);
    	mPullrefresh = (PullRefreshListViewTemplet)findViewById(R.id.view_pullrefresh);

    	mAdapter = new MessageAdapter();
    }
    
    public void initView(){
    	if(!mIsInited){
    		mPullrefresh.init(true, mEventListener, mAdapter, mCtx.getString(R.string.nothing_tips_mymessage), "", "");
        	mPullrefresh.setDividerHeight(1);
    		
    		if(mUrs == null){
    			// In broadcast mode only pull-from-start is enabled, so the list refreshes from
    			// the top but offers no pull to load more.
    			mPullrefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    		}

    		mIsInited = true;
    	}
    	
    }
    
    PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener(){

		@Override
		public Object onGetData() {
			// Refresh always starts at offset 0 and asks for 20 items in broadcast mode, 50 for a
			// user.
			return UserMessageService.getInstance().getUserMessages(
					(mUrs == null ? BROADCAST_LIMIT : LIMIT), 0, mUrs);
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onGetDataPost(Object objData) {
			List<PushMessageInfo> listData = (List<PushMessageInfo>)objData;
			
			if(listData == null){
				return false;
			}else{
				// The fetched list replaces the current one and is the list that later pages
				// append to.
				mListMessages = listData;
				
				long newestId = -1;
				
				if(mListMessages.size() > 0){
					newestId = mListMessages.get(0).getId();
				}
				
				// A blank name, not only null, records under the broadcast key. -1 is stored when
				// the page is empty, otherwise the first entry's id.
				if(StringUtil.isBlank(mUrs)){
					TianyuConfig.setNewestBroadcastMsg(newestId);
				}else{
					TianyuConfig.setNewestUserMsg(mUrs, newestId);
				}

				return true;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object onGetMoreData() {
			// The offset is the number of messages held. In broadcast mode the limit passed is 0.
			return UserMessageService.getInstance().getUserMessages(
					(mUrs == null ? 0 : LIMIT), mListMessages.size(), mUrs);
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onGetMoreDataPost(Object objData) {
			List<PushMessageInfo> listData = (List<PushMessageInfo>)objData;
			
			if(listData == null){
				return false;
			}
			
			// An empty page shows the already-loaded-all toast and keeps the list.
			if(listData.size() == 0){
				ToastUtil.showToast(mCtx.getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
			}else{
				mListMessages.addAll(listData);
			}
			
			return true;
		}

		@Override
		public int onGetItemCount() {
			return mListMessages.size();
		}

		@Override
		public void onItemClick(AdapterView<?> parentView, View itemView, int position,
				long id) {	
			// The id equals the position, as getItemId returns, and indexes the list directly.
			PushMessageInfo item = mListMessages.get((int)id);
			if(item.getType() == PushMessageInfo.TYPE_INNERNEWS){
				try{
					// Inner news carries its id as a string. A non-numeric value is printed and
					// sent to Crashlytics, and nothing opens.
					long newsId = Long.parseLong(item.getNewsId());
					NewsWebActivity.show(mCtx, newsId, false);
				}catch(NumberFormatException e){
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}else if(item.getType() == PushMessageInfo.TYPE_OUTNEWS){
				// Outside news without a URL opens its title and details as plain text.
				if(StringUtil.isBlank(item.getUrl())){
					Intent inMsg = new Intent(mCtx, TextMessageActivity.class);
					inMsg.putExtra("textmsg_tag_title", item.getMsgTitle());
					inMsg.putExtra("textmsg_tag_content", item.getMsgDetails());
					mCtx.startActivity(inMsg);
				}else{
					//对URL进行解析
					Map<String, String> params = StringUtil.parseUrlParams(item.getUrl());
					// Keys are tested in the order tyid, glid, yldid, so a URL carrying several
					// uses the first. Only glid passes true to NewsWebActivity.show. A non-numeric
					// value is printed and nothing opens.
					if(params.containsKey("tyid")){//主站文章
						try{
							long tyid = Long.parseLong(params.get("tyid"));
							NewsWebActivity.show(mCtx, tyid, false);
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
					}else if(params.containsKey("glid")){ //攻略频道
						try{
							long glid = Long.parseLong(params.get("glid"));
							NewsWebActivity.show(mCtx, glid, true);
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
					}else if(params.containsKey("yldid")){ //娱乐道
						try{
							long yldid = Long.parseLong(params.get("yldid"));
							NewsWebActivity.show(mCtx, yldid, false);
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
					}else{
						// A URL with none of the three keys opens in the generic web page with the
						// item's title.
						WebActivity.show(mCtx, item.getUrl(), item.getTitle(), false);
					}
				}
			}else if(item.getType() == PushMessageInfo.TYPE_ADD_FRIEND){//新增苟大用户
				String fromGbId = null;
				
				//解析json，获得fromGbId
				JSONObject jsonObject = null;
				try{
					// The details text is parsed as JSON, and fromGbId is taken only when present
					// and not JSON null.
					jsonObject = new JSONObject(item.getMsgDetails());
					if(jsonObject.has("fromGbId") && !jsonObject.isNull("fromGbId")){
						fromGbId = jsonObject.getString("fromGbId");
					}
					
					//打开人物详情页
					if(!TextUtils.isEmpty(fromGbId)){
						new GetAndShowPersonPageAsyncTask(getContext(), "", 0, "", fromGbId, null)
						.executeOnExecutor(SystemContext.getInstance().getExecutor());
					}
					
				}catch(Exception e){
					// Malformed JSON, or any other exception in this block, is printed and the tap
					// does nothing.
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean onGetBufferData() {
			return false;
		}

		@Override
		public void onTipsClick() {
		}

		@Override
		public boolean needLogin() {
			return false;
		}
    	
    };
    
    private class MessageAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mListMessages.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mListMessages.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_mymessage_item, null);
				// The click background is set once per inflated row and kept when the row is
				// reused.
				convertView.setBackgroundResource(R.drawable.common_white_click_background);
			}
			TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			ImageView ivRead = (ImageView)convertView.findViewById(R.id.iv_unread_flag);
			TextView tvTime = (TextView)convertView.findViewById(R.id.tv_time); 
			TextView tvDesp = (TextView)convertView.findViewById(R.id.tv_desp); 

			//bind data
			PushMessageInfo item =  mListMessages.get(position);
			tvTitle.setText(item.getMsgTitle());
			tvTime.setText(StringUtil.getReadableTime(item.getMsgTime()));
			tvDesp.setText(item.getAlert());

			// The unread flag is hidden for every row.
			ivRead.setVisibility(View.INVISIBLE);
			
			// New layout params are built on each bind to fix the row height from the dimension,
			// with getDimension's float truncated to int.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 
					AbsListView.LayoutParams.MATCH_PARENT);
			layoutParams.height = (int)getResources().getDimension(R.dimen.mymsg_item_height);
			convertView.setLayoutParams(layoutParams);
			return convertView;
		}
	}
	
}
