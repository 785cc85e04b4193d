/*
 * A WebView that reports scroll changes and single taps to one optional listener. Each report
 * carries whether the page is at its bottom. Taps are found by a GestureDetector fed from a touch
 * listener. That listener returns false, so the WebView still handles every touch itself.
 * isScrollEnd compares the visible bottom edge with the content height scaled to view pixels.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView{

	private Context mCtx;
	private OnCustomEventListener mCustomEventListener;

	public interface OnCustomEventListener{
		public void onScrollChange(boolean isSeenBottom);
		public void onSingleTap(boolean isSeenBottom);
	}


	public CustomWebView(Context context) {
		super(context);
		mCtx = context;
		init();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
		init();
	}

	public void setOnScrollChangeListener(OnCustomEventListener l){
		mCustomEventListener = l;
	}

	private void init(){
		// Field initialisers run before the constructor body, so mOnGestureListener already exists
		// when each constructor calls init.
		mGestureDetector = new GestureDetector(mCtx, mOnGestureListener);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	public boolean isScrollEnd(){
		// getContentHeight is multiplied by getScale to get view pixels, and 2 px of slack absorbs
		// rounding. For example, content 1000 at scale 1.5 gives 1500, so height 800 with scrollY
		// 698 counts as the end.
		int height = (int)(getContentHeight()*getScale());
		return (getMeasuredHeight() + getScrollY()+2) >= height;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener runs before super, but getScrollY already holds the new position, so
		// isScrollEnd reflects the scroll just made.
		if(mCustomEventListener != null){
			mCustomEventListener.onScrollChange(isScrollEnd());
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	private GestureDetector mGestureDetector;
	GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(mCustomEventListener != null){
				mCustomEventListener.onSingleTap(isScrollEnd());
			}
			// Returning false leaves the tap unconsumed, so the detector only observes it.
			return false;
		}
	};

}
