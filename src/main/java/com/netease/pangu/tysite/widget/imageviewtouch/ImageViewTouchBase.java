/*
 * Image view that draws its drawable through a matrix made of two parts. mBaseMatrix is recomputed
 * from the view size, drawable size and DisplayType, and mSuppMatrix holds the user's zoom and pan
 * on top of it. Changing the drawable, the display type or the layout calls resetMatrix, which
 * waits until the view has a size, rebuilds the base and restores the supplementary matrix to the
 * initial one or to identity. zoomTo and postTranslate change only mSuppMatrix, and center keeps
 * the image filling or centred in the view before the combined matrix is applied.
 */
package com.netease.pangu.tysite.widget.imageviewtouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 用矩阵显示图片的 ImageView：基础矩阵按 DisplayType 把图片放进视图，附加矩阵记录用户的缩放和平移。
 * 缩放倍数以基础矩阵为 1，限制在 [minZoom, maxZoom] 之间。
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /** 原始大小，居中 */
        NONE,
        /** 等比缩放到视图内（小图也放大） */
        FIT_TO_SCREEN,
        /** 只把比视图大的图缩小到视图内 */
        FIT_IF_BIGGER
    }

    private static final float DEFAULT_MAX_ZOOM = 3f;

    /**
     * Fits the drawable into the view; getScale treats it as scale 1.
     */
    protected Matrix mBaseMatrix = new Matrix();
    /**
     * Only uniform scales and translations are applied here, which lets getScale read MSCALE_X as
     * the zoom.
     */
    protected Matrix mSuppMatrix = new Matrix();
    /**
     * Reused by getImageViewMatrix, so the matrix it returns is overwritten on the next call.
     */
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    private DisplayType mDisplayType = DisplayType.FIT_IF_BIGGER;
    /**
     * Values of 0 or below make getMinZoom and getMaxZoom compute defaults.
     */
    private float mMinZoom = -1;
    private float mMaxZoom = -1;
    private Matrix mInitialMatrix;
    /**
     * True while the view has no size yet and a reset must wait for onLayout.
     */
    private boolean mLayoutPending = true;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setImageMatrix takes effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        // Setting the same type again keeps the current zoom.
        if (type != mDisplayType) {
            mDisplayType = type;
            resetMatrix();
        }
    }

    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, null, -1, -1);
    }

    /**
     * @param matrix  初始的附加矩阵，null 为不缩放
     * @param minZoom 最小倍数，小于等于 0 时为 1
     * @param maxZoom 最大倍数，小于等于 0 时按图片大小计算
     */
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap), matrix, minZoom, maxZoom);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, null, -1, -1);
    }

    public void setImageDrawable(Drawable drawable, Matrix matrix, float minZoom, float maxZoom) {
        super.setImageDrawable(drawable);
        mMinZoom = minZoom;
        mMaxZoom = maxZoom;
        // Copied so that later changes to the caller's matrix do not leak in.
        mInitialMatrix = matrix == null ? null : new Matrix(matrix);
        resetMatrix();
    }

    private void resetMatrix() {
        // Before the first layout the width and height are 0, so the work is deferred.
        if (getWidth() <= 0 || getHeight() <= 0) {
            mLayoutPending = true;
            return;
        }
        mLayoutPending = false;
        computeBaseMatrix(getDrawable(), mBaseMatrix);
        if (mInitialMatrix != null) {
            mSuppMatrix.set(mInitialMatrix);
        } else {
            mSuppMatrix.reset();
        }
        applyMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Any changed layout resets zoom and pan as well as the base.
        if (changed || mLayoutPending) {
            resetMatrix();
        }
    }

    private void computeBaseMatrix(Drawable drawable, Matrix matrix) {
        matrix.reset();
        if (drawable == null) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float scale = 1f;
        // Example: a 2160x1440 image in a 1080x1920 view has fit 0.5, giving 1080x720 shifted down
        // by 600. A 540x360 image keeps scale 1 under FIT_IF_BIGGER but doubles under
        // FIT_TO_SCREEN.
        float fit = Math.min(viewWidth / w, viewHeight / h);
        if (mDisplayType == DisplayType.FIT_TO_SCREEN) {
            scale = fit;
        } else if (mDisplayType == DisplayType.FIT_IF_BIGGER) {
            scale = Math.min(1f, fit);
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        // postConcat applies the supplementary matrix after the base, so its scales and shifts are
        // in view pixels.
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    protected void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * 当前图片在视图中的位置，没有图片时为 null。
     */
    protected RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public float getMinZoom() {
        return mMinZoom > 0 ? mMinZoom : 1f;
    }

    public float getMaxZoom() {
        if (mMaxZoom > 0) {
            return mMaxZoom;
        }
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return DEFAULT_MAX_ZOOM;
        }
        float fw = (float) drawable.getIntrinsicWidth() / getWidth();
        float fh = (float) drawable.getIntrinsicHeight() / getHeight();
        // Example: a 4000x3000 image in a 1000x1000 view gives max(4, 3) times 4, which is 16. An
        // image no bigger than the view stays at 3.
        return Math.max(DEFAULT_MAX_ZOOM, Math.max(fw, fh) * 4);
    }

    /**
     * 以 (centerX, centerY) 为中心缩放到 scale 倍（限制在最小、最大倍数之间），然后把图片摆回视图内。
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(getMinZoom(), Math.min(getMaxZoom(), scale));
        // The step is relative: at current scale 2, a target of 3 gives a 1.5 step about the given
        // point.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        applyMatrix();
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * 平移图片；移动后仍保证图片不离开视图。
     */
    public void postTranslate(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
        applyMatrix();
    }

    /**
     * 图片比视图小的方向居中，比视图大的方向不留空边。
     */
    protected void center() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float dx = 0, dy = 0;
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Examples for a view 1000 wide: a rect 600 wide at left 100 moves by 100 to centre, one
        // 1500 wide at left 50 moves by -50, and one spanning -800 to 700 moves by 300 to close
        // the right gap.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // Only mSuppMatrix changes here; callers apply the matrix afterwards.
        mSuppMatrix.postTranslate(dx, dy);
    }
}
