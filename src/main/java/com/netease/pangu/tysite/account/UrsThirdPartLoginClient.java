/*
 * Runs a third-party web login as an activity. requestLogin stores the chosen target in a static
 * field and launches this class for a result. getLoadUrl builds the login page URL from that
 * target, and matchRule checks each redirect URL for an encrypted result, decrypts it with the SDK
 * key and passes the two values to requestUserInfo. When the login ends, success returns the
 * username to the launching activity and error shows a toast. verify and verifyWithOutServerError
 * send the account's id and token to a verification endpoint and turn the reply into an error code
 * through processValidation, where 0 means success.
 */
package com.netease.pangu.tysite.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.constant.LoginErrorNum;
import com.netease.pangu.tysite.login.BaseThirdPartLoginActivity;
import com.netease.pangu.tysite.utils.AESUtil;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 网络用户身份统一系统
 */
public class UrsThirdPartLoginClient extends BaseThirdPartLoginActivity implements LoginClient {

    private static final String TAG = "UrsThirdPartLoginClient";

    /**
     * 获取loadUrl的基本地址
     */
    private static final String BASE_URL = "https://login.example/outerLogin/oauth2/connect.do";

    /**
     * 指定登录后跳转目标页面
     */
    private static final String TARGET_URL = "https://game.example";

    /**
     * 目标登录page,默认登录飞火游戏
     */
    private static int TARGET = TARGET_FEIHUO;

    /**
     * Set through setGlobalLoginListener and only read back by getGlobalListener; it is null until
     * the setter runs.
     */
    private GlobalLoginListener globalLoginListener;
    @Override
    public void init(@NonNull Context context) {
        // Initialization is requested only while the SDK has no key, and both callbacks only log
        // the outcome. matchRule calls this before it decrypts, because the key is needed for
        // that.
        if (TextUtils.isEmpty(NEConfig.getKey())) {
            URSdk.customize(new URSAPICallback() {
                @Override
                public void onSuccess(URSAPI api, Object result, Object extra) {
                    // Success is logged only if the key has actually been set by the time the
                    // callback runs.
                    if (!TextUtils.isEmpty(NEConfig.getKey())) {
                        Log.d(TAG, "初始化成功");
                    }
                }

                @Override
                public void onError(URSAPI api, int event, int mobSubscene, Object result, Object extra) {
                    Log.d(TAG, "初始化失败 " + result);
                }
            }).build().requestInitMobApp();
        } else {
            Log.d(TAG, "已经初始化成功");
        }
    }

    @Override
    public void requestLogin(@NonNull Activity activity, @Target int target) {
        // TARGET is static, so the activity instance started below reads the value written here
        // when getLoadUrl runs. A later requestLogin call changes the value for every instance.
        TARGET = target;
        Intent intent = new Intent(activity, UrsThirdPartLoginClient.class);
        // TARGET_FEIHUO gets the first title, and any other target value gets the second.
        String title = target == TARGET_FEIHUO ? "飞火帐号登录" : "顺网帐号登录";
        intent.putExtra("key:title", title);
        // Request code 1; success later sets RESULT_OK with a username extra for the caller.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void requestLogin(String username, String password, LoginCallBack callBack) {

    }

    @Override
    public void checkToken() {

    }

    /**
     * 验证
     */
    @Override
    public void verify(final Account account, final LoginCallBack callBack) {
        // The request runs on the executor from getSingleExecutor, and its outcome is handled in
        // onPostExecute. Whenever a callback is given, afterLogin is called after either success
        // or fail.
        new AsyncTask<Void, Void, TwoTuple<Integer, String>>() {
            @Override
            protected TwoTuple<Integer, String> doInBackground(Void... params) {
                // A null account skips the network request and reports UNKNOWN_ERROR.
                if (account == null) {
                    return Tuple.tuple(LoginErrorNum.UNKNOWN_ERROR, "");
                }
                Map<String, String> param = new HashMap<>();
                param.put("id", account.getInitUrs());
                param.put("token", account.getToken());
                String json = HttpUpDownUtil.httpGet(getVerifyUrl(), param);
                // The only difference from verifyWithOutServerError is the false flag passed here,
                // where that method passes true.
                return processValidation(account, json, false);
            }

            @Override
            protected void onPostExecute(TwoTuple<Integer, String> result) {
                super.onPostExecute(result);
                // Result code 0 means success; any other code is passed on to fail unchanged.
                if (result.first == 0) {
                    if (callBack != null) {
                        callBack.success();
                    }
                } else {
                    if (callBack != null) {
                        callBack.fail(result.first);
                    }
                }
                if (callBack != null) {
                    callBack.afterLogin();
                }
            }
        }.executeOnExecutor(getSingleExecutor());
    }

    @Override
    public int verifyWithOutServerError(Account account) {
        // Runs on the calling thread and blocks for the HTTP request. Unlike verify, it rejects a
        // null account or an empty id or token before any request is sent.
        if (account == null) {
            return LoginErrorNum.URS_USER_NOT_EXIST;
        }
        if (TextUtils.isEmpty(account.getInitUrs()) || TextUtils.isEmpty(account.getToken())) {
            return LoginErrorNum.FAIL_NO_PWD_OR_USERNAME;
        }
        Map<String, String> param = new HashMap<>();
        param.put("id", account.getInitUrs());
        param.put("token", account.getToken());
        String json = HttpUpDownUtil.httpGet(getVerifyUrl(), param);
        return processValidation(account, json, true).first;
    }

    @Override
    public void updateToken() {

    }

    @Override
    public void register() {

    }

    @Override
    public void logout(Account account) {

    }

    @Override
    public void reset(@NonNull Context cx) {

    }

    @Override
    public void quit() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void setGlobalLoginListener(GlobalLoginListener globalLoginListener) {
        this.globalLoginListener = globalLoginListener;
    }

    @Nullable
    @Override
    public String getLoadUrl() {
        // The query carries the current TARGET, the SDK id, the fixed product and display values,
        // and TARGET_URL as both url and url2. matchRule later recognizes the redirect back by
        // TARGET_URL.
        HashMap<String, String> param = new HashMap<>();
        param.put("target", String.valueOf(TARGET));
        param.put("id", NEConfig.getId());
        param.put("url2", TARGET_URL);
        param.put("url", TARGET_URL);
        param.put("product", "ty");                                        // 恒定值
        param.put("display", "mobile");                                    // 恒定值
        return HttpUpDownUtil.generateUrl(BASE_URL, param);
    }

    @NotNull
    @Override
    public String getVerifyUrl() {
        return "https://portal.game.example/m/security/verify.json";
    }

    @Nullable
    @Override
    public GlobalLoginListener getGlobalListener() {
        return globalLoginListener;
    }

    @Override
    public boolean matchRule(@Nullable String url) {
        // Requests SDK initialization if the key is still empty, since the key is used to decrypt
        // the result below.
        init(this);
        try {
            // Only URLs containing TARGET_URL are considered. For those, a non-empty result
            // parameter makes this return true even when decryption or parsing fails, because
            // those exceptions are caught inside.
            if (url != null && url.contains(TARGET_URL)) {
                Uri uri = Uri.parse(url);
                String result = uri.getQueryParameter("result");
                LogUtil.d(TAG, "result: " + result);

                if (!TextUtils.isEmpty(result)) {
                    try {
                        String decrypt = AESUtil.desEncrypt(result, NEConfig.getKey());
                        String[] res = decryptResult(decrypt);
                        if (res != null) {
                            LogUtil.d(TAG, "uid: " + res[0]);
                            // The two decrypted values go to requestUserInfo in the order they
                            // appear in the decrypted text.
                            requestUserInfo(res[0], res[1]);
                        } else {
                            LogUtil.d(TAG, "parse error:" + result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Size(2)
    private String[] decryptResult(String decrypt) {
        // Expects exactly two '&'-separated pairs, each with exactly one '=', and keeps only the
        // values: "a=1&b=2" gives {"1", "2"}, while "a=1", "a=1&b=2&c=3" and "a=1=2&b=2" give
        // null. Because split drops trailing empty strings, an empty value such as "a=&b=2" also
        // gives null, as does null or empty input.
        if (!TextUtils.isEmpty(decrypt)) {
            String[] arr = decrypt.split("&");
            if (arr.length == 2) {
                String[] id = arr[0].split("=");
                if (id.length == 2) {
                    String uid = id[1];
                    id = arr[1].split("=");
                    if (id.length == 2) {
                        return new String[]{uid, id[1]};
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void success(String username) {
        Intent intent = new Intent();
        intent.putExtra("username", username);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void error(@Nullable Integer errorCode) {
        // Shows the description for errorCode as a short centered toast; this does not finish the
        // activity.
        ToastUtil.showToast(LoginErrorNum.getErrorDesp(errorCode), Gravity.CENTER, Toast.LENGTH_SHORT);
    }
}
