/*
 * Drives QR scanning on a camera preview surface. Once the surface exists and camera permission is
 * granted, it opens the shared camera manager, starts a decode thread and asks for preview frames.
 * Results return as messages to a handler on the creating thread. A failed frame requests the next
 * frame at once, while a success stops the loop until RESTART_PREVIEW, re-enabling or a reconnect.
 * The host must forward onResume, onPause and onDestroy.
 */
package com.netease.pangu.tysite.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.netease.loginapi.util.Trace;
import com.netease.pangu.tysite.qr.camera.CameraManager;
import com.netease.pangu.tysite.utils.NetworkStateReceiver;

import java.io.IOException;
import java.util.Collections;

/**
 * Capture界面控制类 配合{@link com.netease.pangu.tysite.qr.ScanActivity}和{@link DecodeThread}使用
 */
public class CaptureInterface implements SurfaceHolder.Callback, Status {
    private static final Class TAG = CaptureInterface.class;

    private CaptureViewDelegate mDelegate;
    private DecodeThread decodeThread;
    /**
     * Shared by every instance. The constructor creates it only when it is null, so a later
     * instance keeps the first instance's config until onDestroy of the newest instance clears it.
     */
    private static CameraManager sCameraManager;
    /**
     * Last constructed instance. Only it may clear the shared camera manager in onDestroy, so
     * destroying an older screen leaves a newer screen's manager in place.
     */
    private static CaptureInterface sNewestInstance;

    private Context mAppContext;
    private OnCaptureEventListener mListener;

    /**
     * True from a successful camera start until onPause or an init error. startCaptureAndDecode
     * refuses to request frames while it is false.
     */
    private boolean mIsRunning;
    private boolean mHasSurface;

    /**
     * Cleared by setEnabled(false) to pause frame requests without closing the camera.
     */
    private boolean enable = true;

    /**
     * PREVIEW while a frame request is outstanding, SUCCESS after a result or a camera start, DONE
     * after a failed frame or a quit, and null before the camera starts. Only SUCCESS and DONE let
     * setEnabled or a reconnect restart capture, which avoids a second request while one is
     * pending.
     */
    private State state;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    /**
     * Built without a Looper, so it runs on the thread that constructs this object, and decode
     * results are handled there rather than on the decode thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DECODE_SUCCESS:   // 识别解码成功
                    onDecodeSuccess(msg);
                    break;
                case DECODE_FAIL:      // 识别解码失败
                    onDecodeFail(msg);
                    break;
                case RESTART_PREVIEW:     // 重新开始扫描
                    if(state == State.SUCCESS){  //如果是解码成功的，则直接重新开始，如果是解码失败，则会在onDecodeFail那里开始
                        startCaptureAndDecode();
                    }
                    break;
            }
            return false;
        }
    });

    public CaptureInterface(CaptureViewDelegate delegate, OnCaptureEventListener listener){
        mDelegate = delegate;
        mAppContext = delegate.getContext().getApplicationContext();
        mListener = listener;
        sNewestInstance = this;
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(mAppContext, delegate.getCaptureConfig());
        }
    }

    /**
     * Rotations 0 and 180 count as portrait, and 90 and 270 as landscape. The decode thread calls
     * this for every frame to decide whether to rotate the data.
     */
    public static boolean isPortrait(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return true;
            default:
                return false;
        }
    }

    /**
     * Disabling only blocks the next startCaptureAndDecode, so a frame already requested is still
     * decoded.
     */
    void setEnabled(boolean enable){
        this.enable = enable;
        if(enable && (state == State.DONE || state == State.SUCCESS)){
            startCaptureAndDecode();
        }
    }

    /**
     * Only a reconnect acts here; losing the network blocks the next request but not one already
     * made.
     */
    public void onNetworkStateChanged(boolean isConnected){
        if(isConnected && (state == State.DONE || state == State.SUCCESS)){
            Trace.p(getClass(), "Network Connected, start decode");
            startCaptureAndDecode();
        }
    }

    private SurfaceHolder getSurfaceHolder(){
        return mDelegate.getSurfaceView().getHolder();
    }

    /**
     * If the surface survived the pause, the camera opens at once; otherwise surfaceCreated opens
     * it.
     */
    public void onResume(){
        // 设置摄像头
        SurfaceHolder surfaceHolder = getSurfaceHolder();
        if (mHasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            Trace.p(getClass(), "Add SurfaceHolder Callback:%s", mHasSurface);
        }
    }

    /**
     * The decode thread quits and pending results are dropped before the driver closes. The
     * surface callback stays registered while a surface exists, so surfaceDestroyed can still
     * clear mHasSurface.
     */
    public void onPause(){
        quitSynchronously();
        sCameraManager.closeDriver();
        if (!mHasSurface) {
            SurfaceHolder surfaceHolder = getSurfaceHolder();
            surfaceHolder.removeCallback(this);
        }
        mIsRunning = false;
    }

    public Context getContext(){
        return mAppContext;
    }

    public void onDestroy(){
        if (sNewestInstance == this) {
            sCameraManager = null;
            sNewestInstance = null;
        }
    }

    /**
     * Null after the newest instance's onDestroy; DecodeHandler checks for that.
     */
    public CameraManager getCameraManager(){
        return sCameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Trace.p(getClass(), "surfaceCreated:%s", mHasSurface);
        if (!mHasSurface) {
            initCamera(holder);
        }
        mHasSurface = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        Trace.p(getClass(), "surfaceDestroyed");
    }

    /**
     * Returns without telling the listener when permission is missing or the camera is already
     * open. State is set to SUCCESS before the first request, so if that request is rejected, a
     * later reconnect or re-enable can still start capture. An IOException is reported as
     * ERROR_INIT and any RuntimeException as ERROR_RUNTIME.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        Trace.p(TAG,"Init Camera");

        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (!mDelegate.hasCameraPermission()){
            Trace.p(getClass(), "No Camera Permission");
            return;
        }
        if (sCameraManager.isOpen()) {
            Trace.p(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            sCameraManager.openDriver(surfaceHolder);
            decodeThread = new DecodeThread(this, Collections.singleton(BarcodeFormat.QR_CODE), null, "utf-8",
                    mDelegate.getResultPointCallback());
            decodeThread.start();
            state = State.SUCCESS;

            sCameraManager.startPreview();
            mIsRunning = true;
            if (mListener != null) mListener.prepared();
            startCaptureAndDecode();

        } catch (IOException ioe) {
            Trace.p(TAG, ioe);
            onInitError(ioe);
        } catch (RuntimeException e) {
            Trace.p(TAG, "Unexpected error initializing camera", e);
            onRuntimeError(e);
        }
    }

    private void onRuntimeError(Exception e) {
        Trace.p(TAG, "Runtime Error:%s", e);
        mIsRunning = false;
        if (mListener != null) {
            mListener.onFail(OnCaptureEventListener.ERROR_RUNTIME, CaptureException.from(e));
        }
    }

    private void onInitError(Exception e) {
        Trace.p(TAG, "Init Error:%s", e);
        mIsRunning = false;
        if (mListener != null) {
            mListener.onFail(OnCaptureEventListener.ERROR_INIT, CaptureException.from(e));
        }
    }

    /**
     * Reads the JPEG thumbnail and scale factor that DecodeHandler packed. With no bundle, the
     * listener gets a null bitmap and a factor of 1.0.
     */
    private void onDecodeSuccess(Message msg) {
        state = State.SUCCESS;
        Bitmap barcode = null;
        float scaleFactor = 1.0f;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
            if (compressedBitmap != null) {
                barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
                // Mutable copy:
                barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
            }
            scaleFactor = bundle.getFloat("barcode_scaled_factor");
        }
        Trace.p(TAG, "DecodeSuccess:%s", ((Result)msg.obj).getText());
        if (mListener != null) {
            mListener.onSuccess((Result)msg.obj, barcode, scaleFactor);
        }

    }

    /**
     * Every frame without a readable code lands here, so the listener sees ERROR_DECODE once per
     * such frame.
     */
    private void onDecodeFail(Message msg) {
        state = State.DONE;

        if(mListener != null){
            mListener.onFail(OnCaptureEventListener.ERROR_DECODE, new CaptureException("DecodeFailed"));
        }
        startCaptureAndDecode();
    }

    /**
     * A rejection leaves state unchanged so that a later reconnect or re-enable can retry.
     * Otherwise the camera manager is asked to hand preview data to the decode thread's handler as
     * DECODE.
     */
    public void startCaptureAndDecode() {
        if(!NetworkStateReceiver.isConnected(getContext()) || !mIsRunning || !enable){
            Trace.p(getClass(), "No network or not running, reject decode");
            return;
        }

        state = State.PREVIEW;
        sCameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
        if (mListener != null) {
            mListener.onStart();
        }
    }

    void setTorch(boolean enable){
        getCameraManager().setTorch(enable);
    }

    /**
     * A what of RESTART_PREVIEW resumes scanning after a success.
     */
    public void inform(int what, Object obj) {
        mHandler.obtainMessage(what, obj).sendToTarget();
    }

    Message obtainMessage(int id, Object obj){
        return mHandler.obtainMessage(id, obj);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Waits at most 500 ms for the decode thread, and an interrupt just ends the wait. Queued
     * success and failure messages are removed so that no result arrives after pause.
     */
    private void quitSynchronously() {
        Trace.p(getClass(), "Quit");
        state = State.DONE;
        sCameraManager.stopPreview();
        if (decodeThread != null) {
            Message quit = Message.obtain(decodeThread.getHandler(),
                    QUIT);
            quit.sendToTarget();
            try {
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                // continue
            }
        }
        mHandler.removeMessages(DECODE_SUCCESS);
        mHandler.removeMessages(DECODE_FAIL);
    }


    /**
     * errorType values for onFail: ERROR_INIT for an IOException opening the camera, ERROR_RUNTIME
     * for other start failures, and ERROR_DECODE for a frame with no readable code.
     */
    public interface OnCaptureEventListener{
        int ERROR_RUNTIME = -1;
        int ERROR_INIT = 1;
        int ERROR_DECODE = 2;

        void prepared();
        void onSuccess(Result result, Bitmap barcode, float scaleFactor);
        void onStart();
        void onFail(int errorType,  CaptureException e);
    }

    public static class CaptureException extends RuntimeException {
        private static final long serialVersionUID = 5136687565511992067L;

        public CaptureException() {
        }

        public CaptureException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        CaptureException(String detailMessage) {
            super(detailMessage);
        }

        CaptureException(Throwable throwable) {
            super(throwable);
        }

        public static CaptureException from(Throwable throwable) {
            return new CaptureException(throwable);
        }
    }

    interface NetworkStateChangedListener{
        void onNetworkStateChanged(boolean isConnected);
    }
}
