/*
 * Gives an image view press feedback: it turns half transparent on ACTION_DOWN and returns to
 * opaque on ACTION_UP or ACTION_CANCEL, then passes every event to the normal ImageView handling.
 */
package com.netease.pangu.tysite.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 描述：按下时变为半透明的ImageView
 */
public class ClickImageView extends ImageView {
    public ClickImageView(Context context) {
        super(context);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1.0f);
        }
        // Returning the base result keeps click handling unchanged; the alpha change is purely
        // visual.
        return super.onTouchEvent(event);
    }
}
