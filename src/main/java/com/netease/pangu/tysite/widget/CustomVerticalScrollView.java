/*
 * A support-library NestedScrollView that passes each scroll-position change to one optional
 * listener after the base class has handled it. This keeps nested-scrolling behaviour and still
 * exposes scroll offsets. setOnScrollListener replaces any earlier listener, and null stops the
 * forwarding.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class CustomVerticalScrollView extends NestedScrollView {
	private OnScrollChangedListener onScrollChangedListener;

	public CustomVerticalScrollView(Context context) {
		super(context);
	}

	public CustomVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollChangedListener listener) {
		onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the base class has applied its scroll handling before the listener
		// sees the offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null)
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * The arguments are the new and old horizontal and vertical scroll offsets in pixels, in the
	 * order onScrollChanged receives them.
	 */
	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
