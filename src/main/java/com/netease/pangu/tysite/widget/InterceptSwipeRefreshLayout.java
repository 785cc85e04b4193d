/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it turns horizontal, leaving it to
 * child views. ACTION_DOWN records the start point and resets the flag; a move that is past the
 * touch slop and wider than it is tall marks the gesture horizontal, and later moves are then let
 * through; up or cancel resets. Everything else goes to the parent class, so vertical pulls still
 * refresh.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class InterceptSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startY;
    private float startX;

    // 记录是否已横向拖拽的标记
    private boolean isHorizontalDragged;
    private final int mTouchSlop; //最小的拖动距离

    public InterceptSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public InterceptSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录手指按下的位置
                startY = ev.getY();
                startX = ev.getX();
                // 初始化标记
                isHorizontalDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 已判定为横向拖拽时不拦截
                if (isHorizontalDragged) {
                    return false;
                }
                // 拿到当前的位置
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // 如果x轴位移超过阈值且大于y轴位移，则不拦截，交给子控件处理
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    isHorizontalDragged = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //手指松开时，把当前移动标志位复位
                isHorizontalDragged = false;
                break;
        }
        // 其余情况交给父类处理
        return super.onInterceptTouchEvent(ev);
    }
}
