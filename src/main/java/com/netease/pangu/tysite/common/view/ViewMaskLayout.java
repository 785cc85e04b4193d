/*
 * A night-mode overlay that paints itself translucent black unless the layout gave it a
 * background. It also makes itself neither clickable nor focusable, so touches reach the views
 * underneath.
 */
package com.netease.pangu.tysite.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 夜间模式的遮罩：盖在界面最上层的半透明暗色层，不拦截触摸。
 * 没有在布局里指定背景时使用默认的暗色。
 */
public class ViewMaskLayout extends FrameLayout {
    /**
     * ARGB with alpha 0x66, which is about 40% opacity black.
     */
    private static final int DEFAULT_MASK_COLOR = Color.parseColor("#66000000");

    public ViewMaskLayout(Context context) {
        super(context);
        init();
    }

    public ViewMaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewMaskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // All three constructors call init, and this check keeps a background set in XML instead
        // of overwriting it.
        if (getBackground() == null) {
            setBackgroundColor(DEFAULT_MASK_COLOR);
        }
        setClickable(false);
        setFocusable(false);
    }
}
