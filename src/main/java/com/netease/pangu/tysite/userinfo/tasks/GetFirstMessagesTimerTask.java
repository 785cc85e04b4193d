/*
 * Periodically polls the server, while a user is logged in, for the newest comment, message board
 * and offline messages. It stores their markers through TianyuConfig, then asks MainActivity to
 * refresh unread flags from local data. start creates a java.util.Timer whose first run comes 10
 * seconds later and repeats every mInterval milliseconds, and stop cancels it. mStarted guards
 * both, so a repeated start or stop does nothing.
 */
package com.netease.pangu.tysite.userinfo.tasks;

import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgInfo;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.comment.model.CommentMessage;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.userinfo.service.LeaveMsgService;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.common.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFirstMessagesTimerTask {

	private boolean		mStarted;
	private Timer		mTimer;
	private int			mInterval;

	public GetFirstMessagesTimerTask(int intervalMillis) {
		mInterval = intervalMillis;
	}

	public void start() {
		
		if (mStarted) {
			return;
		}

		mStarted = true;
		
		// A new Timer is created on every start because a cancelled Timer cannot schedule tasks
		// again.
		mTimer = new Timer();

		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				// The task runs on the Timer's background thread. When no user is logged in it
				// skips this tick and tries again on the next one.
				if (!LoginInfo.getInstance().isLoginSuccess()) {
					return;
				}

				HttpResult result = LeaveMsgService.getInstance().getFirstMessages();

				// A missing result, or any response code other than RES_CODE_SUCC, skips the whole
				// tick, including the unread refresh.
				if (result == null || result.resCode != Constants.RES_CODE_SUCC) {
					return;
				}
				
				UserInfo userInfo = LoginInfo.getInstance().getUserInfo();

				try {
					
					JSONObject data = new JSONObject(result.data);
					// Each of the three sections has its own try, so a bad entry in one does not
					// stop the others. Absent keys give null from optJSONObject and are skipped.
					try {
						JSONObject firstMsgComment = data.optJSONObject("firstMessageComment");
						if(firstMsgComment != null){
							CommentMessage commentMsg = (CommentMessage) JSONUtils.decodeJsonToObject(CommentMessage.class, firstMsgComment);
							// The comment marker is keyed by user name, so it is stored even when
							// there is no main role.
							TianyuConfig.setServerNewestCommentMsg(userInfo.getUserName(),commentMsg.getId());
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (SystemEnvirment.getCurrentMainRole() == null) {
						// The returned list is ignored; the main role is read again from
						// SystemEnvirment just after this call.
						RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, 1);
					}

					RoleInfo mainRole = SystemEnvirment.getCurrentMainRole();

					// Without a main role, this return leaves run, so the board and offline
					// sections are skipped and so is refreshUnreadFlagByLocal.
					if (mainRole == null) {
						return;
					}
					
					try {
						JSONObject firstMsgboardMsg = data.optJSONObject("firstMsgBoardMsg");
						if(firstMsgboardMsg != null){
							LeaveMsgInfo leaveMsgInfo = (LeaveMsgInfo) JSONUtils.decodeJsonToObject(LeaveMsgInfo.class, firstMsgboardMsg);
							String gbId = mainRole.getGbId();
							// Board and offline markers are keyed by the main role's gbId and
							// record the entry's opnuid and time.
							TianyuConfig.setServerNewestMsgboard(gbId, leaveMsgInfo.getOpnuid(), leaveMsgInfo.getTime());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						JSONObject firstOfflineMsg = data.optJSONObject("firstOfflineMsg");
						if(firstOfflineMsg != null){
							LeaveMsgInfo leaveMsgInfo = (LeaveMsgInfo) JSONUtils.decodeJsonToObject(LeaveMsgInfo.class, firstOfflineMsg);
							String gbId = mainRole.getGbId();
							TianyuConfig.setServerNewestLeaveMessage(gbId, leaveMsgInfo.getOpnuid(), leaveMsgInfo.getTime());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} catch (JSONException e) {
					// Only a failure to parse the whole data string lands here; the unread refresh
					// still runs after it.
					e.printStackTrace();
				}
				
				MainActivity.refreshUnreadFlagByLocal();
			}
		};

		// Timer.schedule with a period repeats with fixed delay. For example, with mInterval 60000
		// the runs come at about 10 s, 70 s and 130 s after start.
		mTimer.schedule(task, 10000, mInterval);

	}

	public void stop() {
		if (mStarted) {
			mTimer.cancel();
			mStarted = false;
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

}
