/*
 * Loads an image file as a size-limited, upright Bitmap and cuts rectangles out of bitmaps.
 * decodeFile first reads only the bounds and picks a power-of-two sample size, then decodes. It
 * then passes the bitmap through transform, once to shrink any remaining excess and once to undo
 * the EXIF rotation found by readPictureDegree. transform recycles its input whenever it returns a
 * new bitmap, so callers must keep only the returned reference.
 */
package com.netease.pangu.tysite.utils.cropimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 裁剪用的图片解码与裁剪
 */
public class ImgUtils {

    /**
     * 解码图片，长边不超过maxResolution（小于等于0时不限），并按照片的EXIF方向转正；失败返回null
     */
    public static Bitmap decodeFile(String path, int maxResolution, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds-only pass allocates no pixels, and a file that cannot be read leaves the
        // sizes at zero or below, so it ends here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (maxResolution > 0) {
            int longSide = Math.max(options.outWidth, options.outHeight);
            // Example: a long side of 4000 with a limit of 1024 gives 2000 and then 1000, so
            // sampleSize is 4. The integer division truncates, so 2049 stops at 2 because 2049/2
            // is 1024.
            while (longSide / sampleSize > maxResolution) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        // Rescales so the long side equals the limit exactly, e.g. 1100 with a limit of 1024 gives
        // a scale of about 0.93.
        if (maxResolution > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxResolution) {
            float scale = (float) maxResolution / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = transform(bitmap, scale, 0);
        }
        int degree = readPictureDegree(path);
        // transform returns its input when memory runs out, so the result here may be unscaled or
        // unrotated.
        if (degree != 0 && bitmap != null) {
            bitmap = transform(bitmap, 1f, degree);
        }
        return bitmap;
    }

    /**
     * 按rect（图片像素）裁出新图；rect与图片不相交或内存不足时返回null
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect, Bitmap.Config config) {
        if (bitmap == null || rect == null) {
            return null;
        }
        // Rect.intersect changes the rect it is called on, so working on a copy leaves the
        // caller's rect untouched. For example, a 100x80 bitmap and rect (-10,20,50,200) give a
        // 50x60 crop.
        Rect src = new Rect(rect);
        if (!src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || src.isEmpty()) {
            return null;
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(src.width(), src.height(), config);
            Canvas canvas = new Canvas(cropped);
            canvas.drawBitmap(bitmap, src, new Rect(0, 0, src.width(), src.height()), null);
            return cropped;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap transform(Bitmap bitmap, float scale, int degree) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degree);
        try {
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The input is recycled only when createBitmap produced a distinct bitmap.
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; mirrored orientations and an
            // unreadable file count as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
