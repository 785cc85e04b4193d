/*
 * Shares text and web pages to a Yixin chat or to the timeline. getInstance() lazily builds one
 * instance whose init() takes the app Context, then creates and registers the IYXAPI handle. Each
 * send method fills a message data object, wraps it in a YXMessage and passes a
 * SendMessageToYX.Req to sendRequest, with true for isShareSession giving scene 0 and false giving
 * scene 1.
 */
package com.netease.pangu.tysite.share.yixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.ImageUtils;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

public class YXShareHelper {

	private static YXShareHelper mYXSharehelper;
	private static Object mSyncobj = new Object();

	/** ---------- public methods---------- */
	public static YXShareHelper getInstance() {
		// Creation and init() both run under the lock, so the handle is registered before any
		// caller receives the instance.
		synchronized (mSyncobj) {
			if (mYXSharehelper == null) {
				mYXSharehelper = new YXShareHelper();
				mYXSharehelper.init();
			}
		}
		return mYXSharehelper;
	}

	public boolean isYXAppInstalled() {
		// Relies on init() having set mYXapi, which getInstance() guarantees.
		return mYXapi.isYXAppInstalled();
	}

	/**
	 * 分享文本
	 * 
	 * @param isShareSession
	 *            true分享到会话，false分享到朋友圈
	 * @param text
	 * @param description
	 */
	public void sendText(boolean isShareSession, String text, String description) {
		YXTextMessageData textObj = new YXTextMessageData();
		textObj.text = text;

		YXMessage msg = new YXMessage();
		msg.messageData = textObj;
		msg.description = description;

		SendMessageToYX.Req req = new SendMessageToYX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// 0: session, 1: timeline
		req.scene = isShareSession ? 0 : 1;
		mYXapi.sendRequest(req);
	}

	/**
	 * 分享网页
	 * 
	 * @param isShareSession
	 *            true分享到会话，false分享到朋友圈
	 * @param webPageUrl
	 * @param title
	 * @param description
	 */
	public void sendWebpage(boolean isShareSession, String webPageUrl, String title, String description) {
		YXWebPageMessageData webpageObj = new YXWebPageMessageData();
		webpageObj.webPageUrl = webPageUrl;

		YXMessage msg = new YXMessage();
		msg.messageData = webpageObj;
		msg.title = title;
		msg.description = description;
		// The thumbnail is the bundled flag drawable encoded at its decoded size, with no scaling
		// step.
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ty_flag_big);
		msg.thumbData = ImageUtils.bmpToByteArray(bmp, true); // 设置缩略图

		SendMessageToYX.Req req = new SendMessageToYX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// 0: session, 1: timeline
		req.scene = isShareSession ? 0 : 1;
		mYXapi.sendRequest(req);
	}

	/** ---------- private methods---------- */
	private Context mContext;
	private IYXAPI mYXapi;

	private void init() {
		// Runs once, on the first getInstance(); the handle must be registered before any request
		// is sent.
		mContext = SystemContext.getInstance().getContext();
		mYXapi = YXAPIFactory.createYXAPI(mContext, "YOUR_YX_APP_ID");
		mYXapi.registerApp();
	}

	/**
	 * Request id is the type prefix followed by the current millis, so "text" at millis 12345
	 * gives "text12345"; a null type gives only the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
