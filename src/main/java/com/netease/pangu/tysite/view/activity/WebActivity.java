/*
 * Shows a web page in a WebView, usually opened through start or startWithGoBack, which set
 * WEB_SHOW_ACTION plus the url and title extras. loadPageUrl appends a login credential (for
 * non-external urls) and the app version to the url, and loads it only when the action matches.
 * WebPageClient switches between the loading, content and fail views as page events arrive.
 * pageLoadedOk carries an error from onReceivedError into onPageFinished. Back presses walk the
 * WebView history when needGoBack allows it, and leaving from the task root opens MainActivity
 * first.
 */
package com.netease.pangu.tysite.view.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.stat.StatAgent;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.ChannelUtil;
import com.netease.pangu.tysite.common.task.ExternalUrlTask;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UrlUtils;
import com.netease.pangu.tysite.view.widget.VideoHelperJsInterface;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {
	
	private static final String WEB_SHOW_ACTION = "WebActivity.SHOW";
	
	private LinearLayout loadingView;
	private LinearLayout loadFailView;
	private ImageButton refreshButton;
	private TextView progressText;
	private WebView webView;
	/**
	 * Set false by onReceivedError and back to true only when loadPageUrl starts a load;
	 * onPageFinished reads it to choose between the content view and the fail view.
	 */
	private boolean pageLoadedOk = true;
	/**
	 * Defaults to true when the extra is absent, as it is with start().
	 */
	private boolean needGoBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);
		StatAgent.init(this, "YOUR_APP_KEY", ChannelUtil.getAppVersion(this), "Download");
		setTitleText(getIntent().getStringExtra("title"));
		needGoBack = getIntent().getBooleanExtra("need_goback", true);
		setBackIcon(R.drawable.ic_back);
		initViews();
	}
	
	@Override
	protected void navigateBack() {
		if(needGoBack && webView.canGoBack()) {
			webView.goBack();
		} else {
	        // If another activity sits below this one in the task, finishing returns to it;
	        // otherwise MainActivity is started first, so leaving lands on the main screen.
	        if (!isTaskRoot()) {
	            finish();
	            return;
	        }
	        startActivity(new Intent(this, MainActivity.class));
	        finish();
		}
	}
	
	private void initViews() {
		loadingView = (LinearLayout) findViewById(R.id.view_loading);
		loadFailView = (LinearLayout) findViewById(R.id.view_load_fail);
		//refresh button
		refreshButton = (ImageButton) findViewById(R.id.bn_refresh);
		progressText = (TextView)findViewById(R.id.procressText);
		
		
		webView = (WebView) findViewById(R.id.tyWebView);
		webView.setWebViewClient(new WebPageClient());
		webView.setDownloadListener(new WebDownloadListener());
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// newProgress runs from 0 to 100 and is shown as, for example, 45%.
				progressText.setText(String.valueOf(newProgress)+"%");
			}

		});
		VideoHelperJsInterface.addToWebView(this, webView);
		WebSettings wSettings = webView.getSettings();
		// Together with the wide viewport below, pages are laid out at their declared width and
		// then zoomed out to fit the screen.
		wSettings.setLoadWithOverviewMode(true);
		wSettings.setUseWideViewPort(true); 
		wSettings.setJavaScriptEnabled(true);//js enabled
		wSettings.setDomStorageEnabled(true);

		wSettings.setBuiltInZoomControls(true); // enable pinch zoom
		wSettings.setDisplayZoomControls(false); // hide screen scale control

		// Every load goes to the network, so a refresh never shows a cached copy.
		wSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The views are switched here as well as in onPageStarted, so the loading view
				// appears as soon as the button is tapped.
				loadPageUrl();
				webView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
			}
		});
		loadPageUrl();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatAgent.getInstance().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatAgent.getInstance().resume();
	}
	private class WebPageClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(pageLoadedOk) {
				webView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Posting defers the switch to the fail view until after this callback has returned.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					webView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					loadFailView.setVisibility(View.VISIBLE);
				}
			});
			pageLoadedOk = false;
			// Replacing the failed page with empty data keeps the WebView's own error page from
			// showing; the blank load then finishes with pageLoadedOk false, so onPageFinished
			// shows the fail view.
			view.loadData("", "text/plain","utf-8");
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the url itself; ExternalUrlTask
			// receives it instead, with this activity as its context.
			if(UrlUtils.isExternalUrl(url)) {
				ExternalUrlTask task = new ExternalUrlTask(false, WebActivity.this);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key steps through page history under the same rule as navigateBack;
		// otherwise the base class handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& needGoBack && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadPageUrl() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		if(!UrlUtils.isExternalUrl(url)) {
			String token = LoginInfo.getInstance().getUrsCookie();
			// A url without a query gets ?tycredidential=<encoded token>, and one that already has
			// ?a=1 gets &tycredidential=...; Uri.encode keeps token characters from breaking the
			// query.
			if(url.contains("?")) {
			       url = url + "&tycredidential=" + Uri.encode(token);
			} else {
			       url = url + "?tycredidential=" + Uri.encode(token);
			}
		}
		// The same '?' check runs again, so a credential url ends as
		// ...?tycredidential=<token>&appversion=<version>.
		url = url + (url.contains("?") ? "&" : "?") + "appversion=" + ChannelUtil.getAppVersion(this);
		// Intents without WEB_SHOW_ACTION leave the WebView empty, since no other path here calls
		// loadUrl.
		if (WEB_SHOW_ACTION.equals(intent.getAction())) {
		       pageLoadedOk = true;
		       webView.loadUrl(url);
		} 
	}
	
	public static void start(Context ctx, String url, String title) {
		Intent intent = new Intent(ctx, WebActivity.class);
		intent.setAction(WEB_SHOW_ACTION);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		ctx.startActivity(intent);
	}
	
	/**
	 * Passing needGoBack false makes back leave the screen instead of walking the page history.
	 */
	public static void startWithGoBack(Context ctx, String url, String title, boolean needGoBack) {
		Intent intent = new Intent(ctx, WebActivity.class);
		intent.setAction(WEB_SHOW_ACTION);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("need_goback", needGoBack);
		ctx.startActivity(intent);
	}
	
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

	/**
	 * Downloads are not handled inside the WebView: the url goes to whatever app handles
	 * ACTION_VIEW for it, and a toast appears when no such app exists.
	 */
	private class WebDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, 
				String mimetype, long contentLength) {
		    Log.i("tag", "url="+url);
            Log.i("tag", "userAgent="+userAgent);
            Log.i("tag", "contentDisposition="+contentDisposition);
            Log.i("tag", "mimetype="+mimetype);
            Log.i("tag", "contentLength="+contentLength);
            
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast("未找到可处理下载的应用", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
		}  
	}
}
