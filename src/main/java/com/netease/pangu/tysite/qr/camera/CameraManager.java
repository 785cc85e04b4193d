package com.netease.pangu.tysite.qr.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.netease.pangu.tysite.qr.CaptureInterface;
import com.netease.pangu.tysite.qr.QRAuthConfig;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的摄像头：打开/关闭、预览、闪光灯、对焦，按需取一帧预览数据交给解码线程；
 * 取景框（屏幕坐标）在屏幕中间，识别时只取预览数据里取景框对应的部分。
 */
public final class CameraManager {
    private static final int MIN_FRAME_SIZE = 240;
    private static final long AUTO_FOCUS_INTERVAL = 2000L;

    private final Context context;
    private final QRAuthConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Camera camera;
    private Camera.Size previewSize;
    private Rect framingRect;
    private boolean previewing;
    private boolean autoFocusing;

    private Handler previewHandler;
    private int previewMessage;

    public CameraManager(Context context, QRAuthConfig config) {
        this.context = context;
        this.config = config == null ? new QRAuthConfig() : config;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * 打开后置摄像头并设置预览参数。
     *
     * @throws IOException 摄像头打不开或预览界面设置失败
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() failed");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = theCamera.getParameters();
        Point screen = getScreenResolution();
        previewSize = findBestPreviewSize(parameters, screen);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (config.continueFocus() && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (config.useAutoFocus() && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        if (config.useTorch()) {
            setFlashMode(parameters, true);
        }
        try {
            theCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // 部分参数不被支持时保留默认参数
            previewSize = null;
        }
        if (previewSize == null) {
            previewSize = theCamera.getParameters().getPreviewSize();
        }
        theCamera.setDisplayOrientation(CaptureInterface.isPortrait(context) ? 90 : 0);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            startAutoFocus();
        }
    }

    public synchronized void stopPreview() {
        stopAutoFocus();
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
    }

    /**
     * 取下一帧预览数据，以消息 what（obj 为数据，arg1/arg2 为预览宽高）发给 handler。
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler;
            int what;
            Camera.Size size;
            synchronized (CameraManager.this) {
                handler = previewHandler;
                what = previewMessage;
                size = previewSize;
                previewHandler = null;
            }
            if (handler != null && size != null) {
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        }
    };

    public synchronized void setTorch(boolean enable) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        setFlashMode(parameters, enable);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // 不支持闪光灯
        }
    }

    private static void setFlashMode(Camera.Parameters parameters, boolean on) {
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }

    /**
     * 屏幕中间的方形取景框（屏幕坐标），边长为屏幕短边的 5/8。
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = getScreenResolution();
            int side = Math.max(MIN_FRAME_SIZE, Math.min(screen.x, screen.y) * 5 / 8);
            side = Math.min(side, Math.min(screen.x, screen.y));
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 用取景框对应的那部分预览数据构造识别源。data 已转成与屏幕同方向，width/height 是它的宽高。
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect frame = getFramingRect();
        Point screen = getScreenResolution();
        int left = frame.left * width / screen.x;
        int right = frame.right * width / screen.x;
        int top = frame.top * height / screen.y;
        int bottom = frame.bottom * height / screen.y;
        left = Math.max(0, Math.min(left, width - 1));
        top = Math.max(0, Math.min(top, height - 1));
        right = Math.max(left + 1, Math.min(right, width));
        bottom = Math.max(top + 1, Math.min(bottom, height));
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top,
                config.useInvertScan());
    }

    private Point getScreenResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(Math.max(1, metrics.widthPixels), Math.max(1, metrics.heightPixels));
    }

    /**
     * 预览尺寸按横屏给出；选与屏幕（转成横向）比例最接近、且不超过屏幕的最大尺寸。
     */
    private static Camera.Size findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        float screenRatio = (float) screenLong / screenShort;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            if (longSide > screenLong && best != null) {
                continue;
            }
            float diff = Math.abs((float) longSide / shortSide - screenRatio);
            if (best == null || Math.max(best.width, best.height) > screenLong || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && longSide * shortSide > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private void startAutoFocus() {
        if (camera == null || !config.useAutoFocus()) {
            return;
        }
        String mode = camera.getParameters().getFocusMode();
        if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) && !Camera.Parameters.FOCUS_MODE_MACRO.equals(mode)) {
            return;
        }
        autoFocusing = true;
        mainHandler.post(autoFocusRunnable);
    }

    private void stopAutoFocus() {
        autoFocusing = false;
        mainHandler.removeCallbacks(autoFocusRunnable);
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                // 忽略
            }
        }
    }

    // 自动对焦模式下每隔两秒对焦一次
    private final Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (CameraManager.this) {
                if (!autoFocusing || camera == null) {
                    return;
                }
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (autoFocusing) {
                                mainHandler.postDelayed(autoFocusRunnable, AUTO_FOCUS_INTERVAL);
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    mainHandler.postDelayed(autoFocusRunnable, AUTO_FOCUS_INTERVAL);
                }
            }
        }
    };
}
