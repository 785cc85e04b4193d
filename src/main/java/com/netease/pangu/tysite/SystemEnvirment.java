/*
 * Holds process-wide static state: the current main role, login and account-switch flags, last
 * comment times, and remote-config values (two url/title pairs, a refresh interval, cookie and
 * bind-phone switches). The main role lives in a field guarded by the class lock and is mirrored
 * into the config cache under MAIN_ROLE_CACHE so loadCurrentMainRoleFromConfig can restore it.
 * setCurrentMainRole is the full path: it also resets the login refresh time when the role
 * identity changes, pushes the role to AccountProxy and posts EventMainRole.
 * setLocalCurrentMainRole only updates the field and the cache.
 */
package com.netease.pangu.tysite;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.common.service.AppConfigManager;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.EventMainRole;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class SystemEnvirment {
    private static final int RETRY_COUNT = 3;
    private static final String MAIN_ROLE_CACHE = "main_role_cache";
    /**
     * 15 * 60 * 1000 = 900000 ms, returned whenever the stored interval is still 0.
     */
    private static final long DEFAULT_YUKA_REFRESH_INTERVAL = 15 * 60 * 1000;

    /**
     * Read and written only inside synchronized static methods, so all access shares the class
     * lock.
     */
    private static RoleInfo mCurrentMainRole;
    private static long mLastCommentTime;
    private static long mLastTipsCommentTime;

    private static String yubaUrl;
    private static String yubaTitle;

    private static String yunchuiUrl;
    private static String yunchuiTitle;

    private static long yukaRefreshInterval;

    /**
     * Volatile because login code on other threads reads these flags; an initial login is assumed
     * to be in progress until cleared.
     */
    private static volatile boolean mIsInitLogining = true;
    private static volatile boolean mIsReLogining = false;
    private static volatile boolean isChangeAccount = false;

    /**
     * Defaults to true until config sets it.
     */
    private static boolean shouldClearCookies = true;
    private static boolean bindPhoneEntryVisible;

    public static boolean isInitLogining() {
        return mIsInitLogining;
    }

    public static boolean isChangeAccount() {
        return isChangeAccount;
    }

    public static void setIsChangeAccount(boolean isChangeAccount) {
        SystemEnvirment.isChangeAccount = isChangeAccount;
    }

    public static void setIsInitLogining(boolean isLogining) {
        mIsInitLogining = isLogining;
    }

    public static boolean isReLogining() {
        return mIsReLogining;
    }

    public static void setIsReLogining(boolean isReLogining) {
        mIsReLogining = isReLogining;
    }

    public synchronized static void setCurrentMainRole(RoleInfo roleInfo) {
        // Refresh time is cleared when the role is removed, when no role was held before, or when
        // the gbId differs; TextUtils.equals treats two null gbIds as equal. Example: switching
        // from gbId "A" to "B" clears it, while setting "A" again does not.
        if (roleInfo == null || (mCurrentMainRole == null)
                || !TextUtils.equals(roleInfo.getGbId(), mCurrentMainRole.getGbId())) {
            LoginInfo.getInstance().clearRefreshTime();
        }
        mCurrentMainRole = roleInfo;
        LogUtil.d("AccountProxy", "setCurrentMainRole " + (roleInfo == null ? " null" : roleInfo.toString()));
        if (roleInfo == null) {
            SystemContext.getInstance().getConfigCache().remove(MAIN_ROLE_CACHE);
        } else {
            SystemContext.getInstance().getConfigCache()
                    .put(MAIN_ROLE_CACHE, mCurrentMainRole);
        }
        // Stores the role on the logged-in user's saved account, so a later account switch can
        // restore it.
        AccountProxy.getInstance().update(LoginInfo.getInstance().getUserInfo(), mCurrentMainRole);
        // Posted last, so subscribers that call getCurrentMainRole see the new value and the
        // updated cache.
        EventBus.getDefault().post(new EventMainRole());
    }

    /**
     * Lighter variant: it does not reset refresh time, notify AccountProxy or post EventMainRole.
     */
    public static synchronized void setLocalCurrentMainRole(RoleInfo roleInfo) {
        LogUtil.d("AccountProxy", "setLocalCurrentMainRole "
                + (roleInfo == null ? " null" : roleInfo.toString()));
        mCurrentMainRole = roleInfo;
        if (roleInfo == null)
            SystemContext.getInstance().getConfigCache().remove(MAIN_ROLE_CACHE);
        else
            SystemContext.getInstance().getConfigCache()
                    .put(MAIN_ROLE_CACHE, mCurrentMainRole);
    }

    public static synchronized RoleInfo getCurrentMainRole() {
        return mCurrentMainRole;
    }

    public static synchronized String getMainRoleGbid() {
        return mCurrentMainRole != null ? mCurrentMainRole.getGbId() : null;
    }


    /**
     * Overwrites the in-memory role with whatever the cache holds under MAIN_ROLE_CACHE.
     */
    public static synchronized void loadCurrentMainRoleFromConfig() {
        mCurrentMainRole = (RoleInfo) SystemContext.getInstance().getConfigCache()
                .getAsObject(MAIN_ROLE_CACHE);
    }

    /**
     * The lock only covers the checks and scheduling; the fetch runs later on the shared executor,
     * outside the lock.
     */
    public synchronized static void loadCurrentMainRoleInfoFromServer(final boolean forceRefresh) {
        // Nothing is fetched without a successful login.
        if (!LoginInfo.getInstance().isLoginSuccess()) {
            return;
        }
        // Without forceRefresh, a role already held skips the network call.
        if (getCurrentMainRole() == null || forceRefresh) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Up to RETRY_COUNT (3) attempts, stopping at the first non-null list; if all
                    // three return null, isChangeAccount keeps its old value.
                    for (int i = 0; i < RETRY_COUNT; i++) {
                        if (RoleService.getInstance().getRoleList(0,
                                Integer.MAX_VALUE, 1) != null) {
                            SystemEnvirment.setIsChangeAccount(false);
                            break;
                        }
                    }
                    return null;
                }

            }.executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    public synchronized static void loadCurrentMainRoleInfoFromServer() {
        loadCurrentMainRoleInfoFromServer(false);
    }

    public static long getLastCommentTime() {
        return mLastCommentTime;
    }

    public static void setLastCommentTime(long time) {
        mLastCommentTime = time;
    }

    public static long getLastTipsCommentTime() {
        return mLastTipsCommentTime;
    }

    public static void setLastTipsCommentTime(long time) {
        mLastTipsCommentTime = time;
    }

    /**
     * Lazy load: a null url triggers a local config flush, and the field is then returned as it
     * is, which can still be null.
     */
    public static String getYubaUrl() {
        if (yubaUrl == null)
            AppConfigManager.flushLocalConfig();
        return yubaUrl;
    }

    public static void setYubaUrl(String yubaUrl) {
        SystemEnvirment.yubaUrl = yubaUrl;
    }

    public static void setYubaTitle(String yubaTitle) {
        SystemEnvirment.yubaTitle = yubaTitle;
    }

    public static String getYubaTitle() {
        return yubaTitle;
    }

    public static long getYukaRefreshInterval() {
        // 0 means never set; any other value, negative included, is returned unchanged.
        if (yukaRefreshInterval == 0) {
            return DEFAULT_YUKA_REFRESH_INTERVAL;
        }
        return yukaRefreshInterval;
    }

    public static void setYukaRefreshInterval(long yukaRefreshInterval) {
        SystemEnvirment.yukaRefreshInterval = yukaRefreshInterval;
    }

    public static void setShouldClearCookies(boolean shouldClearCookies) {
        SystemEnvirment.shouldClearCookies = shouldClearCookies;
    }

    public static void setYunchuiTitle(String yunchuiTitle) {
        SystemEnvirment.yunchuiTitle = yunchuiTitle;
    }

    public static void setYunchuiUrl(String yunchuiUrl) {
        SystemEnvirment.yunchuiUrl = yunchuiUrl;
    }

    public static String getYunchuiTitle() {
        return yunchuiTitle;
    }

    public static String getYunchuiUrl() {
        return yunchuiUrl;
    }

    public static boolean shouldClearCookies() {
        return shouldClearCookies;
    }

    public static void setBindPhoneEntryVisible(boolean bindPhoneEntryVisible) {
        SystemEnvirment.bindPhoneEntryVisible = bindPhoneEntryVisible;
    }

    public static boolean isBindPhoneEntryVisible() {
        return bindPhoneEntryVisible;
    }

}
