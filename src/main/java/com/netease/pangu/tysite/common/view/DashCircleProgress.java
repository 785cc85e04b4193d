/*
 * Draws a dashed circular progress ring: a near-full background ring plus a clockwise arc from the
 * top whose sweep is value / max of 360 degrees. init must supply dash sizes, stroke width,
 * colours and max before anything is drawn, and setValue redraws with the new value.
 */
package com.netease.pangu.tysite.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DashCircleProgress extends View {

    private int mDashWidth;
    private int mDashSpace;
    private int mStrokeWidth;
    private int mProgressColor;
    private int mBackColor;
    private int mValue;
    private int mMax;

    public DashCircleProgress(Context context) {
        super(context);
    }

    public DashCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not invalidate; a following setValue or layout pass triggers the first draw.
     */
    public void init(int dashWidth, int dashSpace, int strokeWidth, int progressColor, int backColor, int max) {
        this.mDashWidth = dashWidth;
        this.mDashSpace = dashSpace;
        this.mStrokeWidth = strokeWidth;
        this.mProgressColor = progressColor;
        this.mBackColor = backColor;
        this.mMax = max;
    }

    public void setValue(int value) {
        this.mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until init sets a non-zero max nothing is drawn, which also avoids dividing by zero
        // below.
        if (mMax == 0) {
            return;
        }
        Paint progressPaint = new Paint();
        Paint backPaint = new Paint();

        //设置是否抗锯齿
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(mStrokeWidth);
        progressPaint.setColor(mProgressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setPathEffect(new DashPathEffect(new float[]{mDashWidth, mDashSpace}, 0));

        backPaint.setAntiAlias(true);
        backPaint.setStrokeWidth(mStrokeWidth);
        backPaint.setColor(mBackColor);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setPathEffect(new DashPathEffect(new float[]{mDashWidth, mDashSpace}, 0));

        // Fits a square into the view, centred on the longer side; a 200 by 100 view gives left
        // 50, right 150, top 0, bottom 100.
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = getWidth();
        int paddingBottom = getHeight();
        if (paddingRight > paddingBottom) {
            paddingLeft = (paddingRight - paddingBottom) / 2;
            paddingRight = paddingLeft + paddingBottom;
        } else {
            paddingTop = (paddingBottom - paddingRight) / 2;
            paddingBottom = paddingTop + paddingRight;
        }

        // The value is not clamped; with max 100, value 25 sweeps 90 degrees.
        float angle = 360f * mValue / mMax;
        // Insetting by half the stroke keeps the whole stroke inside the square; integer division
        // makes a stroke of 5 inset by 2.
        RectF oval = new RectF(paddingLeft + mStrokeWidth / 2, paddingTop + mStrokeWidth / 2,
                paddingRight - mStrokeWidth / 2, paddingBottom - mStrokeWidth / 2);
        // The background starts at the top (-90 degrees) and sweeps 359.8 degrees rather than a
        // closed circle.
        canvas.drawArc(oval, -90, 359.8f, false, backPaint);
        canvas.drawArc(oval, -90, angle, false, progressPaint);
    }
}
