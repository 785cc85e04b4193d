/*
 * Draws the scan frame over the camera preview: corner brackets and edges around the
 * CameraManager's framing rect, a laser line with a gradient trail that sweeps down the frame, and
 * a tip layout placed just below it. Nothing is drawn or laid out until setCameraManager supplies
 * a manager with a non-empty framing rect. Each completed onDraw schedules the next repaint after
 * 10 ms and moves the laser down one step. setNetworkAvailable switches between the laser and a
 * mask fill.
 */
package com.netease.pangu.tysite.qr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.ResultPoint;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.qr.camera.CameraManager;

/**
 * {@link ViewfinderView} is a view that draws the frame decoration and the laser scanner
 * animation over the preview of the camera, using the {@link CameraManager} to get the
 * framing {@link Rect}.
 */
public final class ViewfinderView extends FrameLayout {

    /**
     * 每次执行invalidate，带来的偏移，使扫码线在框内均速移动
     */
    private int scannerOffset;
    /**
     * Delay in ms before the frame area is repainted, which sets the laser's frame rate.
     */
    private static final long ANIMATION_DELAY = 10L;
    /**
     * When false, onDraw fills with maskColor instead of drawing the laser; set through
     * setNetworkAvailable.
     */
    private boolean mDrawViewfinder = true;
    /**
     * End colours of the trail gradient, running from the top of the frame (min) down to the laser
     * line (max).
     */
    private int minLaserColor;
    private int maxLaserColor;
    private CameraManager cameraManager;
    private final Paint borderPaint;
    private final Paint cornerPaint;
    /**
     * hintLineStrokeWidth is the thickness of the corner bars and the inset of the laser;
     * hintLineWidth is the length of each corner arm.
     */
    private int hintLineStrokeWidth;
    private int hintLineWidth;
    private final Paint laserPaint;
    private final int maskColor;
    /**
     * Last value passed to setNetworkAvailable; it only decides whether an extra invalidate is
     * needed.
     */
    private boolean mNetworkAvailable;

    /**
     * Hidden until onLayout can place it under the framing rect.
     */
    private ViewGroup mLayoutCaptureTip;


    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        int laserColor = resources.getColor(R.color.viewfinder_laser);
        int borderColor = resources.getColor(R.color.viewfinder_border);
        minLaserColor = resources.getColor(R.color.viewfinder_laser_min);
        maxLaserColor = resources.getColor(R.color.viewfinder_laser_max);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(laserColor);
        hintLineStrokeWidth = resources.getDimensionPixelSize(R.dimen.preview_hint_line_stroke_width);
        hintLineWidth = resources.getDimensionPixelSize(R.dimen.preview_hint_line_width);

        // FrameLayout skips onDraw by default; this turns drawing back on so the frame and laser
        // get painted.
        setWillNotDraw(false);
        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        laserPaint.setColor(laserColor);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout needs a child with this id, or setVisibility throws on the null
        // result.
        mLayoutCaptureTip = (ViewGroup) findViewById(R.id.layout_capture_tip);
        mLayoutCaptureTip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (cameraManager == null) {
            return;
        }
        Rect framingRect = cameraManager.getFramingRect();
        if (framingRect == null || mLayoutCaptureTip == null || framingRect.isEmpty()) {
            return;
        }
        mLayoutCaptureTip.setVisibility(View.VISIBLE);
        LayoutParams layoutParams = (LayoutParams) mLayoutCaptureTip.getLayoutParams();
        // Example: frame bottom 800, top margin 24 and measured height 60 place the tip from y 824
        // to 884, keeping its own left and right.
        int tipTop = layoutParams.topMargin + framingRect.bottom;
        int tipRight = mLayoutCaptureTip.getRight();
        int measuredHeight = mLayoutCaptureTip.getMeasuredHeight();
        int tipBottom = tipTop + measuredHeight;
        mLayoutCaptureTip.layout(mLayoutCaptureTip.getLeft(), tipTop, tipRight, tipBottom);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        // Requests layout so onLayout can place the tip under the framing rect that is now
        // available.
        requestLayout();
    }

    /**
     * Wraps the laser back to the top when the offset is negative or passes the frame height minus
     * two stroke widths. Example: height 500 and stroke 8 mean any offset above 484 restarts at 0.
     */
    private void constraintScannerOffset(@NonNull Rect frame) {
        if (scannerOffset < 0) {
            scannerOffset = 0;
        }

        if (scannerOffset > frame.bottom - frame.top - hintLineStrokeWidth * 2) {
            scannerOffset = 0;
        }
    }

    /**
     * Gradients keyed by the laser's absolute y, frame.top + scannerOffset. Each distinct position
     * adds one entry, which later sweeps reuse while the frame stays in place.
     */
    private SparseArray<LinearGradient> cache = new SparseArray<LinearGradient>();

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return; // not ready yet, early draw before done configuring
        }
        Rect frame = cameraManager.getFramingRect();

        // An early return here skips the delayed repaint below, so the animation starts again only
        // after another invalidate, such as from drawViewfinder or setNetworkAvailable.
        if (frame == null || frame.isEmpty()) {
            return;
        }

        drawViewfinderDecoration(canvas, frame);

        if (mDrawViewfinder) {

            drawLaserView(canvas, frame);

        } else {

            // The mask colour is painted over the canvas on top of the decoration just drawn.
            canvas.drawColor(maskColor);
        }

        // Request another update at the animation interval, but only repaint the framing area,
        // not the entire view.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);

    }

    /**
     * Starts the self-scheduling draw loop in onDraw; ScanActivity calls it from the capture
     * onStart event.
     */
    public void drawViewfinder() {
        invalidate();
    }

    private void drawLaserView(Canvas canvas, @NonNull Rect frame) {
        constraintScannerOffset(frame);

        // The gradient runs from the frame top down to the current laser position, and CLAMP holds
        // the max colour beyond that point.
        LinearGradient linearGradient = cache.get(frame.top + scannerOffset);
        if (linearGradient == null) {
            linearGradient = new LinearGradient(0, frame.top, 0, frame.top + scannerOffset, minLaserColor, maxLaserColor, Shader.TileMode.CLAMP);
            cache.put(frame.top + scannerOffset, linearGradient);
        }
        laserPaint.setShader(linearGradient);
        // Trail: inset by the stroke width, from just inside the top down to the laser line. The
        // shader is cleared afterwards so the line below is drawn in the solid laser colour.
        canvas.drawRect(frame.left + hintLineStrokeWidth, frame.top + hintLineStrokeWidth, frame.right - hintLineStrokeWidth, frame.top + scannerOffset + hintLineStrokeWidth, laserPaint);
        laserPaint.setShader(null);

        // The laser line is half a stroke thick. Example: frame.top 200, stroke 8 and offset 100
        // give y 308 to 312.
        canvas.drawRect(frame.left + hintLineStrokeWidth, frame.top + hintLineStrokeWidth + scannerOffset, frame.right - hintLineStrokeWidth, frame.top + scannerOffset + 1.5f * hintLineStrokeWidth, laserPaint);

        // The step is 1% of the frame height in whole pixels. Example: height 500 gives 5 px per
        // frame, so a sweep with stroke 8 takes 97 frames. A frame under 100 px tall gives a step
        // of 0, and the line stays still.
        scannerOffset += frame.height() / 100;
    }


    public void addPossibleResultPoint(ResultPoint point) {
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        // The laser toggle and its invalidate happen on every call; the stored flag only adds a
        // second invalidate when the value changes.
        setViewfinderDrawerEnabled(networkAvailable);
        if (mNetworkAvailable != networkAvailable) {
            mNetworkAvailable = networkAvailable;
            invalidate();
        }
    }

    public void setViewfinderDrawerEnabled(boolean enable) {
        mDrawViewfinder = enable;
        invalidate();
    }

    /**
     * Each corner gets two cornerPaint bars forming an L, hintLineWidth long and
     * hintLineStrokeWidth thick. The edges between corners use borderPaint at three quarters of
     * the stroke. Example: stroke 8 gives 6 px edges, and integer math gives 3 for a stroke of 4.
     */
    private void drawViewfinderDecoration(@NonNull Canvas canvas, @NonNull Rect frame) {
        if (frame == null || frame.isEmpty()) {
            return;
        }

        //绘制边框
        int linePathWidth = hintLineStrokeWidth * 3 / 4;

        // Top-left corner, then the left edge.
        canvas.drawRect(frame.left, frame.top, frame.left + hintLineWidth, frame.top + hintLineStrokeWidth, cornerPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + hintLineStrokeWidth, frame.top + hintLineWidth, cornerPaint);
        canvas.drawRect(frame.left, frame.top + hintLineWidth, frame.left + linePathWidth, frame.bottom - hintLineWidth, borderPaint);

        // Top-right corner, then the top edge.
        canvas.drawRect(frame.right - hintLineWidth, frame.top, frame.right, frame.top + hintLineStrokeWidth, cornerPaint);
        canvas.drawRect(frame.right - hintLineStrokeWidth, frame.top, frame.right, frame.top + hintLineWidth, cornerPaint);
        canvas.drawRect(frame.left + hintLineWidth, frame.top, frame.right - hintLineWidth, frame.top + linePathWidth, borderPaint);

        // Bottom-left corner, then the bottom edge.
        canvas.drawRect(frame.left, frame.bottom - hintLineWidth, frame.left + hintLineStrokeWidth, frame.bottom, cornerPaint);
        canvas.drawRect(frame.left, frame.bottom - hintLineStrokeWidth, frame.left + hintLineWidth, frame.bottom, cornerPaint);
        canvas.drawRect(frame.left + hintLineWidth, frame.bottom - linePathWidth, frame.right - hintLineWidth, frame.bottom, borderPaint);

        // Bottom-right corner, then the right edge.
        canvas.drawRect(frame.right - hintLineWidth, frame.bottom - hintLineStrokeWidth, frame.right, frame.bottom, cornerPaint);
        canvas.drawRect(frame.right - hintLineStrokeWidth, frame.bottom - hintLineWidth, frame.right, frame.bottom, cornerPaint);
        canvas.drawRect(frame.right - linePathWidth, frame.top + hintLineWidth, frame.right, frame.bottom - hintLineWidth, borderPaint);
    }
}
