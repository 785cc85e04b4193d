/*
 * Shows a ViewMyMessage panel in one of two modes, chosen by a boolean intent extra. The mode
 * picks the action bar title and is passed to the panel's init before initView builds it. The back
 * button runs the base handler then finishes, while a fling finishes directly.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.myzone.ViewMyMessage;

/*****************************************************************************
 * 推送消息
 *****************************************************************************/
public class PushMessageActivity extends ActionBarActivity {

	/**
	 * Intent extra key that callers set to true to open broadcast mode. When the extra is absent,
	 * the mode defaults to false.
	 */
	public final static String TAG_IS_BROAD_MSG = "tag_is_broad_msg";	
	
	private boolean mIsBroadMsg;
	
	private ViewMyMessage mViewMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message);
		
		mIsBroadMsg = getIntent().getBooleanExtra(TAG_IS_BROAD_MSG, false);
		
		if (mIsBroadMsg) {
			initActionBar("系统广播", new int[0], new int[0]);
		} else {
			initActionBar("我的私信", new int[0], new int[0]);
		}
		
		mViewMessage = (ViewMyMessage)findViewById(R.id.view_my_message);
		// init receives the mode before initView runs, so the view is built for the chosen mode.
		mViewMessage.init(mIsBroadMsg);
		mViewMessage.initView();
	}
	
	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}
	
	@Override
	protected boolean onFlingFinish() {
		// Unlike the back button, a fling skips super.onActionBarBackClick().
		finish();
		return true;
	}

}
