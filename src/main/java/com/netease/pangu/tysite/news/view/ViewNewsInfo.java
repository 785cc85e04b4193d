/*
 * Shows one news article in a WebView hosted by a pull layout, with a bottom toolbar for praise,
 * collection, the author's role page, share, and back or refresh. show() records the NewsInfo. In
 * NEWS_MAIN mode it then slides the view in and calls initAndShow() when the animation ends; in
 * the other modes it calls initAndShow() at once. initAndShow() starts AsyncTaskReload, which may
 * refetch the article on the shared executor, merges the result into mNewsInfo, and calls
 * loadPage() to build the URL and load it. WebView callbacks switch between loading, fail and
 * success states, and those states also decide whether the recommendation footer can be pulled up.
 * Praise and collection requests run on plain threads and report back through
 * praiseCollectionHandler on the main thread, which updates mNewsInfo, the local DAO and the
 * toolbar.
 */
package com.netease.pangu.tysite.news.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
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

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.DevManager;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.WebUtils;
import com.netease.pangu.tysite.web.CommonJSHelper;
import com.netease.pangu.tysite.web.ImageHelperJsInterface;
import com.netease.pangu.tysite.web.NewslinkWebActivity;
import com.netease.pangu.tysite.web.VideoHelperJsInterface;
import com.netease.pangu.tysite.widget.BadgeView;
import com.netease.pangu.tysite.widget.PullLayoutView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Between show() and hide() it is registered as a NewsInfo change listener, so opinion changes
 * made elsewhere refresh this toolbar.
 */
public class ViewNewsInfo extends RelativeLayout implements NewsInfo.NewsChangeListener {

	/**
	 * NEWS_MAIN slides in and out and allows swipe-back. NEWS_LINK shows a refresh button instead
	 * of praise, lets Back walk the web history, and keeps every link in this WebView. Any mode
	 * other than NEWS_MAIN loads immediately and finishes the activity on Back.
	 */
	public enum NewsType {
		NEWS_MAIN, NEWS_LINK, NEWS_WEB
	}

	private final static String TAG = "ViewNewsInfo";

	private NewsType mNewsType = NewsType.NEWS_MAIN;
	private NewsInfo mNewsInfo;
	/**
	 * When true, the collection button replaces the role entry, the video helper gets type 1
	 * instead of 2, and the listed columns may show recommendations.
	 */
	private boolean mNeedCollection;
	/**
	 * Chooses the alternative fetch service in AsyncTaskReload and always makes the recommendation
	 * footer visible.
	 */
	private boolean mIsTongren;
	/**
	 * When true, AsyncTaskReload fetches the article again and a failed fetch shows the fail
	 * state. When false, the passed NewsInfo is loaded as is.
	 */
	private boolean mNeedReload;

	private ProgressBar mPbLoading;
	private LinearLayout mLlLoadFail;
	private ImageButton mBtnRefresh;
	/**
	 * Set by hideAnimation() and showAnimation(). While either flag is true, show() in NEWS_MAIN
	 * and hide() ignore the call.
	 */
	boolean mIsHideAnimationRunning;
	boolean mIsShowAnimationRunning;

	private LinearLayout mLlBack;
	private RelativeLayout mRlPraise;
	private RelativeLayout mRlRefresh;
	private RelativeLayout mRlCollection;
	private LinearLayout mLlRole;
	private LinearLayout mLlShare;

	private ImageView mIvPraise;
	private ImageView mIvCollection;

	private BadgeView mBvPariseCount;
	private BadgeView mBvCollectionCount;

	private ViewShare mViewShare;

	private ViewGroup mVgGuide;
	private ViewNewsContentView mPullView;
	private ViewRecommend mRecommendView;

	private WebView mWebview;
	private VideoHelperJsInterface mVideoHelper;
	private ImageHelperJsInterface mImageHelper;

	private Context mCtx;
	private int mTouchSlop;
	/**
	 * Set once a gesture has moved vertically by more than twice the touch slop; after that the
	 * same gesture can no longer start a slide-back.
	 */
	private boolean mInterceptMove;
	/**
	 * While true, onInterceptTouchEvent takes the events from the children and onTouchEvent drags
	 * this whole view horizontally.
	 */
	private boolean mBeginSlideBack;

	/**
	 * Position of the last ACTION_DOWN, the origin for both the direction test and the drag
	 * offset.
	 */
	private float mPositionX;
	private float mPositionY;

	/**
	 * Set only by destroy(). Callbacks that can arrive after the WebView and pull view are
	 * released check it first.
	 */
	private boolean mIsDestroy;
	// 页面发生错误时为false
	private boolean mIsNoErrorOccured = true;
	private boolean needFootView = true;
	// 网页标题，NEWS_LINK 类型分享时使用
	private String mOnReceiverTitle;
	/**
	 * Preference key; true (the default) keeps the swipe-back guide overlay visible until the
	 * first touch clears it.
	 */
	private static final String GUIDE_CONFIG_RIGHT_BACK = "guide_config_right_back";

	/**
	 * Answers the pull layout's questions about the recommendation footer: whether it may be
	 * pulled up now, and how tall it is.
	 */
	PullLayoutView.PullLayoutEventListener mPullEventListener = new PullLayoutView.PullLayoutEventListener() {
		@Override
		public boolean isReadyForPull() {
			if (mIsDestroy) {
				return false;
			}
			// 网页已滚动到底部且需要显示推荐模块时才可上拉
			float contentHeight = (float) Math.floor(mWebview.getContentHeight() * mWebview.getScale());
			return mWebview.getScrollY() + 2 >= contentHeight - mWebview.getHeight() && needRecommendVisible()
					&& isStateSuccess();
		}

		@Override
		public int getFootViewHeight() {
			// Returns 0 once destroyed, so no footer space is reserved after teardown.
			return mIsDestroy ? 0 : mRecommendView.getRecommendViewHeight();
		}
	};

	/**
	 * init() must run before initView(), because initView() wires listeners onto the views found
	 * in init() and onto the WebView created there.
	 */
	public ViewNewsInfo(Context context) {
		super(context);
		mCtx = context;
		init();
		initView();
	}

	public ViewNewsInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
		initView();
	}

	/**
	 * Does nothing after destroy(), which nulls mWebview.
	 */
	public void pauseWebview() {
		if (mWebview != null) {
			mWebview.onPause();
		}

	}

	public void resumeWebview() {
		if (mWebview != null) {
			mWebview.onResume();
		}

	}

	/**
	 * Must be set before show(), since show, hide, back handling, swipe-back and link routing all
	 * branch on it.
	 */
	public void setNewsType(NewsType newsType) {
		mNewsType = newsType;
	}

	public NewsInfo getNewsInfo() {
		return mNewsInfo;
	}

	/**
	 * Inflates the layout into this view, caches its children, and builds the WebView and
	 * recommendation view in code before handing both to mPullView.
	 */
	private void init() {
		View view = LayoutInflater.from(mCtx).inflate(R.layout.view_newsinfo, this, true);
		mTouchSlop = ViewConfiguration.get(mCtx).getScaledTouchSlop();
		mPbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
		mLlLoadFail = (LinearLayout) view.findViewById(R.id.ll_load_fail);

		mPullView = (ViewNewsContentView) view.findViewById(R.id.view_news_content);
		mBtnRefresh = (ImageButton) view.findViewById(R.id.btn_load_refresh);

		mLlBack = (LinearLayout) view.findViewById(R.id.layout_back);
		mRlPraise = (RelativeLayout) view.findViewById(R.id.layout_praise);
		mRlRefresh = (RelativeLayout) view.findViewById(R.id.layout_refresh);

		mRlCollection = (RelativeLayout) view.findViewById(R.id.layout_collection);
		mLlRole = (LinearLayout) view.findViewById(R.id.layout_role);
		mLlShare = (LinearLayout) view.findViewById(R.id.layout_share);

		mIvPraise = (ImageView) view.findViewById(R.id.img_praise);
		mIvCollection = (ImageView) view.findViewById(R.id.img_collection);

		mViewShare = (ViewShare) view.findViewById(R.id.view_share);

		mBvPariseCount = (BadgeView) view.findViewById(R.id.bv_parise_count);
		mBvCollectionCount = (BadgeView) view.findViewById(R.id.bv_collection_count);

		mVgGuide = (ViewGroup) view.findViewById(R.id.vg_guide);

		mWebview = new ViewNewsContentView.InnerWebView(mCtx);
		mWebview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		mRecommendView = new ViewRecommend(mCtx);
		// Stays hidden until the page progress passes 80 or the page finishes loading.
		mRecommendView.setVisibility(View.INVISIBLE);
		mPullView.init(mWebview, mRecommendView);

	}

	/**
	 * Tongren articles always qualify. Otherwise the article must be in one of the listed columns
	 * and either need collection or carry kind info without being a banner. For example, column
	 * "latest", no collection, hasKindInfo true and not a banner gives true; the same article as a
	 * banner gives false.
	 */
	private boolean needRecommendVisible() {
		boolean isTyTongrenColumn = mIsTongren;
		if (mIsDestroy) {
			return false;

		} else if (isTyTongrenColumn) {
			return true;

		} else {
			// Needs mNewsInfo set by show(). Each test is an exact match against a fixed column
			// key.
			boolean isTyColumn = StringUtil.equals("latest", mNewsInfo.getColumn())
					|| StringUtil.equals("strategy_new", mNewsInfo.getColumn())
					|| StringUtil.equals("collection", mNewsInfo.getColumn())
					|| StringUtil.equals("公告", mNewsInfo.getColumn())
					|| StringUtil.equals("版本", mNewsInfo.getColumn())
					|| StringUtil.equals("娱乐818", mNewsInfo.getColumn())
					|| StringUtil.equals("女神团", mNewsInfo.getColumn())
					|| StringUtil.equals("活动", mNewsInfo.getColumn())
					|| StringUtil.equals("男神团", mNewsInfo.getColumn())
					|| StringUtil.equals("玩家采访", mNewsInfo.getColumn())
					|| StringUtil.equals("dmzx", mNewsInfo.getColumn())
					|| StringUtil.equals("my_subscribe_column", mNewsInfo.getColumn());
			if (isTyColumn) {
				if (mNeedCollection || (mNewsInfo.hasKindInfo() && !mNewsInfo.isBannerType())) {
					return true;
				}
			}

			return false;
		}

	}

	/**
	 * Any active network that is not Wi-Fi counts as mobile data; with no active network the
	 * result is false.
	 */
	private boolean isAtMobileDataConnection() {
		ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI;
	}

	public void show(NewsInfo newsInfo, boolean needCollection, boolean needReload, boolean isTongren) {
		// A call that arrives during a slide animation is dropped entirely, and none of the new
		// article's state is recorded.
		if (mNewsType == NewsType.NEWS_MAIN && isAnimationRunning()) {
			return;
		}
		mIsTongren = isTongren;
		// Each tag of these two columns is tracked as its own event labelled "gn_c_" plus the tag,
		// so the tag "pvp" becomes "gn_c_pvp".
		if ((StringUtil.equals(newsInfo.getColumn(), "strategy_new") || StringUtil.equals(newsInfo.getColumn(),
				"my_subscribe_column"))
				&& newsInfo.getTagsList() != null) {
			// 打点策略
			for (String tag : newsInfo.getTagsList()) {
				SystemContext.getInstance().trackEvent("攻略标签监控", String.format("gn_c_%s", tag));
			}
		}
		if (SystemContext.getInstance().getSettingPreferences().getBoolean(GUIDE_CONFIG_RIGHT_BACK, true)) {
			mVgGuide.setVisibility(View.VISIBLE);
		} else {
			mVgGuide.setVisibility(View.GONE);
		}

		// The JS helpers receive the new article before anything loads, so calls from the page see
		// the right article.
		mImageHelper.setNewsInfo(newsInfo);
		mVideoHelper.setVideoNewsInfo(newsInfo.getRecommendAuthor(), newsInfo.getSubTitle(), newsInfo.getNewsUrl());
		if (needCollection) {
			mVideoHelper.setVideoType(1);
		} else {
			mVideoHelper.setVideoType(2);
		}

		showStateLoading();
		mNewsInfo = newsInfo;
		mNeedCollection = needCollection;
		mNeedReload = needReload;
		// Persists the incoming article's opinion state right away.
		CommonInfoDao.getInstance().updateNewsInfoOpinion(mNewsInfo);

		// In NEWS_MAIN mode loading waits until the slide-in animation ends; see showAnimation().
		if (mNewsType == NewsType.NEWS_MAIN) {
			showAnimation();

		} else {
			initAndShow();

		}
		NewsInfo.addNewsChangeListener(this);
	}

	public void hide() {
		// The listener is removed even when the animation guard below returns early.
		NewsInfo.removeNewsChangeListener(this);
		if (mNewsType == NewsType.NEWS_MAIN) {
			if (isAnimationRunning()) {
				return;
			}
			hideAnimation();
		} else {
			resetAndClear();
		}
	}

	/**
	 * Scrolls back to the top and resumes WebView timers, redraws the toolbar, warns about mobile
	 * data, and then starts the reload task.
	 */
	private void initAndShow() {
		// see: resetAndClear()
		mWebview.pageUp(true);
		mWebview.resumeTimers();
		initToolBarView();

		// With mNeedReload set, the same warning is shown by AsyncTaskReload after a successful
		// fetch instead, so it appears once per path.
		if (isAtMobileDataConnection() && !mNeedReload) {
			String tips = null;
			if (mNewsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_MUSIC) {
				tips = mCtx.getString(R.string.alert_network_type_music);
			} else if (mNewsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_VIDEO) {
				tips = mCtx.getString(R.string.alert_network_type);
			}
			if (tips != null) {
				AlertDialog dlgAlet = new AlertDialog.Builder(mCtx, R.style.Theme_Dialog)
						.setTitle(mCtx.getString(R.string.friendly_tips)).setMessage(tips)
						.setPositiveButton(mCtx.getString(R.string.iknow), null).create();
				dlgAlet.setCanceledOnTouchOutside(true);
				dlgAlet.show();
			}
		}

		mPbLoading.setProgress(0);
		new AsyncTaskReload().executeOnExecutor(SystemContext.getInstance().getExecutor());

	}

	/**
	 * Loads a blank page and clears history, so the next article starts clean and Back cannot
	 * return to the previous one. Other listeners then get the current article; in NEWS_MAIN this
	 * view has already removed itself in hide().
	 */
	private void resetAndClear() {
		mPullView.reset();
		mWebview.loadUrl("about:blank");
		mWebview.clearHistory();
		if (mNewsInfo != null && !StringUtil.isBlank(mNewsInfo.getNewsId())) {
			NewsInfo.callNewsChangeListeners(mNewsInfo);
		}
	}

	/**
	 * The null check makes a second call a no-op. Because mIsDestroy is set first, the delayed
	 * step after the hide animation skips resetAndClear() on the released WebView.
	 */
	public void destroy() {
		if (mPullView != null && mWebview != null) {
			mIsDestroy = true;
			hide();
			mPullView.removeAllViews();
			// Clients are detached before destroy, so no WebView callback reaches this view
			// afterwards.
			mWebview.setWebChromeClient(null);
			mWebview.setWebViewClient(null);

			mWebview.destroy();
			mPullView = null;
			mWebview = null;

		}
	}

	/**
	 * 获得焦点且可见时，从数据库同步点赞、收藏信息并刷新底部工具栏。
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Requires show() to have set mNewsInfo. The local DAO copy wins for opinion fields,
		// picking up praise or collection changes made in another screen.
		if (hasFocus && getVisibility() == View.VISIBLE) {
			NewsInfo newsInfoOffline = CommonInfoDao.getInstance().getNewsInfoByNewsId(mNewsInfo.getNewsId());
			if (newsInfoOffline != null) {
				mNewsInfo.syncOpinion(newsInfoOffline);
				initToolBarView();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onNewsInfoChange(NewsInfo newsInfo) {
		// Matches by NewsInfo.equals. The article is marked read, its opinion is synced, and the
		// result is persisted.
		if (mNewsInfo.equals(newsInfo)) {
			mNewsInfo.setIsReaded("true");
			mNewsInfo.syncOpinion(newsInfo);
			initToolBarView();
			CommonInfoDao.getInstance().updateNewsInfoOpinion(mNewsInfo);
		}
	}

	/**
	 * Redraws the toolbar entirely from mNewsInfo: counts, selected icons, collection versus role
	 * entry, and refresh versus praise button.
	 */
	private void initToolBarView() {
		showPariseCount(mNewsInfo.getPraiseCount());
		// An opinion of "1" means already praised; selectPraiseText() also disables the button.
		if (mNewsInfo.getOpinion().equalsIgnoreCase("1")) {
			selectPraiseText();
		} else {
			unselectPraiseText();
		}

		showCollectionCount(mNewsInfo.getCollectionCount());
		if (mNewsInfo.isUserCollection()) {
			selectCollectionText();
		} else {
			unselectCollectionText();
		}

		if (mNeedCollection) {
			mRlCollection.setVisibility(View.VISIBLE);
			mLlRole.setVisibility(View.GONE);
		} else {
			mRlCollection.setVisibility(View.GONE);
			// Without collection, the role entry appears only when the article has a numeric gbid.
			if (hasGbid()) {
				mLlRole.setVisibility(View.VISIBLE);
			} else {
				mLlRole.setVisibility(View.GONE);
			}

		}

		if (mNewsType == NewsType.NEWS_LINK) {
			showRefreshBtn();
		} else {
			showPraiseBtn();
		}
	}

	/**
	 * A blank gbid is false; otherwise the answer comes from StringUtil.isNumeric.
	 */
	private boolean hasGbid() {
		String gbid = mNewsInfo.getTyGbid();
		if (StringUtil.isBlank(gbid)) {
			return false;
		}
		return StringUtil.isNumeric(gbid);
	}

	private void showRefreshBtn() {
		mRlPraise.setVisibility(View.INVISIBLE);
		mRlRefresh.setVisibility(View.VISIBLE);
	}

	private void showPraiseBtn() {
		mRlPraise.setVisibility(View.VISIBLE);
		mRlRefresh.setVisibility(View.INVISIBLE);
	}

	private void showPariseCount(String count) {
		mBvPariseCount.setText(count);
		// A count of "0", surrounding spaces included, hides the badge, though its text is still
		// set.
		if (count.trim().equals("0")) {
			mBvPariseCount.setVisibility(View.INVISIBLE);
		} else {
			mBvPariseCount.setVisibility(View.VISIBLE);
		}
	}

	private void selectPraiseText() {
		if (StringUtil.equals(mNewsInfo.getColumn(), "女神团") || StringUtil.equals(mNewsInfo.getColumn(), "男神团")
				|| StringUtil.equals(mNewsInfo.getColumn(), "玩家采访")) {
			mIvPraise.setImageResource(R.drawable.nvshen_praise_selected_yellow);
		} else {
			mIvPraise.setImageResource(R.drawable.ic_news_praise_selected);
		}
		// A praised article cannot be praised again from this button.
		mRlPraise.setEnabled(false);
	}

	private void unselectPraiseText() {
		if (StringUtil.equals(mNewsInfo.getColumn(), "女神团")
				|| StringUtil.equals(mNewsInfo.getColumn(), "玩家采访")) {
			mIvPraise.setImageResource(R.drawable.yuka_praise);
		} else {
			mIvPraise.setImageResource(R.drawable.ic_news_praise);
		}
		mRlPraise.setEnabled(true);
	}

	private void showCollectionCount(String count) {
		mBvCollectionCount.setText(count);

		if (count.trim().equals("0")) {
			mBvCollectionCount.setVisibility(View.INVISIBLE);
		} else {
			mBvCollectionCount.setVisibility(View.VISIBLE);
		}
	}

	private void selectCollectionText() {
		mIvCollection.setImageResource(R.drawable.ic_news_collection_selected);
	}

	private void unselectCollectionText() {
		mIvCollection.setImageResource(R.drawable.ic_news_collection);
	}

	/**
	 * Static, so it is shared by all instances. Listeners must remove themselves, or they stay
	 * referenced.
	 */
	private static List<OnCollectionChangeListener> mListCollectionChangeListener = new ArrayList<OnCollectionChangeListener>();

	public static void addCollectionChangeListener(OnCollectionChangeListener listener) {
		mListCollectionChangeListener.add(listener);
	}

	public static void removeCollectionChangeListener(OnCollectionChangeListener listener) {
		mListCollectionChangeListener.remove(listener);
	}

	/**
	 * Called from praiseCollectionHandler on the main thread. A listener must not add or remove
	 * listeners inside its callback, because the for-each iterator would throw
	 * ConcurrentModificationException.
	 */
	public static void callOnCollectionAdd(NewsInfo newsInfo) {
		for (OnCollectionChangeListener listener : mListCollectionChangeListener) {
			listener.onCollectionAdd(newsInfo);
		}
	}

	public static void callOnCollectionRemove(NewsInfo newsInfo) {
		for (OnCollectionChangeListener listener : mListCollectionChangeListener) {
			listener.onCollectionRemove(newsInfo);
		}
	}

	public interface OnCollectionChangeListener {
		void onCollectionAdd(NewsInfo newsInfo);

		void onCollectionRemove(NewsInfo newsInfo);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mRlPraise.setOnClickListener(praiseClickListener);
		mRlRefresh.setOnClickListener(refreshClickListener);
		mLlShare.setOnClickListener(shareClickListener);
		mLlBack.setOnClickListener(backClickListener);
		mRlCollection.setOnClickListener(collectionClickListener);
		mLlRole.setOnClickListener(roleClickListener);

		// The JS interfaces are attached before any page loads, so the first page can already call
		// them.
		mVideoHelper = VideoHelperJsInterface.addToWebView(mCtx, mWebview);
		mImageHelper = ImageHelperJsInterface.addToWebView(mCtx, mWebview);
		CommonJSHelper.addToWebView(mCtx, mWebview, null);

		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mPbLoading.setProgress(newProgress);
				// 进度超过80时显示推荐模块
				if (newProgress > 80) {
					if (mPullView.isNeedFootView()) {
						mRecommendView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Kept only for sharing in NEWS_LINK mode, where the page title replaces the
				// article title.
				mOnReceiverTitle = title;
			}

			@Override
			public boolean onJsConfirm(final WebView view, final String url, String message, final JsResult result) {
				// Cancel maps to cancel and OK to confirm, and dismissing the dialog any other way
				// also cancels, so the script always gets an answer. Returning true tells the
				// WebView the dialog is handled here.
				DialogUtils.showChoiceDialog(getContext(), false, "", message, "取消", "确定",
						new DialogInterface.OnClickListener() {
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

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// The alert is shown as a toast and confirmed at once, so the script continues
				// without waiting for the user.
				ToastUtil.showToast(message, Gravity.CENTER, Toast.LENGTH_SHORT);
				if (result != null) {
					result.confirm();
				}
				return true;
			}

		});
		mWebview.setWebViewClient(new NewsWebViewClient());
		// WebView Settings
		WebSettings settings = mWebview.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		// No cache: every load and reload fetches from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		WebUtils.setUserAgent(settings);

		// Android5.0以上默认不支持Mixed Content
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		mWebview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Handles Back when the WebView itself has focus, mirroring onKeyDown for
				// NEWS_LINK.
				if (mNewsType == NewsType.NEWS_LINK) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
						if (mWebview.canGoBack()) {
							mWebview.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});

		// 加载失败界面的刷新按钮
		mBtnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry reruns the whole reload with the current flags, including a fresh
				// fetch when mNeedReload is set.
				new AsyncTaskReload().executeOnExecutor(SystemContext.getInstance().getExecutor());
			}
		});

		mViewShare.setOnShareClickListener(mOnShareClickListener);

		showStateLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getVisibility() != View.VISIBLE) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mViewShare.isShowing()) {
				mViewShare.hide();
				return true;
			}
			if (mNewsType == NewsType.NEWS_LINK) {
				if (mWebview.canGoBack()) {
					mWebview.goBack();
					return true;
				}
			}
			if (mNewsType == NewsType.NEWS_MAIN) {
				hide();
			} else {
				((Activity) mCtx).finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Registered with AsyncTaskManager while running, and unregistered in onPostExecute before any
	 * other check.
	 */
	private class AsyncTaskReload extends AsyncTask<Void, Void, NewsInfo> {
		@Override
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
			showStateLoading();
		}

		@Override
		protected NewsInfo doInBackground(Void... params) {
			// Without a reload it returns null, which onPostExecute reads as "load the current
			// NewsInfo".
			if (mNeedReload) {
				if (mIsTongren) {
					return NewsInfoService.getInstance().getYldNewsInfoById(mNewsInfo.getNewsId(),
							mNewsInfo.getColumn(), SystemContext.getInstance().getDeviceId());
				} else {
					return NewsInfoService.getInstance().getNewsInfoById(mNewsInfo.getNewsId(),
							mNewsInfo.getColumn());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(NewsInfo newNewsInfo) {
			AsyncTaskManager.removeAsyncTask(this);
			// The view may be torn down while the fetch runs; touching mPullView after destroy()
			// would hit a null.
			if (BaseActivity.checkIsActivityDestroy(mCtx) || mIsDestroy) {
				return;
			}
			// A null result means either a failed fetch (mNeedReload) or no fetch at all.
			if (newNewsInfo == null) {
				if (mNeedReload) {
					// 重新获取失败，显示加载失败界面
					showStateLoadfail();
				} else {
					// 刷新推荐模块
					mRecommendView.initView(mNewsInfo, mNeedCollection, mIsTongren);
					// Without fresh data the footer is switched off and the content fills the
					// parent.
					mPullView.refreshFootView(false);
					LogUtil.d("tysitedebug", "asynctask loadpage");
					mPullView.convertToMatchParent();
					loadPage();
				}
			} else {
				// Only opinion, tags, tag news and kind fields are merged; everything else keeps
				// the value passed to show().
				mNewsInfo.syncOpinion(newNewsInfo);
				mNewsInfo.setTags(newNewsInfo.getTags());
				mNewsInfo.setTagNewsList((ArrayList) newNewsInfo.getTagNewsList());
				mNewsInfo.setKindShortName(newNewsInfo.getKindShortName());
				mNewsInfo.setKindList((ArrayList) newNewsInfo.getKindList());
				CommonInfoDao.getInstance().updateNewsInfoOpinion(mNewsInfo);

				mRecommendView.initView(mNewsInfo, mNeedCollection, mIsTongren);
				// needRecommendVisible() is evaluated after the merge, because new kind info can
				// change its answer.
				mPullView.refreshFootView(needRecommendVisible());

				if (needRecommendVisible()) {
					mPullView.convertToWrapperContent();
				} else {
					mPullView.convertToMatchParent();
				}
				initToolBarView();

				// 加载数据
				loadPage();
				if (isAtMobileDataConnection()) {
					String tips = null;
					if (mNewsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_MUSIC) {
						tips = mCtx.getString(R.string.alert_network_type_music);
					} else if (mNewsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_VIDEO) {
						tips = mCtx.getString(R.string.alert_network_type);
					}
					if (tips != null) {
						AlertDialog dlgAlet = new AlertDialog.Builder(mCtx, R.style.Theme_Dialog)
								.setTitle(mCtx.getString(R.string.friendly_tips)).setMessage(tips)
								.setPositiveButton(mCtx.getString(R.string.iknow), null).create();
						dlgAlet.setCanceledOnTouchOutside(true);
						dlgAlet.show();
					}
				}
			}
		}
	}

	public void loadPage() {
		// The cookie is URI-encoded so it fits safely inside a query value.
		String cookie = Uri.encode(LoginInfo.getInstance().getUrsCookie());

		String url = mNewsInfo.getNewsUrl();
		String host = Uri.parse(url).getHost();
		// 链接模式打开的站外网页不带登录凭证
		if (mNewsType != NewsType.NEWS_LINK || host != null && (host.equals("ty.netease.com") || host.endsWith(".ty.netease.com"))) {
			if (url.contains("?")) {
				url = url + "&" + "tycredidential" + "=" + cookie;
			} else {
				url = url + "?" + "tycredidential" + "=" + cookie;
			}
		}
		url += (url.contains("?") ? "&" : "?") + "appversion" + "=" + Config.getAppVersion(mCtx);
		if (DevManager.getInstance().isDevMode()) {
			url = "http://10.240.122.25" + "?" + "tycredidential" + "=" + cookie;
		}
		// The error flag is reset so onPageFinished judges only this load.
		mIsNoErrorOccured = true;
		mPbLoading.setProgress(0);
		showStateLoading();
		mWebview.loadUrl(url);
	}

	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mViewShare.show(null);
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			performBack(true);
		}
	};

	/**
	 * NEWS_MAIN always slides out. NEWS_LINK walks back in web history only when the article URL
	 * lacks the site domain. Otherwise the activity finishes only if requested.
	 */
	public void performBack(boolean needFinishActivity) {
		if (mNewsType == NewsType.NEWS_MAIN) {
			hide();
		} else if (mNewsType == NewsType.NEWS_LINK && !mNewsInfo.getNewsUrl().contains("ty.netease.com")
				&& mWebview.canGoBack()) {
			mWebview.goBack();
		} else if (needFinishActivity) {
			((Activity) mCtx).finish();
		}
	}

	private View.OnClickListener praiseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Users who are not logged in are sent to LoginActivity; nothing is requested.
			if (!LoginInfo.getInstance().isLoginSuccess()) {
				Intent intent = new Intent();
				intent.setClass(mCtx, LoginActivity.class);
				mCtx.startActivity(intent);
			} else {
				// Stays disabled until a successful result redraws the toolbar, or a failure sends
				// enablePraiseHandler a message.
				mRlPraise.setEnabled(false);

				new Thread() {
					public void run() {
						Message msg = new Message();
						HttpResult httpResult = NewsInfoService.getInstance().addOpinion(mNewsInfo.getNewsId(), "1");
						// A null result is reported as a network error when offline, and as an
						// unknown error otherwise.
						if (httpResult == null) {
							msg.what = ADD_USEROPINION_FAIL;
							if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
								msg.obj = mCtx.getString(R.string.error_network);
							} else {
								msg.obj = "未知错误";
							}
							LogUtil.e(TAG, "praise fail, reason=" + msg.obj);
							enablePraiseHandler.sendEmptyMessage(0);
						} else {
							// A database-error code still carries data and is handled like success
							// in praiseCollectionHandler.
							if (httpResult.resCode == Constants.RES_CODE_DATABASE_ERROR) {
								msg.what = ADD_USEROPINION_DATABASE_ERROR;
								msg.obj = httpResult.data;
								LogUtil.d(TAG, "praise fail database error");
							} else if (httpResult.resCode != Constants.RES_CODE_SUCC) {
								msg.what = ADD_USEROPINION_FAIL;
								msg.obj = httpResult.resReason;
								LogUtil.e(TAG, "praise fail, reason=" + msg.obj);
								enablePraiseHandler.sendEmptyMessage(0);
							} else {
								msg.what = ADD_USEROPINION_SUCCESS;
								msg.obj = httpResult.data;
							}
						}
						// Results go back to the main thread because the toolbar views may only be
						// changed there.
						praiseCollectionHandler.sendMessage(msg);
					}
				}.start();
			}
		}
	};

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reloads only in the success state: content visible, with no progress bar and no fail
			// panel.
			if (mPullView.getVisibility() == View.VISIBLE
					&& mLlLoadFail.getVisibility() != View.VISIBLE
					&& mPbLoading.getVisibility() != View.VISIBLE
					&& mWebview != null) {
				LogUtil.d("tysitedebug", "refresh reload");
				mWebview.reload();
			}
		}
	};

	/**
	 * Created during construction, so it posts to the looper of the thread that built this view.
	 */
	Handler enablePraiseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mRlPraise.setEnabled(true);
		}
	};

	private View.OnClickListener roleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens the person page for the article's gbid; the other arguments are passed empty
			// or zero.
			new GetAndShowPersonPageAsyncTask(mCtx, "", 0, "", mNewsInfo.getTyGbid())
					.executeOnExecutor(SystemContext.getInstance().getExecutor());
		}
	};

	private View.OnClickListener collectionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!LoginInfo.getInstance().isLoginSuccess()) {
				Intent intent = new Intent();
				intent.setClass(mCtx, LoginActivity.class);
				mCtx.startActivity(intent);
			} else {
				mRlCollection.setEnabled(false);

				new Thread() {
					public void run() {
						Message msg = new Message();
						HttpResult httpResult = null;
						// The current collection flag chooses between remove and add; it is read
						// again below to pick the message codes.
						if (mNewsInfo.isUserCollection()) {
							httpResult = NewsInfoService.getInstance().removeUserCollection(mNewsInfo.getNewsId());
						} else {
							httpResult = NewsInfoService.getInstance().addUserCollection(mNewsInfo.getNewsId());
						}

						if (mNewsInfo.isUserCollection()) {
							if (httpResult == null) {
								msg.what = REMOVE_USERCOLLECTION_FAIL;
								if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
									msg.obj = mCtx.getString(R.string.error_network);
								} else {
									msg.obj = "未知错误";
								}
								LogUtil.e(TAG, "remove collection fail, reason=" + msg.obj);
							} else if (httpResult.resCode == Constants.RES_CODE_DATABASE_ERROR) {
								msg.what = REMOVE_USERCOLLECTION_DATABASE_ERROR;
								msg.obj = httpResult.data;
								LogUtil.d(TAG, "remove collection fail, reason=" + msg.obj);
							} else if (httpResult.resCode != Constants.RES_CODE_SUCC) {
								msg.what = REMOVE_USERCOLLECTION_FAIL;
								msg.obj = httpResult.resReason;
								LogUtil.e(TAG, "remove collection fail, reason=" + msg.obj);
							} else {
								msg.what = REMOVE_USERCOLLECTION_SUCCESS;
								msg.obj = httpResult.data;
							}
						} else {
							if (httpResult == null) {
								msg.what = ADD_USERCOLLECTION_FAIL;
								if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
									msg.obj = mCtx.getString(R.string.error_network);
								} else {
									msg.obj = "未知错误";
								}
								LogUtil.e(TAG, "add collection fail, reason=" + msg.obj);
							} else if (httpResult.resCode == Constants.RES_CODE_DATABASE_ERROR) {
								msg.what = ADD_USERCOLLECTION_DATABASE_ERROR;
								msg.obj = httpResult.data;
								LogUtil.d(TAG, "add collection fail, reason=" + msg.obj);
							} else if (httpResult.resCode != Constants.RES_CODE_SUCC) {
								msg.what = ADD_USERCOLLECTION_FAIL;
								msg.obj = httpResult.resReason;
								LogUtil.e(TAG, "add collection fail, reason=" + msg.obj);
							} else {
								msg.what = ADD_USERCOLLECTION_SUCCESS;
								msg.obj = httpResult.data;
							}
						}
						praiseCollectionHandler.sendMessage(msg);
						// Re-enables the collection button after every outcome, success or
						// failure.
						enableCollectionHandler.sendEmptyMessage(0);
					}
				}.start();

			}
		}
	};

	Handler enableCollectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mRlCollection.setEnabled(true);
		}
	};

	/**
	 * Message codes for praiseCollectionHandler; each success code shares a case with its
	 * database-error code.
	 */
	private static final int ADD_USEROPINION_FAIL = 0;
	private static final int ADD_USEROPINION_SUCCESS = 1;
	private static final int ADD_USERCOLLECTION_SUCCESS = 2;
	private static final int ADD_USERCOLLECTION_FAIL = 3;
	private static final int REMOVE_USERCOLLECTION_SUCCESS = 4;
	private static final int REMOVE_USERCOLLECTION_FAIL = 5;
	private static final int ADD_USEROPINION_DATABASE_ERROR = 6;
	private static final int ADD_USERCOLLECTION_DATABASE_ERROR = 7;
	private static final int REMOVE_USERCOLLECTION_DATABASE_ERROR = 8;

	@SuppressLint("HandlerLeak")
	Handler praiseCollectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonResult;

			switch (msg.what) {
			case ADD_USEROPINION_SUCCESS:
			case ADD_USEROPINION_DATABASE_ERROR:
				try {
					// Example: {"likeCount":12,"opinion":1} sets the count to "12" and the opinion
					// to "1", so the praise icon is drawn selected and disabled. A JSON error
					// leaves the toolbar unchanged.
					jsonResult = new JSONObject((String) msg.obj);
					int likeCount = jsonResult.getInt("likeCount");
					int opinion = jsonResult.getInt("opinion");
					mNewsInfo.setPraiseCount("" + likeCount);
					mNewsInfo.setOpinion("" + opinion);
					CommonInfoDao.getInstance().updateNewsInfoOpinion(mNewsInfo);
					initToolBarView();
					SystemContext.getInstance().trackFavorite(mNewsInfo.getNewsId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case REMOVE_USERCOLLECTION_SUCCESS:
			case REMOVE_USERCOLLECTION_DATABASE_ERROR:
				// Listeners are notified after mNewsInfo holds the server's new counts.
				decodeAndShowCollection((String) msg.obj);
				callOnCollectionRemove(mNewsInfo);
				break;
			case ADD_USERCOLLECTION_SUCCESS:
			case ADD_USERCOLLECTION_DATABASE_ERROR:
				ToastUtil.showToast(mCtx.getString(R.string.collection_ok_tips), Gravity.CENTER,
						Toast.LENGTH_LONG);
				decodeAndShowCollection((String) msg.obj);
				callOnCollectionAdd(mNewsInfo);
				break;
			case ADD_USERCOLLECTION_FAIL:
			case REMOVE_USERCOLLECTION_FAIL:
			case ADD_USEROPINION_FAIL:
				ToastUtil.showToast((String) msg.obj, Gravity.CENTER, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Example: {"collectionCount":3,"userCollection":true} stores "3" and "true", persists them
	 * and redraws the toolbar. A missing key or bad JSON only prints the stack trace.
	 */
	private void decodeAndShowCollection(String result) {
		try {
			JSONObject jsonResult = new JSONObject(result);
			int collectionCount = jsonResult.getInt("collectionCount");
			boolean isUserCollection = jsonResult.getBoolean("userCollection");
			mNewsInfo.setCollectionCount("" + collectionCount);
			mNewsInfo.setUserCollection("" + isUserCollection);
			CommonInfoDao.getInstance().updateNewsInfoOpinion(mNewsInfo);
			initToolBarView();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	ViewShare.OnShareClickListener mOnShareClickListener = new ViewShare.OnShareClickListener() {
		@Override
		public void onShareBtnClick(final int shareId, Object obj) {
			// Copying the link works offline; every other share target needs a network.
			if (shareId != ViewShare.SHARE_BUTTON_COPY_LINK && !HttpUpDownUtil.isNetworkAvailable(mCtx)) {
				ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
				return;
			}

			String url = mNewsInfo.getImageUrl();
			// A blank or non-http image URL shares without a thumbnail. Otherwise a progress
			// dialog shows while the image is fetched, and sharing goes ahead on either outcome.
			if(StringUtil.isBlank(url) || !url.startsWith("http")){
				share(shareId, null);
			}else{
				mGetImageDialog = DialogUtils.showProgressDialog(mCtx, "", "正在加载中...");
				GlideImageLoader.getInstance().getBitmap(url, new GlideImageLoader.BitmapGetListener() {

					@Override
					public void onGetFail() {
						share(shareId, null);
						DialogUtils.dismissDialog(mGetImageDialog);
					}

					@Override
					public void onGetOK(Bitmap bitmap) {
						share(shareId, bitmap);
						DialogUtils.dismissDialog(mGetImageDialog);
					}
				});
			}
		}
	};
	ProgressDialog mGetImageDialog;

	/**
	 * Picks the title and content by mode, prefixes the title for a few columns, and applies
	 * Weibo-specific wording before handing everything to ViewShare.
	 */
	private void share(final int shareId, Bitmap bitmap) {
		String title;
		String content;
		String column = mNewsInfo.getColumn();

		if (mNewsType == NewsType.NEWS_LINK) {
			title = "" + mOnReceiverTitle;
			content = "";

		} else {
			title = mNewsInfo.getTitle();
			content = mNewsInfo.getSubTitle();
		}

		String shareTitle = title;
		if (StringUtil.equalsIgnoreCase("女神团", column)) {
			shareTitle = "【天谕女神】" + title;
		} else if (StringUtil.equals("玩家采访", column)) {
			shareTitle = "【天谕采访】" + title;
		} else if (StringUtil.equals("男神团", column)) {
			shareTitle = "【天谕男神】" + title;
		}

		// For Weibo the title is rebuilt from the raw title, so the prefix chosen above is
		// replaced. Tongren columns also append a mention to the content.
		if (shareId == ViewShare.SHARE_BUTTON_WEIBO) {
			if (StringUtil.equalsIgnoreCase(column, "yld")
					|| StringUtil.equals(column, "yldPhotoTxt")
					|| StringUtil.equals(column, "yldVideoMusic")
					|| StringUtil.equals(column, "yldZhoubian")) {
				shareTitle = "【天谕】 “天谕同人汇” " + title;
				content = content + "@网易天谕";
			} else if (StringUtil.equalsIgnoreCase("女神团", column)) {
				shareTitle = "【天谕】 “天谕女神” " + title;
			} else if (StringUtil.equalsIgnoreCase("玩家采访", column)) {
				shareTitle = "【天谕】 “天谕采访” " + title;
			} else if (StringUtil.equalsIgnoreCase("男神团", column)) {
				shareTitle = "【天谕】 “天谕男神” " + title;
			} else {
				shareTitle = "【天谕】 " + title;
			}
		}

		mViewShare.shareWebpage(mCtx, shareId, shareTitle, content,
				mNewsInfo.getNewsUrl(), mNewsInfo.getNewsId(), getShareType(),bitmap);
	}

	/**
	 * Maps the column to a share type by exact match, defaulting to TYPE_NEWS.
	 */
	private int getShareType() {
		if (StringUtil.equals(mNewsInfo.getColumn(), "zlz")) {
			return ShareTypeInfo.TYPE_ZLZ;
		} else if (StringUtil.equals(mNewsInfo.getColumn(), "strategy_new")) {
			return ShareTypeInfo.TYPE_STRATEGY;
		} else if (StringUtil.equals(mNewsInfo.getColumn(), "yld")
				|| StringUtil.equals(mNewsInfo.getColumn(), "yldPhotoTxt")
				|| StringUtil.equals(mNewsInfo.getColumn(), "yldVideoMusic")
				|| StringUtil.equals(mNewsInfo.getColumn(), "yldZhoubian")) {
			return ShareTypeInfo.TYPE_YLD;
		} else if (StringUtil.equals(mNewsInfo.getColumn(), "女神团")) {
			return ShareTypeInfo.TYPE_NVSHENTUAN;
		} else if (StringUtil.equals(mNewsInfo.getColumn(), "玩家采访")) {
			return ShareTypeInfo.TYPE_CAIFANG;
		} else if (StringUtil.equals(mNewsInfo.getColumn(), "clothes")) {
			return ShareTypeInfo.TYPE_SHIZHUANG;
		} else if (StringUtil.equals(mNewsInfo.getColumn(), "男神团")) {
			return ShareTypeInfo.TYPE_NANSHEN;
		} else {
			return ShareTypeInfo.TYPE_NEWS;
		}
	}

	private String removeProtocol(String url) {
		return url != null ? url.replace("https://", "").replace("http://", "") : null;
	}

	private boolean isInitUrl(String url) {
		return url != null && mNewsInfo != null && mNewsInfo.getNewsUrl() != null
				&& removeProtocol(url).contains(removeProtocol(mNewsInfo.getNewsUrl()));
	}

	/**
	 * The three states are kept only as visibilities of the pull view, progress bar and fail
	 * panel; isStateSuccess() reads them back.
	 */
	private void showStateLoading() {
		mPullView.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.VISIBLE);
		mLlLoadFail.setVisibility(View.INVISIBLE);
	}

	private void showStateLoadfail() {
		mPullView.setVisibility(View.INVISIBLE);
		mPbLoading.setVisibility(View.INVISIBLE);
		mLlLoadFail.setVisibility(View.VISIBLE);
	}

	private void showStateLoadSuccess() {
		// The footer becomes GONE rather than INVISIBLE when the pull view needs no footer, so it
		// takes no space.
		mRecommendView.setVisibility(mPullView.isNeedFootView() ? View.VISIBLE : View.GONE);
		mPullView.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.INVISIBLE);
		mLlLoadFail.setVisibility(View.INVISIBLE);
	}

	private boolean isStateSuccess() {
		return mPullView.getVisibility() == View.VISIBLE && mPbLoading.getVisibility() != View.VISIBLE
				&& mLlLoadFail.getVisibility() != View.VISIBLE;
	}

	private class NewsWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mRecommendView.setVisibility(View.INVISIBLE);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Requests whose URL contains this host fragment get an empty response with no MIME
			// type and no data.
			if (url.contains("10086.cn")) {
				return new WebResourceResponse(null, null, null);
			}
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mWebview.pageUp(true);
			// onPageFinished also fires after an error, so the flag set in onReceivedError decides
			// the final state.
			if (mIsNoErrorOccured) {
				showStateLoadSuccess();
			} else {
				showStateLoadfail();
			}
		}

		/**
		 * cancel() stops the load; the page then goes through the normal error and finish path.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书无效时拒绝加载
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			showStateLoadfail();
			// The flag keeps the fail state when onPageFinished follows. The empty loadData
			// replaces the WebView's built-in error page.
			mIsNoErrorOccured = false;
			// 清空 webview 自带的错误页面
			view.loadData("", "text/plain", "utf-8");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("tysitedebug", "overrideUrl=" + url);
			// Links that WebUtils reports as handled never reach the routing below.
			if (WebUtils.commonOverrideUrlLoading(mCtx, view, url)) {
				return true;
			}
			// In NEWS_LINK mode, and for the article's own URL, the link loads here. Any other
			// link opens in NewslinkWebActivity with the article's title and subtitle for sharing.
			if (mNewsType == NewsType.NEWS_LINK || (url != null && isInitUrl(url))) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {

				String newsInfoTitle = mNewsInfo.getTitle();
				String shareContent = mNewsInfo.getSubTitle();

				// 其他链接在新页面中打开
				NewslinkWebActivity.show(mCtx, url, newsInfoTitle, shareContent);
				return true;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once slide-back starts, the children stop receiving the rest of the gesture.
		if (mBeginSlideBack) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (mVgGuide.getVisibility() == View.VISIBLE) {
					mVgGuide.setVisibility(View.GONE);
					SystemContext.getInstance().getSettingPreferences().edit()
							.putBoolean(GUIDE_CONFIG_RIGHT_BACK, false).apply();
				}
			}
			mPositionX = ev.getX();
			mPositionY = ev.getY();
			mInterceptMove = false;
			mBeginSlideBack = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float offsetX = ev.getX() - mPositionX;
			float offsetY = ev.getY() - mPositionY;

			if (!mInterceptMove) {

				// Example with a touch slop of 8: a move of dx 20, dy 5 starts slide-back, since
				// 20 > 16 and 20 > 5. A move of dx 20, dy 25 is vertical instead, which sets
				// mInterceptMove and blocks slide-back for the rest of the gesture.
				if (mNewsType == NewsType.NEWS_MAIN && offsetX > mTouchSlop * 2 && offsetX > Math.abs(offsetY)) {
					mBeginSlideBack = true;
				}
			}

			if (Math.abs(offsetY) > mTouchSlop * 2 && Math.abs(offsetY) > Math.abs(offsetX)) {
				mInterceptMove = true;
			}
			break;
		}
		default: {
			break;
		}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mBeginSlideBack) {
				// getX is relative to the already translated view, so adding the translation gives
				// the finger's offset from the down point. For example, down at 100 with the view
				// moved 50 and getX 130 gives 80, clamped to 0 through the width.
				float curX = event.getX() + getTranslationX() - mPositionX;
				curX = curX < 0 ? 0 : curX;
				curX = curX > getWidth() ? getWidth() : curX;
				setTranslationX(curX);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mBeginSlideBack) {
				// Past a quarter of the width (integer division, 270 for 1080) the view slides
				// out; otherwise it snaps back to 0.
				if (getTranslationX() > getWidth() / 4) {
					hide();
				} else {
					setTranslationX(0);
				}
			}
			break;
		}
		// Every event that reaches here is consumed, so touches never pass behind this view.
		return true;
	}

	ObjectAnimator mHideAnimation;
	ObjectAnimator mShowAnimation;

	private void hideAnimation() {

		mIsHideAnimationRunning = true;
		// 页面移出屏幕动画
		mHideAnimation = ObjectAnimator.ofFloat(ViewNewsInfo.this, "TranslationX",
				getTranslationX(), getWidth());
		mHideAnimation.setInterpolator(new LinearInterpolator());
		// The duration scales with the remaining distance: width 1080 at translation 270 gives 280
		// × 810 / 1080 = 210 ms.
		mHideAnimation.setDuration((int) (280 * (((float) getWidth() - getTranslationX()) / getWidth())));
		mHideAnimation.start();
		mHideAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 延迟50毫秒后重置页面
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mIsDestroy) {
							resetAndClear();
						}
						setVisibility(View.INVISIBLE);
						mIsHideAnimationRunning = false;
					}
				}, 50);

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}

	// 页面进入屏幕动画
	private void showAnimation() {
		// The footer is hidden for the slide. The view moves from its width to 0 in 280 ms, and
		// initAndShow() starts loading only after the animation ends.
		mRecommendView.setVisibility(View.INVISIBLE);
		mIsShowAnimationRunning = true;
		setVisibility(View.VISIBLE);
		mShowAnimation = ObjectAnimator.ofFloat(ViewNewsInfo.this, "TranslationX",
				getWidth(), 0);
		mShowAnimation.setInterpolator(new LinearInterpolator());
		mShowAnimation.setDuration(280);
		mShowAnimation.start();
		mShowAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				initAndShow();
				mIsShowAnimationRunning = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * True from the start of either slide until its end handling has finished.
	 */
	private boolean isAnimationRunning() {
		return (mIsHideAnimationRunning || mIsShowAnimationRunning);
	}

}
