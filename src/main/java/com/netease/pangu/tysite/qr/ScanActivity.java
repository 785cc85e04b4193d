/*
 * Runs a QR scan screen that checks camera permission on each resume, drives live capture through
 * a CaptureInterface, and can also decode a picture picked from the album. Live results arrive in
 * the capture listener; album images are decoded by a task handed to runOnNotMainThread and then
 * brought back to the UI thread. Both paths turn the content into a ResultHandler, whose callback
 * finishes the activity on success or restarts preview after 100 ms on failure. A
 * NetworkStateReceiver, registered in onCreate and unregistered in onDestroy, passes connectivity
 * to the capture object, the viewfinder and the tip text.
 */
package com.netease.pangu.tysite.qr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.client.result.TextParsedResult;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.qr.encode.QRCodeDecoder;
import com.netease.pangu.tysite.qr.result.ResultHandler;
import com.netease.pangu.tysite.qr.result.ResultHandlerFactory;
import com.netease.pangu.tysite.utils.CommonUtils;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.netease.pangu.tysite.utils.NetworkStateReceiver;
import com.netease.pangu.tysite.utils.OnTaskCallback;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class ScanActivity extends ActionBarActivity implements CaptureInterface.NetworkStateChangedListener, CaptureViewDelegate {

    /**
     * Matched in onRequestPermissionsResult to pick the camera request out of other permission
     * results.
     */
    protected static final int CAMERA_PERMISSION_REQUEST_CODE = 0x233;
    private StatusViewManager mStatusViewManager;
    private static final String TAG = "CaptureActivity";
    private SurfaceView surfaceView;
    private CaptureInterface captureInterface;
    /**
     * Receives live-capture events from captureInterface; prepared is left empty.
     */
    private CaptureInterface.OnCaptureEventListener listener = new CaptureInterface.OnCaptureEventListener() {
        @Override
        public void prepared() {

        }

        @Override
        public void onSuccess(com.google.zxing.Result result, Bitmap bitmap, float scaleFactor) {
            //判断网络
            if (NetworkStateReceiver.isConnected(ScanActivity.this)) {
                // Reached only while connected; offline, this callback returns without using the
                // result or restarting preview.
                mStatusViewManager.onDecoded();

                // A null handler means the content matched no known type, so a toast is shown and
                // preview restarts after 100 ms so scanning continues.
                ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(ScanActivity.this, result);
                if (resultHandler == null) {
                    ToastUtil.showToast("未识别的二维码");
                    restartPreviewAfterDelay(100);
                } else {
                    // On success the activity finishes; on failure scanning resumes after 100 ms,
                    // which also resets the tip text and shows the viewfinder.
                    resultHandler.dispatch(new OnTaskCallback() {
                        private static final long serialVersionUID = 6410093809284054671L;

                        @Override
                        public void success() {
                            Crashlytics.log("ResultHandler dispatch success");
                            finish();
                        }

                        @Override
                        public void fail(int code) {
                            restartPreviewAfterDelay(100);
                            Crashlytics.log("ResultHandler dispatch error");
                        }
                    });
                }
            }

        }

        @Override
        public void onStart() {
            //绘制扫码窗口及光栅 scanArea, laserLine, border
            viewfinderView.drawViewfinder();

        }

        @Override
        public void onFail(int code, CaptureInterface.CaptureException e) {
            // Only the runtime and init error codes are handled, each with a dialog that finishes
            // the activity on dismiss; any other code leaves the screen open with no message.
            if (code == ERROR_RUNTIME) {
                showPermissionDeniedDialogAndExit();
            } else if (code == ERROR_INIT) {
                showFrameworkBugMessageAndExit();
            }
        }
    };
    /**
     * Read from the launching intent in initData, or a default instance; handed out through
     * getCaptureConfig.
     */
    private QRAuthConfig mCaptureConfig;
    /**
     * Reported through hasCameraPermission; true by default, so nothing counts as denied before
     * onResume has run its check.
     */
    private boolean mHasPermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the capture object is created below, so getCaptureConfig never returns null
        // from then on.
        initData();
        setContentView(R.layout.capture);
        initActionBar("扫一扫", new int[]{R.string.album}, new int[]{0});
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        // Created before the receiver is registered, because the receiver's callbacks call into
        // captureInterface and mStatusViewManager.
        captureInterface = new CaptureInterface(this, listener);
        mStatusViewManager = new StatusViewManager();
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // Seeds the viewfinder with the current connectivity, so the laser state is set before any
        // receiver callback arrives.
        viewfinderView.setNetworkAvailable(NetworkStateReceiver.isConnected(this));
        networkStateReceiver.registerReceiver(this);
    }

    private void initData() {
        // The extra key is the config class's canonical name; a missing extra falls back to a
        // default config.
        mCaptureConfig = (QRAuthConfig) getIntent().getSerializableExtra(QRAuthConfig.class.getCanonicalName());
        if (mCaptureConfig == null) {
            mCaptureConfig = new QRAuthConfig();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From M on, a missing permission is requested once; a denial that may not be asked again
        // opens the exit dialog. The flag stays false until onRequestPermissionsResult grants it.
        // Before M, a missing permission returns early and capture is never resumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (mHasPermission) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                }
                mHasPermission = false;
            }
        } else if (!CommonUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            showPermissionDeniedDialogAndExit();
            mHasPermission = false;
            return;
        }

        // On M and later this is reached even while permission is still missing, with
        // mHasPermission false; the viewfinder then gets the camera manager it reads the framing
        // rect from.
        captureInterface.onResume();
        viewfinderView.setCameraManager(captureInterface.getCameraManager());
    }

    @Override
    public final boolean hasCameraPermission() {
        return mHasPermission;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // an interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The flag is set before resuming so hasCameraPermission already reports true
                // while capture starts. A denial closes the screen, with the exit dialog when the
                // permission may not be asked again.
                mHasPermission = true;
                captureInterface.onResume();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showPermissionDeniedDialogAndExit();
            } else {
                finish();
            }
        }

    }


    /**
     * Both connectivity callbacks lead into onNetworkStateChanged with the new state.
     */
    private NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver() {
        @Override
        protected void onConnected() {
            super.onConnected();
            ScanActivity.this.onNetworkStateChanged(true);
        }

        @Override
        protected void onDisconnected() {
            super.onDisconnected();
            ScanActivity.this.onNetworkStateChanged(false);
        }
    };


    @Override
    public void onNetworkStateChanged(boolean connected) {
        // Updates three things: the capture object, the laser drawing, and the tip text, which
        // shows a toast when offline or restores the prompt when online.
        captureInterface.onNetworkStateChanged(connected);
        viewfinderView.setNetworkAvailable(connected);
        mStatusViewManager.onNetworkStateChanged(connected);
    }


    @Override
    protected void onPause() {

        captureInterface.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        networkStateReceiver.unregisterReceiver(this);
        captureInterface.onDestroy();
    }

    private ViewfinderView viewfinderView;

    /**
     * Click handler for the torch CheckBox: the label switches between the turn-off and turn-on
     * text to match the checked state, and the torch follows it. Views of other types are ignored.
     */
    public void openFlashLight(View view) {
        if (view instanceof CheckBox) {
            ((CheckBox) view).setText(((CheckBox) view).isChecked() ? "关闭闪光灯" : "打开闪光灯");
            captureInterface.setTorch(((CheckBox) view).isChecked());
        }
    }

    @Override
    protected void onActionBarActionFirstClick() {
        super.onActionBarActionFirstClick();

        // The pick comes back through onActivityResult with ImageUtils.REQUEST_CODE_PICK_IMAGE.
        ImageUtils.startImagePick(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageUtils.REQUEST_CODE_PICK_IMAGE:
                // A cancelled pick exits silently; a missing URI shows a failure toast.
                if (Activity.RESULT_OK != resultCode) {
                    break;
                }
                if (data == null || data.getData() == null) {
                    ToastUtil.showToast("获取图片失败!");
                    break;
                }
                // Logs a camera event with an empty property map before decoding starts.
                SystemContext.getInstance().trackServicesEventMap("camera", new HashMap());
                handlePhotoDecode(data.getData());
                break;
            default:
                break;
        }
    }

    private void handlePhotoDecode(@NonNull Uri uri) {
        // The URI is resolved to a filesystem path; an empty or null path ends with a failure
        // toast.
        String filePath = ImageUtils.getPath(this, uri);

        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.showToast("获取图片失败!");
            return;
        }

        try {
            // Nothing is decoded once the activity is finishing.
            if (!ContextUtils.isFinishing(this)) {
                FileInputStream in = new FileInputStream(new File(filePath));
                final Bitmap bitmap;
                try {
                    // The finally block closes the stream whether or not decoding throws; a null
                    // bitmap means the file could not be decoded as an image.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    FileUtils.closeQuietly(in);
                }

                if (bitmap != null) {
                    // Live capture is disabled while the album image is decoded; decodeHandle
                    // enables it again on every outcome except a successful dispatch, which
                    // finishes the activity.
                    captureInterface.setEnabled(false);
                    runOnNotMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The decoded string, possibly empty, is passed to decodeHandle from
                            // the background thread.
                            decodeHandle(QRCodeDecoder.decode(bitmap, 10));
                        }
                    });
                } else {
                    ToastUtil.showToast("获取图片失败!");
                }
            }

        } catch (FileNotFoundException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            captureInterface.setEnabled(true);
        }
    }

    /**
     * Posts to the UI thread because it is called from the background decode. The raw text is
     * wrapped in a TextParsedResult so the same ResultHandlerFactory used for camera results can
     * classify it.
     */
    private void decodeHandle(final String parseContent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(parseContent)) {
                    ToastUtil.showToast("未发现二维码");
                    captureInterface.setEnabled(true);
                } else {
                    TextParsedResult textParsedResult = new TextParsedResult(parseContent, "default");
                    ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(ScanActivity.this, textParsedResult);

                    if (resultHandler == null) {
                        ToastUtil.showToast("未识别的二维码");
                        captureInterface.setEnabled(true);
                        restartPreviewAfterDelay(100);
                    } else {
                        resultHandler.dispatch(new OnTaskCallback() {
                            private static final long serialVersionUID = -5023065233514064090L;

                            @Override
                            public void success() {
                                Crashlytics.log("ResultHandler dispatch local success");
                                finish();
                            }

                            @Override
                            public void fail(int code) {
                                captureInterface.setEnabled(true);
                                restartPreviewAfterDelay(100);
                                Crashlytics.log("ResultHandler dispatch local error");
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Queues RESTART_PREVIEW on the capture handler and resets the status views at once, not after
     * the delay. Example: restartPreviewAfterDelay(100) sets the tip text and shows the viewfinder
     * now, and the handler gets the restart message about 100 ms later.
     */
    public final void restartPreviewAfterDelay(long delayMS) {
        captureInterface.getHandler().sendEmptyMessageDelayed(
                Status.RESTART_PREVIEW, delayMS);
        resetStatusView();
    }

    private void resetStatusView() {
        mStatusViewManager.onStartCapture();
        viewfinderView.setVisibility(View.VISIBLE);
    }


    /**
     * start permission check dialog
     * 相机权限如果没有打开，则显示提示弹窗，弹窗消失后，退出此界面
     */
    protected void showPermissionDeniedDialogAndExit() {
        // However the dialog is dismissed, the activity finishes.
        DialogUtils.showChoiceDialog(this, false, null, "请在“设置-应用-权限”中，允许”天谕“访问您的相机", null, getString(R.string.iknow), null, null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * start frame work bug dialog
     * 相机打开失败，则显示提示弹窗，弹窗消失后，退出此界面
     */
    protected void showFrameworkBugMessageAndExit() {
        // As with the permission dialog, dismissing this one finishes the activity.
        DialogUtils.showChoiceDialog(this, false, null, getString(R.string.msg_camera_framework_bug), null, getString(R.string.btn_ok), null, null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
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
     * Controls the tip text under the viewfinder. It must be constructed after setContentView,
     * because its field initializer looks up the TextView.
     */
    private final class StatusViewManager{

        private TextView tvCaptureTip = (TextView) findViewById(R.id.text_capture_tip);

        /**
         * Going offline only shows a toast and leaves the tip text unchanged; coming back online
         * restores the capture prompt.
         */
        void onNetworkStateChanged(boolean available) {
            if (!available) {
                ToastUtil.showToast("唉，网络不给力！请检查网络后再试试");
            } else {
                onStartCapture();
            }
        }

        void onStartCapture() {
            tvCaptureTip.setText("将二维码放入框内，手机需联网");

        }

        /**
         * Set as soon as a live result arrives, before a handler is chosen for it.
         */
        void onDecoded() {
            tvCaptureTip.setText(R.string.msg_qr_decoded);
        }
    }

}
