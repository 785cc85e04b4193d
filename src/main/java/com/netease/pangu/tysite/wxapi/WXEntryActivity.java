/*
 * Receives WeChat SDK callbacks. Each intent that starts or reaches this activity goes to
 * WXShareHelper, with this activity as the event handler. The share response then becomes a
 * success report or a toast, and the activity closes. Analytics tracking is enabled on create,
 * then resumed and closed with the activity lifecycle.
 */
package com.netease.pangu.tysite.wxapi;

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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", Config.getAppVersion(this), "Download");
        WXShareHelper.getInstance().handleIntent(this.getIntent(), this);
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
        // Replacing the stored intent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        WXShareHelper.getInstance().handleIntent(intent,this);
    }
    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not processed; the activity just closes.
        finish();
    }

    /**
     * 分享回调
     * 0 成功
     * -2 用户取消
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ShareUtil.onShareSuccess(false);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtil.showToast(getString(R.string.sharecancel), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            // Every other error code ends in a generic failure toast.
            ToastUtil.showToast("分享失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
        }
        // Finishes in all three branches, so the activity does not stay open after a response.
        finish();
    }
}
