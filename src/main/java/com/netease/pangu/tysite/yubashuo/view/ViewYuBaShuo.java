/*
 * Wraps a pull-to-refresh WebView that shows a page, and tracks whether loading is in progress,
 * has failed or is done. loadPage appends the login cookie and app version to the base URL and
 * starts loading. onPageFinished and onReceivedError then set the result state, and
 * displayLoadState switches the failure panel, progress bar and web view to match. The host calls
 * resume and selected to reload when the cookie changed, the last load failed, the interval passed
 * or the content is not newest, and forwards lifecycle calls. A page-side script reports scroll
 * distance, and pull-to-refresh is enabled only while that distance is within 1.
 */
package com.netease.pangu.tysite.yubashuo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.model.OnMessageReadListener;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.WebUtils;
import com.netease.pangu.tysite.web.CommonJSHelper;
import com.netease.pangu.tysite.web.ImageHelperJsInterface;
import com.netease.pangu.tysite.web.VideoHelperJsInterface;

public class ViewYuBaShuo {
    public final static String TAG = "ViewYuBaShuo";
    /**
     * Set by onReceivedError for http failures and cleared by each loadPage. onPageFinished reads
     * it to choose LOAD_OK or LOAD_FAIL.
     */
    private boolean mIsPageError = false;
    /**
     * Cookie used for the last load. resume compares it with the current cookie to decide whether
     * to reload.
     */
    private String mTycredidential = null;
    private PullToRefreshWebView pullToRefreshWebView;
    private View rootView;
    /**
     * Starts as LOAD_FAIL, so the first resume call triggers a load.
     */
    private LoadState mLoadState = LoadState.LOAD_FAIL;

    private LinearLayout mLloadFail;
    private ProgressBar mPbLoading;
    private ImageButton mBtnRefresh;

    private Context context;
    /**
     * Full URL of the last loadPage, including the added parameters. shouldOverrideUrlLoading
     * always lets this exact URL load in the WebView.
     */
    private String mUrl;
    private String mOriginalUrl;//原始url
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, compared in selected against the time the last page
     * finished.
     */
    private static final long TIME_INTERVAL = 3 * 60 * 60 * 1000;//3个小时

    private OnMessageReadListener onUnreadMessageListener;

    public void setOnUnreadMessageListener(OnMessageReadListener onUnreadMessageListener) {
        this.onUnreadMessageListener = onUnreadMessageListener;
    }

    /**
     * Disables pulling now, but a later InnerJSHelper scroll callback can set the mode again.
     */
    public void forbidPull() {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    public View getContentView() {
        return rootView;
    }

    /**
     * Set by loadPage and consumed by the next onPageFinished.
     */
    private boolean mClearHistory;

    /**
     * Inflates the layout and wires the listeners but does not load anything. Content appears only
     * after loadPage, manualLoadPage, resume or selected.
     */
    public ViewYuBaShuo(Context context, String originalUrl) {
        mOriginalUrl = originalUrl;
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_yubashuo, null, false);
        pullToRefreshWebView = (PullToRefreshWebView) rootView.findViewById(R.id.prlv_webview);
        pullToRefreshWebView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        pullToRefreshWebView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        pullToRefreshWebView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");

        mLloadFail = (LinearLayout) rootView.findViewById(R.id.ll_load_fail);
        mPbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        mBtnRefresh = (ImageButton) rootView.findViewById(R.id.btn_refresh);

        pullToRefreshWebView.getRefreshableView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back is consumed only when the WebView can go back and some earlier entry has an
                // http(s) URL. Otherwise false lets the host handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && pullToRefreshWebView.getRefreshableView().canGoBack()) {
                        //有历史记录时，看看是否安全，回到安全页
                        if (checkInvalidGoBack()) {
                            //历史记录里面全是跨域，不拦截返回键
                            return false;
                        } else {
                            pullToRefreshWebView.getRefreshableView().goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });


        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // The pull indicator is dismissed at once; load progress is then shown by the
                // progress bar that loadPage sets to LOADING.
                pullToRefreshWebView.onRefreshComplete();
                loadPage();
            }
        });

        initData();
    }


    private boolean checkInvalidGoBack() {
        //并不是正常的过往历史，有时候是跨域的
        boolean noCommonPathFlag = false;//回退到正常非跨域页面的flag
        WebBackForwardList webBackForwardList = pullToRefreshWebView.getRefreshableView().copyBackForwardList();
        if (webBackForwardList != null && webBackForwardList.getSize() != 0) {
            noCommonPathFlag = true;
            //有历史记录时，看看是否安全，回到安全页
            for (int i = 0; i < webBackForwardList.getCurrentIndex(); i++) {
                WebHistoryItem item = webBackForwardList.getItemAtIndex(i);
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getOriginalUrl()) && isCommonSchema(item.getOriginalUrl())) {
                        noCommonPathFlag = false;
                        break;
                    }
                }
            }
        }
        return noCommonPathFlag;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {

        //支持视频播放
        VideoHelperJsInterface.addToWebView(getContext(), pullToRefreshWebView.getRefreshableView());
        //支持图集浏览
        ImageHelperJsInterface.addToWebView(getContext(), pullToRefreshWebView.getRefreshableView());
        CommonJSHelper.addToWebView(getContext(), pullToRefreshWebView.getRefreshableView(), null);
        // Page scripts reach onScroll through the name "InnerJSHelper".
        pullToRefreshWebView.getRefreshableView().addJavascriptInterface(new InnerJSHelper(), "InnerJSHelper");
        pullToRefreshWebView.getRefreshableView().setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // && binds tighter than ||. URLs matching the first host check are always
                // swallowed. Any URL other than mUrl is handed to
                // WebUtils.commonOverrideUrlLoading, and the WebView skips it when that returns
                // true. mUrl itself always falls through to the default handling.
                if (url.contains("downpack.baidu.com") || !TextUtils.equals(mUrl, url) && WebUtils.commonOverrideUrlLoading(getContext(), view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Requests to the matched host get an empty response with null MIME type, encoding
                // and data, so that resource is never fetched from the network.
                if (url.contains("10086.cn")) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs only on the first finish after loadPage; later finishes, such as navigation
                // inside the page, leave the history intact.
                if (mClearHistory) {
                    mClearHistory = false;
                    pullToRefreshWebView.getRefreshableView().clearHistory();
                }
                //记录一个好友页面加载时间，用于刷新屏蔽
                LoginInfo.getInstance().setLastFriendYuBaShuoRefreshTime(System.currentTimeMillis());
                // Lifts the image block set in initData, so images for this page start loading.
                view.getSettings().setBlockNetworkImage(false);
                // onReceivedError loads an empty data page, and its finish also lands here with
                // the flag still true, so the failure panel stays up.
                if (!mIsPageError) {
                    // The listener hears true after each successful finish, never false.
                    if (onUnreadMessageListener != null)
                        onUnreadMessageListener.callBack(true);
                    displayLoadState(LoadState.LOAD_OK);
                } else {
                    displayLoadState(LoadState.LOAD_FAIL);
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // If the view is no longer shown, only a custom crash log is sent and the load
                // state is left unchanged.
                if (view != null && view.isShown()) {
                    // Errors for non-http URLs, such as custom schemes, are ignored. A null
                    // failingUrl is still treated as a page failure.
                    if (failingUrl != null && !failingUrl.startsWith("http")) {
                        return;
                    } else {
                        mIsPageError = true;
                        displayLoadState(LoadState.LOAD_FAIL);
                        // Replaces the WebView's error page with blank text; the view itself is
                        // already hidden by LOAD_FAIL.
                        view.loadData("", "text/plain", "utf-8");
                        ToastUtil.showToast(getContext().getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                } else {
                    CrashHandler.uploadUserDefineLog("webview leak", "the webview is destroy " + TAG);
                }

            }
        });
        pullToRefreshWebView.getRefreshableView().setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("WebView", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return super.onConsoleMessage(cm);
            }

            // Shows a native two-button dialog. Cancel or dismissing it cancels the script's
            // confirm, and OK confirms it. Returning true tells the WebView that the dialog is
            // handled here.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                DialogUtils.showChoiceDialog(view.getContext(), false, "", message,
                        "取消", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (result != null) {
                            result.cancel();
                        }
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (result != null) {
                            result.confirm();
                        }
                    }
                }, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (result != null) {
                            result.cancel();
                        }
                    }
                });

                return true;
            }

            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Alerts become a short toast and are confirmed at once, so the page script never
            // waits for a user tap.
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                ToastUtil.showToast(message, Gravity.CENTER, Toast.LENGTH_SHORT);
                if (result != null) {
                    result.confirm();
                }
                return true;
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress goes to the bar, which is visible only while the state is LOADING.
                updateLoadProgress(newProgress);
            }
        });
        WebSettings settings = pullToRefreshWebView.getRefreshableView().getSettings();
        settings.setLoadWithOverviewMode(true);        // 适配webview大小
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false); // 不显示缩放按钮
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // No cache, so each load, including resume and selected reloads, fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //默认图片不下载，页面加载完成后再加载图片
        settings.setBlockNetworkImage(true);
        settings.setAllowFileAccess(true);
        // 5.0 以上按兼容模式允许 http https 混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        WebUtils.setUserAgent(settings);

        // Retry button on the failure panel reloads the page.
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
                mIsPageError = false;
            }
        });
    }

    /**
     * Replaces the base URL before loading, so later pull, retry, resume and selected reloads also
     * use it.
     */
    public void manualLoadPage(String originalUrl) {
        mOriginalUrl = originalUrl;
        loadPage();
    }


    public void loadPage() {
        mTycredidential = LoginInfo.getInstance().getUrsCookie();
        if (mOriginalUrl == null) {
            // A null base falls back to the default site root, which is kept in mOriginalUrl for
            // later loads.
            mOriginalUrl = "https://ty.example/";
        }
        if (mOriginalUrl.contains("?")) {
            mUrl = mOriginalUrl + "&tycredidential=" + Uri.encode(mTycredidential);
        } else {
            mUrl = mOriginalUrl + "?tycredidential=" + Uri.encode(mTycredidential);
        }
        mUrl = mUrl + "&appversion=" + Config.getAppVersion(getContext());
        displayLoadState(LoadState.LOADING);
        mIsPageError = false;
        mClearHistory = true;
        pullToRefreshWebView.getRefreshableView().loadUrl(mUrl);
    }


    /**
     * The check ignores case and surrounding whitespace. A null or empty uri gives false.
     */
    private boolean isCommonSchema(String uri) {
        return !TextUtils.isEmpty(uri) && (uri.toLowerCase().trim().startsWith("http://") || uri.toLowerCase().trim().startsWith("https://"));
    }


    private enum LoadState {LOADING, LOAD_FAIL, LOAD_OK}

    public boolean isLoadOK() {
        return mLoadState == LoadState.LOAD_OK;
    }

    public boolean isLoading() {
        return mLoadState == LoadState.LOADING;
    }


    /**
     * Each state shows only one of the failure panel and the web view. The progress bar is visible
     * only for LOADING, which first resets it to 0.
     */
    private void displayLoadState(LoadState loadState) {
        mLoadState = loadState;
        switch (loadState) {
            case LOADING:
                updateLoadProgress(0);
                mLloadFail.setVisibility(View.GONE);
                mPbLoading.setVisibility(View.VISIBLE);
                pullToRefreshWebView.setVisibility(View.VISIBLE);
                break;
            case LOAD_FAIL:
                mLloadFail.setVisibility(View.VISIBLE);
                mPbLoading.setVisibility(View.GONE);
                pullToRefreshWebView.setVisibility(View.GONE);
                break;
            case LOAD_OK:
                mLloadFail.setVisibility(View.GONE);
                mPbLoading.setVisibility(View.GONE);
                pullToRefreshWebView.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Reloads if the last load failed or the login cookie differs from the one used last time;
     * otherwise the current page is kept.
     */
    public void resume() {
        if (mLoadState == LoadState.LOAD_FAIL) {
            loadPage();
        } else {
            String ursCookie = LoginInfo.getInstance().getUrsCookie();
            if (!StringUtil.isEqualString(mTycredidential, ursCookie)) {
                loadPage();
            }
        }
    }

    /**
     * Reloads when at least TIME_INTERVAL has passed since the last finished page, or when
     * TianyuConfig reports the main role's content as not newest. With no main role, an empty id
     * is passed. Because destroy sets the time to 0, the interval check passes after destroy until
     * a page finishes again.
     */
    public void selected() {
        RoleInfo mainRole = SystemEnvirment.getCurrentMainRole();
        if (System.currentTimeMillis() - LoginInfo.getInstance().getLastFriendYuBaShuoRefreshTime() >= TIME_INTERVAL
                ||  !TianyuConfig.isNewestYuBaShuo(mainRole == null ? "" : mainRole.getGbId())) {
            //时间间隔大于3小时的，发起刷新
            loadPage();
        }
    }

    /**
     * Resets the shared refresh time before destroying the WebView, so the next selected call on
     * any instance reloads.
     */
    public void destroy() {
        //退出的时候，清一下时间
        LoginInfo.getInstance().setLastFriendYuBaShuoRefreshTime(0);
        if (pullToRefreshWebView.getRefreshableView() != null) {
            pullToRefreshWebView.getRefreshableView().destroy();
        }
    }

    private void updateLoadProgress(int process) {
        mPbLoading.setProgress(process);
    }

    /**
     * Forwards the host's resume to the WebView.
     */
    public void onResume() {
        if (pullToRefreshWebView.getRefreshableView() != null) {
            pullToRefreshWebView.getRefreshableView().onResume();
        }
    }

    /**
     * Forwards the host's pause to the WebView.
     */
    public void onPause() {
        if (pullToRefreshWebView.getRefreshableView() != null) {
            pullToRefreshWebView.getRefreshableView().onPause();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    /**
     * Script calls arrive on a WebView background thread, so the mode change is posted to the
     * view's thread.
     */
    private class InnerJSHelper {
        @JavascriptInterface
        public void onScroll(final float distance) {
            //判断distance是否为0,在webview底部下方会出现误差，为1
            LogUtil.d(TAG, "onScroll:" + distance);
            // Skips when the hosting context is finishing, so no UI work is queued for a closing
            // screen.
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            pullToRefreshWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Treats |distance| up to 1.0 as the start of the page. For example, -0.5 or
                    // 1.0 allows pulling from the start, while 1.5 disables pulling.
                    if (Math.abs(distance) <= 1.0f) {
                        pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            });
        }
    }
}
