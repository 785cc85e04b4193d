/*
 * Single shared entry point for accounts: stored-account calls go straight to AccountManager's
 * static methods, and login calls go to one of three LoginClient back ends built once in the
 * constructor. Which back end handles popup logins and verification depends on the domain marker
 * found in the account's user name: feihuo and shunwang names use the third-party client, yiyou
 * names use the yiyou client, and all others use the default URS client. Password logins and
 * verifications first reset mLastVerifyTime, so callers can read when the latest check started.
 * Token, registration, logout and lifecycle calls reach only the default client.
 */
package com.netease.pangu.tysite.account;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 账号adapter，面向上层
 */
public class AccountProxy implements AccountProvider, LoginClient {

    public static final String TAG = "AccountProxy";
    /**
     * Created lazily by getInstance under the class lock, then reused for the life of the process.
     */
    private static AccountProxy instance;
    private LoginClient client = null;
    private LoginClient yiyouClient = null;
    private LoginClient thirdPartClient = null;
    /**
     * Starts at construction time and is reset by initLastVerifyTime. Only the password logins and
     * the two verify methods reset it.
     */
    private long mLastVerifyTime = System.currentTimeMillis();

    /**
     * Private, so the single instance comes only from getInstance, and each back end is created
     * exactly once.
     */
    private AccountProxy() {
        client = new UrsLoginClient();
        yiyouClient = new YiYouLoginClient();
        thirdPartClient = new UrsThirdPartLoginClient();
    }

    /**
     * Synchronized on the class, so two threads calling this for the first time still share one
     * instance.
     */
    public synchronized static AccountProxy getInstance() {
        if (instance == null) {
            instance = new AccountProxy();
        }
        return instance;
    }

    @Override
    public void setGlobalLoginListener(GlobalLoginListener listener) {
        // The same listener is registered on all three back ends, so a login state change from any
        // account system reaches it.
        client.setGlobalLoginListener(listener);
        yiyouClient.setGlobalLoginListener(listener);
        thirdPartClient.setGlobalLoginListener(listener);
    }

    public long getLastVerifyTime() {
        return mLastVerifyTime;
    }

    public void initLastVerifyTime() {
        mLastVerifyTime = System.currentTimeMillis();
    }

    @Override
    public void init(@NonNull Context context) {
        client.init(context);
        thirdPartClient.init(context);
        yiyouClient.init(context);
    }


    @Override
    public void requestLogin(@NonNull Activity activity, @Target int target) {
        // There is no default case, so a target other than the three constants does nothing.
        // Feihuo and shunwang share the third-party client, and the target value tells it which
        // platform to open.
        switch (target) {
            case TARGET_FEIHUO:
            case TARGET_SHUNWANG:
                thirdPartClient.requestLogin(activity, target);
                break;
            case TARGET_YIYOU:
                yiyouClient.requestLogin(activity, target);
                break;
        }
    }

    @Override
    public void requestLogin(String userName, String password, LoginCallBack callback) {
        // Always uses the default URS client, whatever domain the user name has.
        initLastVerifyTime();
        client.requestLogin(userName, password, callback);
    }

    public void requestCustomLogin(String userName, String password, URSAPICallback callback, Progress progress) {
        initLastVerifyTime();
        // Builds a separate UrsLoginClient with the caller's callback and progress instead of
        // using the shared client, so the result goes straight to the URSAPICallback and not to a
        // LoginCallBack.
        UrsLoginClient ursLoginClient = new UrsLoginClient.Builder().
                setCallback(callback).
                setProgress(progress).
                build();
        ursLoginClient.requestURSLogin(userName, password);
    }

    @Override
    public void checkToken() {
        client.checkToken();
    }

    @Override
    public void verify(Account account, LoginCallBack callback) {
        initLastVerifyTime();
        peekClient(account).verify(account, callback);
    }

    @Override
    public int verifyWithOutServerError(Account account) {
        initLastVerifyTime();
        return peekClient(account).verifyWithOutServerError(account);
    }

    @Override
    public void updateToken() {
        client.updateToken();
    }

    @Override
    public void register() {
        client.register();
    }

    @Override
    public void logout(Account account) {
        // Unlike verify, logout always goes to the default client, even for third-party or yiyou
        // accounts.
        client.logout(account);
    }

    @Override
    public void reset(@NonNull Context context) {
        client.reset(context);
    }

    @Override
    public void quit() {
        client.quit();
    }

    @Override
    public void destroy() {
        client.destroy();
    }

    @Override
    public List<Account> get() {
        // This and the storage methods below add nothing of their own and only pass through to
        // AccountManager's static state.
        return AccountManager.get();
    }

    @Override
    public Account get(String userName) {
        return AccountManager.get(userName);
    }

    @Override
    public Account getCurrent() {
        return AccountManager.getCurrent();
    }

    @Override
    public void update(UserInfo userInfo, RoleInfo roleInfo) {
        AccountManager.update(userInfo, roleInfo);
    }

    @Override
    public void update(UserInfo userInfo) {
        AccountManager.update(userInfo);
    }

    @Override
    public Account peek() {
        return AccountManager.peek();
    }

    @Override
    public Account put(String initUrs, String token, String cookies, UserInfo userInfo, String ursEncryptedKey) {
        return AccountManager.put(initUrs, token, cookies, userInfo, ursEncryptedKey);
    }

    @Override
    public void resetCurrent() {
        AccountManager.resetCurrent();
    }

    @Override
    public boolean remove(String userName) {
        return AccountManager.remove(userName);
    }

    public boolean toThirdPartLogin(Activity activity, Account account) {
        boolean accessPlatform = false;
        if (account != null && account.getUserInfo() != null && !TextUtils.isEmpty(account.getUserInfo().getUserName())) {
            String username = account.getUserInfo().getUserName();
            if (username.contains("@feihuo.163.com")) {
                //去飞火登录
                thirdPartClient.requestLogin(activity, TARGET_FEIHUO);
                accessPlatform = true;
            } else if (username.contains("@shunwang.163.com")) {
                //去顺网登录
                thirdPartClient.requestLogin(activity, TARGET_SHUNWANG);
                accessPlatform = true;
            } else if (username.contains("@yiyou.163.com")) {
                //易游
                yiyouClient.requestLogin(activity, TARGET_YIYOU);
                accessPlatform = true;
            }
        }
        return accessPlatform;
    }

    /**
     * Static, so it needs no instance. It reads the name from Account.getUserName, whereas
     * peekClient and toThirdPartLogin read it from UserInfo.
     */
    public static boolean isYiYouPlatform(Account account) {
        return account != null && !TextUtils.isEmpty(account.getUserName()) && account.getUserName().contains("@yiyou.163.com");
    }

    private LoginClient peekClient(Account account) {
        LoginClient c = null;
        if (account != null && account.getUserInfo() != null && !TextUtils.isEmpty(account.getUserInfo().getUserName())) {
            String userName = account.getUserInfo().getUserName();
            if (userName.contains("@feihuo.163.com") || userName.contains("@shunwang.163.com")) {
                c = thirdPartClient;
            } else if (userName.contains("@yiyou.163.com")) {
                c = yiyouClient;
            } else {
                c = client;
            }
        } else {
            c = client;
        }
        return c;
    }

    /**
     * Serializable wrapper for a list of accounts. The fixed serialVersionUID keeps saved data
     * readable across builds, and serialization succeeds only if the list and its Account objects
     * are serializable.
     */
    static class AccountContainer implements Serializable {
        private static final long serialVersionUID = 124984460564894766L;
        List<Account> contents = null;

        AccountContainer(List<Account> contents) {
            this.contents = contents;
        }
    }

}
