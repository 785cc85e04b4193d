package com.netease.pangu.tysite.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.comment.CommentMsgActivity;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.tasks.GetMainRoleAsyncTask;
import com.netease.pangu.tysite.userinfo.view.ViewMessageItem;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

/**
 * Message centre with five entries, each opening its own screen. Unread dots are recomputed on
 * every resume.
 */
public class MyMessageActivity extends ActionBarActivity{
	
	private ViewMessageItem mViewGouda;
	private ViewMessageItem mViewMyMessage;
	private ViewMessageItem mViewBroadMessage;
	private ViewMessageItem mViewComment;
	private ViewMessageItem mViewLeaveMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		initActionBar(R.string.infoitem_mymessage,new int[]{},new int[]{});
		initView();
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

	private void initView(){
		mViewGouda=(ViewMessageItem) findViewById(R.id.view_gouda);
		mViewMyMessage=(ViewMessageItem) findViewById(R.id.view_my_message);
		mViewBroadMessage=(ViewMessageItem) findViewById(R.id.view_broad_message);
		mViewComment=(ViewMessageItem) findViewById(R.id.view_comment);
		mViewLeaveMsg=(ViewMessageItem)findViewById(R.id.view_leave_msg);
		
		mViewMyMessage.init(R.drawable.message_icon_mymessage, "我的私信");
		mViewGouda.init(R.drawable.message_icon_gouda, "撩一下");
		mViewBroadMessage.init(R.drawable.message_icon_broad, "系统广播");
		mViewComment.init(R.drawable.message_icon_comment, "评论");
		mViewLeaveMsg.init(R.drawable.myzone_leavemsg,"留言");
		
		mViewGouda.setOnClickListener(mOnClick);
		mViewMyMessage.setOnClickListener(mOnClick);
		mViewBroadMessage.setOnClickListener(mOnClick);
		mViewComment.setOnClickListener(mOnClick);
		mViewLeaveMsg.setOnClickListener(mOnClick);
	}
	 /**
	  * Dispatches on view id. Each branch records its tracking event before it navigates.
	  */
	 View.OnClickListener mOnClick = new View.OnClickListener() {
	        public void onClick(View v) {
	            switch (v.getId()) {
	                case R.id.view_my_message:
	                	SystemContext.getInstance().trackEvent("me_msg_mine_c");
	                	Intent intentMyMessage = new Intent(MyMessageActivity.this, PushMessageActivity.class);
	                	// PushMessageActivity serves both private and broadcast messages.
	                	// tag_is_broad_msg selects which.
	                	intentMyMessage.putExtra("tag_is_broad_msg", false);
	                	startActivity(intentMyMessage);
	                	break;
	                case R.id.view_gouda:
	                	SystemContext.getInstance().trackEvent("me_msg_hello_c");
	                	// Hello messages need a main role. When none is cached, one is fetched
	                	// first, and the screen opens only if the fetch succeeds.
	                	if (SystemEnvirment.getCurrentMainRole() != null) {
	                		Intent intentGouda = new Intent(MyMessageActivity.this, GoudaMessageActivity.class);
		                	startActivity(intentGouda);
						} else {
							GetMainRoleAsyncTask getMainRoleAsyncTask = new GetMainRoleAsyncTask(MyMessageActivity.this, new GetMainRoleAsyncTask.OnGetMainRoleListener() {
								
								@Override
								public void onGetMainRole(boolean success, RoleInfo roleInfo) {
									if (!success) {
										HttpUpDownUtil.checkAndTipsNetworkError("获取主角色失败！");
									} else {
										Intent intentGouda = new Intent(MyMessageActivity.this, GoudaMessageActivity.class);
					                	startActivity(intentGouda);
									}
								}
							});
							// The task runs on the app's shared executor, not on AsyncTask's
							// default queue.
							getMainRoleAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor(), new Void[]{});
						}
	                	break;
	                case R.id.view_broad_message:
	                	SystemContext.getInstance().trackEvent("me_msg_notice_c");
	                	Intent intentBroadMessage = new Intent(MyMessageActivity.this, PushMessageActivity.class);
	                	intentBroadMessage.putExtra("tag_is_broad_msg", true);
	                	startActivity(intentBroadMessage);
	                	break;
	                case R.id.view_comment:
	                	SystemContext.getInstance().trackEvent("me_msg_comment_c");
	                	Intent intentComment = new Intent(MyMessageActivity.this, CommentMsgActivity.class);
	                	startActivity(intentComment);
	                	break;
	                case R.id.view_leave_msg:
	                	SystemContext.getInstance().trackEvent("me_msg_chat_c");
	                	// Leave messages also need a main role. After a fetch, a successful result
	                	// with a null role shows a toast asking the user to set one instead of
	                	// opening the screen.
	                	if (SystemEnvirment.getCurrentMainRole() != null) {
	                		Intent intentLeaveMsg = new Intent(MyMessageActivity.this, LeaveMessagesActivity.class);
		                	startActivity(intentLeaveMsg);
						} else {
							GetMainRoleAsyncTask getMainRoleAsyncTask = new GetMainRoleAsyncTask(MyMessageActivity.this, new GetMainRoleAsyncTask.OnGetMainRoleListener() {
								
								@Override
								public void onGetMainRole(boolean success, RoleInfo roleInfo) {
									if (!success) {
										HttpUpDownUtil.checkAndTipsNetworkError("获取主角色失败！");
									} else if (roleInfo == null) {
										ToastUtil.showToast("您还没有设置主角色哦~", Gravity.CENTER, Toast.LENGTH_SHORT);
									} else {
										Intent intentLeaveMsg = new Intent(MyMessageActivity.this, LeaveMessagesActivity.class);
					                	startActivity(intentLeaveMsg);
									}
								}
							});
							getMainRoleAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor(), new Void[]{});
						}
	                	break;
	            }
	        }
	    };
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Read on every resume, so the dots reflect anything marked read in the screens opened
    	// from here.
    	RoleInfo mRoleInfo = SystemEnvirment.getCurrentMainRole();
    	// Role-scoped flags are checked by roleId, which is empty when there is no main role.
    	// User-scoped flags are checked by username, which is null unless logged in.
    	String roleId = mRoleInfo == null ? "":mRoleInfo.getGbId();
    	String username = null;
    	if(LoginInfo.getInstance().isLoginSuccess()){
    		username = LoginInfo.getInstance().getUserName();
    	}
    	// A dot is shown whenever the stored state for that entry is not the newest.
    	mViewMyMessage.showUnreadFlag(!TianyuConfig.isNewestUserMsg(username));
		mViewBroadMessage.showUnreadFlag(!TianyuConfig.isNewestBroadMsg());
		mViewLeaveMsg.showUnreadFlag(!TianyuConfig.isNewestLeaveMessage(roleId));
		mViewGouda.showUnreadFlag(!TianyuConfig.isNewestGoudaMessage(roleId));
		mViewComment.showUnreadFlag(!TianyuConfig.isNewestCommentMsg(username));
    }
}
