/*
 * Renders text as a black-and-white code bitmap with ZXing and can stamp a square logo in the
 * centre. encodeAsBitmap builds the module matrix with UTF-8, the highest error-correction level
 * and a one-module margin. It then copies the matrix into an ARGB_8888 bitmap, one pixel per
 * matrix cell. If a logo is given, drawLogo paints a white pad and the scaled logo onto that same
 * bitmap in place. Empty text or an encoder error yields null instead of a bitmap.
 */
package com.netease.pangu.tysite.qr.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片，可在中间放一个小头像（用最高纠错级别，头像遮住的部分仍可识别）。
 */
public final class QRCodeEncoder {
    /**
     * These are opaque ARGB pixel values. The alpha byte is fully set, so the code stays opaque on
     * any background.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    // 头像边长占二维码边长的比例
    private static final float LOGO_RATIO = 0.2f;

    private QRCodeEncoder() {
    }

    /**
     * @param contents 内容
     * @param format   码制
     * @param size     图片边长（像素）
     * @param logo     中间的头像，null 时不放
     * @return 二维码图片；内容为空或编码失败时为 null
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int size, Bitmap logo) {
        if (contents == null || contents.length() == 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H lets roughly 30% of the symbol be lost and still decoded. That spare capacity is
        // what absorbs the area the logo covers.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // The margin is the quiet zone around the code, counted in modules rather than pixels.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The matrix may come out larger than size when the content needs more modules. That
            // is why the bitmap's dimensions are read from the matrix below.
            matrix = new MultiFormatWriter().encode(contents, format, size, size, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The pixel array is row-major, so cell (x, y) lands at index y × width + x, matching
            // the stride that setPixels is given.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        // createBitmap returns a mutable bitmap, which drawLogo needs so its Canvas can draw onto
        // it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            drawLogo(bitmap, logo);
        }
        return bitmap;
    }

    private static void drawLogo(Bitmap qrBitmap, Bitmap logo) {
        int width = qrBitmap.getWidth();
        int height = qrBitmap.getHeight();
        // For a 500×500 code, the logo is 100 px square at (200, 200). The border is max(2, 5) = 5
        // px, so the white pad spans 195 to 305 on both axes.
        int logoSize = (int) (Math.min(width, height) * LOGO_RATIO);
        int left = (width - logoSize) / 2;
        int top = (height - logoSize) / 2;
        int border = Math.max(2, logoSize / 20);
        Canvas canvas = new Canvas(qrBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // 白色衬底，让头像与码点分开
        paint.setColor(Color.WHITE);
        canvas.drawRect(new RectF(left - border, top - border, left + logoSize + border, top + logoSize + border), paint);
        // The whole logo is scaled into a square destination, so a logo that is not square gets
        // stretched. FILTER_BITMAP_FLAG smooths that scaling.
        canvas.drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()),
                new Rect(left, top, left + logoSize, top + logoSize), paint);
    }
}
