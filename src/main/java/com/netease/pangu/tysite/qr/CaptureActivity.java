/*
 * Runs a QR scanning screen that hands camera work to a CaptureInterface, built in onCreate with
 * this activity as its view delegate and an event listener. Lifecycle calls are forwarded to it:
 * onResume checks the camera permission before resuming capture, and onPause and onDestroy pause
 * it and tear it down. A network receiver registered in onCreate and unregistered in onDestroy
 * keeps the pipeline, the viewfinder and the tip text in step with connectivity. A decoded result
 * goes to a ResultHandler only while online; success closes the screen, and a failure or a missing
 * handler restarts the preview after 100 ms. The inner StatusViewManager owns the tip text and a
 * guide overlay that blocks capture while it is shown.
 */
package com.netease.pangu.tysite.qr;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.ResultPointCallback;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.qr.result.ResultHandler;
import com.netease.pangu.tysite.qr.result.ResultHandlerFactory;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.utils.CommonUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.NetworkStateReceiver;
import com.netease.pangu.tysite.utils.OnTaskCallback;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;

/**
 * 扫描界面
 */
public class CaptureActivity extends ActionBarActivity implements
        CaptureInterface.NetworkStateChangedListener,
        CaptureViewDelegate {

    // constants
    protected static final int CAMERA_PERMISSION_REQUEST_CODE = 0x233;
    private static final String TAG = "CaptureActivity";

    // views
    private SurfaceView surfaceView;
    private View viewShadow;
    private View viewTipsIv;
    private View viewTipsTv;
    private ViewfinderView viewfinderView;

    // fields
    private boolean mHasPermission = true;
    /**
     * Set by initData from the launching intent, or to a default instance when the intent carries
     * none, and exposed through getCaptureConfig.
     */
    private QRAuthConfig mCaptureConfig;
    // functional class objects
    private CaptureInterface captureInterface;
    /**
     * Receives CaptureInterface's events for decoded results, readiness, start and failure; each
     * one is turned into UI updates or an exit path here.
     */
    private CaptureInterface.OnCaptureEventListener listener = new CaptureInterface.OnCaptureEventListener() {
        @Override
        public void onSuccess(com.google.zxing.Result rawResult, Bitmap barcode, float scaleFactor) {
            // A result decoded while offline is dropped here: the tip text is left unchanged and
            // no handler runs.
            if (NetworkStateReceiver.isConnected(CaptureActivity.this)) {
                mStatusViewManager.onDecoded();
                ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(CaptureActivity.this, rawResult);
                // When the factory returns no handler, decoding resumes after 100 ms so the
                // scanner is not left idle.
                if (resultHandler == null) {
                    restartPreviewAfterDelay(100L);
                } else {
                    resultHandler.dispatch(new OnTaskCallback() {
                        @Override
                        public void success() {
                            Crashlytics.log("ResultHandler dispatch success");
                            // Closing the activity on success ends scanning, and the normal
                            // onPause and onDestroy calls then release the capture pipeline.
                            finish();
                        }

                        @Override
                        public void fail(int errorCode) {
                            restartPreviewAfterDelay(100L);
                            Crashlytics.log("ResultHandler dispatch error");
                        }
                    });
                }
            }
        }

        @Override
        public void prepared() {
            // The guide overlay keeps appearing until TianyuConfig records the tip as seen, which
            // happens when the user taps the shadow view.
            if (!TianyuConfig.hasQRScanTip()) {
                mStatusViewManager.onGuideViewShow();
            }
        }

        @Override
        public void onStart() {
            viewfinderView.drawViewfinder();
        }

        @Override
        public void onFail(int stage, CaptureInterface.CaptureException e) {
            // Stage 1 shows the camera framework error dialog and stage -1 shows the permission
            // dialog, and both finish the activity when dismissed; any other stage is ignored.
            switch (stage) {
                case 1:
                    showFrameworkBugMessageAndExit();
                    break;
                case -1:
                    showPermissionDeniedDialogAndExit();
                    break;
            }
        }
    };

    // Event receivers
    private NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver() {
        // Both directions go through onNetworkStateChanged, so the capture pipeline, the
        // viewfinder and the tip text all see the same state.
        @Override
        protected void onConnected() {
            super.onConnected();
            CaptureActivity.this.onNetworkStateChanged(true);
        }

        @Override
        protected void onDisconnected() {
            super.onDisconnected();
            CaptureActivity.this.onNetworkStateChanged(false);
        }
    };

    private StatusViewManager mStatusViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData needs only the intent, so it can run before setContentView; it always leaves
        // mCaptureConfig non-null.
        this.initData();
        this.setContentView(R.layout.capture);

        initActionBar("扫一扫");

        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        captureInterface = new CaptureInterface(this, listener);

        // StatusViewManager looks up its TextView in its constructor, so it has to be built after
        // setContentView.
        mStatusViewManager = new StatusViewManager();
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewShadow = findViewById(R.id.view_shadow);
        viewTipsIv = findViewById(R.id.iv_tip);
        viewTipsTv = findViewById(R.id.tv_tip);

        viewShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TianyuConfig.setQRScanTip();
                mStatusViewManager.onGuideViewHide();
            }
        });

        // Seeds the viewfinder with the connectivity at creation time; later changes arrive
        // through networkStateReceiver.
        viewfinderView.setNetworkAvailable(NetworkStateReceiver.isConnected(this));

        // Registered here and unregistered in onDestroy, so it stays active while the activity is
        // paused.
        networkStateReceiver.registerReceiver(this);
    }

    private void initData() {
        mCaptureConfig = (QRAuthConfig) getIntent().getSerializableExtra(QRAuthConfig.class.getCanonicalName());
        if (mCaptureConfig == null) {
            mCaptureConfig = new QRAuthConfig();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean permitted;
        // On M and later the permission is requested once and the answer arrives in
        // onRequestPermissionsResult. Unlike the pre-M branch, this path goes on to
        // captureInterface.onResume with mHasPermission false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permitted = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            if (!permitted) {
                // mHasPermission starts true, so the first resume without the permission asks
                // once. Setting it false stops later resumes from asking again until
                // onRequestPermissionsResult reports a grant.
                if (mHasPermission) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION_REQUEST_CODE);
                }
                mHasPermission = false;
            }
        } else {
            // Before M the check goes through CommonUtils, and a refusal shows the denial dialog
            // and returns before the camera is touched.
            permitted = CommonUtils.checkPermission(this, Manifest.permission.CAMERA);
            if (!permitted) {
                showPermissionDeniedDialogAndExit();
                mHasPermission = false;
                return;
            }
        }

        captureInterface.onResume();

        viewfinderView.setCameraManager(captureInterface.getCameraManager());
    }

    @Override
    public final boolean hasCameraPermission() {
        return mHasPermission;
    }

    /**
     * A granted request sets mHasPermission and resumes capture directly. On a refusal, when the
     * platform would show no rationale, the denial dialog explains where to allow the camera
     * before exiting; otherwise the activity simply finishes.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                // grantResults is empty when the request was interrupted
                boolean result = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    mHasPermission = true;
                    captureInterface.onResume();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showPermissionDeniedDialogAndExit();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Called by networkStateReceiver on each connect and disconnect event.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        captureInterface.onNetworkStateChanged(isConnected);
        viewfinderView.setNetworkAvailable(isConnected);
        mStatusViewManager.onNetworkStateChanged(isConnected);
    }

    @Override
    protected void onPause() {
        captureInterface.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        networkStateReceiver.unregisterReceiver(this);
        captureInterface.onDestroy();
    }

    /**
     * The restart is queued on CaptureInterface's handler, so the preview resumes after delayMS,
     * while the tip text and the viewfinder are reset at once.
     */
    public final void restartPreviewAfterDelay(long delayMS) {
        // 1001: restart preview message
        captureInterface.getHandler().sendEmptyMessageDelayed(1001,
                delayMS);
        resetStatusView();
    }

    private void resetStatusView() {
        mStatusViewManager.onStartCapture();
        viewfinderView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismissing this dialog always finishes the activity, so there is no way back to scanning
     * from it.
     */
    protected void showPermissionDeniedDialogAndExit() {
        DialogUtils.showChoiceDialog(this, false, null,
                "请在“设置-应用-权限”中，允许”天谕“访问您的相机",
                null, this.getString(R.string.iknow), null, null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    protected void showFrameworkBugMessageAndExit() {
        DialogUtils.showChoiceDialog(this, false, null,
                getString(R.string.msg_camera_framework_bug), null,
                getString(R.string.btn_ok), null, null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        CaptureActivity.this.finish();
                    }
                });
    }

    @Override
    public SurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public final ResultPointCallback getResultPointCallback() {
        return null;
    }

    @Override
    public final QRAuthConfig getCaptureConfig() {
        return mCaptureConfig;
    }

    /**
     * The CheckBox's own checked state drives both its label and the torch, so the label always
     * names the next action; any other view is ignored.
     */
    public void openFlashLight(View view) {
        if (view instanceof CheckBox) {
            ((CheckBox) view).setText(((CheckBox) view).isChecked() ? "关闭闪光灯" : "打开闪光灯");
            captureInterface.setTorch(((CheckBox) view).isChecked());
        }
    }

    /**
     * Drives the tip text and the guide overlay from capture, decode and network events, reading
     * the outer views and captureInterface directly.
     */
    private final class StatusViewManager {
        private TextView tvCaptureTip;

        StatusViewManager() {
            this.tvCaptureTip = (TextView) findViewById(R.id.text_capture_tip);
        }

        /**
         * Losing the network shows a toast and leaves the tip as it is; regaining it restores the
         * scanning prompt.
         */
        void onNetworkStateChanged(boolean isConnected) {
            if (!isConnected) {
                ToastUtil.showToast("唉，网络不给力！请检查网络后再试试");
            } else {
                this.onStartCapture();
            }
        }

        void onStartCapture() {
            this.tvCaptureTip.setText("将二维码放入框内，手机需联网");
        }

        /**
         * Does nothing if the overlay is already visible or the framing rect is not known yet
         * (null or zero width), because the tips are placed relative to frame.top.
         */
        void onGuideViewShow() {
            if (viewShadow.getVisibility() != View.VISIBLE) {
                Rect frame = captureInterface.getCameraManager().getFramingRect();
                if (frame == null || frame.width() == 0) return;

                // Capture stays disabled while the overlay covers the preview, and onGuideViewHide
                // turns it back on.
                captureInterface.setEnabled(false);

                viewShadow.setVisibility(View.VISIBLE);
                // do animation
                float ivFromX = viewShadow.getWidth() + viewTipsIv.getWidth(),
                        ivToX = viewShadow.getWidth() / 2 - viewTipsIv.getWidth(),
                        ivFromY = frame.top - viewTipsIv.getHeight() * 0.33333334f,
                        ivToY = frame.top - viewTipsIv.getHeight() * 0.33333334f;
                // The offsets are relative to the icon's laid-out position. It slides horizontally
                // from past the right edge to left of centre, at a fixed height one third of its
                // own height above frame.top. With a 1080 px shadow and a 120 px icon, x runs from
                // 1200 to 540 - 120 = 420.
                TranslateAnimation anim =
                        new TranslateAnimation(ivFromX, ivToX, ivFromY, ivToY);
                // Fill-after keeps the views at their end offsets once the 50 ms animations end,
                // because a TranslateAnimation does not move the layout itself.
                anim.setFillAfter(true);
                anim.setDuration(50);
                anim.setInterpolator(new LinearInterpolator());
                // Mirrors the icon about its vertical axis over the same 50 ms as the slide.
                ObjectAnimator.ofFloat(viewTipsIv, "rotationY", 0, 180).setDuration(50).start();

                viewTipsIv.startAnimation(anim);

                // The text ends one icon width to the right of the icon's end x and one text
                // height above the icon's y. With the numbers above and a 300 px text view, x runs
                // from 1380 to 540 - 300 + 120 = 360.
                float tvFromX = viewShadow.getWidth() + viewTipsTv.getWidth(),
                        tvToX = viewShadow.getWidth() / 2 - viewTipsTv.getWidth() + viewTipsIv.getWidth(),
                        tvFromY = frame.top - viewTipsIv.getHeight() * 0.33333334f - viewTipsTv.getHeight(),
                        tvToY = frame.top - viewTipsIv.getHeight() * 0.33333334f - viewTipsTv.getHeight();
                anim =
                        new TranslateAnimation(tvFromX, tvToX, tvFromY, tvToY);
                anim.setFillAfter(true);
                anim.setDuration(50);
                anim.setInterpolator(new LinearInterpolator());
                viewTipsTv.startAnimation(anim);
            }
        }

        /**
         * Acts only while the overlay is visible, so repeated taps do not re-enable capture twice.
         */
        void onGuideViewHide() {
            if (viewShadow.getVisibility() == View.VISIBLE) {
                viewShadow.setVisibility(View.GONE);
                captureInterface.setEnabled(true);
            }
        }

        /**
         * Stays in place until onStartCapture, called on a preview restart or a reconnect, puts
         * the scanning prompt back.
         */
        void onDecoded() {
            this.tvCaptureTip.setText(R.string.msg_qr_decoded);
        }
    }

}
