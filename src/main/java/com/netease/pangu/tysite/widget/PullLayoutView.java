/*
 * Stacks a content view above a footer and lets a vertical drag scroll the whole layout up by at
 * most the footer's height, so the footer slides into view and stays there until it is dragged
 * back or reset. onInterceptTouchEvent decides when to take over a gesture, and onTouchEvent then
 * passes each move to pullEvent, which turns the distance from the gesture's start into a clamped
 * scroll offset. mLastMove carries the offset left by one gesture into the next. init must run
 * before any touch or size change, since both use the listener.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 一种独特的上拉加载，下拉刷新布局
 * 
 */
public class PullLayoutView extends LinearLayout {

	/**
	 * 上拉加载，下拉刷新事件监听器
	 * 
	 */
	public static interface PullLayoutEventListener {
		/**
		 * Asked on down and move only while nothing is pulled; returning false makes the layout
		 * ignore drags.
		 */
		public boolean isReadyForPull();

		/**
		 * Used both as the footer's height and as the largest scroll offset; read again on every
		 * move and size change.
		 */
		public int getFootViewHeight();
	}

	private Context mCtx;

	private View mFootView;

	private PullLayoutEventListener mPullLayoutListener;

	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;
	private float mLastMotionY;

	private int mTouchSlop;

	// 见onTouchEvent中的pullEvent()
	private int mCurrentMove = 0;
	/**
	 * Scroll offset left by the last finished drag; nonzero means the footer is showing, which
	 * skips isReadyForPull and also allows downward drags.
	 */
	private int mLastMove = 0;

	public PullLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}

	public PullLayoutView(Context context) {
		super(context);
		mCtx = context;
	}

	/**
	 * 初始化
	 * 
	 * @param contentView
	 *            内容主体
	 * @param footView
	 *            尾部刷新布局
	 * @param listener
	 *            上拉加载，下拉刷新事件监听器
	 */
	public void init(View contentView, View footView,
			PullLayoutEventListener listener) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(mCtx).getScaledTouchSlop();
		mPullLayoutListener = listener;
		addView(contentView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(
				footView,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						mPullLayoutListener.getFootViewHeight()));
		mFootView = footView;
		refreshFootView();
	}

	/**
	 * 更新尾部刷新布局，一般在改变布局大小时使用
	 */
	public void refreshFootView() {
		if (mFootView != null) {
			mFootView.getLayoutParams().height = mPullLayoutListener
					.getFootViewHeight();
			mFootView.requestLayout();
		}
	}

	/**
	 * 重置
	 */
	public void reset() {
		// Clearing mLastMove means the next pull again needs isReadyForPull.
		scrollTo(0, 0);
		mIsBeingDragged = false;
		mLastMotionY = 0;
		mInitialMotionY = 0;
		mCurrentMove = 0;
		mLastMove = 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Update Views which have a fixed size
		refreshFootView();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has started, every later event except a new down is taken from the children.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			if (mLastMove != 0 || mPullLayoutListener.isReadyForPull()) {
				final float y = ev.getY();
				final float diff = y - mLastMotionY;
				// An upward move past the touch slop starts a drag; a downward one only does when
				// the footer already shows, to push it back.
				if (diff < -mTouchSlop) {
					mLastMotionY = y;
					mIsBeingDragged = true;
				} else if (mLastMove != 0) {
					if (diff > mTouchSlop) {
						mLastMotionY = y;
						mIsBeingDragged = true;
					}
				}
			} else {
				// Pulling not allowed yet: the start point follows the finger, so a later drag is
				// measured from where pulling became allowed.
				mLastMotionY = mInitialMotionY = ev.getY();
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			if (mLastMove != 0 || mPullLayoutListener.isReadyForPull()) {
				mLastMotionY = mInitialMotionY = ev.getY();
			}
			mIsBeingDragged = false;
			break;
		}
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			return false;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Keeps the offset reached, so the next gesture continues from it.
				mLastMove = mCurrentMove;
				return true;
			}
			break;
		}
		}
		return false;
	}

	private void pullEvent() {
		final int scrollHeight = mPullLayoutListener.getFootViewHeight();
		// Upward distance since the start, clamped to plus or minus the footer height. With height
		// 100, mLastMove 0, start 500 and finger at 430: value 70, offset min(70, 100) = 70,
		// scroll 70. If the next gesture then moves down 60: value -60, offset min(60, 70) = 60,
		// scroll 10.
		final int newScrollValue = Math.min(scrollHeight, Math.max(
				-scrollHeight,
				Math.round(mInitialMotionY - mLastMotionY)));
		if (newScrollValue > 0) {
			int offset = Math.min(newScrollValue, scrollHeight - mLastMove);
			mCurrentMove = mLastMove + offset;
			scrollTo(0, mCurrentMove);
		} else {
			int offset = Math.min(-newScrollValue, mLastMove);
			mCurrentMove = mLastMove - offset;
			scrollTo(0, mCurrentMove);
		}
	}
}
