/*
 * Shows a login-gated web page inside a tab, with a login prompt in place of the page while no
 * user is logged in, and forwards page share requests to a share panel. init inflates the layout,
 * builds the web view, registers a relogin broadcast receiver and a share-event listener, and must
 * run before selected or destroy, because both touch views that only init creates.
 * checkAndSwitchView is the shared decision point: init and selected both call it, and it uses
 * mLastLoginURS to reload the page only when the logged-in user changes or no load has succeeded
 * yet. A share click runs ShareAsyncTask, which fetches the share image off the main thread and
 * then hands it to the share panel.
 */
package com.netease.pangu.tysite.view.views.news;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.WebShareInfo;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.views.common.ViewShare;
import com.netease.pangu.tysite.view.views.common.ViewWebInfo;

public class ViewNieLian extends RelativeLayout {
	/**
	 * Set only at the end of init; a second init returns at once, so the layout is not inflated
	 * and the receiver is not registered twice, and destroy does nothing if init never ran.
	 */
	private boolean mIsInited;
	
	ViewGroup mVgWebContainer;
	ViewGroup mVgLoginTips;
	Button mBtnLogin;
	ViewWebInfo mViewWeb;
	ViewShare mViewShare;

	/**
	 * User name of the account the page was last loaded for, compared case-insensitively in
	 * checkAndSwitchView to detect an account switch.
	 */
	String mLastLoginURS;
	Context mCtx;
	private EventReceiver mEventReceiver;

	public ViewNieLian(Context ctx) {
		super(ctx);
		this.mCtx = ctx;
	}

	public ViewNieLian(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.mCtx = ctx;
	}

	public ViewNieLian(Context ctx, AttributeSet attrs, int defStyleAttr) {
		super(ctx, attrs, defStyleAttr);
		this.mCtx = ctx;
	}

	public boolean isInited() {
		return mIsInited;
	}

	public void init() {
		if (mIsInited) {
			return;
		} else {

			// Seeding the current user here means the first checkAndSwitchView sees no user
			// change; the page then loads through the not-loaded-and-not-loading branch instead.
			if(LoginInfo.getInstance().isLoginSuccess()){
				mLastLoginURS=LoginInfo.getInstance().getUserInfo().getUserName();
			}

			LayoutInflater.from(mCtx).inflate(R.layout.view_nielian, this, true);

			mVgWebContainer = (ViewGroup) this
					.findViewById(R.id.vg_web_container);
			mVgLoginTips = (ViewGroup) this.findViewById(R.id.vg_login_tips);
			mBtnLogin = (Button) this.findViewById(R.id.btn_login);
			mViewShare = (ViewShare) this.findViewById(R.id.view_share);
			
			// Two share entries are dropped by their numeric ids before the panel is used.
			mViewShare.removeShareItem(4);
			mViewShare.removeShareItem(5);

			mViewWeb = ViewWebInfo.create(mCtx, "https://hd.portal.example/avatar/m", this);

			mVgWebContainer.addView(mViewWeb, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			checkAndSwitchView();
			mBtnLogin.setOnClickListener(mOnClick);
			WebShareInfo.addShareListener(mShareEventListener);
			mViewShare.setOnShareClickListener(mOnShareClickListener);
			mEventReceiver = new EventReceiver();
			IntentFilter filter = new IntentFilter(
					"action_relogin_result_toolbox");
			// Registered on mCtx, so it stays live until destroy unregisters it.
			mCtx.registerReceiver(mEventReceiver, filter);
			mIsInited = true;
		}
	}

	/**
	 * Undoes the registrations made in init and releases the web view; the guard prevents
	 * unregistering a receiver that was never registered.
	 */
	public void destroy() {
		if (mIsInited) {
			mCtx.unregisterReceiver(mEventReceiver);
			WebShareInfo.removeShareListener(mShareEventListener);
			mViewWeb.destroy();
		}
	}

	public void selected() {
		checkAndSwitchView();
	}

	/**
	 * Example: not logged in at init leaves mLastLoginURS null; after the user logs in and the tab
	 * is selected again, the names differ, so the page loads and the name is stored.
	 */
	private void checkAndSwitchView() {
		if (LoginInfo.getInstance().isLoginSuccess()) {
			mVgLoginTips.setVisibility(View.INVISIBLE);
			mVgWebContainer.setVisibility(View.VISIBLE);
			String strLoginURS = LoginInfo.getInstance().getUserInfo().getUserName();
			if (!StringUtil.equalsIgnoreCase(mLastLoginURS, strLoginURS)) {
				mViewWeb.loadPage();
				mLastLoginURS = strLoginURS;
			} else if (!mViewWeb.isLoadOK() && !mViewWeb.isLoading()) {
				mViewWeb.loadPage();
			}
		} else {
			mVgLoginTips.setVisibility(View.VISIBLE);
			mVgWebContainer.setVisibility(View.INVISIBLE);
		}
	}

	android.view.View.OnClickListener mOnClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mCtx, LoginActivity.class);
			mCtx.startActivity(intent);
		}
	};

	class EventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (StringUtil.equals(action,
					"action_relogin_result_toolbox")) {
				// A missing extra reads as false, so the page is reset only on an explicit
				// successful relogin.
				boolean result = intent.getBooleanExtra(
						"relogin_result_key", false);
				if (result == true) {
					mViewWeb.reset();
				}
			}
		}
	}

	WebShareInfo.ShareEventListener mShareEventListener = new WebShareInfo.ShareEventListener() {
		@Override
		public void onShareEvent(WebShareInfo webShareInfo) {
			// Share events go to every registered listener, so events whose object context is not
			// a ViewNieLian are ignored here.
			if(webShareInfo.getObjectContext()!=null&&webShareInfo.getObjectContext() instanceof ViewNieLian){
				mViewShare.show(webShareInfo);
			}
		}
	};

	ViewShare.OnShareClickListener mOnShareClickListener = new ViewShare.OnShareClickListener() {
		@Override
		public void onShareBtnClick(int shareButtonId, Object obj) {
			WebShareInfo shareObj = (WebShareInfo) obj;
			// Button id 1 gets a fixed prefix on the title; this changes the shared WebShareInfo
			// before the task reads its title.
			if (shareButtonId == 1) {
				String title = shareObj.getTitle();
				shareObj.setTitle("#天谕#" + title);
			}

			new ShareAsyncTask(shareObj, shareButtonId).executeOnExecutor(
					SystemContext.getInstance().getExecutor());
		}
	};
	
	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground loads the image bitmap
	 * on the app executor, and onPostExecute closes the dialog and shares the page with that
	 * bitmap.
	 */
	class ShareAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		WebShareInfo mWebShareInfo;
		int mShareButtonId;
		ProgressDialog mProgressDialog;

		ShareAsyncTask(WebShareInfo webShareInfo, int shareButtonId) {
			mWebShareInfo = webShareInfo;
			mShareButtonId = shareButtonId;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", "正在获取...");
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bmp = null;
			// No image URL, or a failed load whose exception is only printed, both yield a null
			// bitmap, and the page is still shared with it.
			if (mWebShareInfo.getImage() == null) {
				return null;
			}
			try {
				bmp = GlideImageLoader.getInstance().loadBitmapSync(mWebShareInfo.getImage());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			DialogUtils.dismissDialog(mProgressDialog);
			mViewShare.shareWebpage(mCtx, mShareButtonId,
					mWebShareInfo.getTitle(), mWebShareInfo.getDescription(),
					mWebShareInfo.getUrl(), LoginInfo.getInstance().getLoginURS(), 16, result);
		}

	};
}
