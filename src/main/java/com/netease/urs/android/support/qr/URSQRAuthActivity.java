/*
 * Confirms a scanned QR login for one account: it reads the scan result and token bundle from the
 * intent, shows a masked account name, and on the button press sends the SDK QR_AUTH request with
 * the scan result and that account's token. SDK results arrive through onSuccess and onError;
 * success closes the screen and sends a close broadcast, while errors and the offline case pop a
 * temporary status view. Network changes enable or disable the confirm button.
 */
package com.netease.urs.android.support.qr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.support.widget.AnimationListenerAdapter;
import com.netease.urs.android.support.widget.DelayTask;
import com.netease.urs.android.support.widget.NetworkStateReceiver;
import com.netease.urs.android.support.widget.ProgressButton;

import java.util.concurrent.TimeUnit;

public class URSQRAuthActivity extends URSBaseQRActivity implements URSAPICallback {

    /**
     * Milliseconds an SDK error message stays up before it is dismissed.
     */
    static final int DURATION = 1300;

    private ProgressButton mProgressButton;
    private View mLayoutAuthState;
    private TextView mTextAuthState;
    private TokenBundle mTokenBundle;

    private SparseArray<String> mErrorMessageMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The scan result is required; without it the activity finishes before inflating its
        // layout, so no views exist on that path.
        mQRResult = getIntent().getStringExtra("EXTRAS_SCAN_RESULT");

        if (TextUtils.isEmpty(mQRResult)) {
            Toast.makeText(this, "数据非法", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mErrorMessageMap = Commons.errorMessageMap(this, R.array.qr_common_errors, R.array.qr_auth_errors);

        setContentView(R.layout.activity_qr_auth_confirm);
        mProgressButton = (ProgressButton) findViewById(R.id.button_confirm);
        mProgressButton.setOnClickListener(mOnClickListener);

        mLayoutAuthState = findViewById(R.id.layout_auth_status);
        mTextAuthState = (TextView) findViewById(R.id.text_auth_status);

        mTokenBundle = (TokenBundle) getIntent().getSerializableExtra(TokenBundle.intentKey());

        // With no bundle in the intent the locally stored token and user name are used.
        if (mTokenBundle == null) {
            mTokenBundle = new TokenBundle(NEConfig.getToken(), NEConfig.getUserName());
        }

        showAuthTip();
    }

    /**
     * An empty user name shows a generic tip and hides the secondary tip; otherwise the name is
     * completed and masked before display.
     */
    private void showAuthTip() {
        TextView textUsername = (TextView) findViewById(R.id.text_username);
        String username = mTokenBundle.getUsername();
        if(TextUtils.isEmpty(username)){
            textUsername.setText(R.string.msg_login_tip_without_username);
            findViewById(R.id.text_tip).setVisibility(View.GONE);
        }else{
            username = fixUsername(username);
            textUsername.setText(proguardUsername(username));
        }
    }

    /**
     * A name without @ gets a fixed mail domain appended; a name that has one is returned
     * unchanged.
     */
    static String fixUsername(String username) {
        if (!username.contains("@")){
            username+="@163.com";
        }
        return username;
    }

    protected String proguardUsername(String username) {
        String[] parts = username.split("@");
        String localPart = parts[0];
        if (localPart.length() > 2) {
            String masked = localPart.charAt(0) + "*" + localPart.charAt(localPart.length() - 1);
            String domain = parts.length > 1 ? "@" + parts[1] : "";
            username = masked +domain;
        }
        return username;
    }

    @Override
    protected final void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        mProgressButton.setText(isConnected ? R.string.button_login : R.string.msg_offline);
        mProgressButton.setEnabled(isConnected);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Offline shows a short notice and disables the button until a network change enables
            // it again.
            if (!NetworkStateReceiver.isConnected(URSQRAuthActivity.this)) {
                showStateView("无网络", 1000);
                mProgressButton.setEnabled(false);
            } else {
                URSdk.customize(URSQRAuthActivity.this)
                        .setProgress(new Progress() {
                            @Override
                            public void onProgress() {
                                mProgressButton.setProgressVisible(true);
                            }

                            @Override
                            public void onDone(boolean success) {
                            }
                        })
                        .setMinInterval(500, TimeUnit.MILLISECONDS)
                        .build()
                        .ursComms(URSAPI.QR_AUTH, mQRResult, mTokenBundle.getToken());
            }
        }
    };

    @Override
    protected String getTitleText() {
        return getString(R.string.text_auth);
    }

    @Override
    public final void onSuccess(URSAPI ursapi, Object result, Object tag) {
        // Success shows a toast and finishes this screen, then sends the close broadcast action.
        onSuccess();
        sendBroadcast(new Intent("com.netease.urs.android.support.qr.CLOSE"));
    }

    @Override
    public final void onError(URSAPI ursapi, int errorCategory, int errorCode, Object result, Object tag) {
        // Errors consumed by interruptError are not shown; others display the mapped message, or a
        // generic one containing the code, for DURATION.
        if(!interruptError(errorCategory,errorCode,result))
            showStateView(mErrorMessageMap.get(errorCode, getString(R.string.msg_auth_error, errorCode)), DURATION);
    }

    /**
     * Hides the button's progress, shows the message with the pop-in animation, and dismisses it
     * after duration milliseconds.
     */
    private void showStateView(String msg, int duration) {
        mProgressButton.setProgressVisible(false);
        mLayoutAuthState.setVisibility(View.VISIBLE);
        mTextAuthState.setText(msg);


        Animation anim = URSCaptureActivity.getAnimation(true);
        mLayoutAuthState.startAnimation(anim);

        new DelayTask(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                dismissStateView();
                return true;
            }
        }).schedule(duration);
    }

    private void dismissStateView() {
        Animation anim = URSCaptureActivity.getAnimation(false);
        anim.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the hide animation ends, so the view stays visible while
                // it shrinks.
                mLayoutAuthState.setVisibility(View.GONE);
            }
        });
        mLayoutAuthState.startAnimation(anim);
    }

    private String mQRResult;

    public void onSuccess() {
        Toast.makeText(this, "已发送登录请求", Toast.LENGTH_SHORT).show();
        finish();
    }
}
