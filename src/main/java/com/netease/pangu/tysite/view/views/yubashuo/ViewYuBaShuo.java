/*
 * Controls a pull-to-refresh WebView page without being a View itself. The host attaches the
 * inflated root from getContentView and forwards resume, pause and destroy. The constructor wires
 * the back key, pull-refresh, JS bridges, clients and settings, but loads nothing. The first load
 * happens when selected() sees the initial failed state. loadPage adds the login credential and
 * app version to the base URL, shows loading, and arms a one-shot history clear. The WebViewClient
 * then moves the view between loading, failed and loaded via a shared error flag. Chrome callbacks
 * map JS confirm and alert to a native dialog and a toast, and report progress to the bar. A JS
 * bridge enables pull-to-refresh only while the page reports a near-zero scroll distance.
 */
package com.netease.pangu.tysite.view.views.yubashuo;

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
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.jshelper.CommonJSHelper;
import com.netease.pangu.tysite.jshelper.ImageHelperJsInterface;
import com.netease.pangu.tysite.jshelper.VideoHelperJsInterface;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.WebUtils;

public class ViewYuBaShuo {

    public static final String TAG = "ViewYuBaShuo";
    /**
     * Set by every loadPage and consumed by the next onPageFinished, which drops the pages before
     * the reload from back history.
     */
    private boolean mClearHistory;
    private String mUrl;
    /**
     * Reset by loadPage and set by onReceivedError, then read in onPageFinished. This keeps a
     * finish that follows an error from flipping the view to loaded.
     */
    private boolean mIsPageError = false;
    /**
     * Credential baked into the current URL. selected() compares it with the live one to decide
     * whether to reload.
     */
    private String mTycredidential = null;
    private enum LoadState {
        LOADING, LOAD_FAIL, LOAD_OK
    }

    public View getContentView() {
        return rootView;
    }

    private Context context;
    private View rootView;
    private PullToRefreshWebView pullToRefreshWebView;
    private LinearLayout mLloadFail;
    private ProgressBar mPbLoading;
    private ImageButton mBtnRefresh;
    /**
     * Starting as failed makes the first selected() call perform the initial load.
     */
    private LoadState mLoadState = LoadState.LOAD_FAIL;


    private String mOriginalUrl;

    public ViewYuBaShuo(Context context, String originalUrl ) {
        mOriginalUrl = originalUrl;
        this.context = context;
        // Inflated without a parent, so the caller must add getContentView() to its own hierarchy.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_yubashuo, null, false);
        pullToRefreshWebView = (PullToRefreshWebView) rootView.findViewById(R.id.prlv_webview);
        mLloadFail = (LinearLayout) rootView.findViewById(R.id.ll_view_loadfail);
        mPbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        mBtnRefresh = (ImageButton) rootView.findViewById(R.id.btn_refresh);

        pullToRefreshWebView.getRefreshableView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key press with WebView history is handled here. Returning false lets
                // the key reach the host, for example to close the screen.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && ((WebView) pullToRefreshWebView.getRefreshableView()).canGoBack()) {
                    if (checkInvalidGoBack()) {
                        return false;
                    } else {
                        ((WebView) pullToRefreshWebView.getRefreshableView()).goBack();
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // The pull indicator is dismissed at once, and the progress bar shows the reload
                // instead.
                pullToRefreshWebView.onRefreshComplete();
                loadPage();
            }
        });

        initData();
    }

    // True when no earlier history entry has an http(s) original url
    private boolean checkInvalidGoBack() {
        boolean canNotGoBack = false;
        // Scans entries before the current index. Example: entry 0 is a data page, entry 1 is http
        // and the current index is 2, so entry 1 matches, the method returns false and goBack
        // runs. If only entry 0 came before and it was non-http, the method returns true and the
        // key goes to the host. A null or empty list returns false.
        WebBackForwardList webBackForwardList = pullToRefreshWebView.getRefreshableView().copyBackForwardList();
        if (webBackForwardList != null && webBackForwardList.getSize() != 0) {
            int index = webBackForwardList.getCurrentIndex();
            for (int i = 0; i < index; i++) {
                WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(i);
                boolean isValidOriginalUrl = historyItem != null
                        && !TextUtils.isEmpty(historyItem.getOriginalUrl())
                        && isCommonSchema(historyItem.getOriginalUrl());
                if (isValidOriginalUrl) {
                    return canNotGoBack;
                }
            }
            canNotGoBack = true;
        }
        return canNotGoBack;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        // Bridges are registered before any page loads, so the first page can already call them.
        VideoHelperJsInterface.addToWebView(getContext(), pullToRefreshWebView.getRefreshableView());
        ImageHelperJsInterface.addToWebView(getContext(), pullToRefreshWebView.getRefreshableView());
        CommonJSHelper.addToWebView(getContext(), pullToRefreshWebView.getRefreshableView(),null);
        pullToRefreshWebView.getRefreshableView().addJavascriptInterface(new InnerJSHelper(), "InnerJSHelper");
        
        pullToRefreshWebView.getRefreshableView().setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Swallow navigation to downpack.baidu.com
                if (url.contains("downpack.baidu.com")) {
                    return true;
                }
                // The shared helper gets the first chance to handle the URL, and the default
                // behaviour is used only when it declines.
                boolean result = WebUtils.commonOverrideUrlLoading(getContext(), view, url);
                if (!result){
                    result =super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Requests to 10086.cn are answered with an empty response
                if (url.contains("10086.cn")) {
                    // Null MIME type, encoding and data stream give the page an empty answer
                    // instead of a network fetch.
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }


            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // One-shot: it fires on the first finish after loadPage, once the new page is the
                // current entry.
                if (mClearHistory) {
                    mClearHistory = false;
                    pullToRefreshWebView.getRefreshableView().clearHistory();
                }

                WebView webview = view;
                // Network images are blocked in the settings during loading and unblocked once any
                // page finishes.
                webview.getSettings().setBlockNetworkImage(false);
                if (!mIsPageError) {
                    displayLoadState(LoadState.LOAD_OK);
                } else {
                    displayLoadState(LoadState.LOAD_FAIL);
                }
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only http(s) URLs, or an unknown URL, count as page errors, so failures on other
                // schemes leave the state unchanged.
                if (failingUrl == null || failingUrl.startsWith("http")) {
                    mIsPageError = true;
                    displayLoadState(LoadState.LOAD_FAIL);

                    //send empty html content to clear webview
                    view.loadData("", "text/plain", "utf-8");

                    ToastUtil.showToast(getContext().getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        });

        pullToRefreshWebView.getRefreshableView().setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("WebView", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Cancel and dismiss both cancel the JS confirm, and only the confirm button
                // confirms it. Returning true tells the WebView the app is handling the dialog.
                DialogUtils.showChoiceDialog(view.getContext(), false,
                        "", message,
                        "取消", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (result != null) {
                                    result.cancel();
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (result != null) {
                                    result.confirm();
                                }
                            }
                        },
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (result != null) {
                                    result.cancel();
                                }
                            }
                        });
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text becomes a toast and is confirmed at once, so the script never
                // waits on it.
                ToastUtil.showToast(message, Gravity.CENTER, Toast.LENGTH_SHORT);
                if (result != null) {
                    result.confirm();
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                updateLoadProgress(newProgress);
            }
        });

        WebSettings settings = pullToRefreshWebView.getRefreshableView().getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With no cache, every load, including a refresh, fetches fresh content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(true);
        settings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        WebUtils.setUserAgent(settings);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
                mIsPageError = false;
            }
        });
    }

    /**
     * Replaces the base URL, so later refreshes and reloads from selected() use the new address.
     */
    public void manualLoadPage(String url) {
        mOriginalUrl = url;
        loadPage();
    }


    public void loadPage() {
        // Read fresh on every load, so a login change is reflected in the next URL.
        mTycredidential = LoginInfo.getInstance().getUrsCookie();
        mUrl = mOriginalUrl;

        if (mUrl.contains("?")) {
            mUrl += "&tycredidential=" + Uri.encode(mTycredidential);
        } else {
            mUrl += "?tycredidential=" + Uri.encode(mTycredidential);
        }
        // Always '&', because the credential step has already added a '?' if one was missing.
        mUrl += "&appversion=" + Config.getAppVersion(getContext());

        // The state and flags are set before loadUrl, so callbacks from the new load see the
        // loading state and a cleared error flag.
        displayLoadState(LoadState.LOADING);
        mIsPageError = false;

        mClearHistory = true;
        pullToRefreshWebView.getRefreshableView().loadUrl(mUrl);
    }

    private boolean isCommonSchema(String url) {
        return !TextUtils.isEmpty(url)
                && (url.toLowerCase().trim().startsWith("http://") || url.toLowerCase().trim().startsWith("https://"));
    }

    public boolean isLoadOK() {
        return mLoadState == LoadState.LOAD_OK;
    }

    public boolean isLoading() {
        return mLoadState == LoadState.LOADING;
    }

    private void displayLoadState(LoadState loadState) {
        // The state is stored before the views change, so isLoadOK and isLoading always report the
        // latest request.
        mLoadState = loadState;
        switch (loadState) {
            case LOADING:
                // Resets the bar so a new load does not start from the last page's progress.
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
     * Called by the host when this page becomes visible. It reloads after a failure, or when the
     * login credential differs from the one used for the current URL.
     */
    public void selected() {
        if (mLoadState == LoadState.LOAD_FAIL) {
            loadPage();
        } else {
            //判断票据是否失效
            String tyc = LoginInfo.getInstance().getUrsCookie();
            if (!StringUtil.isEqualString(mTycredidential, tyc)) {
                loadPage();
            }
        }
    }

    /**
     * Releases the WebView. The host calls this when the page is discarded.
     */
    public void destroy() {
        if (pullToRefreshWebView.getRefreshableView() != null) {
            pullToRefreshWebView.getRefreshableView().destroy();
        }
    }

    private void updateLoadProgress(int progress) {
        mPbLoading.setProgress(progress);
    }


    private class InnerJSHelper {

        /**
         * Called from page script on a WebView-owned thread, hence the early exit on a finishing
         * context and the post to the UI thread.
         */
        @JavascriptInterface
        public void onScroll(final float distance) {
            LogUtil.d(TAG, "onScroll:" + distance);
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            pullToRefreshWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Pull-to-refresh is on only when the reported distance is within 1. For
                    // example, 0.5 enables it and 30 disables it, so pulling does not fight
                    // in-page scrolling.
                    if (Math.abs(distance) <= 1) {
                        pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            });
        }
    }

    public Context getContext() {
        return context;
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    /**
     * Forwards the host's lifecycle so the WebView resumes its work.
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
}
