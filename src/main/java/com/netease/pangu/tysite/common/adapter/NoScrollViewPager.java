/*
 * A ViewPager whose user swiping can be switched off with setNoScroll. When it is off, the pager
 * reports that it cannot scroll and declines every touch, so pages change only through
 * setCurrentItem. When swiping is on, an IllegalArgumentException from the parent's touch handling
 * is caught, printed and treated as an unhandled event rather than crashing.
 */
package com.netease.pangu.tysite.common.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * This defaults to false, so swiping works until setNoScroll(true) is called.
     */
    boolean mIsNoScroll;
    public void setNoScroll(boolean isNoScroll){
        mIsNoScroll=isNoScroll;
    }
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // When this returns false, the pager does not defer to child views that could scroll in
        // the drag direction.
        return mIsNoScroll?false:super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return mIsNoScroll?false:super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, so the pager never starts a drag.
        if (mIsNoScroll)
            return false;
        else
            try {
                return super.onTouchEvent(ev);
            }catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                return false;
            }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves every touch with the child views.
        if (mIsNoScroll)
            return false;
        else
            try {
                return super.onInterceptTouchEvent(ev);
            }catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                return false;
            }
    }
}
