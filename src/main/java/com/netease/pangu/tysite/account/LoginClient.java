/*
 * Contract shared by every login back end. It covers the popup login, which takes one of three
 * target codes, the silent password login, which reports through LoginCallBack, account
 * verification, the token and registration calls, and logout with its lifecycle steps. Two nested
 * listener types report results: GlobalLoginListener for process-wide state changes and
 * LoginCallBack for each single request.
 */
package com.netease.pangu.tysite.account;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

/**
 * 添加登录相关的逻辑
 */
public interface LoginClient {
    String KEY_PUSH_INFO = "key_pushInfo_";

    void setGlobalLoginListener(GlobalLoginListener listener);

    /**
     * Android IntDef, so lint flags a target argument that is not one of the three constants
     * below.
     */
    @IntDef(value = {TARGET_FEIHUO, TARGET_SHUNWANG, TARGET_YIYOU})
    @interface Target {
    }

    /**
     * AccountProxy sends targets 21 and 14 to the third-party client and 99 to the yiyou client.
     */
    int TARGET_FEIHUO = 21;
    int TARGET_SHUNWANG = 14;
    int TARGET_YIYOU = 99;

    void init(@NonNull Context context);

    /**
     * 请求弹出登录窗口
     *
     * @param activity 来源Activity
     * @param target   目标账号体系
     */
    void requestLogin(@NonNull Activity activity, @Target int target);

    /**
     * 请求静默登录
     *
     * @param account  账号名
     * @param password 密码
     * @param goal     登录回调
     */
    void requestLogin(String account, String password, LoginCallBack goal);


    void verify(Account account, LoginCallBack callback);

    int verifyWithOutServerError(Account account);

    void updateToken();

    void register();

    /**
     * 退出登录
     *
     * @param account 退出的账号
     */
    void logout(Account account);

    void reset(@NonNull Context context);

    /**
     * 取消当前的所有请求
     */
    void quit();

    void destroy();

    void checkToken();

    /**
     * 本地登录状态改变监听
     */
    interface GlobalLoginListener {
        void afterLogin(Account account, int state);
    }

    /**
     * 登录回调
     */
    interface LoginCallBack {
        //登录前
        void beforeLogin();

        //成功
        void success();

        //失败
        void fail(int code);

        //登录后
        void afterLogin();
    }

}
