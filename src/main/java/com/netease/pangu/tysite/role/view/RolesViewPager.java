/*
 * A ViewPager that decides on every gesture whether its parent may intercept the touches. On down
 * it records the start point and, when it holds more than one child view, blocks parent
 * interception. On each move it keeps blocking while horizontal travel exceeds vertical and
 * otherwise lets the parent take over. Every event still goes on to the normal ViewPager handling.
 */
package com.netease.pangu.tysite.role.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 解决与父容器的滑动冲突
 *
 */
public class RolesViewPager extends ViewPager {
    PointF mDownPoint;
    float mXDistance, mYDistance;

    public RolesViewPager(Context context) {
        super(context);
        mDownPoint = new PointF();
    }

    public RolesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDownPoint = new PointF();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mXDistance = 0;
                mYDistance = 0;
                mDownPoint.x = event.getX();
                mDownPoint.y = event.getY();
                // With at most one child view there is nothing to swipe, so the parent is left
                // free to intercept from the start.
                if (this.getChildCount() > 1) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are absolute totals from the down point, not per-event steps. Example:
                // a move 30 px right and 10 px down keeps the pager in control.
                mXDistance = Math.abs(event.getX() - mDownPoint.x);
                mYDistance = Math.abs(event.getY() - mDownPoint.y);
                if (mXDistance > mYDistance) {
                    if (this.getChildCount() > 1) {
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    // Equal distances, such as 0 and 0 on a first move with no travel, fall here
                    // and hand the gesture to the parent. This branch runs whatever the child
                    // count.
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);

    }
}
