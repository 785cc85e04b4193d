/*
 * Loads the app configuration from a server or the local config cache, copies a few of its fields
 * into SystemEnvirment, and decides when to show a push-notification guide. getConfigFromServer
 * fetches and parses the JSON; on success it caches the result and records the refresh time. The
 * flush methods pass the server or cached config to fillAppConfig, which ignores null. Push-guide
 * state lives in settingPreferences as a JSON object keyed by app version:
 * initializePushGuidePreference, pushGuideShowed and devResetPreference write it, and
 * checkPushGuide reads it. getNosResourceUrl builds resource URLs from a fixed server prefix.
 */
package com.netease.pangu.tysite.service

import android.content.Context
import android.os.AsyncTask

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.constant.Config
import com.netease.pangu.tysite.global.DevManager
import com.netease.pangu.tysite.po.AppConfig
import com.netease.pangu.tysite.utils.HttpUpDownUtil

import java.io.Serializable
import java.net.URLEncoder
import java.util.concurrent.Executors

import org.json.JSONObject

object AppConfigManager{

    // tag for local cache.
    private val TAG = "tag:AppConfigManager"
    private val TAG_LAST_REFRESH = "appConfig:refresh_time"

    private val KEY_PUSH_GUIDE = "app_config:key_push_guide"

    /**
     * Ten days in milliseconds: 10 × 24 × 60 × 60 × 1000 = 864,000,000.
     */
    private val PUSH_GUIDE_SHOW_INTERVAL = 10 * 24 * 60 * 60 * 1000L

    private val URL_APP_CONFIG_DEBUG = "http://10.240.122.25/config/appconfig.json"

    private val NOS_SERVER_PREFIX = "https://nos.netease.com/"

    // 获取并覆盖内存中配置. 如果有网络访问,在子线程中操作.
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * All async refreshes share one single-thread executor, so concurrent calls run one after
     * another and their results are applied in request order.
     */
    fun flushServerConfigAsync() {
        object : AsyncTask<Unit, Unit, AppConfig?>() {
            override fun doInBackground(vararg params: Unit?): AppConfig? {
                return getConfigFromServer()
            }

            override fun onPostExecute(result: AppConfig?) {
                super.onPostExecute(result)
                // A null result from a failed fetch or parse leaves the in-memory and cached
                // config unchanged. getConfigFromServer has already saved a non-null result, so
                // saveConfig here writes the same object again.
                if (result != null) {
                    fillAppConfig(result)
                    saveConfig(result)
                }
            }
        }.executeOnExecutor(executor)
    }

    private fun saveLastRefreshTime(time: Long) {
        SystemContext.getInstance().configCache.put(TAG_LAST_REFRESH,time)
    }

    @JvmStatic
    fun getLastRefreshTime(): Long {
        return SystemContext.getInstance().configCache.getAsLong(TAG_LAST_REFRESH, 0L)
    }
    // 覆盖内存中的配置
    @JvmStatic
    fun flushLocalConfig() {
        val config = getConfigFromLocal()
        fillAppConfig(config)
    }

    // 同步方法,覆盖内存中配置
    @JvmStatic
    fun flushServerConfig() {
        // Synchronous counterpart of flushServerConfigAsync: the caller waits for the HTTP
        // response before the config is applied.
        val config = getConfigFromServer()
        fillAppConfig(config)
    }

    @JvmStatic
    fun getConfigFromServer(): AppConfig? {
        // Local debug mode switches to the debug config URL.
        val url = if (DevManager.getInstance().isLocalDebugMode) URL_APP_CONFIG_DEBUG else Config.URL_APP_CONFIG
        var config: AppConfig? = null
        val response : String? = HttpUpDownUtil.httpGet(url, null)
        val data = AppConfig.parse(response)
        // Only a parsable response updates the refresh time and the cache. On failure, the
        // previously cached config and time stay as they were.
        if (data != null) {
            config = data
            saveLastRefreshTime(System.currentTimeMillis())
            saveConfig(data)
        }
        return config
    }

    fun saveConfig(config: AppConfig?) {
        // The cast requires AppConfig to be Serializable. A null config passes the cast and is
        // handed to put as is.
        SystemContext.getInstance().configCache.put(TAG,config as Serializable?)
    }

    @JvmStatic
    fun getConfigFromLocal(): AppConfig? {
        // The cast throws ClassCastException if the object cached under TAG is not an AppConfig.
        return SystemContext.getInstance().configCache.getAsObject(TAG) as AppConfig?
    }

    @JvmStatic
    fun fillAppConfig(appConfig: AppConfig?) {
        // A null config leaves every SystemEnvirment value from the previous fill in place.
        if (appConfig != null) {
            SystemEnvirment.yubaUrl = appConfig.yubaUrl
            SystemEnvirment.yubaTitle = appConfig.yubaTitle
            SystemEnvirment.yukaRefreshInterval = appConfig.yukaRefreshInterval
            SystemEnvirment.setShouldClearCookies(appConfig.shouldClearCookies())
        }
    }

    @JvmStatic
    fun checkPushGuide(context: Context): Boolean{
        var should = false
        // Every writer replaces the whole string with a single entry for the current app version,
        // so entries for other versions are dropped.
        val result = SystemContext.getInstance().settingPreferences.getString(KEY_PUSH_GUIDE,null)
        if (result != null) {
            try {
                val jsonObject = JSONObject(result)
                val jsonData = jsonObject.optJSONObject(Config.getAppVersion(context))
                if (jsonData != null) {
                    val showed = jsonData.optBoolean("showwd", false)
                    if (!showed) {
                        // A missing install_time defaults to now, which gives a difference near 0
                        // and so false. Example: an install 11 days ago gives 950,400,000 ms ≥
                        // 864,000,000, so the result is true.
                        val installTime = jsonData.optLong("install_time", System.currentTimeMillis())
                        should = System.currentTimeMillis() - installTime >= PUSH_GUIDE_SHOW_INTERVAL
                    }
                } else {
                    // With no entry for the current version, a new ten-day wait starts and this
                    // call returns false.
                    initializePushGuidePreference(context)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            initializePushGuidePreference(context)
        }
        return should
    }

    @JvmStatic
    fun pushGuideShowed(context: Context) {
        try {
            // The entry written here has no install_time, so a later checkPushGuide falls back to
            // the current time and returns false.
            val showefJsonData = JSONObject()
            showefJsonData.put("showed", true)
            val jsonObject = JSONObject()
            jsonObject.put(Config.getAppVersion(context), showefJsonData)
            SystemContext.getInstance().settingPreferences.edit().putString(KEY_PUSH_GUIDE, jsonObject.toString()).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JvmStatic
    fun devResetPreference(context: Context) {
        try {
            val showefJsonData = JSONObject()
            // Backdates install_time so the interval elapses 10 seconds from now, after which
            // checkPushGuide returns true.
            showefJsonData.put("install_time", System.currentTimeMillis() - PUSH_GUIDE_SHOW_INTERVAL + 10 * 1000L)
            showefJsonData.put("showed", false)
            val jsonObject = JSONObject()
            jsonObject.put(Config.getAppVersion(context), showefJsonData)
            SystemContext.getInstance().settingPreferences.edit().putString(KEY_PUSH_GUIDE, jsonObject.toString()).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initializePushGuidePreference(context: Context) {
        try {
            val firstShowefJsonData = JSONObject()
            // install_time marks when the ten-day count starts for this app version.
            firstShowefJsonData.put("install_time", System.currentTimeMillis())
            firstShowefJsonData.put("showed", false)
            val firstJsonObject = JSONObject()
            firstJsonObject.put(Config.getAppVersion(context), firstShowefJsonData)
            SystemContext.getInstance().settingPreferences.edit().putString(KEY_PUSH_GUIDE, firstJsonObject.toString()).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JvmStatic
    fun getNosResourceUrl(bucket: String, key: String): String {
        // The key is URL-encoded as UTF-8. For example, bucket "b" and key "a b/c" give
        // NOS_SERVER_PREFIX + "b/a%20b/c". If encoding throws, the raw key is appended instead.
        var nosRes = NOS_SERVER_PREFIX + bucket + "/"
        try {
            // URLEncoder uses form encoding, which turns spaces into +, so these are rewritten as
            // %20. Encoded slashes are restored so that path segments in the key stay separate.
            val encodeKey = URLEncoder.encode(key, "utf-8").replace("+", "%20").replace("%2F", "/")
            nosRes += encodeKey
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            nosRes += key
        }

        return nosRes
    }
}
