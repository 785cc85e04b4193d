/*
 * Draws a circular progress ring: a full background circle plus a foreground arc whose sweep is
 * mValue/mMax of 360 degrees. The ring sits in the largest centered square, inset so the wider
 * stroke is not clipped. setValue triggers a redraw; setMax and setProgressColor do not, and take
 * effect on the next draw.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Size;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.netease.pangu.tysite.R;

public class CircleProgress extends View {
    private int mProgressWidth;
    private int mBackWidth;
    private long mMax;
    private int mValue;
    private int mProgressColor;
    private int mBackColor;
    private Paint progressPaint = new Paint();
    private Paint backPaint = new Paint();
    private float mStartAngle;
    private RectF rectF = new RectF();

    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mProgressWidth = getResources().getDimensionPixelSize(R.dimen.voice_progress_foreground_size);
        mProgressColor = ContextCompat.getColor(getContext(), R.color.voice_progress_foreground_color);

        mBackWidth = getResources().getDimensionPixelSize(R.dimen.voice_progress_back_size);
        mBackColor = ContextCompat.getColor(getContext(), R.color.voice_progress_back_color);
        // Default maximum used until setMax is called.
        mMax = 60000;
    }

    public void setMax(@Size(min = 0) long max) {
        mMax = max;
    }

    /**
     * Also fixes the start at -90 degrees (12 o'clock). Before the first setValue, mStartAngle is
     * 0 and the arc would begin at 3 o'clock. postInvalidate allows calls from a non-UI thread.
     */
    public void setValue(int value) {
        mStartAngle = -90;
        mValue = value;
        postInvalidate();
    }

    public int getValue() {
        return mValue;
    }

    public void setProgressColor(int value) {
        mProgressColor = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero max would make the sweep infinite, so nothing is drawn at all in that case.
        if (mMax != 0) {
            progressPaint.setAntiAlias(true);
            progressPaint.setStrokeWidth(mProgressWidth);
            progressPaint.setColor(mProgressColor);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);

            backPaint.setAntiAlias(true);
            backPaint.setStrokeWidth(mBackWidth);
            backPaint.setColor(mBackColor);
            backPaint.setStyle(Paint.Style.STROKE);
        /*
         * Arcs appear in the 4 quadrants. Angles are measured with 0 degrees
         * along the positive X axis, 90 along the positive Y axis, and so on.
         */
            int top = 0, left = 0, bottom = 0, right = 0;
            int width = getWidth();
            int height = getHeight();
            // Example: for 300x200, bw = 50 gives the square left 50, right 250, top 0, bottom
            // 200; a tall view is centered vertically the same way.
            if (width > height) {
                int bw = (width - height) / 2;
                left += bw;
                right = left + height;
                bottom = height;
            } else {
                int bh = (height - width) / 2;
                top += bh;
                bottom = top + width;
                right = width;
            }

            // Example: mValue 15000 with mMax 60000 sweeps 90 degrees, a quarter ring. Values
            // above mMax draw a full ring, and negative values sweep counter-clockwise.
            float sweepAngle = mValue * 360f / mMax;
            // Insets by half the wider stroke plus a small margin so the stroke stays inside the
            // view. For strokes of 10, maxOffset is 13 and integer division insets 6 px per side.
            int maxOffset = Math.max(mProgressWidth, mBackWidth) + 3;
            rectF.set(left + maxOffset / 2, top + maxOffset / 2, right - maxOffset / 2, bottom - maxOffset / 2);
            canvas.drawArc(rectF, mStartAngle, 360, false, backPaint);
            canvas.drawArc(rectF, mStartAngle, sweepAngle, false, progressPaint);
        }

    }
}
