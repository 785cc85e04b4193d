/*
 * Styled text view for small counts: every constructor calls init, which sets a rounded red
 * background, centred single-line white 10 sp text, side padding and a minimum width.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 角标：红底白字的圆角小标签，显示点赞数、收藏数等。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Sizes are given in dp and converted by density; e.g. density 2 gives a 16 px corner
        // radius, 8 px side padding and a 32 px minimum width.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FFE53935"));
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padH = (int) (4 * density);
        setPadding(padH, 0, padH, 0);
        setMinWidth((int) (16 * density));
    }
}
