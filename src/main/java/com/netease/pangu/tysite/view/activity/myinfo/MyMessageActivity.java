package com.netease.pangu.tysite.view.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.service.tasks.GetMainRoleAsyncTask;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.activity.comment.CommentMsgActivity;
import com.netease.pangu.tysite.view.activity.leavemsg.LeaveMessagesActivity;
import com.netease.pangu.tysite.view.views.common.ViewMessageItem;

/****************************************************************************
 * 我的消息Activity
 ****************************************************************************/
public class MyMessageActivity extends ActionBarActivity {

	
	private ViewMessageItem mViewGouda;
	private ViewMessageItem mViewMyMessage;
	private ViewMessageItem mViewBroadMessage;
	private ViewMessageItem mViewComment;
	private ViewMessageItem mViewLeaveMsg;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		
		initActionBar(R.string.infoitem_mymessage, new int[0], new int[0]);
		
		initView();
	}	
	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();			
	}
	/**
	 * A swipe-to-finish gesture takes the same path as the back button; returning true consumes
	 * it.
	 */
	@Override
	protected boolean onFlingFinish() {
		onActionBarBackClick();
		return true;
	}
	private void initView() {
		mViewGouda = (ViewMessageItem)findViewById(R.id.view_gouda);
		mViewMyMessage = (ViewMessageItem)findViewById(R.id.view_my_message);
		mViewBroadMessage = (ViewMessageItem)findViewById(R.id.view_broad_message);
		mViewComment = (ViewMessageItem)findViewById(R.id.view_comment);
		mViewLeaveMsg = (ViewMessageItem) findViewById(R.id.view_leave_msg);
		
		mViewMyMessage.init(R.drawable.message_icon_mymessage, "我的私信");
		mViewGouda.init(R.drawable.message_icon_gouda, "撩一下");
		mViewBroadMessage.init(R.drawable.message_icon_broad, "系统广播");
		mViewComment.init(R.drawable.message_icon_comment, "评论");
		mViewLeaveMsg.init(R.drawable.myzone_leavemsg, "留言");
		
		mViewGouda.setOnClickListener(mOnClick);
		mViewMyMessage.setOnClickListener(mOnClick);
		mViewBroadMessage.setOnClickListener(mOnClick);
		mViewComment.setOnClickListener(mOnClick);
		mViewLeaveMsg.setOnClickListener(mOnClick);
	}
	
	/**
	 * One listener serves all five rows and dispatches on the clicked view's id. Each branch logs
	 * its tracking event before opening its screen.
	 */
	View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.view_gouda:
				SystemContext.getInstance().trackEvent("me_msg_hello_c");
				// The "撩一下" screen needs a main role. A cached role opens it at once; otherwise
				// the role is fetched first, and any successful fetch opens the screen.
				if (SystemEnvirment.getCurrentMainRole()!=null) {
					intent = new Intent(MyMessageActivity.this, GoudaMessageActivity.class);
					startActivity(intent);					
				}else {
					new GetMainRoleAsyncTask(MyMessageActivity.this,	new GetMainRoleAsyncTask.OnGetMainRoleListener() {							
							@Override
							public void onGetMainRole(boolean result, RoleInfo mainRole) {
								if (!result) {
									// A failed fetch only shows a network error tip and stays on
									// this screen.
									HttpUpDownUtil.checkAndTipsNetworkError("获取主角色失败！");
								} else {
											Intent intent = new Intent(MyMessageActivity.this,GoudaMessageActivity.class);
											startActivity(intent);
								}
							}
					}).executeOnExecutor(SystemContext.getInstance()
							.getExecutor());
				}
				
				break;
			case R.id.view_my_message:
				SystemContext.getInstance().trackEvent("me_msg_mine_c");
				intent = new Intent(MyMessageActivity.this, PushMessageActivity.class);
				// The private-message and broadcast rows open the same activity; this extra picks
				// the list, with false meaning private messages.
				intent.putExtra(PushMessageActivity.TAG_IS_BROAD_MSG, false);
				startActivity(intent);
				break;
			case R.id.view_broad_message:
				SystemContext.getInstance().trackEvent("me_msg_notice_c");
				intent = new Intent(MyMessageActivity.this, PushMessageActivity.class);
				intent.putExtra(PushMessageActivity.TAG_IS_BROAD_MSG, true);
				startActivity(intent);
				break;
			case R.id.view_comment:
				SystemContext.getInstance().trackEvent("me_msg_comment_c");
				intent = new Intent(MyMessageActivity.this, CommentMsgActivity.class);
				startActivity(intent);
				break;
				
			case R.id.view_leave_msg:
				SystemContext.getInstance().trackEvent("me_msg_chat_c");
				// The leave-message screen also needs a main role. When none is cached it is
				// fetched on demand.
				if (SystemEnvirment.getCurrentMainRole()==null) {
					new GetMainRoleAsyncTask(MyMessageActivity.this, new GetMainRoleAsyncTask.OnGetMainRoleListener() {
						@Override
						public void onGetMainRole(boolean result, RoleInfo mainRole) {
							if (!result) {
								HttpUpDownUtil.checkAndTipsNetworkError("获取主角色失败！");
							} else {
									// A fetch can succeed and still return no role; the user is
									// told to set one instead of opening the screen.
									if (mainRole==null) {
										ToastUtil.showToast("您还没有设置主角色哦~", 17, 0);
									}else {
										Intent intent = new Intent(MyMessageActivity.this, LeaveMessagesActivity.class);
										startActivity(intent);	
								}
							}
						}
					}).executeOnExecutor(SystemContext.getInstance().getExecutor());
					
				}else {
					intent = new Intent(MyMessageActivity.this, LeaveMessagesActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}			
		}
		
		
		
	};
	/**
	 * Unread dots are recomputed on every resume, so returning from a sub-screen that marked its
	 * messages read clears that dot.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		RoleInfo mainRole = SystemEnvirment.getCurrentMainRole();
		// Without a main role the role-keyed checks get an empty id. Without a login the
		// user-keyed checks get a null name.
		String roleId = "";
		if (mainRole != null) {
			roleId = mainRole.getGbId();
		}
		
		String userName = null;
		if (LoginInfo.getInstance().isLoginSuccess()) {
			userName = LoginInfo.getInstance().getUserInfo().getUserName();
		}
		
		// A dot shows whenever the stored state is not the newest. Private messages and comments
		// are keyed by user name, leave messages and "撩一下" by role id, and broadcasts by neither.
		mViewMyMessage.showUnreadFlag(!TianyuConfig.isNewestUserMsg(userName));
		mViewBroadMessage.showUnreadFlag(!TianyuConfig.isNewestBroadMsg());//消息广播
		mViewLeaveMsg.showUnreadFlag(!TianyuConfig.isNewestLeaveMessage(roleId));//留言
		
		mViewGouda.showUnreadFlag(!TianyuConfig.isNewestGoudaMessage(roleId));
		mViewComment.showUnreadFlag(!TianyuConfig.isNewestCommentMsg(userName));
		
	}
}
