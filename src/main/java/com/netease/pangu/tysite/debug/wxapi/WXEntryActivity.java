/*
 * Receives the share SDK's callbacks for this app: onCreate and onNewIntent hand the incoming
 * intent to WXShareHelper.handleIntent with this activity as the IWXAPIEventHandler. onResp turns
 * the result code into a success callback or a toast, and every callback ends by closing the
 * activity. The DATracker session is resumed and closed along with the activity's resume and
 * pause.
 */
package com.netease.pangu.tysite.debug.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.mobidroid.DATracker;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.share.weixin.WXShareHelper;
import com.netease.pangu.tysite.utils.ShareUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", Config.getAppVersion(this),"Download");
		WXShareHelper.getInstance().handleIntent(WXEntryActivity.this.getIntent(), WXEntryActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DATracker.getInstance().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DATracker.getInstance().close();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it instead of the one the
		// activity was first created with.
		setIntent(intent);
		WXShareHelper.getInstance().handleIntent(intent, WXEntryActivity.this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not processed; the activity simply closes.
		finish();
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK counts as success and user cancellation gets its own message; any other code
		// falls through to the generic failure toast.
		if(resp.errCode == BaseResp.ErrCode.ERR_OK){
			ShareUtil.onShareSuccess(false);
		}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
			ToastUtil.showToast(getString(R.string.sharecancel), Gravity.CENTER,Toast.LENGTH_SHORT);
		}else{
			ToastUtil.showToast("分享失败！", Gravity.CENTER,Toast.LENGTH_SHORT);
		}
		finish();
	}

}
