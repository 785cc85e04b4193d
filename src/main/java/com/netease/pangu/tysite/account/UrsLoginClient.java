/*
 * Logs in with a username and password in two stages: the URS SDK login, then a server check of
 * the token that the SDK leaves in NEConfig. requestLogin checks the input and starts the SDK
 * login. The SDK's success callback hands off to verifyToken, which builds an Account from
 * NEConfig on the single executor and lets the inherited processValidation handle the server
 * reply. onLoginResult turns the resulting code into success or fail on the caller's
 * LoginCallBack. requestURSLogin is a separate entry point that runs only the SDK login, using the
 * callback and progress set through Builder.
 */
package com.netease.pangu.tysite.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.constant.LoginErrorNum;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * 帐号密码登录：帐号密码经登录SDK取得token，再到服务器验证token，取得用户信息并保存帐号
 */
/**
 * 帐号密码登录：SDK登录后到服务器验证token；验证、帐号保存等与合作方登录相同，继承自UrsThirdPartLoginClient
 */
public class UrsLoginClient extends UrsThirdPartLoginClient {

    private static final String TAG = "UrsLoginClient";

    /**
     * Builder设置的回调和进度，只供requestURSLogin使用
     */
    private URSAPICallback mCallback;
    private Progress mProgress;

    /**
     * 帐号密码登录没有单独的登录页，由LoginActivity调用requestLogin(String, String, LoginCallBack)
     */
    @Override
    public void requestLogin(@NonNull Activity activity, @Target int target) {

    }

    /**
     * 帐号密码登录：SDK登录成功后验证token并保存帐号，结果通过callBack通知
     */
    @Override
    public void requestLogin(String username, String password, final LoginCallBack callBack) {
        // beforeLogin is called before the input check so that every path, including the early
        // failure, is closed by the afterLogin that onLoginResult sends.
        if (callBack != null) {
            callBack.beforeLogin();
        }
        // TextUtils.isEmpty treats null as empty, so a missing username or password fails at once
        // and the SDK is never contacted.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            onLoginResult(callBack, LoginErrorNum.FAIL_NO_PWD_OR_USERNAME);
            return;
        }
        // Each call builds a fresh SDK request with its own anonymous callback, so the Builder's
        // mCallback and mProgress play no part on this path.
        URSdk.customize(new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, Object result, Object extra) {
                // The SDK's result object is ignored; verifyToken reads the id, token and key from
                // NEConfig instead.
                verifyToken(callBack);
            }

            @Override
            public void onError(URSAPI api, int category, int code, Object result, Object extra) {
                Log.d(TAG, "SDK登录失败 " + URSException.typeDescription(category) + code + " " + result);
                // Errors in the IO category become NETWORK_ERROR; for any other category the SDK's
                // own code is passed on, so the failure code may be an SDK code rather than a
                // LoginErrorNum constant.
                onLoginResult(callBack, category == URSException.IO ? LoginErrorNum.NETWORK_ERROR : code);
            }
        }).build().requestURSLogin(username, password);
    }

    /**
     * 用SDK登录取得的token到服务器验证，成功时保存帐号
     */
    private void verifyToken(final LoginCallBack callBack) {
        new AsyncTask<Void, Void, TwoTuple<Integer, String>>() {
            @Override
            protected TwoTuple<Integer, String> doInBackground(Void... params) {
                // The account is filled from the global NEConfig state left by the SDK login that
                // just succeeded.
                Account account = new Account();
                account.setToken(NEConfig.getToken());
                account.setInitUrs(NEConfig.getId());
                account.setUrsEncryptedKey(NEConfig.getKey());
                Map<String, String> param = new HashMap<>();
                param.put("id", account.getInitUrs());
                param.put("token", account.getToken());
                // This is a blocking GET on the background thread; processValidation parses the
                // reply, and the first element of its result is the code that onLoginResult checks
                // against 0.
                String json = HttpUpDownUtil.httpGet(getVerifyUrl(), param);
                return processValidation(account, json, false);
            }

            @Override
            protected void onPostExecute(TwoTuple<Integer, String> result) {
                super.onPostExecute(result);
                // Runs on the UI thread, so the callback methods are called on the main thread.
                onLoginResult(callBack, result.first);
            }
        }.executeOnExecutor(getSingleExecutor());
    }

    /**
     * Does nothing when there is no callback; code 0 means success and any other value goes to
     * fail, after which afterLogin closes the pair opened by beforeLogin.
     */
    private void onLoginResult(LoginCallBack callBack, int code) {
        if (callBack == null) {
            return;
        }
        if (code == 0) {
            callBack.success();
        } else {
            callBack.fail(code);
        }
        callBack.afterLogin();
    }

    /**
     * 使用Builder设置的回调和进度登录，SDK的结果直接交给该回调
     */
    public void requestURSLogin(String username, String password) {
        // No token verification follows on this path; whatever mCallback does with the SDK result
        // is the whole login.
        URSdk.customize(mCallback).setProgress(mProgress).build().requestURSLogin(username, password);
    }

    /**
     * 没有网页登录
     */
    @Nullable
    @Override
    public String getLoadUrl() {
        return null;
    }

    @Override
    public boolean matchRule(@Nullable String url) {
        return false;
    }

    @Override
    public void success(String username) {
        // The username is ignored; success only calls the inherited finish.
        finish();
    }

    @Override
    public void error(@Nullable Integer errorCode) {
        // Shows the description that LoginErrorNum gives for the code as a short, centred toast.
        ToastUtil.showToast(LoginErrorNum.getErrorDesp(errorCode), Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    /**
     * Builder is the only way to set mCallback and mProgress, which only requestURSLogin reads;
     * each build call returns a new client.
     */
    public static class Builder {
        private URSAPICallback callback;
        private Progress progress;

        public Builder setCallback(URSAPICallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setProgress(Progress progress) {
            this.progress = progress;
            return this;
        }

        public UrsLoginClient build() {
            UrsLoginClient client = new UrsLoginClient();
            client.mCallback = callback;
            client.mProgress = progress;
            return client;
        }
    }
}
