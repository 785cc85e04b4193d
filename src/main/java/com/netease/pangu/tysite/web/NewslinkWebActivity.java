/*
 * Shows one news link inside a ViewNewsInfo: show() packs the URL, title and subtitle into an
 * intent, and onCreate either lets WebUtils handle the URL and closes at once, or builds a
 * NewsInfo and hands it to the view. Pause, resume and destroy are forwarded to the view's web
 * content while the view exists.
 */
package com.netease.pangu.tysite.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.view.ViewNewsInfo;
import com.netease.pangu.tysite.utils.WebUtils;

/**
 * 新闻链接页面
 * 
 */
public class NewslinkWebActivity extends BaseActivity {
	private static final String EXTRA_KEY_URL = "url"; // 新闻连接
	private static final String EXTRA_KEY_TITLE = "title";
	private static final String EXTRA_KEY_SUBTITLE = "subtitle";
	private static final String SHOW = "WebActivity.SHOW";
	/**
	 * Stays null when onCreate finishes early, which is why each later callback checks it before
	 * use.
	 */
	private ViewNewsInfo mViewNewsinfo;
	private String mUrl;
	private String mTitle;
	private String mSubtitle;
	private boolean mIsNoErrorOccured = true; // 加载请求是否成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUrl = getIntent().getStringExtra(EXTRA_KEY_URL);
		// When WebUtils reports the URL handled, the activity finishes without inflating its
		// layout, so mViewNewsinfo is never assigned.
		if (WebUtils.commonOverrideUrlLoading(this, null, mUrl)) {
			finish();
		} else {
			setContentView(R.layout.activity_newslink_web);
			mTitle = getIntent().getStringExtra(EXTRA_KEY_TITLE);
			mSubtitle = getIntent().getStringExtra(EXTRA_KEY_SUBTITLE);

			mViewNewsinfo = (ViewNewsInfo) findViewById(R.id.view_newsinfo);
			mViewNewsinfo.setNewsType(ViewNewsInfo.NewsType.NEWS_LINK);
			NewsInfo newsInfo = new NewsInfo();
			newsInfo.setNewsUrl(mUrl);
			newsInfo.setTitle(mTitle);
			newsInfo.setSubTitle(mSubtitle);
			// The three false flags go straight to ViewNewsInfo.show; their meaning is defined by
			// that view.
			mViewNewsinfo.show(newsInfo, false, false, false);
		}
	}

	@Override
	protected boolean onFlingFinish() {
		// A fling always counts as handled (true), and the back step is left to the view when it
		// exists.
		if (mViewNewsinfo != null) {
			mViewNewsinfo.performBack(false);
		}
		return true;
	}

	@Override
	protected void onPause() {
		if (mViewNewsinfo != null) {
			mViewNewsinfo.pauseWebview();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mViewNewsinfo != null) {
			mViewNewsinfo.resumeWebview();
		}
	}

	@Override
	protected void onDestroy() {
		if (mViewNewsinfo != null) {
			mViewNewsinfo.destroy();
		}
		super.onDestroy();
	}

	public static void show(Context context, String url, String title, String subtitle) {
		Intent intent = new Intent(context, NewslinkWebActivity.class);
		intent.setAction(SHOW);
		intent.putExtra(EXTRA_KEY_URL, url);
		intent.putExtra(EXTRA_KEY_TITLE, title);
		intent.putExtra(EXTRA_KEY_SUBTITLE, subtitle);
		context.startActivity(intent);
	}
}
