/*
 * Touch layer over ImageViewTouchBase. Each event goes first to a pinch detector whose scale steps
 * feed zoomTo, then to a gesture detector that handles pans through postTranslate, double-tap zoom
 * and single-tap callbacks. Before dispatch, onTouchEvent decides whether the parent view may
 * intercept, using the down position saved in mDownX and the image's current bounds.
 */
package com.netease.pangu.tysite.widget.imageviewtouch;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可以双指缩放、拖动、双击放大/还原的图片视图；单击回调 OnImageViewTouchSingleTapListener。
 * 图片放大后拖动时不让父视图（如 ViewPager）截走触摸，拖到边缘后再交还。
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnImageViewTouchSingleTapListener mSingleTapListener;
    private float mDownX;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The frame's factor multiplies the current scale, and zoomTo then clamps it and
                // pulls the image back into view.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapListener != null) {
                    mSingleTapListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 未放大时放大一倍，否则还原
                if (getScale() > getMinZoom() + 0.01f) {
                    zoomTo(getMinZoom(), e.getX(), e.getY());
                } else {
                    zoomTo(Math.min(getMaxZoom(), getMinZoom() * 2), e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Two-finger drags are left to the pinch, so one gesture does not both zoom and
                // pan. The distances are previous minus current, hence the negation.
                if (e2.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
                    return false;
                }
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        mSingleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        }
        if (getParent() != null) {
            // Re-evaluated on every event. While pinching, or while the image can still move in
            // the drag direction, the parent is kept out. Once an edge is reached, the parent may
            // intercept, e.g. a pager turning the page.
            boolean keep = event.getPointerCount() > 1 || mScaleDetector.isInProgress() || canPanHorizontally(event.getX() - mDownX);
            getParent().requestDisallowInterceptTouchEvent(keep);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // With a drawable present every event is consumed, so the detectors see the whole
        // sequence.
        return true;
    }

    /**
     * 图片宽于视图、且在手指拖动的方向（dx，自按下点起；0 时任一方向）上还没拖到边缘时为 true。
     */
    private boolean canPanHorizontally(float dx) {
        // Example: in a view 400 wide, an image spanning -100 to 700 allows a leftward drag
        // because 700 exceeds 401, but one spanning -300 to 400 does not. The 1 px margins absorb
        // rounding.
        RectF rect = getBitmapRect();
        return rect != null && rect.width() > getWidth() + 1
                && (dx <= 0 && rect.right > getWidth() + 1 || dx >= 0 && rect.left < -1);
    }
}
