package com.netease.pangu.tysite.utils.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Image view that can be zoomed and panned by touch (ImageViewTouchDelegate handles the gestures).
 * The shown matrix is the base matrix (fits the bitmap into the view) followed by the
 * user's zoom and pan (the supplementary matrix).
 */
public class ImageViewTouch extends ImageView {
    /**
     * Bits returned by postTranslateCenter: the image's left or right edge stopped the pan.
     */
    public static final int EDGE_LEFT = 0x0001;
    public static final int EDGE_RIGHT = 0x0002;

    protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null);
    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private float mMaxZoom = 1f;
    private final ImageViewTouchDelegate mDelegate;
    private Runnable mOnLayoutRunnable;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        mDelegate = new ImageViewTouchDelegate(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            mOnLayoutRunnable = null;
            r.run();
        } else if (changed && mBitmapDisplayed.getBitmap() != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDelegate.onTouch(this, event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        mDelegate.computeScroll(this);
    }

    /**
     * Shows the bitmap fitted into the view; resetSupp also drops the user's zoom and pan.
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        if (getWidth() <= 0) {
            // Not laid out yet: the base matrix needs the view size.
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        mBitmapDisplayed.setBitmap(bitmap);
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
        } else {
            mBaseMatrix.reset();
        }
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        mMaxZoom = maxZoom();
    }

    public boolean isReady() {
        return mBitmapDisplayed.getBitmap() != null && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * The ViewPager this view sits in, or null.
     */
    public ViewPager getViewPager() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ViewPager) {
                return (ViewPager) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Fits the bitmap inside the view, centred, keeping its aspect ratio.
     */
    protected void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        float scale = Math.min(viewWidth / w, viewHeight / h);
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    /**
     * Largest user zoom: the bitmap may grow to four times the view's size.
     */
    protected float maxZoom() {
        if (mBitmapDisplayed.getBitmap() == null) {
            return 1F;
        }
        float fw = (float) mBitmapDisplayed.getWidth() / (float) Math.max(getWidth(), 1);
        float fh = (float) mBitmapDisplayed.getHeight() / (float) Math.max(getHeight(), 1);
        return Math.max(Math.max(fw, fh) * 4, 1F);
    }

    public float getMaxZoom() {
        return mMaxZoom;
    }

    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * The user's zoom factor, 1 when not zoomed.
     */
    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * The shown bitmap's rectangle in view coordinates.
     */
    public RectF getMapRect() {
        RectF rect = new RectF(0, 0, mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
                if (currentMs < durationMs) {
                    post(this);
                } else {
                    center(true, true, 0);
                }
            }
        });
    }

    /**
     * The area the image is kept over: the whole view here; a crop view uses its crop frame.
     */
    protected RectF getLimitRect() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * Moves the image back so it is centred where smaller than the limit rect, and covers its
     * edges where larger; animated over durationMs (0 = at once).
     */
    public void center(boolean horizontal, boolean vertical, final float durationMs) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        RectF rect = getMapRect();
        RectF limit = getLimitRect();
        float deltaX = horizontal ? centerDelta(rect.left, rect.right, limit.left, limit.right) : 0;
        float deltaY = vertical ? centerDelta(rect.top, rect.bottom, limit.top, limit.bottom) : 0;
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        if (durationMs <= 0) {
            mSuppMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
            return;
        }
        final float dx = deltaX;
        final float dy = deltaY;
        final long startTime = SystemClock.uptimeMillis();
        post(new Runnable() {
            float movedX = 0;
            float movedY = 0;

            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / durationMs);
                mSuppMatrix.postTranslate(dx * t - movedX, dy * t - movedY);
                movedX = dx * t;
                movedY = dy * t;
                setImageMatrix(getImageViewMatrix());
                if (t < 1f) {
                    post(this);
                }
            }
        });
    }

    private static float centerDelta(float start, float end, float limitStart, float limitEnd) {
        float size = end - start;
        float limitSize = limitEnd - limitStart;
        if (size < limitSize) {
            return limitStart + (limitSize - size) / 2 - start;
        } else if (start > limitStart) {
            return limitStart - start;
        } else if (end < limitEnd) {
            return limitEnd - end;
        }
        return 0;
    }

    /**
     * Pans by (dx, dy) without moving an image edge into the limit rect; returns EDGE_LEFT and/or
     * EDGE_RIGHT when the left or right edge stopped the horizontal move.
     */
    public int postTranslateCenter(float dx, float dy) {
        RectF rect = getMapRect();
        RectF limit = getLimitRect();
        int edge = 0;
        if (rect.width() <= limit.width()) {
            dx = 0;
            edge = EDGE_LEFT | EDGE_RIGHT;
        } else {
            if (rect.left + dx >= limit.left) {
                dx = limit.left - rect.left;
                edge |= EDGE_LEFT;
            }
            if (rect.right + dx <= limit.right) {
                dx = limit.right - rect.right;
                edge |= EDGE_RIGHT;
            }
        }
        if (rect.height() <= limit.height()) {
            dy = 0;
        } else if (rect.top + dy > limit.top) {
            dy = limit.top - rect.top;
        } else if (rect.bottom + dy < limit.bottom) {
            dy = limit.bottom - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
        return edge;
    }

    /**
     * A bitmap with a rotation in degrees (a multiple of 90).
     */
    public static class RotateBitmap {
        private Bitmap mBitmap;
        private int mRotation;

        public RotateBitmap(Bitmap bitmap) {
            this(bitmap, 0);
        }

        public RotateBitmap(Bitmap bitmap, int rotation) {
            mBitmap = bitmap;
            mRotation = rotation % 360;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public int getRotation() {
            return mRotation;
        }

        private boolean isOrientationChanged() {
            return (mRotation / 90) % 2 != 0;
        }

        /**
         * Rotates about the bitmap's centre and moves the result back to the origin.
         */
        public Matrix getRotateMatrix() {
            Matrix matrix = new Matrix();
            if (mBitmap != null && mRotation != 0) {
                int cx = mBitmap.getWidth() / 2;
                int cy = mBitmap.getHeight() / 2;
                matrix.preTranslate(-cx, -cy);
                matrix.postRotate(mRotation);
                matrix.postTranslate(getWidth() / 2, getHeight() / 2);
            }
            return matrix;
        }

        public int getWidth() {
            if (mBitmap == null) {
                return 0;
            }
            return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
        }

        public int getHeight() {
            if (mBitmap == null) {
                return 0;
            }
            return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
        }
    }
}
