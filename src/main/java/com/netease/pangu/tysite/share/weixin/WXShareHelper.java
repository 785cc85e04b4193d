/*
 * Wraps the WeChat open SDK so the app can share text, web pages, images and videos either to a
 * single chat or to the timeline. One lazily created instance holds the app Context and the IWXAPI
 * handle, both set by init() when getInstance() first runs. Each send method builds a media
 * object, wraps it in a WXMediaMessage, attaches a thumbnail where needed and passes a
 * SendMessageToWX.Req to sendReq. A thumbnail is either a scaled copy of the caller's bitmap made
 * by createThumbnailData or the bundled flag drawable squeezed to THUMB_SIZE. WeChat's result
 * intents come back in through handleIntent.
 */
package com.netease.pangu.tysite.share.weixin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WXShareHelper {

	/**
	 * Edge length in pixels of the square thumbnail made from the bundled drawable when no caller
	 * bitmap is used.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * Lazily created singleton; only getInstance() assigns it.
	 */
	private static WXShareHelper mWXsharehelper;

	/**
	 * Lock that guards creation of the singleton, so two threads cannot each build and register
	 * their own instance.
	 */
	private static Object mSyncobj = new Object();



	/** ---------- public methods---------- */
	public static WXShareHelper getInstance() {
		// The null check and the creation both run under the lock, so a thread that waits here
		// gets an instance whose init() has already run.
		synchronized (mSyncobj) {
			if (mWXsharehelper == null) {
				mWXsharehelper = new WXShareHelper();
				// init() must follow construction, because mContext and mWxapi stay null until it
				// runs and every public method dereferences mWxapi.
				mWXsharehelper.init();
			}

		}
		return mWXsharehelper;
	}

	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		// Passes an incoming intent to the SDK, which parses WeChat's response and calls back the
		// given handler.
		mWxapi.handleIntent(intent, handler);
	}

	public boolean isWXAppInstalled() {
		return mWxapi.isWXAppInstalled();
	}

	public boolean isWXAppSupportFriendCircle() {
		// minimum WeChat API level that supports sharing to the timeline
		return mWxapi.getWXAppSupportAPI() >= 553779201;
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
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = description;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = isShareSession ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		// 调用api接口发送数据到微信
		mWxapi.sendReq(req);
	}

	/**
	 * 分享网页
	 * 
	 * @param isShareSession
	 *            true分享到会话，false分享到朋友圈
	 * @param webUrl
	 * @param title
	 * @param description
	 */
	public void sendWebpage(boolean isShareSession, String webUrl, String title, String description, Bitmap thumb) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpageObj = new WXWebpageObject();
		webpageObj.webpageUrl = webUrl;

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage webpageMedia = new WXMediaMessage();
		webpageMedia.mediaObject = webpageObj;

		webpageMedia.title = title;
		webpageMedia.description = description;
		// A caller bitmap is fit within 300 px on its longer side; without one, the flag drawable
		// is decoded and squeezed to a 150x150 square, whatever its own aspect ratio.
		if (thumb != null) {
			webpageMedia.thumbData = createThumbnailData(thumb, 300);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ty_flag_big);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

			webpageMedia.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true); // 设置缩略图
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = webpageMedia;
		req.transaction = buildTransaction("webpage");
		req.scene = isShareSession ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		// 调用api接口发送数据到微信
		mWxapi.sendReq(req);
	}

	/**
	 * @param isShareSession
	 *            true分享到会话，false分享到朋友圈
	 * @param bm
	 */
	public void sendImage(boolean isShareSession, Bitmap bm) {
		WXImageObject imgObj = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The full image is JPEG-encoded at quality 85 for the payload; if encoding or closing
			// the stream throws, the trace is printed and nothing is sent.
			bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);

			imgObj = new WXImageObject(baos.toByteArray());
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// The thumbnail first tries a 500 px bound; if its bytes reach 32 KiB (32 * 1024 = 32768),
		// it is rebuilt at 400 px, and that second result is used without another size check.
		msg.thumbData = createThumbnailData(bm, 500); // 设置缩略图
		if (msg.thumbData.length >= 32 * 1024) {
			msg.thumbData = createThumbnailData(bm, 400);
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = isShareSession ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		// 调用api接口发送数据到微信
		mWxapi.sendReq(req);
	}

	/**
	 * Returns the encoded bytes of the bitmap fit within a maxSize square, keeping its aspect
	 * ratio. A bitmap smaller than maxSize on both sides is encoded as is. Otherwise the longer
	 * side becomes maxSize and the other is scaled in proportion: 1200x800 with maxSize 300 gives
	 * h = 800 / 1200 * 300 = 200, so 300x200. A square bitmap takes the else branch and comes out
	 * maxSize by maxSize.
	 */
	private byte[] createThumbnailData(Bitmap bitmap, int maxSize) {
		byte[] thumbData;
		if (bitmap.getWidth() < maxSize && bitmap.getHeight() < maxSize) {
			thumbData = ImageUtils.bmpToByteArray(bitmap, false);
		} else {
			int w = maxSize;
			int h = maxSize;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				// Adding 0.0f forces float division; plain int division of 800 by 1200 would give
				// 0.
				h = (int) ((bitmap.getHeight() + 0.0f) / bitmap.getWidth() * w);
			} else {
				w = (int) ((bitmap.getWidth() + 0.0f) / bitmap.getHeight() * h);
			}
			Bitmap scalebitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// createScaledBitmap may return the source itself when the size already matches, so
			// the flag is true only when a new scaled bitmap was produced.
			thumbData = ImageUtils.bmpToByteArray(scalebitmap, scalebitmap != bitmap);
		}
		return thumbData;
	}

	/**
	 * @param isShareSession
	 *            true分享到会话，false分享到朋友圈
	 * @param videoPath
	 */
	public void sendVideo(boolean isShareSession, String videoPath, String title, String description) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = videoPath;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = video;
		msg.title = title;
		msg.description = description;
		// The video thumbnail always comes from the bundled drawable, never from the video.
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ty_flag_big);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true); // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		req.scene = isShareSession ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		mWxapi.sendReq(req);
	}

	/** ---------- private methods---------- */
	private Context mContext;

	private IWXAPI mWxapi;

	/**
	 * Takes the Context from the app-wide SystemContext, creates the API handle and registers the
	 * app id; must run before any send or query.
	 */
	private void init() {
		mContext = SystemContext.getInstance().getContext();
		mWxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
		mWxapi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * Request id is the type prefix followed by the current millis: type "img" at millis 12345
	 * gives "img12345", and a null type gives only the digits. Two calls of the same type within
	 * one millisecond get equal ids.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
