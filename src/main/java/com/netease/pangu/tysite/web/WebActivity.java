/*
 * Hosts a WebView for a URL passed by intent, optionally appending the login cookie and the app
 * version as query parameters. Launch options travel as intent extras read in onCreate: action bar
 * or not, home or share button, in-page back, fling-to-close, and scripts to run after loading.
 * loadPage, TYWebViewClient and the three showState methods together track one load: loadPage
 * resets the error flag, onReceivedError clears it, and onPageFinished picks the success or
 * failure view and then runs the queued scripts. isLoadSuccess reads that visibility state back to
 * decide whether sharing is allowed.
 */
package com.netease.pangu.tysite.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UploadHandler;
import com.netease.pangu.tysite.utils.WebUtils;

import java.util.Stack;

public class WebActivity extends ActionBarActivity {
	private static final String EXTRA_KEY_URL = "url";
	private static final String EXTRA_KEY_TITLE = "title";
	private static final String EXTRA_NEED_GOBACK = "need_goback";
	private static final String EXTRA_NOATTACH_PARAM = "noattach_param";
	private static final String EXTRA_ISRIGHT_ICON_HOME ="righticon_home";
	private static final String EXTRA_KEY_NO_ACTIONBAR = "no_action_bar";
	private static final String EXTRA_NEED_FLING_FINISH="need_fling_finish";

	private static final String EXTRA_SCRIPT = "extra_script";
	private boolean mNeedgoback ;
	private boolean mNoAttachParam;
	private boolean mRightIconHome;

	private WebView mWebView;
	private ProgressBar mPbLoading;
	private ImageButton mBtnRefresh;
	private LinearLayout mLlLoadFail;
	private ViewShare mViewShare;
	private boolean mIsNoActionBar;
	/**
	 * Set to true by each loadPage and to false by onReceivedError; onPageFinished reads it to
	 * choose the final view.
	 */
	private boolean mIsNoErrorOccured = true; // 加载请求是否成功
	private boolean mNeedFlingFinish=true;
	/**
	 * Latest title from onReceivedTitle, used as the share title.
	 */
	private String mReceivedTitle="";
	/**
	 * Scripts queued by addExtraScript and drained by executeScript after the first successful
	 * page finish; later finishes find it empty.
	 */
	private Stack<Runnable> scriptContainer = new Stack<>();
	/**
	 * Set by the home button, so history is cleared once the reloaded page finishes.
	 */
	private boolean mClearHistory;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate because the no-action-bar branch must call
		// setTheme before super.onCreate for the theme to apply.
		mNeedgoback = getIntent().getBooleanExtra(EXTRA_NEED_GOBACK, true);
		mNoAttachParam = getIntent().getBooleanExtra(EXTRA_NOATTACH_PARAM, false);
		mRightIconHome = getIntent().getBooleanExtra(EXTRA_ISRIGHT_ICON_HOME, false);
		mIsNoActionBar = getIntent().getBooleanExtra(EXTRA_KEY_NO_ACTIONBAR, false);
		mNeedFlingFinish=getIntent().getBooleanExtra(EXTRA_NEED_FLING_FINISH, true);

		String title=getIntent().getStringExtra(EXTRA_KEY_TITLE);
		extraScript = getIntent().getStringArrayExtra(EXTRA_SCRIPT);
		if (!mIsNoActionBar) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_web);
			if (mRightIconHome) {
				// With the home flag, the first action button reloads the start page; otherwise it
				// opens the share panel. The second button always reloads.
				initActionBar(title, new int[] { R.string.menu_home,
						R.string.menu_refresh }, new int[] {
						R.drawable.icon_home, R.drawable.refresh });
			} else {
				initActionBar(title, new int[] { R.string.menu_share,
						R.string.menu_refresh }, new int[] {
						R.drawable.ic_share_white, R.drawable.refresh });
			}
		}else{
			setTheme(R.style.AnimActivityThemeNoActionBar);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_web);
		}

		setActionBarBackButtonIcon(R.drawable.ic_close);
		initView();
		addExtraScript(extraScript);
	}

	/**
	 * Each script is inserted at index 0 of the stack, so pop returns them in array order: for {a,
	 * b, c} the stack becomes [c, b, a] and pops a, b, then c. Null or empty entries are skipped.
	 */
	private void addExtraScript(String[] scripts){
		if (scripts != null) {
			for (final String script : scripts) {
				if(!TextUtils.isEmpty(script)){
					scriptContainer.add(0, new Runnable() {
						@Override
						public void run() {
							loadAction(script);
						}
					});
				}
			}
		}
	}

	private void executeScript(){
		while (!scriptContainer.empty()){
			Runnable runnable = scriptContainer.pop();
			if (runnable != null) {
				// Every script gets the same one-second delay, so they run in the order they were
				// posted, one second after the page finished.
				mWebView.postDelayed(runnable, 1000);
			}
		}
	}

	private void loadAction(String js) {
		// evaluateJavascript exists from KITKAT on and is used here only to log the returned
		// value; older versions fall back to a javascript: URL, which returns nothing.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			mWebView.evaluateJavascript(js, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
          LogUtil.d(getClass().getSimpleName(), value);
				}
			});
		} else
		{
			mWebView.loadUrl("javascript:" + js);
		}
	}

	@Override
	protected void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onActionBarBackClick() {
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
         // Returns false when fling-to-close is disabled, so the gesture is reported as not
         // handled.
         boolean isFlingFinish=false;
		if (mNeedFlingFinish) {
			onActionBarBackClick();
			isFlingFinish=true;
		}
		return isFlingFinish;
	}

	@Override
	protected void onActionBarActionFirstClick() {
		if (mRightIconHome) {
			// Reloads the original intent URL and flags history for clearing, so the reloaded page
			// becomes the earliest entry back navigation can reach.
			mClearHistory = true;
			loadPage();
		} else {
			mViewShare.show(null);
		}
	}

	@Override
	protected void onActionBarActionSecondClick() {
		if (mWebView!=null) {
			// This goes through WebView.reload rather than loadPage, so the current URL is
			// reloaded exactly as it stands.
			mWebView.reload();
		}
	}
    /**
     * Created by openFileChooser and kept, so onActivityResult can pass the picker's result back
     * to it.
     */
    UploadHandler mUploadHandler=null;
	ViewShare.OnShareClickListener mOnShareClickListener = new ViewShare.OnShareClickListener() {
		@Override
		public void onShareBtnClick(int shareType, Object data) {
			// Sharing does nothing while loading or after a failure. The shared link is the
			// current URL with its query removed, which also drops the credential appended by
			// loadPage; the original intent URL is passed alongside it.
			if (isLoadSuccess()) {
				mViewShare.shareWebpage(WebActivity.this, shareType, mReceivedTitle, "", getUrlWidthoutParams(mWebView.getUrl()), getIntent().getStringExtra(EXTRA_KEY_URL), ShareTypeInfo.TYPE_WEB_PAGE, null);
			}
		}
	};
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	   
	     super.onActivityResult(requestCode, resultCode, intent);
	     if (mUploadHandler!=null) {
	    	 mUploadHandler.onResult(resultCode, intent);	
		}	     
	    
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		mLlLoadFail = (LinearLayout) findViewById(R.id.llLoadFail);
		mBtnRefresh = (ImageButton) findViewById(R.id.btnRefresh);


		mViewShare = (ViewShare) findViewById(R.id.view_share);
		mViewShare.setOnShareClickListener(mOnShareClickListener);

		mWebView = (WebView) findViewById(R.id.tyWebView);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mPbLoading.setProgress(newProgress);
			}
			
			// Has no @Override; the handler is stored in a field before use so the later activity
			// result can reach it.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) // 文件选择
			{
				mUploadHandler = new UploadHandler(WebActivity.this);
				mUploadHandler.openFileChooser(uploadMsg, acceptType, capture);				
				}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mReceivedTitle = title;
				super.onReceivedTitle(view, title);
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts become a centered toast and are confirmed at once, so page script
				// continues without waiting for the user.
				ToastUtil.showToast(message, Gravity.CENTER, Toast.LENGTH_SHORT);
				if (result!=null) {
					result.confirm();
				}
				return true;
			}
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Returning true makes the page's confirm wait on this dialog: Cancel and
				// dismissal call cancel, and only OK calls confirm.
				DialogUtils.showChoiceDialog(view.getContext(), false, "", message, "取消", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (result!=null) {
							result.cancel();
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (result!=null) {
							result.confirm();
						}
					}
				}, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (result!=null) {
							result.cancel();
						}
					}
				});
				return true;
			}
		});
		// The three JavaScript bridges are registered before any page loads, so the first page can
		// already call them.
		VideoHelperJsInterface.addToWebView(this, mWebView);
		ImageHelperJsInterface.addToWebView(this,mWebView);
		CommonJSHelper.addToWebView(this, mWebView,null);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadWithOverviewMode(true);		
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);// 去除缩放按钮
		// With no cache, each load and reload fetches from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebUtils.setUserAgent(webSettings);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage();
			}
		});
		// The first load starts only at the end, after every client, bridge and setting is in
		// place.
		loadPage();
		
	}

	/**
	 * Cuts at the first '?', e.g. "page?id=3&k=v" becomes "page"; a URL without '?' is returned
	 * unchanged. url must not be null.
	 */
	private String getUrlWidthoutParams(String url) {
		String retUrl = url;
		if (url.contains("?")) {
			int index = url.indexOf("?");
			retUrl = url.substring(0, index);
		}
		return retUrl;
	}

	@Override
	protected void onDestroy() {
		// Loading about:blank replaces the current page, and history is cleared before the WebView
		// is destroyed.
		mWebView.loadUrl("about:blank");
		mWebView.clearHistory();

		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history only when the failure view is hidden, in-page back is
		// enabled and history exists; otherwise the base class handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mLlLoadFail.getVisibility() != View.VISIBLE && mNeedgoback
				&& mWebView.canGoBack()) { // 表示按返回键
			mWebView.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	// 加载页面，需要时在url后拼接登录凭证和版本号
	private void loadPage() {
		// The url extra must be non-null, since contains is called on it. For example, "page?id=3"
		// becomes "page?id=3&tycredidential=<encoded cookie>&appversion=<version>", and "page"
		// becomes "page?tycredidential=…&appversion=…".
		String url = getIntent().getStringExtra(EXTRA_KEY_URL);
		String ursCookie = LoginInfo.getInstance().getUrsCookie();
		String loadUrl = url;
		if (!mNoAttachParam) {
			if (url.contains("?")) {
				loadUrl = url + "&tycredidential=" + Uri.encode(ursCookie);
			} else {
				loadUrl = url + "?tycredidential=" + Uri.encode(ursCookie);
			}
			loadUrl = loadUrl + "&appversion=" + Config.getAppVersion(this);
		}
		// Reset before each load, so an error from an earlier attempt does not mark this one as
		// failed.
		mIsNoErrorOccured = true;
		showStateLoading();
		mWebView.loadUrl(loadUrl);
	}

	private class TYWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showStateLoading();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{  
		    // Requests whose URL contains this domain get an empty response instead of reaching
		    // the network.
		    if(url.contains("10086.cn"))
		    {  
		        // 拦截该域名的请求，返回空响应
		        return new WebResourceResponse(null,null,null);  
		    }
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
		    // Any SSL error cancels the load, so a page with a certificate problem is not shown.
		    handler.cancel();			
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);            
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mIsNoErrorOccured) {
				showStateLoadSuccess();
				// 加载结束后清除历史纪录,只保留之后的历史纪录
				if (mClearHistory) {
					// The flag is one-shot: only the first finish after the home reload clears
					// history.
					mClearHistory = false;
					mWebView.clearHistory();					
				}
				// Queued scripts run only after a finish that had no error.
				executeScript();
			} else {
				showStateLoadfail();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// https also matches the "http" prefix; errors for other schemes are ignored, and a
			// null failing URL is treated as a failure.
			if (failingUrl == null || failingUrl.startsWith("http")) {
				showStateLoadfail();
				// Set so the following onPageFinished shows the failure view instead of the
				// success view.
				mIsNoErrorOccured = false;
				view.loadData("", "text/plain", "utf-8"); // 用于清除webview中加载失败的加载页面
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isOverride = true;
			// Matching URLs are swallowed: nothing loads and true is returned.
			if(url.contains("downpack.baidu.com")){
				//百度浏览器下载拦截
			}else if (url.contains("action://back")) { // 全局统一back
				if (mLlLoadFail.getVisibility() != View.VISIBLE && mNeedgoback
						&& mWebView.canGoBack()) {
					mWebView.goBack();
				} else { // 如果不可以回退，就直接关闭界面
					finish();
				}
			} else if (url.contains("action://home")) {
				finish();
			} else {
				if (!WebUtils.commonOverrideUrlLoading(WebActivity.this, view, url)) {
					isOverride = super.shouldOverrideUrlLoading(view, url);
				}
			}
			return isOverride;
		}
	}

	/**
	 * Downloads are handed to any app that handles ACTION_VIEW for the URL; if none can start, the
	 * exception is caught and a toast is shown.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				Log.i("tag", "url=" + url);
				Log.i("tag", "userAgent=" + userAgent);
				Log.i("tag", "contentDisposition=" + contentDisposition);
				Log.i("tag", "mimetype=" + mimetype);
				Log.i("tag", "contentLength=" + contentLength);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast("未找到可处理下载的应用", Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Script array from the intent, read in onCreate and queued by addExtraScript.
	 */
	private String[] extraScript;

	/**
	 * 显示web
	 * 
	 * @param context
	 * @param url
	 * @param title
	 */
	public static void show(Context context, String url, String title) {
		// Unset extras fall back to their defaults: in-page back on, parameters appended, share
		// button shown, action bar shown, fling closes the page.
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(EXTRA_KEY_URL, url);
		intent.putExtra(EXTRA_KEY_TITLE, title);
		context.startActivity(intent);
	}

	/**
	 * 显示web(可指定返回键是否在网页内回退)
	 * 
	 * @param context
	 * @param url
	 * @param title
	 * @param needGoBack
	 */
	public static void show(Context context, String url, String title,
			boolean needGoBack) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(EXTRA_KEY_URL, url);
		intent.putExtra(EXTRA_KEY_TITLE, title);
		intent.putExtra(EXTRA_NEED_GOBACK, needGoBack);
		context.startActivity(intent);
	}

	/**
	 * 显示web(无actiobar)
	 * 
	 * @param context
	 * @param url
	 */
	public static void showNoActionBar(Context context, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(EXTRA_KEY_URL, url);
		intent.putExtra(EXTRA_KEY_TITLE, "");
		// No action bar means initActionBar is never called, so there are no share, home or
		// refresh buttons.
		intent.putExtra(EXTRA_KEY_NO_ACTIONBAR, true);
		context.startActivity(intent);
	}

	/**
	 * 显示web(不带分享、带首页按钮、且url后面不拼接校验参数)
	 * 
	 * @param context
	 * @param url
	 * @param title
	 */
	public static void showNoAttachParam(Context context, String url,
			String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(EXTRA_KEY_URL, url);
		intent.putExtra(EXTRA_KEY_TITLE, title);
		intent.putExtra(EXTRA_NEED_GOBACK, true);
		intent.putExtra(EXTRA_NOATTACH_PARAM, true);
		intent.putExtra(EXTRA_ISRIGHT_ICON_HOME, true);
		// Fling-to-close is turned off in this mode, so a fling leaves the page open.
		intent.putExtra(EXTRA_NEED_FLING_FINISH, false);
		context.startActivity(intent);
	}

	/**
	 * 显示web(不带分享、带首页按钮、且url后面不拼接校验参数)
	 *
	 * @param context
	 * @param url
	 * @param title
	 * @param extraScript
	 */
	public static void showNoAttachParam(Context context, String url,
										 String title, String[] extraScript) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(EXTRA_KEY_URL, url);
		intent.putExtra(EXTRA_KEY_TITLE, title);
		intent.putExtra(EXTRA_NEED_GOBACK, true);
		intent.putExtra(EXTRA_NOATTACH_PARAM, true);
		intent.putExtra(EXTRA_ISRIGHT_ICON_HOME, true);
		intent.putExtra(EXTRA_NEED_FLING_FINISH, false);
		// The scripts run about one second after the first successful page finish.
		intent.putExtra(EXTRA_SCRIPT, extraScript);
		context.startActivity(intent);
	}

	/**
	 * Loading state: the page stays visible under the progress bar, and the failure view is
	 * hidden.
	 */
	private void showStateLoading() {
		mWebView.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.VISIBLE);
		mLlLoadFail.setVisibility(View.INVISIBLE);
	}

	/**
	 * Failure state: only the retry view is shown; its refresh button calls loadPage.
	 */
	private void showStateLoadfail() {
		mWebView.setVisibility(View.INVISIBLE);
		mPbLoading.setVisibility(View.INVISIBLE);
		mLlLoadFail.setVisibility(View.VISIBLE);
	}

	private void showStateLoadSuccess() {
		mWebView.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.INVISIBLE);
		mLlLoadFail.setVisibility(View.INVISIBLE);
	}

	/**
	 * Success is inferred from visibility alone: neither the progress bar nor the failure view is
	 * visible.
	 */
	private boolean isLoadSuccess() {
		return mPbLoading.getVisibility() != View.VISIBLE
				&& mLlLoadFail.getVisibility() != View.VISIBLE;
	}
}
