/*
 * Wraps a WebView that loads a given page URL with the current login credential and the app
 * version appended as query parameters, inside a layout with a progress bar, a failure view and a
 * refresh button. Loading moves through three states (loading, failed, loaded) that decide which
 * of these children are visible, driven by the WebViewClient callbacks and progress updates.
 * selected() reloads only when the last load failed or the login credential has changed since
 * then; the first call always loads because the state starts as failed. Links matching the
 * download marker are swallowed, external links go to ExternalUrlTask, and page file pickers go
 * through the parent fragment, whose result must be forwarded to onActivityResult.
 */
package com.netease.pangu.tysite.view.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.AppUtils;
import com.netease.pangu.tysite.common.task.ExternalUrlTask;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.utils.ToastUtils;
import com.netease.pangu.tysite.utils.UrlUtils;
import com.netease.pangu.tysite.view.widget.FragmentWebView;
import com.netease.pangu.tysite.view.widget.ImageHelperJsInterface;
import com.netease.pangu.tysite.view.widget.VideoHelperJsInterface;

public class ViewWebInfo extends FrameLayout {
    private Context mContext;
    /**
     * Set only by the three-argument create; without it, file choosers answer the page with null
     * at once.
     */
    private Fragment mParentFragment;

    private WebView mWebView;
    private LinearLayout mLloadFail;
    private ProgressBar mPbLoading;
    private ImageButton mBtnRefresh;

    /**
     * Set by onReceivedError and reset by loadPage; onPageFinished reads it to choose the final
     * state.
     */
    private boolean mIsPageError = false;
    private String mUrl;
    /**
     * Base URL from create; the public constructors leave it unset.
     */
    private String mOriginalUrl;
    /**
     * The credential used by the last loadPage, compared in selected() to detect a login change.
     */
    private String mTycredidential = null;
    /**
     * Request code for the file chooser; onActivityResult only handles results that carry it.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * The page's pending file callback, cleared once answered so each request gets exactly one
     * result.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Starts as LOAD_FAIL so that the first selected() call triggers a load.
     */
    private LoadState mLoadState = LoadState.LOAD_FAIL;

    private static String URL_FORUM_HOME_PAGE = "#!/index";
    private static String URL_FORUM_DOWNLOAD = "game.example/download";

    enum LoadState {
        LOADING, LOAD_FAIL, LOAD_OK
    }

    public ViewWebInfo(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ViewWebInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private ViewWebInfo(Context context, String url) {
        super(context);
        mContext = context;
        mOriginalUrl = url;
        init();
    }

    private ViewWebInfo(Context context, String url, Fragment parentFragment) {
        super(context);
        mContext = context;
        mOriginalUrl = url;
        mParentFragment = parentFragment;
        init();
    }

    public static ViewWebInfo create(Context context, String url) {
        return new ViewWebInfo(context, url);
    }

    public static ViewWebInfo create(Context context, String url, Fragment parentFragment) {
        return new ViewWebInfo(context, url, parentFragment);
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_web, this, true);
        mWebView = (FragmentWebView) view.findViewById(R.id.webView);
        mLloadFail = (LinearLayout) view.findViewById(R.id.view_load_fail);
        mPbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
        mBtnRefresh = (ImageButton) view.findViewById(R.id.bn_refresh);
        mWebView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through page history, except when the current URL contains
                // URL_FORUM_HOME_PAGE; returning false in that case lets the host handle back
                // instead.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()
                        && !mWebView.getUrl().contains(URL_FORUM_HOME_PAGE)) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // Null is sent for a cancelled pick or a missing intent, which tells the page that
            // nothing was chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        // The JavaScript helper objects are registered before any page loads.
        VideoHelperJsInterface.addToWebView(mContext, mWebView);
        ImageHelperJsInterface.addToWebView(mContext, mWebView);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs containing URL_FORUM_DOWNLOAD keep this true and nothing else happens, so
                // the WebView does not load them.
                boolean isOverride = true;
                if (!url.contains(URL_FORUM_DOWNLOAD)) {
                    if (UrlUtils.isExternalUrl(url)) {
                        // External links are opened by ExternalUrlTask on the shared thread pool
                        // while the WebView stays on its current page.
                        new ExternalUrlTask(false, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    } else {
                        // The default WebViewClient returns false here, so the WebView loads the
                        // URL itself.
                        isOverride = super.shouldOverrideUrlLoading(view, url);
                    }
                }

                return isOverride;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebSettings mWebSettings = view.getSettings();
                // Network images are blocked in the settings below so that text renders first;
                // they are unblocked once the page finishes.
                mWebSettings.setBlockNetworkImage(false);
                // onPageFinished also fires after an error, so this flag decides between loaded
                // and failed.
                if (!mIsPageError) {
                    displayLoadState(LoadState.LOAD_OK);
                } else {
                    displayLoadState(LoadState.LOAD_FAIL);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Set before the fail view is shown, so the later onPageFinished keeps the failed
                // state.
                mIsPageError = true;
                displayLoadState(LoadState.LOAD_FAIL);
                view.loadData("", "text/plain", "utf-8");
                ToastUtils.show(getResources().getString(R.string.error_network), 17, 0);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("WebView", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateLoadProgress(newProgress);
            }

            // File picking for the page; the result comes back through onActivityResult
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                // With no parent fragment there is nowhere to deliver a result, so the page is
                // answered with null at once.
                if (mParentFragment != null)
                    mParentFragment.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                else {
                    mUploadMessage = null;
                    uploadMsg.onReceiveValue(null);
                }
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // This variant accepts any file type, while the other two limit the picker to
                // images.
                i.setType("*/*");
                if (mParentFragment != null)
                    mParentFragment.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                else {
                    mUploadMessage = null;
                    uploadMsg.onReceiveValue(null);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                if (mParentFragment != null)
                    mParentFragment.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                else {
                    mUploadMessage = null;
                    uploadMsg.onReceiveValue(null);
                }
            }
        });
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        // Every load bypasses the cache, so pages always come from the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setBlockNetworkImage(true);
        mWebSettings.setAllowFileAccess(true);

        mBtnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
                mIsPageError = false;
            }
        });
    }

    private void loadPage() {
        // The credential is read fresh on each load and stored for the change check in selected().
        mTycredidential = LoginInfo.getInstance().getUrsCookie();
        // For example, "page" becomes "page?tycredidential=C&appversion=V" and "page?id=1" becomes
        // "page?id=1&tycredidential=C&appversion=V", with C URI-encoded.
        if (mOriginalUrl.contains("?"))
            mUrl = mOriginalUrl + "&tycredidential=" + Uri.encode(mTycredidential);
        else
            mUrl = mOriginalUrl + "?tycredidential=" + Uri.encode(mTycredidential);
        mUrl += "&appversion=" + AppUtils.getAppVersion(mContext);
        displayLoadState(LoadState.LOADING);
        mIsPageError = false;
        // Clears the back history before loading, so back presses start from this load.
        mWebView.clearHistory();
        mWebView.loadUrl(mUrl);
    }

    /**
     * Records the state for selected() and sets the visibility of the three children: loading
     * shows the page and the bar with progress reset to 0, failed shows only the fail view, and
     * loaded shows only the page.
     */
    private void displayLoadState(LoadState state) {
        mLoadState = state;
        switch (state) {
            case LOADING:
                updateLoadProgress(0);
                mLloadFail.setVisibility(GONE);
                mPbLoading.setVisibility(VISIBLE);
                mWebView.setVisibility(VISIBLE);
                break;
            case LOAD_FAIL:
                mLloadFail.setVisibility(VISIBLE);
                mPbLoading.setVisibility(GONE);
                mWebView.setVisibility(GONE);
                break;
            case LOAD_OK:
                mLloadFail.setVisibility(GONE);
                mPbLoading.setVisibility(GONE);
                mWebView.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Reloads after a failure, or when the stored login credential differs from the current one as
     * judged by UrlUtils.isSame. Otherwise the current page is kept.
     */
    public void selected() {
        if (mLoadState == LoadState.LOAD_FAIL)
            loadPage();
        else {
            String curUrsCookie = LoginInfo.getInstance().getUrsCookie();
            if (!UrlUtils.isSame(mTycredidential, curUrsCookie)) {
                loadPage();
            }
        }
    }

    /**
     * Called with each progress value from onProgressChanged, and with 0 when loading starts.
     */
    private void updateLoadProgress(int progress) {
        mPbLoading.setProgress(progress);
    }
}
