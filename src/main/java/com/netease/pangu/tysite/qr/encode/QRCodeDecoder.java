/*
 * Reads the text of a QR code from a bitmap with ZXing. decode first tries the full-size image,
 * then copies scaled down in even steps, and stops at the first text found or when the long side
 * would fall below MIN_SIDE. decodeOnce converts one bitmap to a luminance source and runs the
 * shared reader, resetting it after every try. One reader with fixed hints is built per decode
 * call and reused across all its attempts.
 */
package com.netease.pangu.tysite.qr.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 从一张图片（相册里的图、生成的名片）中识别二维码。
 */
public final class QRCodeDecoder {
    // 缩小后长边不小于这个值
    private static final int MIN_SIDE = 200;

    private QRCodeDecoder() {
    }

    /**
     * 依次用原图和逐步缩小的图识别，最多 attempts 次（至少一次）；大图里码点太细时缩小后更容易识别。
     *
     * @return 二维码内容，没有识别到时为 null
     */
    public static String decode(Bitmap bitmap, int attempts) {
        if (bitmap == null) {
            return null;
        }
        // The hints limit the reader to QR codes, read byte content as UTF-8, and turn on ZXing's
        // slower, more thorough search.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        // The scale for attempt i is 1 - i/times. With attempts = 3, the scales are 1, 0.667 and
        // 0.333. A zero or negative attempts value still gives one try at full size.
        int times = Math.max(1, attempts);
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < times; i++) {
            float scale = 1f - (float) i / times;
            // The first pass always runs, even on a small image. Later scales only shrink, so the
            // first one below MIN_SIDE ends the loop. With a long side of 400 and three attempts,
            // 400 × 0.333 ≈ 133 stops before the third try.
            if (i > 0 && longSide * scale < MIN_SIDE) {
                break;
            }
            Bitmap source = bitmap;
            if (i > 0) {
                // Math.max(1, …) keeps both sides at least one pixel. The last argument turns on
                // filtering while the bitmap is scaled.
                source = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
            String text = decodeOnce(reader, source);
            // Only the scaled copy made here is recycled. The caller's bitmap is never recycled.
            if (source != bitmap) {
                source.recycle();
            }
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Copies the ARGB pixels into an array of width × height ints and runs one hybrid-binarized
     * decode with the hints already set on the reader. Any ReaderException, such as no code found
     * or a checksum or format error, becomes null.
     */
    private static String decodeOnce(MultiFormatReader reader, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = reader.decodeWithState(binaryBitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reset clears the reader's state, so the next scaled attempt starts fresh whether
            // this one succeeded or threw.
            reader.reset();
        }
    }
}
