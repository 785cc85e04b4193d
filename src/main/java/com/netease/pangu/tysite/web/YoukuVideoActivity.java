/*
 * Loads a web video page in a CustomWebView and tracks its load state. show() pauses music and
 * starts the activity with a URL extra; loadPage() appends the login cookie and app version to
 * that URL and loads it. TYWebViewClient and the chrome client switch between three view states
 * (loading, success, fail) through the shared mIsNoErrorOccured flag: loadPage sets it,
 * onReceivedError clears it, and onPageFinished reads it. A tap toggles the title bar, Back walks
 * web history first, and a ringing or answered phone call closes the screen.
 */
package com.netease.pangu.tysite.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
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
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.WebUtils;
import com.netease.pangu.tysite.widget.CustomWebView;

/**
 * 优酷视频播放webView
 */
public class YoukuVideoActivity extends BaseActivity {

    /**
     * Intent extra key that show() writes and loadPage reads on every load.
     */
    private static final String EXTRA_KEY_URL = "url";
    private CustomWebView mWebView;
    private ProgressBar mPbLoading;
    private LinearLayout mLlLoadFail;
    private ImageButton mBtnRefresh;
    private ViewGroup mVgTitleArea;
    private ViewGroup mVgBack;
    /**
     * onPageFinished uses this to choose between success and fail. An error anywhere in the
     * current load keeps the fail panel up, even though the blank page loaded after the error also
     * finishes.
     */
    private boolean mIsNoErrorOccured = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youku);
        initView();
    }

    @Override
    protected void onPause() {
        // Lets the web view pause what processing it can while the activity is hidden. onResume
        // undoes this after the activity itself has resumed.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mPbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        mLlLoadFail = (LinearLayout) findViewById(R.id.id_ll_web_load_file);
        mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh_load_fail);

        mVgTitleArea = (ViewGroup) findViewById(R.id.vg_title_area);
        mVgBack = (ViewGroup) findViewById(R.id.vg_back);
        mVgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoukuVideoActivity.this.finish();
            }
        });
        mWebView = (CustomWebView) findViewById(R.id.tyWebView);
        // The client owns the loading, success and fail transitions; the listener below hands
        // downloads to other apps.
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        // Only used to copy load progress (0 to 100) into the progress bar.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mPbLoading.setProgress(newProgress);
            }
        });
        VideoHelperJsInterface.addToWebView(this, mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // No cache, so the refresh button always fetches the page again from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebUtils.setUserAgent(webSettings);

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        // Only onSingleTap acts: each tap flips the title area between VISIBLE and GONE, and
        // scroll events are ignored.
        mWebView.setOnScrollChangeListener(new CustomWebView.OnCustomEventListener() {
            @Override
            public void onScrollChange(boolean isScrollUp) {
            }

            @Override
            public void onSingleTap(boolean isScrollUp) {
                if (mVgTitleArea.getVisibility() == View.VISIBLE) {
                    mVgTitleArea.setVisibility(View.GONE);
                } else {
                    mVgTitleArea.setVisibility(View.VISIBLE);
                }
            }
        });

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Must be matched by the LISTEN_NONE call in onDestroy. Otherwise the telephony service
        // keeps this listener, and through it the finished activity.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Runs last, after the client, settings and listeners are all in place, so the first load
        // already reports its state.
        loadPage();

    }

    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // RINGING and OFFHOOK both close the screen, which stops playback for an incoming or
            // outgoing call. IDLE is ignored.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
                YoukuVideoActivity.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Loading a blank page first stops the current page and any video. Clearing history then
        // drops the entries before the view is destroyed.
        mWebView.loadUrl("about:blank");
        mWebView.clearHistory();
        mWebView.destroy();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back steps through web history while there is any. Only once history is exhausted does
        // default handling finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Rebuilds the URL from the intent each time, so the refresh button repeats exactly the first
     * request with the current cookie.
     */
    private void loadPage() {
        String urlKey = "tycredidential";
        // show() must supply a URL; if the extra is missing, url is null and url.contains throws.
        String url = getIntent().getStringExtra(EXTRA_KEY_URL);
        String ursCookie = LoginInfo.getInstance().getUrsCookie();

        // Example: "page" becomes "page?tycredidential=<cookie>&appversion=<version>", while
        // "page?a=1" gets "&tycredidential=..." instead.
        String joinFlag = url.contains("?") ? "&" : "?";
        // Uri.encode escapes the cookie so characters like ';', '=' or spaces cannot break the
        // query string.
        final String urlJoined = url + joinFlag + urlKey + "=" + Uri.encode(ursCookie);
        String urlJoinedWithVersion = urlJoined + "&appversion=" + Config.getAppVersion(this);

        // Reset before loading so a failure from a previous attempt does not leave the new load
        // stuck in the fail state.
        mIsNoErrorOccured = true;
        showStateLoading();
        mWebView.loadUrl(urlJoinedWithVersion);
    }

    /**
     * Pauses the app's music player before launching, so its audio does not play over the video.
     */
    public static void show(Context context, String url) {
        MusicPlayManager.getInstance().pauseMusic();
        Intent intent = new Intent(context, YoukuVideoActivity.class);
        intent.putExtra(EXTRA_KEY_URL, url);
        context.startActivity(intent);
    }

    /**
     * Hands any download link to an external app with ACTION_VIEW instead of downloading it here.
     * If no app can handle it, a short centered toast is shown.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast("未找到可处理下载的应用", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }

    private class TYWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showStateLoading();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This is a plain substring test, so a URL containing the blocked text anywhere, even
            // in a query parameter, is blocked. The empty response (null type, encoding and data)
            // stands in for the real resource.
            if (url.contains("10086.cn")) {// 屏蔽10086.cn的请求
                return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // For a load that had an error, this runs for the blank page loaded in
            // onReceivedError. The flag is still false then, so the fail panel stays.
            if (mIsNoErrorOccured) {
                showStateLoadSuccess();
            } else {
                showStateLoadfail();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showStateLoadfail();
            mIsNoErrorOccured = false;
            // Replaces the built-in error page with an empty document. Its onPageStarted briefly
            // shows loading, then onPageFinished returns to fail because the flag is false.
            view.loadData("", "text/plain", "utf-8");//出现错误网页，不显示默认的错误网页
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts any load whose certificate check fails, so such a page never
            // displays.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WebUtils sees every navigation first. When it returns true the URL is treated as
            // handled and the web view does not load it.
            if (WebUtils.commonOverrideUrlLoading(YoukuVideoActivity.this, view, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their layout space and switching
     * states does not shift the layout.
     */
    private void showStateLoading() {
        mWebView.setVisibility(View.VISIBLE);
        mPbLoading.setVisibility(View.VISIBLE);
        mLlLoadFail.setVisibility(View.INVISIBLE);
    }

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
}
