/*
 * Records which account is bound for push in a private SharedPreferences file: the bound user
 * name, plus the signature and expiry time taken from AppPushInfo. init stores the application
 * context and rebinds a user who is already logged in. bindAccount overwrites the record with the
 * current LoginInfo user, and cancelBindAccount clears it only when it names the given account.
 * Passing a null context makes the methods use the one stored by init, so init must have run first
 * in that case.
 */
package com.netease.pangu.tysite.common.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.pangu.tysite.common.model.AppPushInfo;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.LogUtil;

/**
 * 推送通道的帐号绑定。登录成功后把当前帐号（连同登录时拿到的推送签名 AppPushInfo）绑定到本机，
 * 切换或退出帐号时解绑；推送到达后由 PushMessageReceiver 处理，通知的点击 Intent 带 ACTION_PUSH_MESSAGE。
 */
public class PushMessageService {
    private static final String TAG = "PushMessageServiceTyite";

    public static final String ACTION_PUSH_MESSAGE = "com.netease.pangu.tysite.action.PUSH_MESSAGE";

    private static final String PREF_NAME = "push_message_service";
    private static final String KEY_BIND_ACCOUNT = "bind_account";
    private static final String KEY_BIND_SIGNATURE = "bind_signature";
    private static final String KEY_BIND_EXPIRE_TIME = "bind_expire_time";

    private static PushMessageService mInstance;

    private Context mContext;

    /**
     * A lazily created singleton; the method is synchronized so that concurrent first calls share
     * one instance.
     */
    public static synchronized PushMessageService getInstance() {
        if (mInstance == null) {
            mInstance = new PushMessageService();
        }
        return mInstance;
    }

    /**
     * 应用启动时调用；已登录的帐号重新绑定一次。
     */
    public static void init(Context context) {
        // The application context is preferred so the long-lived singleton does not hold on to an
        // activity.
        getInstance().mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (LoginInfo.getInstance().isLoginSuccess()) {
            getInstance().bindAccount(context);
        }
    }

    /**
     * 把当前登录的帐号绑定到推送通道；没有登录时什么也不做。
     */
    public void bindAccount(Context context) {
        String account = LoginInfo.getInstance().getUserName();
        if (TextUtils.isEmpty(account)) {
            LogUtil.i(TAG, "no account to bind");
            return;
        }
        AppPushInfo pushInfo = AppPushInfo.getInstance();
        // All three values are written in one apply, so the record is replaced as a whole; apply
        // commits to memory at once and writes to disk asynchronously.
        getPreferences(context).edit()
                .putString(KEY_BIND_ACCOUNT, account)
                .putString(KEY_BIND_SIGNATURE, pushInfo.getSignature())
                .putString(KEY_BIND_EXPIRE_TIME, pushInfo.getExpireTime())
                .apply();
        LogUtil.i(TAG, "bind account:" + account);
    }

    /**
     * 解除帐号 account 的绑定；当前绑定的不是它时不变。
     */
    public void cancelBindAccount(Context context, String account) {
        SharedPreferences pref = getPreferences(context);
        String bound = pref.getString(KEY_BIND_ACCOUNT, null);
        // A binding for another account is left alone, for example when "a" is bound and "b" is
        // cancelled; when nothing is bound, nothing changes either.
        if (bound == null || !bound.equals(account)) {
            return;
        }
        pref.edit().remove(KEY_BIND_ACCOUNT).remove(KEY_BIND_SIGNATURE).remove(KEY_BIND_EXPIRE_TIME).apply();
        LogUtil.i(TAG, "cancel bind account:" + account);
    }

    private SharedPreferences getPreferences(Context context) {
        // Falls back to the context stored by init when the caller passes null.
        Context ctx = context != null ? context : mContext;
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
