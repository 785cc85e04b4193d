package com.netease.pangu.tysite.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.DevManager;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UploadHandler;
import com.netease.pangu.tysite.utils.WebUtils;
import com.netease.pangu.tysite.web.CommonJSHelper;
import com.netease.pangu.tysite.web.ImageHelperJsInterface;
import com.netease.pangu.tysite.web.ToolboxWebActivity;
import com.netease.pangu.tysite.web.VideoHelperJsInterface;
import com.netease.pangu.tysite.web.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 显示webview 的view
 */
public class ViewWebInfo extends FrameLayout {

	/**
	 * When true, any navigation that reaches that branch opens in a new WebActivity without an
	 * action bar instead of in this WebView.
	 */
	private boolean mIsDatabasePage;
	private WebView mWebView;
	private LinearLayout mLloadFail;
	private ProgressBar mPbLoading;
	/**
	 * Set by reset and consumed once in onPageFinished, which clears the history after the new
	 * page has finished loading.
	 */
	private boolean mClearHistory;
	/**
	 * Set in onReceivedError and read in onPageFinished to pick LOAD_FAIL over LOAD_OK; loadPage
	 * and the refresh button clear it.
	 */
	private boolean mIsPageError = false;
	/**
	 * Cookie that was put into the last URL built by loadPage; selected compares it with the
	 * current cookie to decide whether to reload.
	 */
	private String mTycredidential = null;
	private OnPageFinishListener onPageFinishListener;
	private Context mContext;
	/**
	 * Base URL before any query parameters are added; loadPage derives mUrl from it each time, so
	 * it must be set before loadPage runs.
	 */
	private String mOriginalUrl;
	/**
	 * Starts as LOAD_FAIL so the first call to selected always triggers loadPage.
	 */
	private LoadState mLoadState = LoadState.LOAD_FAIL;
	private ImageButton mBtnRefresh;
	private OnActionEventListener mOnActionListener;
	private ViewGroup mVgWebViewContainer;
	private String mTitle = "";
	/**
	 * Makes the blank-page swap in destroy run only once.
	 */
	boolean mIsDestroyed = false;
    private OnRefreshListener refreshListener;
    private String mUrl;
    /**
     * Handed unchanged to CommonJSHelper.addToWebView; only the three-argument create sets it, and
     * every other constructor leaves it null.
     */
    private Object mObjectContext;
    /**
     * When non-null, openFileChooser builds the upload handler from this fragment instead of from
     * the context.
     */
    private Fragment mParentFragment;
    /**
     * Return codes of needViaApp: SUCCESS means another app handles the URL, NO_ACTION means no
     * app can, and INVALID means the WebView should decide.
     */
    private static final int SUCCESS = 0;
	private static final int NO_ACTION = 1;
	private static final int INVALID = -1;
	
	private enum LoadState {
		LOADING, LOAD_FAIL, LOAD_OK;
	}

	public interface OnPageFinishListener {
		public String getFinishAction();
	}

	/**
	 * Builds the same state as the three-argument constructor with a null object context, calling
	 * initView(true) and initData directly instead of init.
	 */
	private ViewWebInfo(Context context, String originalUrl) {
		super(context);
		this.mContext = context;
		mOriginalUrl = originalUrl;
		initView(true);
		initData();
	}

	/**
	 * Leaves mOriginalUrl null, so callers of this constructor must set a URL through
	 * manualLoadPage before loadPage or selected.
	 */
	public ViewWebInfo(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public ViewWebInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public String getOriginalUrl() {
		return mOriginalUrl;
	}

	/**
	 * On the first call, clears the chrome client and installs a client whose onPageFinished and
	 * onReceivedError both report onDestroyOver, then starts loading about:blank. WebUtils.destroy
	 * is called every time mWebView is non-null, after the blank load has been started.
	 */
	public void destroy() {
		if (mWebView != null) {
			if (!mIsDestroyed) {
				mWebView.setWebChromeClient(null);
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						callbackDestroyOver();
					}

					@Override
					public void onReceivedError(WebView view,
							WebResourceRequest request, WebResourceError error) {
						super.onReceivedError(view, request, error);
						callbackDestroyOver();
					}

					private void callbackDestroyOver() {
						if (mOnActionListener != null) {
							mOnActionListener.onDestroyOver();
						}
					}
				});
				mWebView.loadUrl("about:blank");
				mIsDestroyed = true;
			}
			WebUtils.destroy(mWebView);
		}
	}

	/**
	 * onActionRelogin and onActionCheckin return true when they handled the URL; false lets
	 * shouldOverrideUrlLoading fall through to its later branches.
	 */
	public interface OnActionEventListener {
		void onGoBack();

		boolean onActionRelogin(); 

		void onDestroyOver();

		void onActionNewTitle(String title);

		boolean onActionCheckin();
	}

	/**
	 * @param context
	 * @param originalUrl
	 * @param objectContext
	 *            交给 CommonJSHelper 使用的对象
	 * @return
	 */
	public static ViewWebInfo create(Context context, String originalUrl,
			Object objectContext) {
		return new ViewWebInfo(context, originalUrl, objectContext);
	}

	public static ViewWebInfo create(Context context, String originalUrl) {
		return new ViewWebInfo(context, originalUrl);
	}

	private ViewWebInfo(Context context, String originalUrl,
			Object objectContext) {
		super(context);
		this.mContext = context;
		this.mOriginalUrl = originalUrl;
		this.mObjectContext = objectContext;
		init();
	}

	public void setOnActionEventListener(
			OnActionEventListener onActionListener) {
		this.mOnActionListener = onActionListener;
	}
	
	public void setRefreshListener(OnRefreshListener listener){
	    this.refreshListener = listener;
	}

	public void setOnPageFinishListener(OnPageFinishListener listener) {
		this.onPageFinishListener = listener;
	}

	public WebView getWrapperWebView() {
		return mWebView;
	}

	/**
	 * 重新加载页面，清除历史
	 */
	public void reset() {
		mClearHistory = true;
		loadPage();
	}

	boolean mIsReload;

	/**
	 * Clears the cache, including disk files, and reloads the current page as it is, so the URL is
	 * not rebuilt and the cookie in it is not refreshed.
	 */
	public void reload() {
		mIsReload = true;
		mWebView.clearCache(true);
		mWebView.reload();
	}

	/**
	 * 触发返回事件
	 * 
	 * @return true - webview可以返回，false - webview无法返回
	 */
	public boolean goBack() {
		boolean ret = false;
		if (HttpUpDownUtil.isNetworkAvailable(mContext) && mWebView != null
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			ret = true;
			if (mOnActionListener != null) {
				mOnActionListener.onGoBack();
			}
		}
		return ret;
	}

	public void pauseWebview() {
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	public void resumeWebview() {
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	public void setIsDatabasePage(boolean isDatabasePage) {
		mIsDatabasePage = isDatabasePage;
	}

	private void init() {
		initView();
		initData();
	}

	/**
	 * With attachToRoot true, inflate returns this view, so the findViewById calls below search
	 * this layout's children.
	 */
	private void initView(boolean attachToRoot) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_web, this, attachToRoot);
		mVgWebViewContainer = (ViewGroup) view.findViewById(R.id.vg_webview_container);
		mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE reports: canRefresh(true) only at the very top, e.g. scrollY 0
                // allows a refresh and scrollY 120 does not. Returning false keeps the WebView's
                // own scrolling.
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        if(refreshListener != null){
                            if(mWebView.getScrollY() == 0){
                                refreshListener.canRefresh(true);
                            }else{
                                refreshListener.canRefresh(false);
                            }
                        }
                        break;
                }
                return false;
            }
        });
		mLloadFail = (LinearLayout) view.findViewById(R.id.load_faliure_container);
		mPbLoading = (ProgressBar) view.findViewById(R.id.pb_progress);
		mBtnRefresh = (ImageButton) view.findViewById(R.id.btn_refresh);

		mWebView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// On back key down with history, a list that has no http(s) entry before the
				// current page reports onDestroyOver and returns false so the key propagates;
				// otherwise it navigates back and consumes the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (mWebView.canGoBack()) {
						if(checkInvalidGoBack()){
							if (mOnActionListener != null) {
								mOnActionListener.onDestroyOver();
							}
						}else{
							mWebView.goBack();
							ret = true;
							if (mOnActionListener != null) {
								mOnActionListener.onGoBack();
							}
						}
					}
				}
				return ret;
			}
		});
	}
	
	/**检查historylist<br>
	 * checkInvalidGoBack<br>
	 * @return 无可回退的historyList<br>
	 */
	private boolean checkInvalidGoBack() {
		boolean isInValid = true;
		WebBackForwardList list = mWebView.copyBackForwardList();
		if (null == list || list.getSize() == 0) {
			return false;
		}
		for (int i = 0; i < list.getCurrentIndex(); i++) {
			WebHistoryItem item = list.getItemAtIndex(i);
			boolean hasHistory = item != null && !TextUtils.isEmpty(item.getOriginalUrl()) && isCommonSchema(item.getOriginalUrl());
			if (hasHistory) {
				isInValid = false;
				break;
			}
		}
		return isInValid;
	}

	private void initView() {
		initView(true);
	}

	/**
	 * The host must forward its activity results here so the handler made by the last
	 * openFileChooser call can deliver the chosen file.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mUploadHandler != null) {
			mUploadHandler.onResult(resultCode, data);
		}
	}

	public String getTitle() {
		return mTitle;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		
		// The JavaScript interfaces are registered before any page loads so that scripts on the
		// first page can reach them.
		VideoHelperJsInterface.addToWebView(mContext, mWebView);
		
		ImageHelperJsInterface.addToWebView(mContext, mWebView);
		
		CommonJSHelper.addToWebView(mContext, mWebView, mObjectContext);
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// Every URL passes through needViaApp first, which may launch another app as a
				// side effect; only an INVALID result reaches the checks after the first two.
				int result = needViaApp(url);
				//处理外链问题
				if(result == SUCCESS){
					ret = true;
				}else if(result == NO_ACTION){
					// NO_ACTION is logged and consumed so the WebView does not try to load a
					// scheme that nothing can open.
					Crashlytics.log("无法找到可执行程序:" + "[" + url + "]");
					ret = true;
				}else if (url.contains("downpack.baidu.com")) {
					// 拒绝加载该下载链接
					ret = true;
				}
				else if (mIsDatabasePage) {
					WebActivity.showNoActionBar(mContext, url);
					ret = true;
				} else if (url.contains("action://back")) {
					// 如果网页加载失败，点击返回按钮回到上个页面
					if (mLloadFail.getVisibility() != View.VISIBLE
							&& mWebView.canGoBack()) {
						mWebView.goBack();
						if (mOnActionListener != null) {
							mOnActionListener.onGoBack();
						}
					} else {
						((Activity) mContext).finish();
					}
					ret = true;
				} else if (url.contains("action://home")) {
					((Activity) mContext).finish();
					ret = true;
				} else if (url.contains("action://relogin")
						&& mOnActionListener != null && mOnActionListener.onActionRelogin()) {
					ret = true;
				} else if (url.contains("action://checkin") && mOnActionListener != null
						&& mOnActionListener.onActionCheckin()) {
					ret = true;
				} else if (WebUtils.commonOverrideUrlLoading(mContext, view,
						url)) {
					ret = true;
				} else if (url.contains("action://newtitle/")) {
					String title = url.substring(url.indexOf("action://newtitle/")
							+ "action://newtitle/".length(), url.length());
					try {
						title = URLDecoder.decode(title, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Skipped once right after reload, so a reloaded page keeps the current title.
					if (mOnActionListener != null && !mIsReload) {
						mOnActionListener.onActionNewTitle(title);
					}
					mIsReload = false;
					ret = true;
				} else {
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Requests to this host get an empty response with null MIME type, encoding and
				// data, so no content comes from it.
				if (url.contains("10086.cn")) {
					return new WebResourceResponse(null, null, null);
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel(); // Reject pages with invalid SSL certificates
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (onPageFinishListener != null) {
					loadAction(onPageFinishListener
							.getFinishAction());
				}

				if (mClearHistory) {
					mClearHistory = false;
					mWebView.clearHistory();
				}

				if(mContext instanceof ToolboxWebActivity){
					((ToolboxWebActivity)mContext).onPageFinished();
				}
				// Network images are blocked in initData so text renders first; this unblocks
				// them, and nothing in this code blocks them again.
				view.getSettings().setBlockNetworkImage(false);
				if (!mIsPageError) {
					displayLoadState(LoadState.LOAD_OK);
				} else {
					displayLoadState(LoadState.LOAD_FAIL);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
								
				// SUCCESS means another app took the URL, so the WebView steps back. NO_ACTION
				// marks failure. An http URL or a null failing URL also marks failure, replaces
				// the content with empty text and shows a network-error toast.
				int result = needViaApp(failingUrl);
				//外链中跳转不使用webview本身的跳转处理
				if(result == SUCCESS){
					mWebView.goBack();
				}else{
					if(result == NO_ACTION){
						mIsPageError = true;
						displayLoadState(LoadState.LOAD_FAIL);
					}
					if (failingUrl == null || failingUrl.startsWith("http")) {
						mIsPageError = true;
						displayLoadState(LoadState.LOAD_FAIL);
						view.loadData("", "text/plain", "utf-8");
						ToastUtil
								.showToast(
										getResources()
												.getString(
														R.string.error_network),
												Gravity.CENTER,
										Toast.LENGTH_SHORT);
					}
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

		    /*
            * Intercept JavaScript alert() and show its message as a toast instead.
            */
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // When the view is gone or hidden, the alert is logged and cancelled so the script
                // does not stay blocked; returning true stops the default dialog either way.
                if (view == null || !view.isShown()) {
                    CrashHandler.uploadUserDefineLog("webview leak", "onJsAlert the webview is destroy ViewWebInfo");
                    if (result != null) {
                        result.cancel();
                    }
                } else {
                    ToastUtil.showToast(message, Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                    if (result != null) {
						result.confirm();
					}
                }
                return true;
            }
            
            /**
            *
            * @param message description from the message parameter in the javascript function.
            * @param result A JsResult to confirm that the user hit enter.
            */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (view == null || !view.isShown()) {
                    CrashHandler.uploadUserDefineLog("webview leak", "onJsConfirm the webview is destroy ViewWebInfo");
                    if (result != null) {
                        result.cancel();
                    }
                } else {
                    // The left button cancels and the right confirms; dismissing the dialog also
                    // cancels, so the script always receives an answer.
                    DialogUtils.showChoiceDialog(view.getContext(), false, "", message, "取消", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (result != null) {
                                result.cancel();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (result != null) {
                                result.confirm();
                            }
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (result != null) {
                                result.cancel();
                            }
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                    String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d("WebView", consoleMessage.message() + " -- From line "
						+ consoleMessage.lineNumber() + " of "
						+ consoleMessage.sourceId());
				return super.onConsoleMessage(consoleMessage);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The 0-100 progress from the chrome client goes straight into the progress bar.
				updateLoadProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitle = title;
				super.onReceivedTitle(view, title);
			}
			
			// 媒体上传用
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				if(mParentFragment != null){
					mUploadHandler = new UploadHandler(mParentFragment);
					mUploadHandler.openFileChooser(uploadMsg, acceptType,
							capture);	
				}else{
					mUploadHandler = new UploadHandler(mContext);
					mUploadHandler.openFileChooser(uploadMsg, acceptType,
							capture);
				}
			}
		});
		final WebSettings webSettings = mWebView.getSettings();
		// 界面自适应
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 支持缩放，隐藏缩放按钮
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Pages are always fetched from the network rather than from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Stays blocked until the first onPageFinished unblocks it.
		webSettings.setBlockNetworkImage(true);

		// support file scheme
		webSettings.setAllowFileAccess(true);

		// Enable mixed content for 5.0+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets https pages load some http subresources on API 21 and up.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		WebUtils.setUserAgent(webSettings);

		// The error flag is cleared after loadPage, which has already cleared it itself.
		mBtnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadPage();
				mIsPageError = false;
			}
		});

	}

	// 手动设置Url
	public void manualLoadPage(String url) {
		mOriginalUrl = url;
		loadPage();
	}

	/**
	 * On API 19 and up the script runs through evaluateJavascript and its result is logged; on
	 * older versions it runs as a javascript: URL, and its result is discarded.
	 */
	public void loadAction(String action) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.evaluateJavascript(action,
					new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							LogUtil.d(getClass().getSimpleName(), s);
						}
					});
		} else {
			mWebView.loadUrl("javascript:" + action);
		}
	}

	public void loadPage() {
		mTycredidential = LoginInfo.getInstance().getUrsCookie();
		if(mOriginalUrl.contains("?")){
		    mUrl = mOriginalUrl + "&tycredidential=" + Uri.encode(mTycredidential);
		}else{
		    mUrl = mOriginalUrl + "?tycredidential=" + Uri.encode(mTycredidential);
		}
		mUrl += "&appversion=" + Config.getAppVersion(mContext);
		if (DevManager.getInstance().isDevMode()) {
			mUrl = "http://10.240.122.25" + "?tycredidential=" + Uri.encode(mTycredidential);
		}
		displayLoadState(LoadState.LOADING);
		mIsPageError = false;
		mWebView.clearHistory();
		mWebView.loadUrl(mUrl);
	}
	
	private boolean isCommonSchema(String url) {
		if (!TextUtils.isEmpty(url)
				&& (url.toLowerCase().trim().startsWith("http://") || url.toLowerCase().trim()
						.startsWith("https://"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns INVALID for empty or http(s) URLs without any lookup. For other schemes it asks the
	 * package manager for an ACTION_VIEW handler: none gives NO_ACTION; otherwise it starts the
	 * activity only when ContextUtils.isTopActivityMatched holds for this package, yet returns
	 * SUCCESS either way.
	 */
	private  int needViaApp(String url){
		int ret = INVALID;
		if(!TextUtils.isEmpty(url)){
			Uri uri = Uri.parse(url);
			if(!isCommonSchema(url)){
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if(intent.resolveActivity(getContext().getPackageManager()) == null){
					ret = NO_ACTION;
				}else{
					boolean mainfestContain = ContextUtils.isTopActivityMatched(getContext(), getContext().getPackageName());
					if(mainfestContain){
						getContext().startActivity(intent);
					}
					ret = SUCCESS;
				}
			}
		}
		return ret;
	}

	public boolean isLoadOK() {
		return mLoadState == LoadState.LOAD_OK;
	}

	public boolean isLoading() {
		return mLoadState == LoadState.LOADING;
	}

	/**
	 * Records the state and switches the panel, bar and WebView together. LOADING resets the bar
	 * to 0 and keeps the WebView visible underneath it.
	 */
	private void displayLoadState(LoadState loadState) {
		mLoadState = loadState;
		switch (loadState) {
			case LOAD_OK:
				mLloadFail.setVisibility(View.GONE);
				mPbLoading.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				break;
			case LOAD_FAIL:
				mLloadFail.setVisibility(View.VISIBLE);
				mPbLoading.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				break;
			case LOADING:
				updateLoadProgress(0);
				mLloadFail.setVisibility(View.GONE);
				mPbLoading.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Reloads after a failure, or when the login cookie differs from the one used for the last
	 * load; otherwise it leaves the page as it is.
	 */
	public void selected() {
		if (mLoadState == LoadState.LOAD_FAIL) {
			loadPage();
		} else {
			String cookie = LoginInfo.getInstance().getUrsCookie();
			if (!StringUtil.isEqualString(mTycredidential, cookie)) {
				loadPage();
			}
		}
	}

	private void updateLoadProgress(int newProgress) {
		mPbLoading.setProgress(newProgress);
	}

	/**
	 * Handler from the latest openFileChooser call; null until the page first asks for a file.
	 */
	UploadHandler mUploadHandler = null;

	/**
	 * Same as resumeWebview, except that any exception thrown by the WebView is caught and
	 * printed.
	 */
	public void onResume() {
		try {
			if (mWebView != null) {
				mWebView.onResume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		try {
			if (mWebView != null) {
				mWebView.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives whether a pull-to-refresh may start, reported from move events on the WebView.
	 */
	public interface OnRefreshListener {
		void canRefresh(boolean isCan);
	}
}
