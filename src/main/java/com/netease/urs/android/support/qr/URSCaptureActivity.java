/*
 * Drives the QR scan screen: a camera capture component decodes a code, the decoded text is sent
 * to the login SDK for QR verification, and a verified result is handed to a confirmation or
 * account-selection activity. Decoded results arrive through the capture listener, which calls
 * doVerify only when the network is connected. The SDK then calls back onSuccess or onError on
 * this activity. StatusViewManager owns the status overlay and is driven by those callbacks, by
 * network changes and by the progress hook. onResume gates capture on having a token and the
 * camera permission, and onPause pauses capture.
 */
package com.netease.urs.android.support.qr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;
import com.netease.pangu.tysite.qr.CaptureInterface;
import com.netease.pangu.tysite.qr.CaptureViewDelegate;
import com.netease.pangu.tysite.qr.QRAuthConfig;
import com.netease.pangu.tysite.qr.ViewfinderView;
import com.netease.urs.android.support.widget.Androids;
import com.netease.urs.android.support.widget.AnimationListenerAdapter;
import com.netease.urs.android.support.widget.DelayTask;
import com.netease.urs.android.support.widget.NetworkStateReceiver;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class URSCaptureActivity extends URSBaseQRActivity implements URSAPICallback,CaptureViewDelegate{
    static final Class TAG = URSCaptureActivity.class;

    /**
     * Accounts that can authorize, set by initData and filtered by removeInvalidTokens; may be
     * null, and a null or empty list makes onResume show the not-logged-in dialog.
     */
    private ArrayList<TokenBundle> mTokenBundles;
    private CaptureInterface captureInterface;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private QRAuthConfig mCaptureConfig;
    private StatusViewManager mStatusViewManager;
    private SparseArray<String> mErrorMessageMap;
    /**
     * Last decoded result; cleared on each resume and whenever the status view is reset for a new
     * capture.
     */
    private Result lastResult;
    /**
     * Receives events from the capture component; a decode while offline records the result but
     * neither verifies it nor changes the tip.
     */
    private CaptureInterface.OnCaptureEventListener listener=new CaptureInterface.OnCaptureEventListener() {
        @Override
        public void prepared() {
        }

        @Override
        public void onSuccess(Result result, Bitmap rawBitmap, float scaleFactor) {
            lastResult = result;
            // Subclass hook, run before the network check so it fires on every decode.
            onQRRecognized();
            if (NetworkStateReceiver.isConnected(URSCaptureActivity.this)) {
                // Verification is started first, and the tip then switches to the decoded state
                // while the SDK call is in flight.
                doVerify(result.getText());
                mStatusViewManager.onDecoded();
            }
        }

        @Override
        public void onStart() {
            viewfinderView.drawViewfinder();
        }

        @Override
        public void onFail(int error, CaptureInterface.CaptureException e) {
            // Only the initialization error ends the screen; any other failure code is ignored by
            // this listener.
            if (error == ERROR_INIT) { //camera open fail
                showFrameworkBugMessageAndExit();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Token and config setup runs before the layout is inflated, so it must not touch any
        // views.
        initData();

        setContentView(R.layout.activity_capture);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        captureInterface = new CaptureInterface(this,listener);
        // StatusViewManager looks up its views in its constructor, so it must be created after
        // setContentView.
        mStatusViewManager=new StatusViewManager();

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // The initial offline state comes from a direct check; later changes arrive through
        // onNetworkStateChanged.
        viewfinderView.setNetworkAvailable(NetworkStateReceiver.isConnected(this));
    }

    /**
     * Resolves tokens from the intent's QRAuthConfig, using a default config when none is passed.
     * SOURCE_LOCAL replaces the configured list with the locally stored token, and SOURCE_AUTO
     * does so only when that list is null or empty; an empty local token leaves the configured
     * list as it is. The result is then filtered.
     */
    private void initData() {
        mErrorMessageMap = Commons.errorMessageMap(this, R.array.qr_verfiy_errors, R.array.qr_common_errors);
        mCaptureConfig=(QRAuthConfig) getIntent().getSerializableExtra(QRAuthConfig.class.getCanonicalName());
        if (mCaptureConfig==null){
            mCaptureConfig=new QRAuthConfig();
        }
        mTokenBundles = mCaptureConfig.getTokenBundles();
        int tkSource=mCaptureConfig.getTokenSource();
        if (tkSource == QRAuthConfig.SOURCE_LOCAL||(tkSource == QRAuthConfig.SOURCE_AUTO &&Commons.isCollectionEmpty(mTokenBundles))) {
            if (!TextUtils.isEmpty(NEConfig.getToken())) {
                mTokenBundles = new ArrayList<TokenBundle>();
                mTokenBundles.add(new TokenBundle(NEConfig.getToken(), NEConfig.getUserName()));
            }
        }
        removeInvalidTokens();
    }

    /**
     * Keeps only bundles whose verify() returns true, in a new list; a null list stays null, so
     * callers still handle null.
     */
    private void removeInvalidTokens() {
        if (mTokenBundles != null) {
            ArrayList<TokenBundle> bundles = new ArrayList<TokenBundle>();
            for (TokenBundle tokenBundle : mTokenBundles) {
                if (tokenBundle.verify()) {
                    bundles.add(tokenBundle);
                }
            }
            this.mTokenBundles = bundles;
        }
    }

    protected void onQRRecognized() {
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.text_scan);
    }

    @Override
    protected int getTitlebarColor(){
        // Masks the alpha byte of the base color with 0xbb to make the bar translucent; for
        // example opaque 0xFF336699 becomes 0xBB336699.
        return super.getTitlebarColor()&0xbbffffff;
    }

    /**
     * Starts the SDK QR_VERIFY call with the decoded text, also passing it as the request tag so
     * onSuccess can forward it to the overlay. The progress hook shows the verifying overlay, and
     * the builder is given a 500 ms minimum interval.
     */
    private void doVerify(String qrcode) {
        Trace.p(TAG, "Start QR Auth:%s", qrcode);

        URSdk.customize(this)
                .setMinInterval(500, TimeUnit.MILLISECONDS)
                .setProgress(new Progress() {
                    @Override
                    public void onProgress() {
                        mStatusViewManager.onVerify();
                    }

                    @Override
                    public void onDone(boolean success) {
                    }
                }).setTag(qrcode)
                .build()
                .ursComms(URSAPI.QR_VERIFY, qrcode, "");
    }

    /**
     * Shows the decoded text; the button and cancel paths all restart capture, and the second
     * button also sends the text for verification.
     */
    private void showSuccessDialog(final Result result){
        new AlertDialog.Builder(this)
                .setTitle("Success")
                .setMessage(result.getText())
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        captureInterface.startCaptureAndDecode();
                    }
                }).setNegativeButton("Auth", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        captureInterface.startCaptureAndDecode();
                        doVerify(result.getText());
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        captureInterface.startCaptureAndDecode();
                    }
                }).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no token the not-logged-in dialog is shown and capture is not started.
        if (Commons.isCollectionEmpty(mTokenBundles)){
            showNotLoginDialogAndExit();
            return;
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // On API 23 and up the permission is requested only while mHasPermission is still
            // true, so the prompt is raised once until a grant sets the flag again; the flag is
            // then cleared and the method goes on to the capture calls below.
            if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                if (mHasPermission){
                    requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_REQUEST_CODE);
                }
                mHasPermission=false;
            }
        }else{
            // Before API 23 there is no runtime request, so a missing camera permission only shows
            // a toast and skips starting capture.
            if (!Androids.checkPermission(this, Manifest.permission.CAMERA)){
                Toast.makeText(this,"请配置相机权限", Toast.LENGTH_SHORT).show();
                mHasPermission=false;
                return;
            }
        }

        captureInterface.onResume();

        // The viewfinder gets the camera manager only after capture has resumed.
        viewfinderView.setCameraManager(captureInterface.getCameraManager());

        lastResult = null;
    }


    /**
     * Request code matched in onRequestPermissionsResult.
     */
    protected static final int CAMERA_PERMISSION_REQUEST_CODE=563;

    /**
     * Starts true so the first resume may request the camera permission; cleared when the
     * permission is found missing, set again only on a grant, and reported through
     * hasCameraPermission.
     */
    private boolean mHasPermission=true;

    @Override
    public final boolean hasCameraPermission() {
        return mHasPermission;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==CAMERA_PERMISSION_REQUEST_CODE){
            // an interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                mHasPermission=true;
                // A grant sets the flag and starts capture directly.
                captureInterface.onResume();
            }else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                showPermissionDeniedDialogAndExit();
            }else{
                finish();
            }
        }
    }

    /**
     * Fans the network change out to the viewfinder, the capture component and the status overlay.
     */
    @Override
    protected final void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        viewfinderView.setNetworkAvailable(isConnected);
        captureInterface.onNetworkStateChanged(isConnected);
        mStatusViewManager.onNetworkStateChanged(isConnected);
    }


    @Override
    protected void onPause() {
        Trace.p(this.getClass(),"onPause");
        // Capture is paused before the base class pause runs.
        captureInterface.onPause();
        super.onPause();
    }

    /**
     * Posts DECODE_RESTART_PREVIEW_ID to the capture handler after delayMs, but resets the tip,
     * viewfinder and lastResult at once rather than after the delay.
     */
    public final void restartPreviewAfterDelay(long delayMs) {
        captureInterface.getHandler().sendEmptyMessageDelayed(DECODE_RESTART_PREVIEW_ID, delayMs);
        resetStatusView();
    }

    private static final int DECODE_RESTART_PREVIEW_ID =1001;

    private void resetStatusView() {
        mStatusViewManager.onStartCapture();
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }


    /**
     * This dialog and the two below finish the activity both on the button and on cancel, so the
     * screen does not stay open behind a dismissed dialog.
     */
    protected void showNotLoginDialogAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_no_token));
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        builder.show();
    }

    protected void showPermissionDeniedDialogAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_camera_permission_denied));
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        builder.show();
    }

    protected void showFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A new callback wrapping the viewfinder is built on every call.
     */
    @Override
    public final ResultPointCallback getResultPointCallback() {
        return new ViewfinderResultPointCallback(viewfinderView);
    }

    @Override
    public final QRAuthConfig getCaptureConfig() {
        return mCaptureConfig;
    }

    /**
     * SDK success for QR_VERIFY; the tag is the decoded text set in doVerify and goes to the
     * overlay, which opens the next screen. With no tag the overlay is left unchanged.
     */
    @Override
    public final void onSuccess(URSAPI ursapi, Object result, Object tag) {
        Trace.p(TAG,"QR Auth Success:%s",result);
        if (tag!=null)
            mStatusViewManager.onSuccess((String) tag);
    }

    /**
     * Errors that interruptError consumes are not shown; the rest go to the overlay, which later
     * restarts the preview.
     */
    @Override
    public final void onError(URSAPI ursapi, int errorCategory, int errorCode, Object result, Object tag) {
        Trace.p(TAG,"QR Auth Failed:[%s]%s",errorCode,result);
        if(!interruptError(errorCategory,errorCode,result))
            mStatusViewManager.onError(errorCategory, errorCode);
    }

    /**
     * Owns the verify overlay (progress, result icon and text) and the capture tip below the
     * viewfinder.
     */
    private final class StatusViewManager{
        private View layoutVerify;
        private View progressView;
        private View iconVerifiedView;
        private TextView textVerifyView;
        private View iconCaptureTip;
        private TextView textCaptureTip;
        public StatusViewManager(){
            layoutVerify = findViewById(R.id.layout_verify_status);
            progressView = findViewById(R.id.circular_progressbar);
            iconVerifiedView = findViewById(R.id.ic_verified);
            textVerifyView = (TextView) findViewById(R.id.text_verifying);

            layoutVerify.setVisibility(View.INVISIBLE);

            textCaptureTip = (TextView) findViewById(R.id.text_capture_tip);
            iconCaptureTip = findViewById(R.id.qr_ic_capture_tip);
        }

        /**
         * Called by the progress hook; the visibility check makes repeated progress calls do
         * nothing while the overlay is up.
         */
        public void onVerify(){
            if (layoutVerify.getVisibility()!=View.VISIBLE){
                layoutVerify.setVisibility(View.VISIBLE);
                iconVerifiedView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                textVerifyView.setText(R.string.msg_verifying);

                // The show animation starts from a pre-draw listener, so it runs on the first
                // frame after the overlay becomes visible; the listener removes itself so later
                // frames do not restart it.
                layoutVerify.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        Animation anim=getAnimation(true);
                        anim.setAnimationListener(new AnimationListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });
                        layoutVerify.startAnimation(anim);
                        layoutVerify.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            }
        }

        /**
         * Going offline hides the verify overlay and shows a warning tip; coming back online
         * restores the normal capture tip.
         */
        public void onNetworkStateChanged(boolean isConnected) {
            if(!isConnected){
                layoutVerify.setVisibility(View.INVISIBLE);
                iconCaptureTip.setVisibility(View.VISIBLE);
                iconCaptureTip.setBackgroundResource(R.drawable.qr_ic_warn);
                textCaptureTip.setText(R.string.msg_no_network_on_capture);
            }else{
                onStartCapture();
            }
        }

        public void onStartCapture(){
            textCaptureTip.setText(R.string.msg_capture_tip);
            iconCaptureTip.setVisibility(View.INVISIBLE);
        }

        public void onDecoded(){
            textCaptureTip.setText(R.string.msg_qr_decoded);
            iconCaptureTip.setVisibility(View.VISIBLE);
            iconCaptureTip.setBackgroundResource(R.drawable.qr_ic_round_tick);
        }

        /**
         * Shows the message mapped for the code, or a formatted generic message containing the
         * code, then after a delay plays the hide animation and restarts the preview at once.
         */
        public void onError(int errorCategory, final int code){
            textVerifyView.setText(mErrorMessageMap.get(code, getString(R.string.msg_verify_error, code)));
            progressView.setVisibility(View.GONE);
            iconVerifiedView.setVisibility(View.VISIBLE);
            iconVerifiedView.setBackgroundResource(R.drawable.qr_ic_error);

            new DelayTask(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Animation anim=getAnimation(false);
                    anim.setAnimationListener(new AnimationListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            // The overlay is hidden only when the hide animation ends, so it does
                            // not vanish mid-animation.
                            layoutVerify.setVisibility(View.INVISIBLE);
                        }
                    });
                    layoutVerify.startAnimation(anim);
                    restartPreviewAfterDelay(0L);
                    return false;
                }
            }).schedule(code==501?1500L:1000);
        }

        /**
         * After 500 ms builds the intent for the next screen with the fillIntent extras and the
         * scan result, starts it and finishes this activity.
         */
        public void onSuccess(final String scanResult){
            textVerifyView.setText(R.string.msg_verified);
            progressView.setVisibility(View.GONE);
            iconVerifiedView.setVisibility(View.VISIBLE);
            iconVerifiedView.setBackgroundResource(R.drawable.qr_ic_verified);

            new DelayTask(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    Intent qrAuthConfirmIntent = new Intent();
                    fillIntent(qrAuthConfirmIntent);
                    qrAuthConfirmIntent.putExtra("EXTRAS_SCAN_RESULT", scanResult);

                    // A single account goes straight to the auth activity with that bundle;
                    // otherwise the whole list goes to account selection, with the auth activity
                    // class it should open next.
                    if (mTokenBundles.size() == 1) {
                        TokenBundle tokenBundle = mTokenBundles.get(0);
                        qrAuthConfirmIntent.putExtra(TokenBundle.intentKey(), tokenBundle);
                        qrAuthConfirmIntent.setClass(URSCaptureActivity.this, getAuthActivity());
                    } else {
                        qrAuthConfirmIntent.putExtra(TokenBundle.intentListKey(), mTokenBundles);
                        qrAuthConfirmIntent.putExtra(URSQRAuthActivity.class.getCanonicalName(),getAuthActivity());
                        qrAuthConfirmIntent.setClass(URSCaptureActivity.this, getAccountSelectActivity());
                    }
                    startActivity(qrAuthConfirmIntent);
                    finish();
                    return true;
                }
            }).schedule(500);
        }

    }

    /**
     * Subclasses may override this and getAuthActivity to use their own account-selection or auth
     * screens.
     */
    protected Class<? extends URSAccountSelectActivity> getAccountSelectActivity() {
        return URSAccountSelectActivity.class;
    }

    protected Class<? extends URSQRAuthActivity> getAuthActivity() {
        return URSQRAuthActivity.class;
    }

    /**
     * Builds the shared pop animation: showing scales from 0.5 to 1 about the view's center and
     * fades alpha from 0.3 to 1 with a 1.2 overshoot, hiding runs the reverse without overshoot,
     * and both last 300 ms.
     */
    static Animation getAnimation(boolean show){
        AnimationSet as = new AnimationSet(true);
        float from = show ? 0.5f : 1f;
        float to = show ? 1f : 0.5f;

        float fromY = show ? 0.5f : 1f;
        float toY = show ? 1f : 0.5f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, fromY, toY,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(show ? 0.3f : 1f, !show ? 0.3f : 1f);
        as.addAnimation(scaleAnimation);
        as.addAnimation(alphaAnimation);
        as.setDuration(300);
        if (show){
            as.setInterpolator(new OvershootInterpolator(1.2f));
        }
        return as;
    }
}
