/*
 * Loading indicator: a row of sectionCount groups of singleCount dots. An animator steps an index
 * through the dots, and the dot at that index is drawn raised by leapHeight. XML attributes can
 * override dot size, leap height, color and both counts; when width or height is not exact, they
 * also set the measured size. onDraw starts the animator whenever it is not running, so each
 * redraw after a pass ends begins the next one.
 */
package com.netease.pangu.tysite.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.netease.pangu.tysite.R;

public class CircleProgressView extends View {

    private static final String TAG = "CircleProgressView";
    /**
     * A dot's center-to-center spacing within a group, and the gap between groups, are this many
     * dot sizes.
     */
    private final int SECTION_SPACE_RATIO = 2;
    private int leapHeight = 60;

    @Size(min = 1)
    private int sectionCount = 2;

    private int singleCount = 3;

    private int circleSize = 40;

    @Size(min = 0)
    private int currentSectionPosition = 0;
    private ValueAnimator valueAnimator = new ValueAnimator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        int indexCount = typedArray.getIndexCount();
        int paintColor = Color.parseColor("#333333");
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.CircleProgressView_ipv_circleSize:
                    circleSize = typedArray.getDimensionPixelSize(attr, circleSize);
                    break;
                case R.styleable.CircleProgressView_ipv_leapHeight:
                    leapHeight = typedArray.getDimensionPixelSize(attr, leapHeight);
                    break;
                case R.styleable.CircleProgressView_ipv_paintColor:
                    paintColor = typedArray.getColor(attr, paintColor);
                    break;
                case R.styleable.CircleProgressView_ipv_sectionCount:
                    sectionCount = typedArray.getInt(attr, sectionCount);
                    break;
                case R.styleable.CircleProgressView_ipv_singleCount:
                    singleCount = typedArray.getInt(attr, singleCount);
                    break;
            }
        }
        typedArray.recycle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(paintColor);

        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setStartDelay(300);
        // The end value sectionCount*singleCount matches no dot. With 2x3 the dots are 0..5, so at
        // value 6 none is raised at the end of a pass.
        valueAnimator.setIntValues(0, sectionCount * singleCount);
        valueAnimator.setDuration(800);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast to int relies on setIntValues above. Each step triggers a redraw that
                // moves the raised dot.
                currentSectionPosition = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with circleSize 40, singleCount 3, sectionCount 2: space 80, sectionWidth 40 +
        // 2*80 = 200, width 80 + 2*200 = 480. The last dot's right edge lands exactly at 480.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int maxWidth;
            int space = circleSize * SECTION_SPACE_RATIO;
            int halfCircleWidth = circleSize;
            int sectionWidth = halfCircleWidth + (singleCount - 1) * space;
            maxWidth = (sectionCount - 1) * space;
            maxWidth = maxWidth + (sectionWidth * sectionCount);
            setMeasuredDimension(maxWidth, MeasureSpec.getSize(heightMeasureSpec));
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Tall enough for a dot plus its leap; 60 + 40 = 100 with the defaults. This overrides
            // the height set in the width branch above.
            setMeasuredDimension(getMeasuredWidth(), leapHeight + circleSize);
        }
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!valueAnimator.isRunning()) {
            valueAnimator.start();
        }
        for (int i = 1; i <= sectionCount; i++) {
            drawSection(canvas, i);
        }
    }

    private void drawSection(Canvas canvas, int sectionPosition) {
        if (sectionPosition >= 1) {
            // Group offset from the left; adding circleSize/2 moves to the first dot's center.
            // Example, defaults: group 1 dots sit at 20, 100, 180 and group 2 at 300, 380, 460.
            int start = (sectionPosition - 1) * SECTION_SPACE_RATIO * circleSize + (singleCount * 2 - 1) * circleSize * (sectionPosition - 1);
            start += circleSize / 2;
            for (int i = 0; i < singleCount; i++) {
                int cx = start + i * SECTION_SPACE_RATIO * circleSize;
                // Converts (group, dot) into the flat index the animator counts through. Group 2,
                // dot 0 is index 3 when singleCount is 3.
                if (currentSectionPosition == ((sectionPosition - 1) * singleCount + i)) {
                    // With height 100 and the defaults, the raised dot's center is at y 40 and the
                    // resting dots' at y 60.
                    canvas.drawCircle(cx, getHeight() - leapHeight, circleSize / 2, paint);
                } else {
                    canvas.drawCircle(cx, getHeight() - circleSize, circleSize / 2, paint);
                }
            }
        }

    }
}
