/*
 * A ViewPager that reports when touches start and end and keeps horizontal drags away from its
 * ancestors. Because dispatchTouchEvent sees every event before interception, ACTION_DOWN calls
 * startBehave and stores x, UP or CANCEL call stopBehave, and a move past the paging slop with
 * more than one child view asks the parent to stop intercepting for the rest of the gesture. Every
 * event is still passed to the parent class.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class InterceptViewPager extends ViewPager {
    private OnBehaveListener onBehaveListener;
    private float mLastMotionX;
    private final int touchSlop;

    public InterceptViewPager(Context context) {
        this(context, null);
    }

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onBehaveListener != null) {
                    onBehaveListener.startBehave();
                }
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onBehaveListener != null) {
                    onBehaveListener.stopBehave();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastMotionX is set only on ACTION_DOWN, so the distance is measured from the
                // touch-down point: with slop 24, down at x 100 and a move to 130 gives 30 and
                // claims the gesture.
                final int currentX = (int) ev.getX();
                // 横向滑动超过阈值且有多页时，禁止父控件拦截事件
                if (Math.abs(mLastMotionX - currentX) > touchSlop
                        && getChildCount() > 1
                        && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnBehaveListener(OnBehaveListener onBehaveListener) {
        this.onBehaveListener = onBehaveListener;
    }

    /**
     * Told when a gesture starts and when it ends or is canceled.
     */
    public interface OnBehaveListener {
        void startBehave();

        void stopBehave();
    }
}
