/*
 * Shows the current main role's gouda messages in a pull-to-refresh list, or an empty panel when
 * there is nothing to show. The constructors inflate the layout and build the adapter. initView
 * later hands that adapter and mEventListener to the pull-refresh widget, once. The listener
 * fetches pages through GoudaService keyed by the role's gbId and stores them in mListMessages,
 * which the adapter renders and the click handler indexes. A first page replaces the list and
 * records its newest entry in TianyuConfig, while later pages are appended.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.content.Context;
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

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.userinfo.model.GoudaMsgInfo;
import com.netease.pangu.tysite.userinfo.service.GoudaService;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;

public class ViewMyGoudaMessage extends RelativeLayout{
	      
	/**
	 * Page size for each fetch. Offsets advance by the number of messages already held.
	 */
	private static final int LIMIT = 20;
	/**
	 * Guards initView so the widget is set up only once, even if initView is called repeatedly.
	 */
	private boolean mIsInited;
	
	private PullRefreshListViewTemplet mPullrefresh;
	private MessageAdapter mAdapter;
     
    private ViewGroup mVgNothing;
    
    private Context mCtx;

    private List<GoudaMsgInfo> mListMessages = new ArrayList<GoudaMsgInfo>();
    
    private RoleInfo mMainRole;
    
    public ViewMyGoudaMessage(Context context) {
    	super(context);
    	mCtx = context;
    	init();
    }

    public ViewMyGoudaMessage(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mCtx = context;
    	init();
    }
    
    private void init(){
    	// The role is read once at construction and is not re-read anywhere else in this class.
    	mMainRole = SystemEnvirment.getCurrentMainRole();
    	
    	LayoutInflater.from(mCtx).inflate(R.layout.view_mymessage, this, true);
    	mPullrefresh = (PullRefreshListViewTemplet)findViewById(R.id.view_pullrefresh);
    	mVgNothing = (ViewGroup)findViewById(R.id.vg_nothing);

    	mAdapter = new MessageAdapter();
    }
    
    public void initView(){
    	if(!mIsInited){
    		mPullrefresh.init(true, mEventListener, mAdapter, "", "", "");
        	mPullrefresh.setDividerHeight(1);
    		
    		mIsInited = true;
    	}
    }
    
    PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener(){

		@Override
		public Object onGetData() {
			// Without a main role no request is made, and onGetDataPost checks the role again to
			// show the empty panel.
			if(mMainRole == null){
				return null;
			}
			return GoudaService.getInstance().getMessages(mMainRole.getGbId(), LIMIT, 0);
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onGetDataPost(Object objData) {
			
			if(mMainRole == null){
				showViewNothing();
				return true;
			}
			
			// Unchecked cast: the object is expected to be the list returned by getMessages.
			List<GoudaMsgInfo> listData = (List<GoudaMsgInfo>)objData;
			
			if(listData == null){
				// A null list leaves the current messages and panels untouched and reports false
				// to the widget.
				return false;
			}else{
				if(listData.size() == 0){
					showViewNothing();
				}else{
					showViewOK();
				}
				
				// The fetched list itself becomes the backing list, so later pages are appended
				// into it.
				mListMessages = listData;
				
				String gdbid = mMainRole == null ? "" : mMainRole.getGbId();
				// With an empty first page both values stay -1. With a first entry of id 812 and
				// time 1700, those two are stored under the role's gbId, since the first element
				// is taken as the newest.
				long newestId = -1;
				long newestTime = -1;
						
				if(mListMessages.size() > 0){
					newestId = mListMessages.get(0).getId();
					newestTime = mListMessages.get(0).getTime();
				}
								
				TianyuConfig.setNewestGoudaMessage(gdbid, newestId, newestTime);
				return true;
			
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object onGetMoreData() {
			// The offset is the count already loaded. After two full pages of 20, it asks for 20
			// starting at 40.
			return GoudaService.getInstance().getMessages(mMainRole.getGbId(), LIMIT, mListMessages.size());
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onGetMoreDataPost(Object objData) {
			List<GoudaMsgInfo> listData = (List<GoudaMsgInfo>)objData;
			
			if(listData == null){
				return false;
			}
			
			if(listData.size() == 0){
				// An empty page means nothing more came back, so the list is left as is and a
				// toast says all is loaded.
				ToastUtil.showToast(mCtx.getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
			}else{
				mListMessages.addAll(listData);
			}
			
			return true;
		}

		@Override
		public int onGetItemCount() {
			if(mMainRole == null){
				String tips = mCtx.getString(R.string.ouyu_gouda_msglist_tips_need_bindrole);
				// With no role, the widget's tip line asks for a role to be bound and the list
				// counts as empty.
				mPullrefresh.refreshTips1(tips);
				return 0;
			}

			return mListMessages.size();
		}

		@Override
		public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {	
			// Ids below zero match no entry and are ignored. Other ids equal the position, because
			// getItemId returns it, and index mListMessages directly.
			if(id < 0){
				return;
			}
			GoudaMsgInfo item = mListMessages.get((int)id);
			
			// Opens the sender's person page on the shared executor, looked up by the message's
			// sender gbId.
			new GetAndShowPersonPageAsyncTask(mCtx, "", 0, "", item.getFromGbId())
			                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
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
			// The id is the position, and onItemClick relies on this to index the list.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Inflating without a parent drops the root's XML layout params. Each newly
				// inflated row therefore gets full width and the dimension's height set here.
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_gouda_msg_item, null);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 
						0);
				layoutParams.height = mCtx.getResources().getDimensionPixelOffset(R.dimen.ouyu_gouda_mymsg_item_height);
				convertView.setLayoutParams(layoutParams);
			}
			ImageView ivAvatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
			ImageView ivSex = (ImageView)convertView.findViewById(R.id.iv_sex);
			ImageView ivSameServer = (ImageView)convertView.findViewById(R.id.iv_same_server);
			TextView tvMessage = (TextView)convertView.findViewById(R.id.tv_message);
			ViewGroup vgDistanceArea = (ViewGroup)convertView.findViewById(R.id.vg_distance_area);
			TextView tvDistance = (TextView)convertView.findViewById(R.id.tv_distance);

			//bind data
			GoudaMsgInfo item =  mListMessages.get(position);
			
			GlideImageLoader.getInstance().displayRoundCorner(mCtx, item.getAppAvatarUrl(), ivAvatar, R.drawable.avatar_default_round_corner, true);
			tvName.setText(item.getAppNickName());
            UIUtil.setGenderImageView(ivSex, item.getAppSex());
			
			if(item.getIsSameServer()){
				ivSameServer.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the icon's space in the row.
				ivSameServer.setVisibility(View.INVISIBLE);
			}
			
            tvMessage.setText(item.getMessageInfo());
            
            if(StringUtil.isBlank(item.getDistance())){
            	// A blank distance removes the whole distance area, label included.
            	vgDistanceArea.setVisibility(View.GONE);
            }else{
            	vgDistanceArea.setVisibility(View.VISIBLE);
            	tvDistance.setText(item.getDistance());
            }

			return convertView;
		}
	}
		
	/**
	 * showViewOK and showViewNothing each make one of the list and the empty panel visible and
	 * hide the other.
	 */
	private void showViewOK(){
		mPullrefresh.setVisibility(View.VISIBLE);
		mVgNothing.setVisibility(View.GONE);
	}
	
	private void showViewNothing(){
		mPullrefresh.setVisibility(View.GONE);
		mVgNothing.setVisibility(View.VISIBLE);
	}
	
	
}
