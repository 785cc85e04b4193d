/*
 * Runs on the decode thread and turns each DECODE message, a raw preview frame, into a ZXing
 * decode attempt. Portrait frames are rotated a quarter turn first. The outcome goes back to
 * CaptureInterface's handler as DECODE_SUCCESS with a JPEG thumbnail, or as DECODE_FAIL. QUIT
 * stops the looper and makes the handler ignore anything still queued.
 */
package com.netease.pangu.tysite.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.netease.pangu.tysite.qr.camera.CameraManager;
import com.netease.pangu.tysite.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;

final class DecodeHandler extends Handler implements Status {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final CaptureInterface captureInterface;
    private final MultiFormatReader multiFormatReader;
    /**
     * Cleared by QUIT so that frames queued behind it are dropped.
     */
    private boolean running;


    /**
     * The implicit super() binds this handler to the looper of the constructing thread, which QUIT
     * later stops.
     */
    DecodeHandler(CaptureInterface captureInterface, Map<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.captureInterface = captureInterface;
        this.running = true;

    }

    @Override
    public void handleMessage(Message message) {
        if (!running)
            return;

        switch (message.what) {
            case DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case QUIT:
                running = false;
                Looper looper = Looper.myLooper();
                if (looper != null)
                    looper.quit();
                break;
        }
    }

    /**
     * arg1 and arg2 carry the width and height. A portrait frame is rotated, so the source is
     * built height by width. In landscape the values are swapped and then passed back swapped, so
     * the source keeps the original width by height.
     */
    private void decode(byte[] data, int width, int height) {
        LogUtil.d(TAG, "Decode Start");
        long start = System.currentTimeMillis();
        if(CaptureInterface.isPortrait(captureInterface.getContext()))
            data = rotatePreviewData(data,width,height);
        else{
            int x = width;
            width = height;
            height = x;
        }
        CameraManager cameraManager = captureInterface.getCameraManager();
        // The manager is gone after onDestroy, so the frame is dropped with no reply and no
        // further frame is requested.
        if(cameraManager == null)
            return;
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, height, width);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result rawResult = null;
        try {
            // Any ReaderException, including no code found, leaves rawResult null and ends as
            // DECODE_FAIL. The reset clears reader state before the next frame.
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // continue
            re.printStackTrace();
        } finally {
            multiFormatReader.reset();
        }

        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode in " + (end - start) + " ms");
            Message message = captureInterface.obtainMessage(DECODE_SUCCESS, rawResult);
            Bundle bundle = new Bundle();
            bundleThumbnail(source, bundle);
            message.setData(bundle);
            message.sendToTarget();

        } else {
            LogUtil.d(TAG, "Decode error");
            captureInterface.obtainMessage(DECODE_FAIL, null).sendToTarget();

        }

        long end = System.currentTimeMillis();
        Log.d(TAG, "Decode " + (rawResult == null ? " Error " : " Success ") + " Consume " + (end - start) + " ms");
    }



    /**
     * Turns the luminance plane 90 degrees clockwise, so pixel (x, y) moves to row x, column
     * height-1-y. With width 4 and height 2, index 0 goes to index 1. Only the first width*height
     * bytes are written.
     */
    private byte[] rotatePreviewData(byte[] originData, int width, int height) {

        byte[] rotatedData = new byte[originData.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = originData[x + y * width];
        }
        return rotatedData;
    }

    /**
     * Stores a quality-50 JPEG of ZXing's thumbnail, plus its width ratio to the source, for
     * example 0.5 for a 400-pixel thumbnail of an 800-pixel source.
     */
    private static void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
        bundle.putByteArray("barcode_bitmap", output.toByteArray());
        bundle.putFloat("barcode_scaled_factor", (float) width / source.getWidth());
    }
}
