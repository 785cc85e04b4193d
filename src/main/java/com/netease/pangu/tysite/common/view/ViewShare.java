/*
 * A full-screen share panel: a dimmed backdrop plus a bottom area holding a grid of share targets
 * and a cancel row. The grid reads its entries from a list built at construction, which callers
 * may trim with removeShareItem and then refresh. Tapping an entry passes its id and the object
 * given to show() to the registered listener, then hides the panel, so setOnShareClickListener
 * must be called before the panel can be used. shareWebpage and shareImage take one of those ids
 * and hand the content to Weibo, WeChat, QQ, Qzone, the browser or the clipboard.
 */
package com.netease.pangu.tysite.common.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.share.weibo.WBShareHelper;
import com.netease.pangu.tysite.share.weibo.WeiboShareActivity;
import com.netease.pangu.tysite.share.weixin.WXShareHelper;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.ShareUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewShare extends FrameLayout {

	/**
	 * Share target ids; the same values fill ShareDataInfo.shareId, reach the click listener and
	 * select the branch in shareWebpage and shareImage.
	 */
	public static final int SHARE_BUTTON_WEIBO = 1;
	public static final int SHARE_BUTTON_WEIXIN = 2;
	public static final int SHARE_BUTTON_WEIXIN_CIRCLE = 3;
	public static final int SHARE_BUTTON_BROWSER = 4;
	public static final int SHARE_BUTTON_COPY_LINK = 5;
	public static final int SHARE_BUTTON_CANCEL = 6;
	public static final int SHARE_BUTTON_QQ = 7;
	public static final int SHARE_BUTTON_QZONE = 8;

	/**
	 * Read from the XML attribute; in the shown code it changes only the label of the QQ entry.
	 */
	private static final int SHARE_TYPE_NEWS = 0;
	private static final int SHARE_TYPE_ROLE = 1;

	private int mShareType = SHARE_TYPE_NEWS;

	private Context mCtx;
	/**
	 * Tracks the last show or hide request, not the end of an animation: hide() clears it while
	 * the slide-out is still running.
	 */
	private boolean mIsShowing;
	private GridView mGvShares;
	private LinearLayout mLlShareArea;
	/**
	 * Grid data in display order; a grid position is used directly as an index into this list.
	 */
	private List<ShareDataInfo> mListShareInfo;
	private ImageView mIvShareBack;
	/**
	 * Static, so every instance shares one counter; it gives each QQ temporary image a new file
	 * name.
	 */
	private static int mShareIndex = 0;
	private ShareAdapter mAdapter;

	public interface OnShareClickListener {
		void onShareBtnClick(int shareId, Object showContext);
	}

	/**
	 * One grid entry: target id, icon resource and label.
	 */
	class ShareDataInfo {
		public int shareId;
		public int shareIconResid;
		public String shareDesp;

		public ShareDataInfo(int id, int resid, String str) {
			this.shareId = id;
			this.shareIconResid = resid;
			this.shareDesp = str;
		}

		/**
		 * Equality looks only at shareId, so a probe such as (2, 0, "") equals the WeChat entry
		 * whatever its icon and label; removeShareItem relies on this.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			if (getClass() != o.getClass())
				return false;
			ShareDataInfo info = (ShareDataInfo) o;
			if (shareId != info.shareId)
				return false;
			return true;
		}
	}

	private OnShareClickListener mOnShareClickListener;

	/**
	 * Opaque object supplied to show() and passed back unchanged with each click.
	 */
	private Object mShowContext;

	public ViewShare(Context context) {
		super(context);
		mCtx = context;
		init();
	}

	public ViewShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		if (attrs != null) {
			// Index 0 of the tyshare styleable holds the share type; when the attribute is absent
			// the type stays SHARE_TYPE_NEWS.
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.tyshare);
			if (ta.hasValue(0)) {
				mShareType = ta.getInteger(0, SHARE_TYPE_NEWS);
			}
			// Returns the TypedArray to the framework; it must not be read after this.
			ta.recycle();
		}
		init();
	}

	private void init() {
		// Runs first because the adapter created below reads mListShareInfo for its count and
		// views.
		initData();
		setBackgroundColor(0x00000000);
		// The layout is attached to this view, so the returned view is this frame and the lookups
		// search its children.
		View layout = LayoutInflater.from(mCtx).inflate(R.layout.view_share, this, true);

		mIvShareBack = (ImageView) layout.findViewById(R.id.iv_share_back);

		mLlShareArea = (LinearLayout) layout.findViewById(R.id.ll_share_area);
		LinearLayout llCancel = (LinearLayout) layout.findViewById(R.id.ll_cancel);
		mGvShares = (GridView) layout.findViewById(R.id.gv_share);
		mGvShares.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mAdapter = new ShareAdapter();
		mGvShares.setAdapter(mAdapter);

		mGvShares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShareDataInfo info = mListShareInfo.get(position);
				// The six external targets hide at once without animation, copy-link uses the
				// animated hide, and any other id does nothing.
				switch (info.shareId) {
				case SHARE_BUTTON_WEIBO:
				case SHARE_BUTTON_WEIXIN:
				case SHARE_BUTTON_WEIXIN_CIRCLE:
				case SHARE_BUTTON_BROWSER:
				case SHARE_BUTTON_QQ:
				case SHARE_BUTTON_QZONE:
					// Calls the listener without a null check, so a listener must already be set.
					mOnShareClickListener.onShareBtnClick(info.shareId, mShowContext);
					hideWithoutAnimation();
					break;
				case SHARE_BUTTON_COPY_LINK:
					mOnShareClickListener.onShareBtnClick(info.shareId, mShowContext);
					hide();
					break;
				default:
					break;
				}
			}
		});

		// Both the cancel row and the backdrop close the panel with the animated hide.
		llCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		mIvShareBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	private void initData() {
		String strQQDesp = "";
		// News panels show the longer QQ label; any other share type gets the short "QQ".
		if (mShareType == SHARE_TYPE_NEWS) {
			strQQDesp = "QQ好友";
		} else {
			strQQDesp = "QQ";
		}
		// Seven entries in this order: WeChat, Moments, QQ, Qzone, Weibo, browser, copy link; no
		// cancel entry is added to the grid.
		mListShareInfo = new ArrayList<ShareDataInfo>();

		ShareDataInfo wxinfo = new ShareDataInfo(SHARE_BUTTON_WEIXIN, R.drawable.ic_weixin, mCtx.getString(R.string.share_weixin));
		mListShareInfo.add(wxinfo);
		ShareDataInfo wxcirinfo = new ShareDataInfo(SHARE_BUTTON_WEIXIN_CIRCLE, R.drawable.ic_weixin_circle, mCtx.getString(R.string.share_weixin_circle));
		mListShareInfo.add(wxcirinfo);

		ShareDataInfo qqinfo = new ShareDataInfo(SHARE_BUTTON_QQ, R.drawable.ic_qq_share, strQQDesp);
		mListShareInfo.add(qqinfo);
		ShareDataInfo qzoneinfo = new ShareDataInfo(SHARE_BUTTON_QZONE, R.drawable.ic_qzone_share, mCtx.getString(R.string.share_qzone));
		mListShareInfo.add(qzoneinfo);

		ShareDataInfo weiboinfo = new ShareDataInfo(SHARE_BUTTON_WEIBO, R.drawable.ic_weibo, mCtx.getString(R.string.share_weibo));
		mListShareInfo.add(weiboinfo);
		ShareDataInfo browserinfo = new ShareDataInfo(SHARE_BUTTON_BROWSER, R.drawable.ic_browser, mCtx.getString(R.string.share_browser));
		mListShareInfo.add(browserinfo);

		ShareDataInfo copylinkinfo = new ShareDataInfo(SHARE_BUTTON_COPY_LINK, R.drawable.ic_link, mCtx.getString(R.string.share_copy_link));
		mListShareInfo.add(copylinkinfo);

	}

	public void removeShareItem(int shareId) {
		// A throwaway entry whose only meaningful field is the id; List.remove(Object) uses
		// equals, so the first entry with that id is removed and an absent id changes nothing.
		ShareDataInfo info = new ShareDataInfo(shareId, 0, "");
		// The grid is not redrawn until refresh() is called.
		mListShareInfo.remove(info);
	}

	public void refresh() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A shareAreaHeight of 1 sizes the area to one grid row plus the cancel button; any other
	 * value uses the full-height dimension.
	 */
	public void resetNumColumns(int nColumns, int shareAreaHeight) {
		mGvShares.setNumColumns(nColumns);
		// Inside a FrameLayout subclass this LayoutParams is FrameLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) mLlShareArea.getLayoutParams();
		if (shareAreaHeight == 1) {
			lp.height = mCtx.getResources().getDimensionPixelSize(R.dimen.share_sharearea_line_height) + mCtx.getResources().getDimensionPixelSize(R.dimen.share_cancel_btn_height);
		} else {
			lp.height = mCtx.getResources().getDimensionPixelSize(R.dimen.share_sharearea_total_height);
		}
		mLlShareArea.setLayoutParams(lp);
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		mOnShareClickListener = listener;
	}

	/**
	 * Slides the area up from one area-height below its position to rest and fades the backdrop
	 * from 0 to 0.35 alpha over 300 ms; fillAfter holds the end state. If the area has not been
	 * laid out yet its height is 0 and there is no slide.
	 */
	public void show(Object obj) {
		mShowContext = obj;
		setVisibility(View.VISIBLE);
		TranslateAnimation ta = new TranslateAnimation(0, 0, mLlShareArea.getHeight(), 0);
		ta.setDuration(300);
		ta.setFillAfter(true);
		AlphaAnimation aa = new AlphaAnimation(0, 0.35f);
		aa.setDuration(300);
		aa.setFillAfter(true);

		mLlShareArea.startAnimation(ta);
		mIvShareBack.startAnimation(aa);
		mIsShowing = true;
	}

	public void hide() {
		// Slides the area down by its own height; fillAfter is off, so when the animation ends the
		// area snaps back and the listener below makes the whole panel invisible.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, mLlShareArea.getHeight());
		ta.setDuration(300);
		ta.setFillAfter(false);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ViewShare.this.setVisibility(View.INVISIBLE);
			}
		});
		// The backdrop keeps alpha 0 after the fade until show() starts a new animation.
		AlphaAnimation aa = new AlphaAnimation(0.35f, 0);
		aa.setDuration(300);
		aa.setFillAfter(true);

		mLlShareArea.startAnimation(ta);
		mIvShareBack.startAnimation(aa);
		mIsShowing = false;
	}

	/**
	 * Hides at once with no animation, for the targets that hand off to another app or screen.
	 */
	private void hideWithoutAnimation() {
		this.setVisibility(View.INVISIBLE);
		mIsShowing = false;
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListShareInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the ShareDataInfo; callers use mListShareInfo directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only newly inflated cells get layout params; recycled views keep theirs and are
			// simply rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_share_item, null);
				// GridView children need AbsListView.LayoutParams; the width fills the column and
				// the height is fixed to one share row.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
				lp.height = mCtx.getResources().getDimensionPixelSize(R.dimen.share_sharearea_line_height);
				convertView.setLayoutParams(lp);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_name);

			ShareDataInfo data = mListShareInfo.get(position);
			iv.setImageResource(data.shareIconResid);
			tv.setText(data.shareDesp);

			// The entry is attached to the cell as its tag.
			convertView.setTag(data);

			return convertView;
		}

	}

	/**
	 * desc may be null and becomes empty; link must be non-null because contains is called on it.
	 */
	public void shareWebpage(Context ctx, int shareButton, String title, String desc, String link, String objId, int objType, Bitmap shareBitmap) {
		if (desc == null) {
			desc = "";
		}
		if (link.contains("?")) {
			link = link + "&tyfrom=app&appversion=" + Config.getAppVersion(SystemContext.getInstance().getContext());
		} else {
			link = link + "?tyfrom=app&appversion=" + Config.getAppVersion(SystemContext.getInstance().getContext());
		}

		// Runs for every button, including browser and copy-link, before any target-specific work.
		ShareUtil.beforeShare(shareButton, ShareUtil.SHARE_SORT_WEBPAGE, objType, objId);
		switch (shareButton) {
		case ViewShare.SHARE_BUTTON_WEIBO:
			if (WBShareHelper.getInstance().checkAuth(ctx)) {
				Intent intent = new Intent(ctx, WeiboShareActivity.class);
				// The Weibo text is title, a space, desc and then the link with no separator
				// between desc and link.
				intent.putExtra("WEIBO_SHARE_DESP", title + " " + desc + link);
				intent.putExtra("WEIBO_SHARE_WORKID", objId);
				intent.putExtra("WEIBO_SHARE_INFO", "");
				// The bitmap reaches the Weibo screen through this static field instead of the
				// intent.
				WeiboShareActivity.mShareBitmap = shareBitmap;
				ctx.startActivity(intent);
			}
			break;

		case ViewShare.SHARE_BUTTON_WEIXIN:
			if (!WXShareHelper.getInstance().isWXAppInstalled()) {
				DialogUtils.showTipsDialog(ctx, false, "", ctx.getString(R.string.tips_no_weixin_app), ctx.getString(R.string.iknow));
			} else {
				// The first argument is true for the chat target here and false for the Moments
				// target below.
				WXShareHelper.getInstance().sendWebpage(true, link, title, desc, shareBitmap);
			}
			break;
		case ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE:
			if (!WXShareHelper.getInstance().isWXAppInstalled()) {
				DialogUtils.showTipsDialog(ctx, false, "", ctx.getString(R.string.tips_no_weixin_app), ctx.getString(R.string.iknow));
			} else if (!WXShareHelper.getInstance().isWXAppSupportFriendCircle()) {
				showWeixinstallTipsDialog(ctx, ctx.getString(R.string.tips_weixin_notsupport_friendcircle));
			} else {
				WXShareHelper.getInstance().sendWebpage(false, link, title, desc, shareBitmap);
			}
			break;
		case ViewShare.SHARE_BUTTON_BROWSER: {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(link));
			ctx.startActivity(i);
		}
			break;
		case ViewShare.SHARE_BUTTON_QQ:
			// Both QQ and Qzone check for the same QQ package before sharing.
			if (!SystemContext.getInstance().isApkInstalled("com.tencent.mobileqq")) {
				DialogUtils.showTipsDialog(ctx, false, "", ctx.getString(R.string.tips_no_qq_app), ctx.getString(R.string.iknow));
			} else {
				// An empty path, such as for a null bitmap or a failed save, falls back to the
				// cached flag image below.
				String shareImgPath = saveTmpBitmapForQQShare(shareBitmap);

				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("targetUrl", link);
				params.putString("summary", desc);
				if (!StringUtil.isBlank(shareImgPath)) {
					params.putString("imageUrl", shareImgPath);
				} else {
					params.putString("imageUrl", SystemContext.getInstance().getCacheTYFlagFilePath());
				}
				// Casts the constructor context, so this view must have been created with an
				// Activity.
				SystemContext.getInstance().getTencentAPI().shareToQQ((Activity) mCtx, params, ShareUtil.qqShareListener);
			}
			break;
		case ViewShare.SHARE_BUTTON_QZONE:
			if (!SystemContext.getInstance().isApkInstalled("com.tencent.mobileqq")) {
				DialogUtils.showTipsDialog(ctx, false, "", ctx.getString(R.string.tips_no_qq_app), ctx.getString(R.string.iknow));
			} else {
				String shareImgPath = saveTmpBitmapForQQShare(shareBitmap);
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("targetUrl", link);
				params.putString("summary", desc);
				ArrayList<String> imageUrls = new ArrayList<String>();
				if (!StringUtil.isBlank(shareImgPath)) {
					imageUrls.add(shareImgPath);
				} else {
					imageUrls.add(SystemContext.getInstance().getCacheTYFlagFilePath());
				}
				// Qzone takes a list of image paths, here always exactly one.
				params.putStringArrayList("imageUrl", imageUrls);

				SystemContext.getInstance().getTencentAPI().shareToQzone((Activity) mCtx, params, ShareUtil.qzoneShareListener);
			}
			break;
		case ViewShare.SHARE_BUTTON_COPY_LINK:
			ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("tianyu", link));
			ToastUtil.showToast(ctx.getString(R.string.tips_copy_link_success), Gravity.CENTER, Toast.LENGTH_SHORT);
			hide();
			// Records a clipboard event with an empty property map.
			SystemContext.getInstance().trackServicesEventMap("clipboard", new HashMap<String, Object>());
			break;
		default:
			break;
		}

	}

	/**
	 * Without a link, the copy-link button only hides the panel and records the event.
	 */
	public void shareImage(Context ctx, int shareButton, String desc, int objType, String objId, Bitmap shareBitmap) {
		shareImage(ctx, shareButton, desc, objType, objId, shareBitmap, null);
	}

	public void shareImage(Context ctx, int shareButton, String desc, int objType, String objId, Bitmap shareBitmap, String link) {
		String file = SystemContext.getInstance().getExternalCachePath();
		// The timestamp makes the name unique per call; only the QQ branch writes to this file.
		File newFile = new File(new File(file), "sharetmp" + System.currentTimeMillis() + ".jpg");

		if (newFile.exists()) {
			newFile.delete();
		}

		ShareUtil.beforeShare(shareButton, ShareUtil.SHARE_SORT_IMAGE, objType, objId);
		switch (shareButton) {
		case ViewShare.SHARE_BUTTON_WEIBO:
			if (WBShareHelper.getInstance().checkAuth(ctx)) {
				Intent intent = new Intent(ctx, WeiboShareActivity.class);
				intent.putExtra("WEIBO_SHARE_DESP", desc);
				intent.putExtra("WEIBO_SHARE_WORKID", "-1");
				intent.putExtra("WEIBO_SHARE_INFO", "");
				WeiboShareActivity.mShareBitmap = shareBitmap;
				ctx.startActivity(intent);
			}
			break;
		case ViewShare.SHARE_BUTTON_WEIXIN:
			if (!WXShareHelper.getInstance().isWXAppInstalled()) {
				DialogUtils.showTipsDialog(ctx, false, "", ctx.getString(R.string.tips_no_weixin_app), ctx.getString(R.string.iknow));
			} else {
				WXShareHelper.getInstance().sendImage(true, shareBitmap);
			}
			break;
		case ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE:
			if (!WXShareHelper.getInstance().isWXAppInstalled()) {
				DialogUtils.showTipsDialog(ctx, false, "", ctx.getString(R.string.tips_no_weixin_app), ctx.getString(R.string.iknow));
			} else if (!WXShareHelper.getInstance().isWXAppSupportFriendCircle()) {
				showWeixinstallTipsDialog(ctx, ctx.getString(R.string.tips_weixin_notsupport_friendcircle));
			} else {
				WXShareHelper.getInstance().sendImage(false, shareBitmap);
			}
			break;
		// The browser target does nothing for images.
		case ViewShare.SHARE_BUTTON_BROWSER:

			break;
		case ViewShare.SHARE_BUTTON_QQ:
			if (!SystemContext.getInstance().isApkInstalled("com.tencent.mobileqq")) {
				DialogUtils.showTipsDialog(ctx, false, "", ctx.getString(R.string.tips_no_qq_app), ctx.getString(R.string.iknow));
			} else {
				try {
					// Writes the bitmap as JPEG at quality 50; the stream is closed in finally
					// even if compress throws.
					FileOutputStream fos = new FileOutputStream(newFile);
					try {
						shareBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					} finally {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On any write or close failure the share is skipped after logging.
					break;
				}
				Bundle params = new Bundle();
				params.putInt("req_type", 5);
				params.putString("summary", desc);
				// QQ receives the local path of the file written above.
				params.putString("imageLocalUrl", newFile.getAbsolutePath());
				SystemContext.getInstance().getTencentAPI().shareToQQ((Activity) mCtx, params, ShareUtil.qqShareListener);

			}
			break;
		case ViewShare.SHARE_BUTTON_QZONE:
			// For images Qzone only shows the missing-QQ tip; when QQ is installed nothing is
			// sent.
			if (!SystemContext.getInstance().isApkInstalled("com.tencent.mobileqq")) {
				DialogUtils.showTipsDialog(ctx, false, "", ctx.getString(R.string.tips_no_qq_app), ctx.getString(R.string.iknow));
			}
			break;
		case ViewShare.SHARE_BUTTON_COPY_LINK:
			// A null link skips the clipboard write and toast, but the panel still hides and the
			// event is still recorded.
			if (link != null) {
				ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("tianyu", link));
				ToastUtil.showToast(ctx.getString(R.string.tips_copy_link_success), Gravity.CENTER, Toast.LENGTH_SHORT);
			}
			hide();
			SystemContext.getInstance().trackServicesEventMap("clipboard", new HashMap<String, Object>());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns "" for a null bitmap, a directory that cannot be created, a file that cannot be
	 * opened, or compress returning false; otherwise returns the absolute file path.
	 */
	private String saveTmpBitmapForQQShare(Bitmap shareBitmap) {
		String path = "";
		if (shareBitmap == null) {
			return "";
		}
		// Incremented before any failure check, so a failed call still uses up an index.
		mShareIndex++;

		File qqShareTmpDir = new File(SystemContext.getInstance().getExternalCachePath() + "/qqsharetmp");
		// Clears the whole directory first, so only the most recent QQ image is kept; with the
		// counter at 3 the file is qqshareimg3.jpg.
		FileUtils.deleteDirectory(qqShareTmpDir.getAbsolutePath());
		String strImage = "/qqshareimg" + mShareIndex + ".jpg";
		if (!qqShareTmpDir.exists()) {
			if (!qqShareTmpDir.mkdirs()) {
				return "";
			}
		}
		File file = new File(qqShareTmpDir, strImage);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		// Success depends only on compress; a failed close is logged but still returns the path.
		boolean bSave = shareBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bSave) {
			path = file.getAbsolutePath();
		}
		return path;
	}

	private void showWeixinstallTipsDialog(Context ctx, String strMsg) {
		// The dialog is built on the view's own context, while the title and button text come from
		// ctx; the OK button has no handler and just dismisses.
		AlertDialog mTipsDialog = new AlertDialog.Builder(mCtx, R.style.Theme_Dialog).setTitle(ctx.getString(R.string.tips)).setMessage(strMsg)
				.setPositiveButton(ctx.getString(R.string.ok), null).create();
		mTipsDialog.setCanceledOnTouchOutside(true);
		mTipsDialog.show();
	}

}
