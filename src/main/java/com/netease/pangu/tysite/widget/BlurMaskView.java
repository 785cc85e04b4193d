/*
 * A FrameLayout that paints its padding as a soft border and fills the inner content area white
 * beneath its children. Each of the four padding strips gets a linear gradient that runs from the
 * content edge outward. setupBorder recomputes the strip rectangles and shaders from the current
 * size and padding on every layout pass. onDraw only reads them, so a padding change shows after
 * the next layout. isPressed chooses between two shader sets.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BlurMaskView extends FrameLayout {

    Paint paint = new Paint();
    private Rect rectTop = new Rect();
    private Rect rectLeft = new Rect();
    private Rect rectBottom = new Rect();
    private Rect rectRight = new Rect();
    private LinearGradient topGradient;
    private LinearGradient leftGradient;
    private LinearGradient bottomGradient;
    private LinearGradient rightGradient;
    private LinearGradient topPressedGradient;
    private LinearGradient leftPressedGradient;
    private LinearGradient bottomPressedGradient;
    private LinearGradient rightPressedGradient;
    private boolean isPressed = false;

    public BlurMaskView(Context context) {
        this(context, null);
    }

    public BlurMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Renders this view through a software layer instead of hardware drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint.setStyle(Paint.Style.FILL);
        // A ViewGroup skips onDraw by default. Clearing this flag lets the border and white fill
        // be drawn.
        setWillNotDraw(false);
    }

    private void setupBorder() {

        // Example: 200x100 with padding 10 gives top (10,0,190,10), bottom (10,90,190,100), left
        // (0,10,10,90) and right (190,10,200,90). The four corner squares belong to no strip and
        // stay unpainted.
        rectTop.set(getPaddingLeft(), 0, getWidth() - getPaddingRight(), getPaddingTop());
        rectBottom.set(getPaddingLeft(), getHeight() - getPaddingBottom(), getWidth() - getPaddingRight(), getHeight());
        rectLeft.set(0, getPaddingTop(), getPaddingLeft(), getHeight() - getPaddingBottom());
        rectRight.set(getWidth() - getPaddingRight(), getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());

        // Runs from the content edge (y = paddingTop) up to y = 0, so the first color meets the
        // content and the second lies at the outer edge. CLAMP holds the end colors beyond that
        // span.
        topGradient = new LinearGradient(0, getPaddingTop(), 0, 0, Color.parseColor("#dfeefc"), Color.parseColor("#e6f1fd"), Shader.TileMode.CLAMP);
        // Each pressed shader uses the same coordinates and colors as its normal one, so both
        // branches of onDraw paint the same result.
        topPressedGradient = new LinearGradient(0, getPaddingTop(), 0, 0, Color.parseColor("#dfeefc"),  Color.parseColor("#e6f1fd"), Shader.TileMode.CLAMP);

        bottomGradient = new LinearGradient(0, getHeight() - getPaddingBottom(), 0, getHeight(), Color.parseColor("#dfeefc"), Color.parseColor("#e6f1fd"), Shader.TileMode.CLAMP);
        bottomPressedGradient = new LinearGradient(0, getHeight() - getPaddingBottom(), 0, getHeight(), Color.parseColor("#dfeefc"), Color.parseColor("#e6f1fd"), Shader.TileMode.CLAMP);

        // Horizontal, from x = paddingLeft out to x = 0. The right and bottom gradients likewise
        // run from the content edge toward the view edge.
        leftGradient = new LinearGradient(getPaddingLeft(), 0, 0, 0, Color.parseColor("#dfeefc"), Color.parseColor("#e6f1fd"), Shader.TileMode.CLAMP);
        leftPressedGradient = new LinearGradient(getPaddingLeft(), 0, 0, 0, Color.parseColor("#dfeefc"), Color.parseColor("#e6f1fd"), Shader.TileMode.CLAMP);

        rightGradient = new LinearGradient(getWidth() - getPaddingRight(), 0, getWidth(), 0, Color.parseColor("#dfeefc"), Color.parseColor("#e6f1fd"), Shader.TileMode.CLAMP);
        rightPressedGradient = new LinearGradient(getWidth() - getPaddingRight(), 0, getWidth(), 0, Color.parseColor("#dfeefc"), Color.parseColor("#e6f1fd"), Shader.TileMode.CLAMP);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt here because getWidth and getHeight are final only after layout. Before the
        // first layout the rectangles are empty and nothing shows.
        setupBorder();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!isPressed){
            paint.setShader(leftGradient);
            canvas.drawRect(rectLeft, paint);
            paint.setShader(bottomGradient);
            canvas.drawRect(rectBottom, paint);
            paint.setShader(rightGradient);
            canvas.drawRect(rectRight, paint);
            paint.setShader(topGradient);
            canvas.drawRect(rectTop, paint);
        }else {
            paint.setShader(leftPressedGradient);
            canvas.drawRect(rectLeft, paint);
            paint.setShader(bottomPressedGradient);
            canvas.drawRect(rectBottom, paint);
            paint.setShader(rightPressedGradient);
            canvas.drawRect(rectRight, paint);
            paint.setShader(topPressedGradient);
            canvas.drawRect(rectTop, paint);
        }

        // A shader overrides the paint color, so it must be cleared for a solid white fill.
        // Children are dispatched after onDraw, so they appear on top of this rectangle.
        paint.setColor(Color.WHITE);
        paint.setShader(null);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), paint);
    }

}
