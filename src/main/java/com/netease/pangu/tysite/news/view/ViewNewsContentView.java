/*
 * Vertical scroll container that stacks a content view above a footer view inside one LinearLayout
 * created by init. init must run before the resize methods, because they change that container's
 * height and the content view's height. The footer flag is only recorded for callers to read, and
 * it does not change the footer's visibility. The nested InnerWebView claims every move event for
 * itself.
 */
package com.netease.pangu.tysite.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.netease.pangu.tysite.R;

public class ViewNewsContentView extends ScrollView {

	public ViewNewsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewNewsContentView(Context context) {
		this(context, null);
	}

	private LinearLayout container;

	private View contentView;

	private View footView;

	private boolean needFootView = true;

	public void init(View contentView, View footView) {
		// Fill viewport stretches the container to at least the visible height when the content is
		// short.
		setOverScrollMode(ViewNewsContentView.OVER_SCROLL_NEVER);
		setFillViewport(true);
		this.footView = footView;
		this.contentView = contentView;

		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Leaves a bottom strip the height of the news toolbar dimension below the footer.
		container.setPadding(0, 0, 0, getResources().getDimensionPixelSize(
				R.dimen.news_toolbar_height));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(contentView, params);

		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(footView, params);
		addView(container);
	}

	public void convertToWrapperContent() {
		// Does nothing before init. convertToMatchParent has no such guard and needs init to have
		// run.
		if (container != null && contentView != null) {
			container.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			contentView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		}
	}

	public void convertToMatchParent() {
		container.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		contentView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	}

	public void refreshFootView(boolean show) {
		// Without a footer the flag keeps its last value, which starts as true.
		if (footView != null) {
			needFootView = show;
		}
	}

	public boolean isNeedFootView() {
		return needFootView;
	}

	public void reset() {
		scrollTo(0, 0);
	}

	/**
	 * WebView that intercepts move events so they are handled by the WebView itself.
	 */

	public static class InnerWebView extends WebView {

		public InnerWebView(Context context) {
			super(context);
		}

		public InnerWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public InnerWebView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// Returning true for every move means move events are not passed on to child views.
			// Other actions follow the default WebView handling.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				return true;
			}
			return super.onInterceptTouchEvent(event);
		}
	}

}
