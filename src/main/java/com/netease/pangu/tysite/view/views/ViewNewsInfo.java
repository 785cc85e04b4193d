/*
 * Shows one news article in a WebView stacked above a recommendation panel inside a pull layout,
 * with a toolbar for praise, collection, share, refresh and back. A caller sets the view type,
 * then calls showNews, which stores the article and either slides the panel in (main type) or
 * starts loading at once. NewsDetailTask fetches cached detail when offline, and loadPage then
 * builds the page URL and loads it. Praise and collection clicks make network calls on background
 * threads and post coded messages to resultHandler, which updates the article, saves it through
 * NewsProvider and redraws the buttons. A rightward drag, tracked in touch dispatch, moves the
 * view and closes it through hideNews.
 */
package com.netease.pangu.tysite.view.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.pangu.tysite.App;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.cache.ImageCache;
import com.netease.pangu.tysite.config.VersionUtil;
import com.netease.pangu.tysite.data.local.NewsProvider;
import com.netease.pangu.tysite.data.remote.DCacher;
import com.netease.pangu.tysite.jshelper.CommonJSHelper;
import com.netease.pangu.tysite.jshelper.ImageHelperJsInterface;
import com.netease.pangu.tysite.jshelper.VideoHelperJsInterface;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.utils.DataUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TaskTracker;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.WebUtil;
import com.netease.pangu.tysite.view.activity.BaseActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.web.NewslinkWebActivity;
import com.netease.pangu.tysite.view.views.common.ViewShare;
import com.netease.pangu.tysite.view.widget.BadgeView;
import com.netease.pangu.tysite.view.widget.PullLayoutView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as a NewsInfo change listener while an article is shown, so changes made to the
 * same article elsewhere update this toolbar.
 */
public class ViewNewsInfo extends RelativeLayout implements NewsInfo.NewsChangeListener {

	private Context context;
	
	private WebView webView;
	private NewsContentView recommendView;
	private PullLayoutView pullLayout;

	
	private ProgressBar progressBar;
	private LinearLayout loadFailView;
	private ImageButton refreshButton;
	private LinearLayout backButton;
	
	private RelativeLayout praiseLayout,refreshLayout,collectionLayout;
	private LinearLayout shareLayout;
	
	private ImageView praiseImage, collectionImage;
	private ViewShare shareView;
	private BadgeView praiseBadge, collectionBadge;
	
	/**
	 * Set by showNews; updateButtons, loadPage, the click handlers and onWindowFocusChanged all
	 * dereference it, so they must only run after showNews.
	 */
	private NewsInfo newsInfo;
	private boolean showCollection;
	/**
	 * When true, NewsDetailTask reads detail from DCacher and a null result shows the failure
	 * view; it also skips the mobile-network alert in startLoading.
	 */
	private boolean offline;
	
	private VideoHelperJsInterface videoHelper;
	private ImageHelperJsInterface imageHelper;

	private String pageTitle;

	private ViewGroup guideView;

	/**
	 * Reset to true by every loadPage and cleared by onReceivedError, so onPageFinished can choose
	 * between the content and failure states.
	 */
	private boolean pageLoadOk = true;
	
	/**
	 * NEWS_MAIN slides in and out and allows swipe-back; NEWS_LINK shows refresh instead of praise
	 * and lets back walk the WebView history; other types finish the activity on back.
	 */
	public enum NewsViewType{
		NEWS_MAIN,NEWS_LINK,NEWS_WEB
	}
	private NewsViewType newsViewType = NewsViewType.NEWS_MAIN;

	/**
	 * Static, so it is shared by every instance and outlives any single view; an entry stays until
	 * removeCollectionListener is called with it.
	 */
	private static List<NewsCollectionListener> listeners = new ArrayList<NewsCollectionListener>();
	
	public interface NewsCollectionListener{
		public void onCollectionAdded(NewsInfo newsInfo);
		public void onCollectionRemoved(NewsInfo newsInfo);
	}
	
	public static void addCollectionListener(NewsCollectionListener listener){
		listeners.add(listener);
	}
	
	public static void removeCollectionListener(NewsCollectionListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Runs on the caller's thread; resultHandler calls it on the UI thread after an add succeeds
	 * or returns the database-error code.
	 */
	public static void notifyCollectionAdded(NewsInfo newsInfo){
		for (NewsCollectionListener nCollectionListener : listeners) {
			nCollectionListener.onCollectionAdded(newsInfo);
		}
	}
	
	public static void notifyCollectionRemoved(NewsInfo newsInfo){
		for (NewsCollectionListener nCollectionListener : listeners) {
			nCollectionListener.onCollectionRemoved(newsInfo);
		}
	}
	
	/**
	 * initViews must come before bindListeners, because binding attaches JS interfaces and clients
	 * to the WebView that initViews creates.
	 */
	public ViewNewsInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		bindListeners();
	}
	
	public ViewNewsInfo(Context context) {
		super(context);
		this.context = context;
		initViews();
		bindListeners();
	}
	
	/**
	 * Set in initViews; dispatchTouchEvent needs a move of more than twice this before it picks a
	 * direction, e.g. a slop of 8 px means more than 16 px.
	 */
	private int touchSlop;
	
	/**
	 * @param newsViewType
	 * 标识 各页面进入文章详情页的浏览方式1-3 对应 新闻首页、类似新闻页、网推2-3新闻
	 */
	public void setNewsType(NewsViewType newsViewType){
		this.newsViewType = newsViewType;
	}
	
	public NewsInfo getNewsInfo(){
		return newsInfo;
	}
	
	/**
	 * Inflating with attachToRoot true makes rootView this layout; the WebView and recommendation
	 * view are built in code and handed, with pullListener, to pullLayout.
	 */
	private void initViews() {
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_newsinfo, this, true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		loadFailView = (LinearLayout) rootView.findViewById(R.id.view_load_fail);
		pullLayout = (PullLayoutView) rootView.findViewById(R.id.view_pullview);
		refreshButton = (ImageButton) rootView.findViewById(R.id.bn_refresh);
		backButton = (LinearLayout) rootView .findViewById(R.id.layout_back);
		praiseLayout = (RelativeLayout) rootView.findViewById(R.id.layout_praise);
		refreshLayout = (RelativeLayout) rootView.findViewById(R.id.layout_refresh);
		collectionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_collection);
		shareLayout = (LinearLayout) rootView.findViewById(R.id.layout_share);
		praiseImage = (ImageView) rootView.findViewById(R.id.img_praise);
		collectionImage = (ImageView) rootView.findViewById(R.id.img_collection);
		shareView = (ViewShare) rootView.findViewById(R.id.view_share);
		praiseBadge = (BadgeView) rootView.findViewById(R.id.bv_parise_count);
		collectionBadge = (BadgeView) rootView.findViewById(R.id.bv_collection_count);
		guideView = (ViewGroup) rootView.findViewById(R.id.vg_guide);
		
		webView = new WebView(context);
		recommendView = new NewsContentView(context);
		pullLayout.setup(webView,recommendView,pullListener);
	}
	
	/**
	 * True for any active network that is not Wi-Fi, not only cellular; false when there is no
	 * active network.
	 */
	private boolean isMobileNetwork(){
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null 
				&& networkInfo.getType() != ConnectivityManager.TYPE_WIFI 
				) {
			result = true;
		}
		return result;
	}
	
	/**
	 * The whole call is ignored while a main-type slide animation runs, so a second open during an
	 * open or close has no effect.
	 */
	public void showNews(NewsInfo newsInfo, boolean showCollection, boolean offline){
		
		//main页面的滑入滑出动画进行中时不处理
		if( !(newsViewType == NewsViewType.NEWS_MAIN && isAnimating())  ){
			
			// The flag defaults to true, so the right-swipe guide shows until the first touch in
			// dispatchTouchEvent stores false.
			SharedPreferences spf = App.getInstance().getPreferences();
			if(spf.getBoolean("guide_config_right_back", true)){
				guideView.setVisibility(View.VISIBLE);
			}else
				guideView.setVisibility(View.GONE);
			
			this.imageHelper.setNewsInfo(newsInfo);
			this.videoHelper.setVideoNewsInfo(newsInfo.getAuthor(), newsInfo.getSubTitle(), newsInfo.getNewsUrl());
			// Type 1 is used when collection is shown and type 2 otherwise; both helpers get the
			// article before any page is loaded.
			if(showCollection)
				this.videoHelper.setVideoType(1);
			else
				this.videoHelper.setVideoType(2);
			
			showLoading();

			this.newsInfo = newsInfo;
			this.showCollection = showCollection;
			this.offline = offline;
			
			//把该新闻存入当前列表数据
			NewsProvider.getInstance().add(this.newsInfo);
	
			// For the main type, loading waits until slideIn's animation ends, where
			// onAnimationEnd calls startLoading.
			if(newsViewType == NewsViewType.NEWS_MAIN)
				slideIn();
			else
				startLoading();
	
			NewsInfo.addNewsChangeListener(this);
		}
		
		
	}
	
	/**
	 * The listener is removed first, so the report sent by unloadPage does not come back to this
	 * view. A main-type hide during an animation only removes the listener.
	 */
	public void hideNews(){
		NewsInfo.removeNewsChangeListener(this);
		
		if (newsViewType == NewsViewType.NEWS_MAIN) {
			if( !(newsViewType == NewsViewType.NEWS_MAIN && isAnimating())  ){
				slideOut();
			}			
		}else{
			unloadPage();
		}
	}

	/**
	 * pageUp(true) jumps to the top of whatever the WebView showed before, and resumeTimers
	 * restarts JavaScript timers before the new load.
	 */
	private void startLoading() {

		webView.pageUp(true);
		webView.resumeTimers();
		updateButtons();
		
		// Music and video articles warn on a non-Wi-Fi network; offline articles skip this here.
		if(isMobileNetwork() && !offline){
			String msg = null;
			if(newsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_MUSIC){
				msg = context.getString(R.string.alert_music_network_type);
			}else if (newsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_VIDEO) {
				msg = context.getString(R.string.alert_network_type);
			}
			if(msg != null){
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.friendly_tips))
						.setMessage(msg)
						.setPositiveButton(context.getString(R.string.iknow), null)
						.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}

		}
		
		progressBar.setProgress(0);
		
		new NewsDetailTask().executeOnExecutor(App.getInstance().getExecutor());
		
	}
	
	/**
	 * Loading about:blank and clearing history stops the next article from navigating back into
	 * this one; the article is then broadcast so other views sync its praise and collection state.
	 */
	private void unloadPage() {
		pullLayout.reset();
		webView.loadUrl("about:blank");
		webView.clearHistory();
		
		if(newsInfo != null && !StringUtil.isEmpty(newsInfo.getNewsId())){
			NewsInfo.callNewsChangeListeners(newsInfo);
		}
	}
	
	/**
	 * Nulling pullLayout and webView makes a second call a no-op; the clients are detached before
	 * destroy so no callbacks reach this view afterwards.
	 */
	public void destroy(){
		if(pullLayout!=null && webView != null){
			NewsInfo.removeNewsChangeListener(this);
			unloadPage();
			pullLayout.removeAllViews();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
			pullLayout = null;
			webView = null;
		}
	}
	
	/**
	 * On regaining focus, for example after returning from LoginActivity, the stored copy from
	 * NewsProvider replaces the opinion state and the buttons are redrawn.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus && getVisibility()==View.VISIBLE){
			//回到该页面使用storage该文章状态更新
			NewsInfo storageNewsInfo = NewsProvider.getInstance().get(newsInfo.getNewsId());
			if(storageNewsInfo != null){
				newsInfo.syncOpinion(storageNewsInfo);				
				updateButtons();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onNewsInfoChange(NewsInfo newsInfo) {
		// Only a change to the same article (by equals) is applied; it is marked read, synced,
		// redrawn and saved.
		if(this.newsInfo.equals(newsInfo)){
			this.newsInfo.setIsReaded("true");//点过的推荐更新item阅读状态
			this.newsInfo.syncOpinion(newsInfo);
			updateButtons();
			
			//把新闻的点赞、收藏信息同步到数据库
			NewsProvider.getInstance().add(this.newsInfo);
		}
	}
	
	/**
	 * Opinion "1" means already praised. NEWS_LINK swaps the praise button for refresh, and the
	 * collection button shows only when showCollection is set.
	 */
	private void updateButtons(){
		setPraiseCount(newsInfo.getPraiseCount());
		if(newsInfo.getOpinion().equalsIgnoreCase("1"))
			setPraised();
		else
			setUnpraised();
		
		setCollectionCount(newsInfo.getCollectionCount());
		if(newsInfo.isUserCollection())
			setCollected();
		else
			setUncollected();
		
		if(showCollection)
			collectionLayout.setVisibility(View.VISIBLE);
		else
			collectionLayout.setVisibility(View.GONE);
		
		if(newsViewType == NewsViewType.NEWS_LINK){//只有顶级页面的新闻项才显示赞
			showRefreshButton();
		}else{
			showPraiseButton();
		}
	}
	
	private void showRefreshButton(){
		praiseLayout.setVisibility(View.INVISIBLE);
		refreshLayout.setVisibility(View.VISIBLE);
	}
	
	private void showPraiseButton(){
		praiseLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * A count that trims to "0" hides the badge, so " 0 " hides it too; any other text, even
	 * non-numeric, is shown.
	 */
	private void setPraiseCount(String count){
		praiseBadge.setText(count);
		if(count.trim().equals("0") )
			praiseBadge.setVisibility(View.INVISIBLE);
		else
			praiseBadge.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Disabling the layout blocks a second praise; setUnpraised enables it again.
	 */
	private void setPraised(){
		praiseImage.setImageResource(R.drawable.ic_news_praise_selected);
		praiseLayout.setEnabled(false);
	}
	
	private void setUnpraised(){
		praiseImage.setImageResource(R.drawable.ic_news_praise);
		praiseLayout.setEnabled(true);
	}
	
	private void setCollectionCount(String count){
		collectionBadge.setText(count);
		if(count.trim().equals("0"))
			collectionBadge.setVisibility(View.INVISIBLE);
		else
			collectionBadge.setVisibility(View.VISIBLE);
	}
	
	private void setCollected(){
		collectionImage.setImageResource(R.drawable.ic_news_collection_selected);
	}
	
	private void setUncollected(){
		collectionImage.setImageResource(R.drawable.ic_news_collection);
	}

	/**
	 * Must run after initViews. The JS interfaces are attached before any page loads, so page
	 * scripts can find them on the first load.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void bindListeners() {
		praiseLayout.setOnClickListener(praiseClickListener);
		refreshLayout.setOnClickListener(refreshClickListener);
		shareLayout.setOnClickListener(shareClickListener);
		backButton.setOnClickListener(backClickListener);
		collectionLayout.setOnClickListener(collectionClickListener);
		
		videoHelper = VideoHelperJsInterface.addToWebView(context, webView);
		imageHelper = ImageHelperJsInterface.addToWebView(context, webView);
		CommonJSHelper.addToWebView(context, webView);
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				pageTitle = title;
			}
		});
		webView.setWebViewClient(new PageWebViewClient());
		
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network; WebUtil.applySettings runs afterwards,
		// so its settings take precedence.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		WebUtil.applySettings(webSettings);
		
		webView.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only NEWS_LINK consumes back here, on key down, and only when the WebView has
				// history to return to.
				boolean result = false;
				if (newsViewType == NewsViewType.NEWS_LINK &&
						event.getAction() == KeyEvent.ACTION_DOWN &&
						 keyCode == KeyEvent.KEYCODE_BACK && 
						 webView.canGoBack()) {
					webView.goBack();
					result = true;
				}
                return result;
			}
		});
		
		// This button belongs to the failure view; it reruns the detail task, unlike the toolbar
		// refresh, which reloads the current page.
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new NewsDetailTask().executeOnExecutor(App.getInstance().getExecutor());
			}
		});
		
		shareView.setOnShareClickListener(shareListener);
		
		showLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns false while hidden, so the key goes on to other handlers.
		if (getVisibility() != View.VISIBLE) 
			return false;
		
		switch (keyCode) {
		// Back is handled in order: close the share panel, go back in link-type history, then hide
		// (main type) or finish the activity; it is always consumed.
		case KeyEvent.KEYCODE_BACK:
			if(shareView.isShowing())
				shareView.hide();
			else if (newsViewType == NewsViewType.NEWS_LINK && webView.canGoBack()) {
				webView.goBack();
			}else{
				if(newsViewType == NewsViewType.NEWS_MAIN)
					hideNews();
				else
					((Activity) context).finish();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Only hosts equal to this domain or ending in a dot plus this domain count as the site in
	 * isSiteUrl.
	 */
	private static final String SITE_DOMAIN = "ty.netease.com";

	/**
	 * An unparsable URL, a missing scheme or host, or a scheme other than http/https gives false;
	 * the leading dot in the suffix check rejects a host that merely ends in the same letters.
	 */
	private static boolean isSiteUrl(String url) {
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if (scheme == null || host == null)
				return false;
			scheme = scheme.toLowerCase(Locale.US);
			if (!scheme.equals("http") && !scheme.equals("https"))
				return false;
			host = host.toLowerCase(Locale.US);
			return host.equals(SITE_DOMAIN) || host.endsWith("." + SITE_DOMAIN);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	public void loadPage() {
		String cookie = LoginInfo.getInstance().getUrsCookie();
		String url = newsInfo.getNewsUrl();
		String separator = url.contains("?") ? "&" : "?";
		if (isSiteUrl(url)) {
			url += separator + "tycredidential=" + Uri.encode(cookie);
			separator = "&";
		}
		url += separator + "appversion=" + VersionUtil.getVersionName(context);
		pageLoadOk = true;
		progressBar.setProgress(0);
		showLoading();
		webView.loadUrl(url);
	}
	
	/**
	 * Unlike hardware back, link type only walks history when the article URL does not contain the
	 * site domain; it otherwise finishes the activity, and the share panel is not closed first.
	 */
	public void goBack(){
		String urlDomain = "ty.netease.com";
		if(newsViewType == NewsViewType.NEWS_MAIN)
			hideNews();
		else if (newsViewType == NewsViewType.NEWS_LINK && !newsInfo.getNewsUrl().contains(urlDomain) && webView.canGoBack()) {
				webView.goBack();
		}else{
			((Activity)context).finish();
		}
	}
	
	/**
	 * Reads collectionCount and userCollection into the article's string fields, saves it and
	 * redraws; a parse failure only prints the trace and leaves everything unchanged.
	 */
	private void handleCollectionResult(String data){
		try{
			org.a.c json = new org.a.c(data);							
			int collectionCount = json.getInt("collectionCount");
			boolean userCollection = json.getBoolean("userCollection");
			
			newsInfo.setCollectionCount(collectionCount + "");
			newsInfo.setUserCollection(userCollection + "");
			
			//把新闻的收藏信息同步到数据库
			NewsProvider.getInstance().add(newsInfo);
			
			updateButtons();
		} catch (org.a.b e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loading, failed and content are the three display states; isContentReady is true only in the
	 * state showContent sets.
	 */
	private void showLoading() {
		pullLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.INVISIBLE);
	}

	private void showLoadFailed() {
		pullLayout.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		loadFailView.setVisibility(View.VISIBLE);
	}

	private void showContent() {
		pullLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		loadFailView.setVisibility(View.INVISIBLE);
	}
	
	private boolean isContentReady(){
		return pullLayout.getVisibility() == View.VISIBLE 
				&& progressBar.getVisibility() != View.VISIBLE 
				&& loadFailView.getVisibility() != View.VISIBLE;
	}
	
	/**
	 * Recorded on ACTION_DOWN in dispatchTouchEvent and read by onTouchEvent to move the view
	 * during a swipe.
	 */
	private float downX,downY;
	private boolean isSwipingBack;
	private boolean isScrollingVertical;

	/**
	 * 拦截webview区域内的左边拖动返回事件，必须先由ontouch接收左移的事件
	 */
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		// Once a swipe-back is detected, the rest of the gesture is taken from the children (the
		// WebView), so the moves reach onTouchEvent.
		if (isSwipingBack) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	};
	
	/**
	 * Runs before any child sees the event, so gestures the WebView would consume are still
	 * classified here.
	 */
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//按下时关闭右滑返回的引导图，并记录不再显示
			if(ev.getAction() == MotionEvent.ACTION_DOWN && guideView.getVisibility() == View.VISIBLE){
				guideView.setVisibility(View.GONE);
				SharedPreferences spf = App.getInstance().getPreferences();
				spf.edit().putBoolean("guide_config_right_back", false).commit();
			}
			
			downX = ev.getX();
			downY = ev.getY();
			// Both flags reset on each press, so every gesture is classified anew.
			isScrollingVertical = false;
			isSwipingBack = false;//回到初始状态
			break;
		case MotionEvent.ACTION_MOVE:
			float dropX = ev.getX() - downX;
			float dropY = ev.getY() - downY;
			
			// A vertical scroll, once detected, rules out swipe-back for the rest of the gesture.
			// Example with slop 8: dx 20, dy 5 starts a swipe; dx 10 does not yet.
			if (!isScrollingVertical && newsViewType == NewsViewType.NEWS_MAIN) {
				if (dropX > 2 * touchSlop && dropX > Math.abs(dropY)) {
					isSwipingBack = true;
				}
			}
			
			if (Math.abs(dropY) > 2 * touchSlop && Math.abs(dropY) > Math.abs(dropX)) {
				isScrollingVertical = true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isSwipingBack) {
                // The move offset from the press point is added to the current translation and
                // clamped to [0, width]. Example: width 1080, translation 1000, offset 200 gives
                // 1080.
                float newTranslationX = getTranslationX() + event.getX() - downX;
                newTranslationX = (newTranslationX < 0) ? 0 : newTranslationX;
                newTranslationX = newTranslationX > getWidth() ? getWidth() : newTranslationX;
                setTranslationX(newTranslationX);
            }	
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling during a swipe always closes, however short the drag.
			if(isSwipingBack){
				hideNews();
			}
			break;
		}
		// Always consumes, so this view keeps getting the remaining events of a gesture it
		// receives.
		return true;
	}
	
 	boolean isClosing;
	ObjectAnimator closeAnimator;
	/**
	 * isClosing stays true until the delayed unload runs, so showNews is ignored during the whole
	 * close.
	 */
	private void slideOut() {
		isClosing = true;
        closeAnimator = ObjectAnimator.ofFloat(
                ViewNewsInfo.this, "TranslationX", getTranslationX(),
                getWidth()
        );
        closeAnimator.setInterpolator(new LinearInterpolator());
        
        // The duration scales with the remaining distance: width 1080 at translation 540 gives 280
        // × 0.5 = 140 ms.
        closeAnimator.setDuration(
                (int) (280 * ((getWidth() - getTranslationX()) / (getWidth())))
        );
        closeAnimator.start();
        
        closeAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				//动画结束后延迟一会再卸载页面
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs 50 ms after the animation ends, on the thread that created the
						// Handler there, the UI thread.
						unloadPage();
						setVisibility(View.INVISIBLE);
						
						isClosing = false;
					}
				}, 50);
				
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
	
	
	boolean isOpening;
	ObjectAnimator openAnimator;
	/**
	 * Slides from the right edge to 0 in a fixed 280 ms; loading starts only in onAnimationEnd.
	 */
	private void slideIn() {
		isOpening = true;
		this.setVisibility(View.VISIBLE);
		
		
		openAnimator = ObjectAnimator.ofFloat(
                ViewNewsInfo.this, "TranslationX",
                getWidth(), 0
        );
        openAnimator.setInterpolator(new LinearInterpolator());
        openAnimator.setDuration(280);
        openAnimator.start();
        
        openAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				startLoading();
				isOpening = false;
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
	
	private boolean isAnimating(){
		return isClosing || isOpening;
	}
	
	ViewShare.ShareClickListener shareListener = new ViewShare.ShareClickListener() {
		
		@Override
		public void onShareBtnClick(int shareId) {
			
			//分享类型5以外需要判断网络
			if (shareId == 5 || DataUtil.isNetworkAvailable(context)) {

				String title = "";
				String subTitle = "";
				String imgUrl = "";
				String pageUrl = "";// 分享链接

				//判断是否需要显示原文标题而不是新闻标题
				if (newsViewType == NewsViewType.NEWS_LINK) {
					title = pageTitle + "";
				}else{
					title = newsInfo.getTitle();
					subTitle = newsInfo.getSubTitle();
				}
				
				pageUrl = newsInfo.getNewsUrl();

				imgUrl = newsInfo.getImageUrl();
				Bitmap bmp = null;
				// A bitmap is attached only for an http(s) image URL that ImageCache already
				// holds; otherwise bmp stays null.
				if (!StringUtil.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
					if(ImageCache.getInstance().get(imgUrl) != null){
						bmp = ImageLoader.getInstance().loadImageSync(imgUrl);
					}
				}
				
				// The subtitle is shortened by StringUtil.ellipsize with a limit of 20 and a "..."
				// suffix.
				subTitle = StringUtil.ellipsize(subTitle, 20, "...");

				shareView.share(context, shareId, title, subTitle, pageUrl, newsInfo.getNewsId(),bmp);
			} else {
				ToastUtil.show(context.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}
	};
	
	private OnClickListener shareClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			shareView.show();
		}
		
	};
	
	private OnClickListener backClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goBack();
		}
	};
	
	private OnClickListener praiseClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Without login the user is sent to LoginActivity and no request is made.
			if(!LoginInfo.getInstance().isLoginSuccess()){
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}else{
			
				//此处需要设置按钮不可用，预防频繁点击，下一个逻辑按钮失效的原因在handler中做
				praiseLayout.setEnabled(false);
				new Thread() {
					public void run() {
						Message msg = new Message();
						HttpResult result = DCacher.getInstance().submitOpinion(newsInfo.getNewsId(), "1");
								
						// Codes: 0 failure with toast text (null result or non-zero code), 6
						// database error code 17 whose data is still parsed, 1 success.
						if (result == null) {
							msg.what = 0;
							if (!DataUtil.isNetworkAvailable(context)) {
								msg.obj = context.getString(R.string.error_network);
							} else {
								msg.obj = "未知错误";
							}
							LogUtil.e("ViewNewsInfo", "praise fail, reason=" + msg.obj);
							praiseHandler.sendEmptyMessage(0);
						} else if (result.resCode == 17){//np_database_error;
							msg.what = 6;
							msg.obj = result.data;
							LogUtil.i("ViewNewsInfo", "praise fail database error");
						} else if (result.resCode != 0) {
							msg.what = 0;
							msg.obj = result.resReason;
							LogUtil.e("ViewNewsInfo", "praise fail, reason=" + msg.obj);
							praiseHandler.sendEmptyMessage(0);
						} else {
							msg.what = 1;
							msg.obj = result.data;
						}
						resultHandler.sendMessage(msg);
					}
				}.start();
			}
		}
	};
	
	
	/**
	 * Created on the thread that builds this view, so handleMessage runs on the UI thread and may
	 * touch views.
	 */
	Handler praiseHandler = new Handler(){
		public void handleMessage(Message msg) {
			praiseLayout.setEnabled(true);
		};
	};
	
	private OnClickListener collectionClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!LoginInfo.getInstance().isLoginSuccess()){
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}else{
				
				//按钮不可用，实际建议在收藏成功后做
				collectionLayout.setEnabled(false);
				new Thread() {
					public void run() {
						Message msg = new Message();
						
						HttpResult result;
						// isUserCollection picks both the request and the code group: remove gives
						// 4 success, 8 code 17, 5 failure; add gives 2 success, 7 code 17, 3
						// failure.
						if (newsInfo.isUserCollection())
							result = DCacher.getInstance().removeCollection(newsInfo.getNewsId());
						else
							result = DCacher.getInstance().addCollection(newsInfo.getNewsId());

						if (newsInfo.isUserCollection()) {//确定是否是取消收藏的请求结果
							if (result == null) {
								msg.what = 5;
								if (!DataUtil.isNetworkAvailable(context)) {
									msg.obj = context.getString(R.string.error_network);
								} else {
									msg.obj = "未知错误";
								}
								LogUtil.e("ViewNewsInfo", "remove collection fail, reason=" + msg.obj);
							} else if (result.resCode == 17) {//np_database_error;
								msg.what = 8;//重用handler逻辑，和取消收藏成功逻辑相同
								msg.obj = result.data;
								LogUtil.i("ViewNewsInfo", "remove collection fail, reason=" + msg.obj);
							} else if (result.resCode != 0) {
								msg.what = 5;
								msg.obj = result.resReason;
								LogUtil.e("ViewNewsInfo", "remove collection fail, reason=" + msg.obj);
							} else {
								msg.what = 4;
								msg.obj = result.data;
							}
						} else {
							if (result == null) {
								msg.what = 3;
								if (!DataUtil.isNetworkAvailable(context)) {
									msg.obj = context.getString(R.string.error_network);
								} else {
									msg.obj = "未知错误";
								}
								LogUtil.e("ViewNewsInfo", "add collection fail, reason=" + msg.obj);
							} else if (result.resCode == 17) {//np_database_error
								msg.what = 7;
								msg.obj = result.data;
								LogUtil.i("ViewNewsInfo", "add collection fail, reason=" + msg.obj);
							} else if (result.resCode != 0) {
								msg.what = 3;
								msg.obj = result.resReason;
								LogUtil.e("ViewNewsInfo", "add collection fail, reason=" + msg.obj);
							} else {
								msg.what = 2;
								msg.obj = result.data;
							}
						}
						resultHandler.sendMessage(msg);
						collectionHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		}
	};
	
	Handler collectionHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			collectionLayout.setEnabled(true);
		};
	};
	
	private OnClickListener refreshClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reload only happens when content is showing, not during loading or after a failure.
			if (pullLayout.getVisibility() != View.VISIBLE) {
				return;
			}
			if (loadFailView.getVisibility() != View.VISIBLE
					&& progressBar.getVisibility() != View.VISIBLE) {
				if (webView != null) {
					LogUtil.i("tysitedebug","refresh reload");
					webView.reload();
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
			case 5:
			case 3:
				ToastUtil.show((String) msg.obj, Gravity.CENTER, Toast.LENGTH_SHORT);
				break;
			case 1:
			case 6:
				try {
					org.a.c json = new org.a.c((String) msg.obj);					
					int praiseCount = json.getInt("likeCount");
					int opinion = json.getInt("opinion");
					
					newsInfo.setPraiseCount(praiseCount + "");
					newsInfo.setOpinion(opinion + "");
					
					//把新闻的点赞信息同步到数据库
					NewsProvider.getInstance().add(newsInfo);
					
					updateButtons();
				} catch (org.a.b e) {
					e.printStackTrace();
				}
				break;
			// Codes 2 and 7 toast success and fall through to the shared parse with 4 and 8; the
			// code then decides between the added and removed broadcast.
			case 2:
			case 7:
				ToastUtil.show(context.getString(R.string.collection_ok_tips), Gravity.CENTER, Toast.LENGTH_LONG);
			case 4:
			case 8:
				
				handleCollectionResult((String)msg.obj);
				
				if (msg.what == 2||msg.what == 7) {
					notifyCollectionAdded(newsInfo);
				}else if (msg.what == 4||msg.what == 8) {
					notifyCollectionRemoved(newsInfo);
				}
				break;
			}
		}
	};
	
	
	
	/**
	 * Registered with TaskTracker when it starts and unregistered when its result is handled.
	 */
	class NewsDetailTask extends AsyncTask<Void, Void, NewsInfo> {

		@Override
		protected void onPreExecute() {
			TaskTracker.register(this);
			showLoading();
		}
		
		@Override
		protected NewsInfo doInBackground(Void... params) {
			return loadDetail(params);
		}
		
		@Override
		protected void onPostExecute(NewsInfo result) {
			onDetailLoaded(result);
		}

		/**
		 * Online it returns null at once, so an online article never fetches detail and goes
		 * straight to loadPage.
		 */
		protected NewsInfo loadDetail(Void... params){
			if (offline) {
				return DCacher.getInstance().fetchDetail(newsInfo.getNewsId(), newsInfo.getColumn());
			}
			return null;
		}
		
		protected void onDetailLoaded(NewsInfo result){
			
			//所在页面忙时不处理结果
			if(context instanceof BaseActivity && ((BaseActivity)context).isBusy()){
				return;
			}
			
			TaskTracker.unregister(this);
			
			// A null result means failure offline but is the normal online path.
			if (result == null) {
				if (offline){
					showLoadFailed();
				}
				else{
					recommendView.setNewsInfo(newsInfo, showCollection);
					pullLayout.onContentLoaded();
					LogUtil.i("tysitedebug","asynctask loadpage");
					loadPage();
				}
			} else {
				// Copies the fetched opinion, tags, tag news, kind and type into the current
				// article, so objects that already hold it see the update.
				newsInfo.syncOpinion(result);
				newsInfo.setTags(result.getTags());
				newsInfo.setTagNewsList(result.getTagNewsList());
				newsInfo.setKindShortName(result.getKindShortName());
				newsInfo.setKindList(result.getKindList());
				newsInfo.setType(result.getType());
				
				//把新闻保存到数据库
				NewsProvider.getInstance().add(newsInfo);
				
				recommendView.setNewsInfo(newsInfo, showCollection);
				pullLayout.onContentLoaded();
				
				updateButtons();
				
			    loadPage();
			    
			    // This branch is only reached offline, so unlike startLoading the music/video
			    // alert is not skipped for offline articles here.
			    if(isMobileNetwork()){
					String msg = null;
					if(newsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_MUSIC){
						msg = context.getString(R.string.alert_music_network_type);
					}else if (newsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_VIDEO) {
						msg = context.getString(R.string.alert_network_type);
					}
					if(msg != null){
						AlertDialog dialog = new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.friendly_tips))
								.setMessage(msg)
								.setPositiveButton(context.getString(R.string.iknow), null)
								.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}

				}
			}
		}
	}
	
	private PullLayoutView.PullListener pullListener = new PullLayoutView.PullListener() {
		@Override
		public boolean canPull() {
			// Content height is in CSS pixels, so it is multiplied by the zoom scale. Example:
			// 2000 × 1.5 = 3000 with an 800 px view allows a pull from scrollY 2198.
			float contentHeight = FloatMath.floor(webView.getContentHeight()* webView.getScale());
			if (webView.getScrollY() + 2 >= contentHeight - webView.getHeight()
					&& isRecommendReady()
					&& isContentReady()) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public int getRecommendHeight() {
			return recommendView.getRecommendViewHeight();
		}
		
		// Offline articles always count as ready; online ones need kind info and must not be
		// banner type.
		boolean isRecommendReady(){
			return offline || (newsInfo.hasKindInfo() && !newsInfo.isBannerType());
		}
	};
	
	private class PageWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
			// Requests whose URL contains this host string get an empty response with no MIME
			// type, encoding or data, so they load nothing.
			if (url.contains("10086.cn"))  
	    		return new WebResourceResponse(null, null, null);
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view,url);
			webView.pageUp(true);
			// The blank load started by onReceivedError also ends here; pageLoadOk is false then,
			// so the failure view stays up.
			if (pageLoadOk) {
				showContent();
			} else {
				showLoadFailed();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			showLoadFailed();
			pageLoadOk = false;
			// 重置页面，到空白页
			view.loadData("", "text/plain", "utf-8");
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("tysitedebug", "overrideUrl="+url);
			
			boolean result = true;
			// WebUtil.handleUrl gets first claim on every link; a link it handles is consumed.
			if(WebUtil.handleUrl(context, view, url))
				return result;
			
			// Link type lets the default decide; other types open the link in NewslinkWebActivity
			// and return true, so this WebView stays on the article.
			if(newsViewType == NewsViewType.NEWS_LINK)
				result = super.shouldOverrideUrlLoading(view, url);
			else{
				String title = newsInfo.getTitle();
				String subTitle = newsInfo.getSubTitle();
				NewslinkWebActivity.start(context, url, title,subTitle);
			}
			return result;
		}
	}
	
}
