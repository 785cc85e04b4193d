/*
 * Lets the user close a screen by swiping right from its left edge. init must be called first: it
 * takes the activity's window decor view, which is what actually scrolls, and sets the touch strip
 * to 25 dp wide and the full screen height. onInterceptTouchEvent claims a gesture that starts in
 * the strip once it moves sideways past the touch slop. onTouchEvent then scrolls the decor view
 * with the finger and, on release, animates it either off to the right or back to zero.
 * computeScroll steps that animation and calls the listener when a closing animation ends.
 */
package com.netease.pangu.tysite.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SlidingLayout extends RelativeLayout {
    /**
     * Updated in onLayout; it is 0 until the first layout, which also makes the release threshold
     * 0.
     */
    private int viewWidth;
    /**
     * The 25 dp width of the edge strip, converted to pixels for the current screen.
     */
    private float DEFAULT_TOUCH_AREA = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
    private Rect touchArea = new Rect();
    private int mTouchSlop;
    private float initMotionX;
    private float initMotionY;
    /**
     * isDragged is the intercept decision, isSliding is whether move events scroll the decor view,
     * and isFinish is whether the running animation ends with the callback.
     */
    private boolean isDragged = false;
    private Scroller mScroller;
    private boolean isSliding;
    private boolean isFinish;
    private OnSlidingFinishListener onSlidingFinishListener;
    /**
     * Raw screen coordinates; they are also recorded in onInterceptTouchEvent because the DOWN of
     * an intercepted gesture never reaches onTouchEvent.
     */
    private int lastX,downX,downY;
    private View mParentView;

    public SlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    public void init(@NonNull Activity activity, @NonNull OnSlidingFinishListener onSlidingFinishListener) {
        mParentView = activity.getWindow().getDecorView();
        this.onSlidingFinishListener = onSlidingFinishListener;
        touchArea.left = 0;
        touchArea.right = (int)DEFAULT_TOUCH_AREA;
        touchArea.top = 0;
        // Strip coordinates are checked against view-local event positions.
        touchArea.bottom = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            viewWidth = this.getWidth();
        }
    }

    private boolean isPositionInArea(float x, float y) {
        return (x >= touchArea.left && x <= touchArea.right)
                && (y <= touchArea.bottom && y >= touchArea.top);
    }

    private void scrollRight(){
        // For example, with viewWidth 1080 and scrollX -400, delta is 680, so the scroll moves by
        // -679 over 680 ms and ends at -1079; the duration in milliseconds equals the distance in
        // pixels.
        final int delta = (viewWidth + mParentView.getScrollX());
        mScroller.startScroll(mParentView.getScrollX(), 0, -delta+1, 0, Math.abs(delta));
        postInvalidate();
    }

    private void scrollOrigin(){
        // Scrolls back to 0 over |scrollX| ms; from scrollX -300 that is +300 pixels in 300 ms.
        int delta = mParentView.getScrollX();
        mScroller.startScroll(mParentView.getScrollX(), 0, -delta, 0, Math.abs(delta));
        postInvalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // The end of a gesture clears the drag and is never intercepted; once a drag has started,
        // every later event is claimed.
        if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
            isDragged = false;
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN) {
            if (isDragged) {
                return true;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // The test uses the DOWN position, so a gesture that begins outside the strip is
                // never claimed; only horizontal movement is compared with the slop.
                if (!isPositionInArea(initMotionX, initMotionY)) {
                    isDragged = false;
                    break;
                }
                if ((Math.abs(ev.getX() - initMotionX) > mTouchSlop)) {
                    isDragged = true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                initMotionX = ev.getX();
                initMotionY = ev.getY();
                lastX = downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                isDragged = false;
                break;
            }
        }
        return isDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN means this view receives no further events of that
                // gesture.
                if (!isPositionInArea(event.getX(), event.getY()))
                    return false;
                lastX = downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                // disX is the movement since the last event; a positive value passed to scrollBy
                // moves the content left. isSliding, once set, lasts until up or cancel. The view only
                // follows while the finger is right of its down point.
                int disX = lastX - x;
                lastX = x;
                // Sliding starts only if, at that move, the sideways distance exceeds the slop
                // while the vertical drift is still under it.
                if (Math.abs(x - downX) > mTouchSlop
                        && Math.abs((int) event.getRawY() - downY) < mTouchSlop)
                    isSliding = true;
                if (x - downX >= 0 && isSliding)
                    mParentView.scrollBy(disX, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                isSliding = false;
                isFinish = false;
                scrollOrigin();
                break;
            case MotionEvent.ACTION_UP:
                isSliding = false;
                // The screen closes once it has been dragged right by at least a third of the
                // width; with width 1080 that needs scrollX at or below -360.
                if (mParentView.getScrollX() <= -viewWidth / 3) {
                    isFinish = true;
                    scrollRight();
                } else {
                    scrollOrigin();
                    isFinish = false;
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true on the step where the scroller reaches its end, so
        // isFinished is seen here then, and the callback fires only if the release chose to close.
        if (mScroller.computeScrollOffset()) {
            mParentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            if (mScroller.isFinished()) {
                if (null == onSlidingFinishListener)
                    return;
                if (isFinish)
                    onSlidingFinishListener.onSlidingFinish();
            }
        }

    }

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

}
