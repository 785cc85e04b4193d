/*
 * Broadcast receiver that supplies the app id to the Yixin SDK's base receiver; its
 * onAfterYixinStart only defers to the base class.
 */
package com.netease.pangu.tysite.share.yixin;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

public class YXRegisterBroadcastReceiver extends YXAPIBaseBroadcastReceiver{
	@Override
	protected String getAppId() {
		return "YOUR_YX_APP_ID";
	}
	
	@Override
	protected void onAfterYixinStart(YXMessageProtocol protocol) {
		super.onAfterYixinStart(protocol);
	}
}
