/*
 * Makes a message-board author name clickable: a tap opens the replying role's personal page,
 * unless the role was deleted, in which case a toast says the page can't be entered. The name is
 * drawn without underline in one of two colors chosen by that same flag.
 */
package com.netease.pangu.tysite.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgInfo;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;

/**
 * 留言板中用于处理点击名字事件的
 */
public class LeaveMsgNameClickableSpan extends ClickableSpan {

	/**
	 * Fixed at construction, this flag chooses both the click action and the drawing color.
	 */
	private boolean mRoleIsDelete;
	private Context mCtx;

	public LeaveMsgNameClickableSpan(Context ctx, boolean roleisdelete) {
		super();
		this.mCtx = ctx;
		this.mRoleIsDelete = roleisdelete;
	}

	/**
	 * The tapped view's tag must hold the LeaveMsgInfo for this name. With no current main role
	 * the tap does nothing. Otherwise the page task runs on the shared SystemContext executor with
	 * the viewer's gbId, sex and server name and the message's reply gbId.
	 */
	@Override
	public void onClick(View widget) {
		if (mRoleIsDelete) {
			ToastUtil.showToast(mCtx.getString(R.string.leavemsg_cannot_enter_personalpage), Gravity.CENTER, Toast.LENGTH_SHORT);
		} else {
			LeaveMsgInfo leaveMsg = (LeaveMsgInfo) widget.getTag();
			RoleInfo currentRoleInfo = SystemEnvirment.getCurrentMainRole();
			if (currentRoleInfo!=null) {
				GetAndShowPersonPageAsyncTask mGetAndShowPersonPageAsyncTask = new GetAndShowPersonPageAsyncTask(mCtx, currentRoleInfo.getGbId(), currentRoleInfo.getSex(), currentRoleInfo.getServerName(), leaveMsg.getReplyGbId());
				mGetAndShowPersonPageAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
			}
		}
	}

	/**
	 * super applies the default link color and underline first; both are then overridden here.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		if (mRoleIsDelete) {
			ds.setColor(UIUtil.getColor(R.color.edit_hint_text_color));// 不可点击
		} else {
			ds.setColor(UIUtil.getColor(R.color.click_login_text_color));// 可点击
		}
		ds.setUnderlineText(false);
	}

}
