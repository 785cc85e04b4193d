/*
 * Fetches the app's interface configuration from a server, keeps the parsed AppConfig in the
 * shared config cache, and copies its fields into SystemEnvirment so the rest of the app reads
 * them from there. A server fetch parses the response, stamps the refresh time and caches the
 * result. The local path reads that cached object back, and fillAppConfig applies either one. The
 * same object also reports a once-per-day open time for the logged-in user, keeping the last
 * report time both in an in-memory map and in the cache. It also tracks a per-version home-page
 * guide flag as a JSON string in the setting preferences.
 */
package com.netease.pangu.tysite.common.service

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.common.model.AppConfig
import com.netease.pangu.tysite.constant.Config
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.manager.DevManager
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.ToastUtil

import java.net.URLEncoder
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.Executors

import org.json.JSONObject

/**
 * APP配置管理类,
 * 提供2个接口：
 * [getConfigFromServer] 同步从服务端获取配置
 * [getConfigFromLocal] 从本地获取配置
 *
 */

object AppConfigManager {

    private val URL_APP_CONFIG_DEBUG = "http://203.0.113.25/config/appconfig.json"
    //用于json数据保存时的标记
    private val TAG = "tag:AppConfigManager"
    //用户存储用户上次打开APP时间线索
    private val SPEC = "spec:AppConfigManager_"

    /**
     * Cache key for the time of the last successful server fetch; getConfigFromServer writes it
     * and getLastRefreshTime reads it.
     */
    private val TAG_LAST_REFRESH = "appConfig:refresh_time"

    //首页弹窗用户配置
    private val KEY_PUSH_GUIDE = "app_config:key_push_guide"

    //10天时间
    private val PUSH_GUIDE_SHOW_INTERVAL = (24 * 60 * 60 * 1000 * 10).toLong()

    private val NOS_SERVER_PREFIX = "https://nos.netease.com/"

    /**
     * A single shared thread, so asynchronous refreshes run one after another instead of in
     * parallel.
     */
    private val executor = Executors.newSingleThreadExecutor()

    //上次打开时间记录
    private val lastOpenTimeMaps = LinkedHashMap<String, Long>()

    /**
     * 在后台线程中从服务端刷新配置
     */
    fun flushServerConfigAsync() {
        // The fetch runs on the executor thread, and onPostExecute then runs on the main thread,
        // so SystemEnvirment is only updated there; a null result leaves the current settings and
        // cache untouched.
        object : AsyncTask<Unit, Unit, AppConfig>() {
            override fun doInBackground(vararg params: Unit): AppConfig? {
                return getConfigFromServer()
            }

            override fun onPostExecute(result: AppConfig?) {
                super.onPostExecute(result)
                if (result != null) {
                    fillAppConfig(result)
                    saveConfig(result)
                }
            }
        }.executeOnExecutor(executor)
    }

    private fun saveLastRefreshTime(timestamp: Long) {
        SystemContext.getInstance().configCache.put(TAG_LAST_REFRESH, timestamp)
    }

    @JvmStatic
    fun getLastRefreshTime(): Long {
        // Returns 0 when no successful server fetch has been recorded yet.
        return SystemContext.getInstance().configCache.getAsLong(TAG_LAST_REFRESH, 0)
    }


    /**
     * 用本地缓存的配置刷新界面配置
     */
    @JvmStatic
    fun flushLocalConfig() {
        // A missing cache entry yields null, which fillAppConfig ignores.
        fillAppConfig(getConfigFromLocal())
    }

    @JvmStatic
    fun flushServerConfig() {
        // The network request runs on the calling thread, so this must not be called on the main
        // thread, the same as getConfigFromServer.
        fillAppConfig(getConfigFromServer())
    }

    /**
     * 从服务器获取界面配置，该方法会进行网络请求，请在子线程中执行
     *
     */
    @JvmStatic
    fun getConfigFromServer(): AppConfig? {
        // Local debug mode switches to the debug URL in place of Config.URL_APP_CONFIG.
        val debug = DevManager.getInstance().isLocalDebugMode
        val response = HttpUpDownUtil.httpGet(if (debug) URL_APP_CONFIG_DEBUG else Config.URL_APP_CONFIG, null)

        val result = AppConfig.parse(response)

        // The refresh time and cache are updated only when the response parses into a config; a
        // failed request keeps the previous cached config and timestamp.
        if (result != null) {
            saveLastRefreshTime(System.currentTimeMillis())
            saveConfig(result)
        }
        return result
    }


    internal fun saveConfig(config: AppConfig) {
        //保存界面配置到缓存
        val instance = SystemContext.getInstance()
        instance.configCache.put(TAG, config)
    }

    /**
     * 从本地获取界面配置,本方法不会进行网络请求，目前只会进行文件操作，但还是不推荐在主线程中执行
     *
     */
    @JvmStatic
    fun getConfigFromLocal(): AppConfig? {
        val instance = SystemContext.getInstance()
        // Returns null when nothing has been cached under TAG yet.
        return instance.configCache.getAsObject(TAG) as AppConfig?
    }

    @JvmStatic
    fun fillAppConfig(appConfig: AppConfig?) {
        // A null config does nothing, so callers can pass the result of either getter directly.
        appConfig?.let {
            SystemEnvirment.setYubaUrl(it.yubaUrl)
            SystemEnvirment.setYubaTitle(it.yubaTitle)
            SystemEnvirment.setYukaRefreshInterval(it.yukaRefreshInterval)
            SystemEnvirment.setShouldClearCookies(it.shouldClearCookies())
            SystemEnvirment.setYunchuiTitle(it.yunchuiTitle)
            SystemEnvirment.setYunchuiUrl(it.yunchuiUrl)
            SystemEnvirment.setBindPhoneEntryVisible(it.isBindPhoneEntryVisible)
        }
    }

    /**
     * debug方法，清除缓存的上次打开的时间
     */
    fun devClear() {
        // Only the in-memory map is cleared; the per-user times in the config cache remain, and
        // checkAndUpload falls back to them.
        lastOpenTimeMaps.clear()
    }

    @JvmStatic
    fun checkAndUpload() {
        with(LoginInfo.getInstance()) {
            val urs = userName
            // An empty user name means nobody is logged in, so nothing is reported.
            if (TextUtils.isEmpty(urs)) {
                LogUtil.d(TAG, "is not login,no necessary to check time")
                return
            }
            //获取上次是否登录以及上次登录的时间
            var lastOpenTime = lastOpenTimeMaps.get(urs)

            // A memory miss (null or 0) falls back to the cache key SPEC plus the user name, which
            // again defaults to 0 when absent.
            if (lastOpenTime == 0L || lastOpenTime == null) {
                LogUtil.d(TAG, "缓存中没有数据，尝试从文件中恢复")
                lastOpenTime = SystemContext.getInstance().configCache.getAsLong(SPEC + urs, 0)
            }

            // Truncates the current local time to midnight so the check below covers exactly
            // today. For example, an open at 09:30 today lies in [midnight, midnight + 86,400,000
            // ms) and returns early, while one yesterday at 23:59 does not.
            val now = Calendar.getInstance()
            now.set(Calendar.MILLISECOND, 0)
            now.set(Calendar.SECOND, 0)
            now.set(Calendar.HOUR_OF_DAY, 0)
            now.set(Calendar.MINUTE, 0)
            val time = now.timeInMillis
            LogUtil.d(TAG, "lastOpenTime:$lastOpenTime")
            //今天已经上报过则不再上报
            if (lastOpenTime >= time && lastOpenTime < time + 24 * 60 * 60 * 1000) {
                return
            }
            // The request runs on a new thread, and the open time is recorded only after a
            // successful response code, so a failed report is tried again on the next call.
            Thread(Runnable {
                val URL = "https://hd.game.example/appHomePage/updateLoginTime.json"
                var map = HashMap<String, String>()
                map.put("tycredidential", "${LoginInfo.getInstance().ursCookie}")
                var result = HttpUpDownUtil.httpGetTY(URL, map)
                if (result != null && result.resCode == Constants.RES_CODE_SUCC) {
                    var localPoint = 0
                    if (result.data != null) {
                        try {
                            // A missing or malformed point field leaves localPoint at 0, and no
                            // toast is shown.
                            localPoint = JSONObject(result.data).getInt("point")
                        } catch (e: Exception) {
                        }
                    }
                    //上传成功，可能会获取积分
                    if (localPoint > 0) {
                        //Toast显示信息
                        Handler(Looper.getMainLooper()).post(Runnable {
                            // The toast is posted to the main looper because this code runs on the
                            // worker thread.
                            ToastUtil.showToast("获得一顾倾城任务奖励！+$localPoint 点谕票")
                        })
                    }
                    LogUtil.d(TAG, "set new OpenTime:$lastOpenTime")
                    // Both memory and cache store the current time, so a later call on the same
                    // day returns at the same-day check.
                    lastOpenTimeMaps.put(urs, System.currentTimeMillis())
                    SystemContext.getInstance().configCache.put(SPEC + urs, System.currentTimeMillis())
                } else {
                    LogUtil.d(TAG, "update time error")
                }
            }).start()
        }
    }


    /**
     * 首页弹出推广页面，只有在App首次安装后10天才会弹出
     * 每个版本弹1次
     */
    @JvmStatic
    fun checkPushGuide(context: Context): Boolean {
        // Returns true only when this version has an entry that is not marked shown and at least
        // PUSH_GUIDE_SHOW_INTERVAL (10 days, 864,000,000 ms) has passed since its install_time.
        var showed = false

        val rawValue = SystemContext.getInstance().settingPreferences.getString(KEY_PUSH_GUIDE, null)
        // On first run with no stored value, this records now as the install time and returns
        // false.
        if (rawValue == null) {
            initializePushGuidePreference(context)
        } else {
            try {
                val json = JSONObject(rawValue)
                // The JSON is keyed by app version, so a new version with no entry starts a fresh
                // 10-day wait.
                val obj = json.optJSONObject(Config.getAppVersion(context))
                if (obj == null) {
                    initializePushGuidePreference(context)
                } else {
                    val hasShowed = obj.optBoolean("showed", false)
                    if (!hasShowed) {
                        //将当前时间估算为安装时间
                        val firstInstallTime = obj.optLong("install_time", System.currentTimeMillis())
                        // For example, an install_time of 1,000,000,000 ms makes the guide due at
                        // or after 1,864,000,000 ms.
                        if (System.currentTimeMillis() - firstInstallTime >= PUSH_GUIDE_SHOW_INTERVAL) {
                            showed = true
                        }
                    }
                }
            } catch (e: Exception) {
                // Stored JSON that cannot be parsed is only logged, and the result stays false.
                e.printStackTrace()
            }
        }
        return showed
    }

    /**
     * 更新首页弹窗为已弹出，在弹出后调用此函数
     */
    @JvmStatic
    fun pushGuideShowed(context: Context) {
        try {
            // Replaces the whole stored value with just this version's entry marked shown;
            // install_time is dropped, and checkPushGuide does not read it once showed is true.
            val obj = JSONObject()
            obj.put("showed", true)

            val result = JSONObject()
            result.put(Config.getAppVersion(context), obj)

            val sharedPreference = SystemContext.getInstance().settingPreferences
            sharedPreference.edit().putString(KEY_PUSH_GUIDE, result.toString()).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun devResetPreference(context: Context) {
        try {
            val obj = JSONObject()
            // Backdates install_time to 10,000 ms short of the interval, so checkPushGuide starts
            // returning true about 10 seconds after this call.
            obj.put("install_time", System.currentTimeMillis() - PUSH_GUIDE_SHOW_INTERVAL + 10000)
            obj.put("showed", false)

            val result = JSONObject()
            result.put(Config.getAppVersion(context), obj)

            val sharedPreference = SystemContext.getInstance().settingPreferences
            sharedPreference.edit().putString(KEY_PUSH_GUIDE, result.toString()).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Overwrites any stored value, including entries for other versions, with a single entry for
     * the current version that holds the current time and showed false.
     */
    private fun initializePushGuidePreference(context: Context) {
        try {
            val obj = JSONObject()
            obj.put("install_time", System.currentTimeMillis())
            obj.put("showed", false)

            val result = JSONObject()
            result.put(Config.getAppVersion(context), obj)

            val sharedPreference = SystemContext.getInstance().settingPreferences
            sharedPreference.edit().putString(KEY_PUSH_GUIDE, result.toString()).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getNosResourceUrl(bucket: String, key: String): String {
        var safeKey = key
        try {
            // URLEncoder produces form encoding, so the '+' it emits for spaces becomes %20 and
            // encoded slashes are restored to keep path segments; if encoding throws, the raw key
            // is used.
            safeKey = URLEncoder.encode(key, "utf-8").replace("+", "%20").replace("%2F", "/")
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }

        // For example, bucket "b" and key "a b" give the prefix + "b/a%20b"; a space becomes
        // "%20" and a slash stays a path separator.
        return NOS_SERVER_PREFIX + bucket + "/" + safeKey
    }

}
