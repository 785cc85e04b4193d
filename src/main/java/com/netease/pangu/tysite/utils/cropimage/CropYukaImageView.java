/*
 * A CropImageView that fits the bitmap's larger side to the view width and caps zoom by bitmap
 * size.
 */
package com.netease.pangu.tysite.utils.cropimage;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

public class CropYukaImageView extends CropImageView{

    public CropYukaImageView(Context context) {
        super(context);
    }

    public CropYukaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropYukaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rotates, scales the larger side to the view width and centers the result, pinning it to the
     * top when it is taller than the view. A 1000x1600 view and a 2000x1500 bitmap give scale 0.5
     * and offset 425 down.
     */
    @Override
    protected void getProperBaseMatrix(ImageViewTouch.RotateBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float largerSide = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        if (largerSide < bitmapHeight) {
            largerSide = bitmapHeight;
        }
        matrix.reset();
        float scale = viewWidth / largerSide;
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        float offsetY = (viewHeight-scale*bitmapHeight)/2;
        if (offsetY < 0)
            offsetY = 0;
        matrix.postTranslate(
                (viewWidth - (bitmap.getWidth() * scale)) / 2F,
                offsetY);
    }

    /**
     * Each 500 pixels of the longer side allows one zoom step, never below 1, so a 2000x1500
     * bitmap allows 4.
     */
    @Override
    protected float maxZoom() {
        if (mBitmapDisplayed.getBitmap() != null) {

            float max = Math.max(mBitmapDisplayed.getWidth() / 500f,
                    mBitmapDisplayed.getHeight() / 500f);

            return Math.max(max, 1);
        }
        return 1F;
    }

}
