package com.netease.pangu.tysite.utils.cropimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Crop screen image: a frame view (the crop rect) lies over this view; the image is zoomed and
 * panned under it and always covers the frame. getMapCropRect gives the framed part in bitmap
 * pixels.
 */
public class CropImageView extends ImageViewTouch {
    private ImageView mCropView;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the frame view; once both are laid out, the image is fitted to cover the frame.
     */
    public void setCropView(ImageView cropView) {
        mCropView = cropView;
        post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    setImageBitmapResetBase(mBitmapDisplayed.getBitmap(), true);
                }
            }
        });
    }

    /**
     * The frame's rectangle in this view's coordinates, or null before both are laid out.
     */
    private RectF getCropViewRect() {
        if (mCropView == null || mCropView.getWidth() <= 0 || mCropView.getHeight() <= 0) {
            return null;
        }
        int[] cropLocation = new int[2];
        int[] selfLocation = new int[2];
        mCropView.getLocationInWindow(cropLocation);
        getLocationInWindow(selfLocation);
        float left = cropLocation[0] - selfLocation[0];
        float top = cropLocation[1] - selfLocation[1];
        return new RectF(left, top, left + mCropView.getWidth(), top + mCropView.getHeight());
    }

    @Override
    protected RectF getLimitRect() {
        RectF cropRect = getCropViewRect();
        return cropRect != null ? cropRect : super.getLimitRect();
    }

    /**
     * Scales the bitmap so it just covers the frame and centres it on the frame; without a frame
     * it fits the view.
     */
    @Override
    protected void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        RectF cropRect = getCropViewRect();
        if (cropRect == null) {
            super.getProperBaseMatrix(bitmap, matrix);
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float scale = Math.max(cropRect.width() / w, cropRect.height() / h);
        matrix.reset();
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate(cropRect.centerX() - w * scale / 2F, cropRect.centerY() - h * scale / 2F);
    }

    /**
     * The part of the bitmap under the frame, in bitmap pixels and inside the bitmap; the whole
     * bitmap when there is no frame.
     */
    public Rect getMapCropRect() {
        int bitmapWidth = mBitmapDisplayed.getWidth();
        int bitmapHeight = mBitmapDisplayed.getHeight();
        RectF cropRect = getCropViewRect();
        if (cropRect == null) {
            return new Rect(0, 0, bitmapWidth, bitmapHeight);
        }
        Matrix inverse = new Matrix();
        getImageViewMatrix().invert(inverse);
        inverse.mapRect(cropRect);
        Rect rect = new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
        if (!rect.intersect(0, 0, bitmapWidth, bitmapHeight)) {
            rect.set(0, 0, bitmapWidth, bitmapHeight);
        }
        return rect;
    }
}
