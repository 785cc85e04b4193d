/*
 * Provides a developer test screen whose buttons refresh app config, reset cached config and guide
 * flags, and switch the API server. The current server is shown on the server button. btn is a
 * shared click handler that branches on the clicked view's id, and sliding the container closes
 * the screen.
 */
package com.netease.pangu.tysite.common

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.common.service.AppConfigManager
import com.netease.pangu.tysite.common.service.TianyuConfig
import com.netease.pangu.tysite.constant.Config
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.manager.DevManager
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.widget.SlidingLayout

class DevelopActivity : ActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActionBar("测试页面")
        setContentView(R.layout.activity_develop)
        val btnApiServer = findViewById<Button>(R.id.btnApiServer)
        // Only element 0 of currentApiServer is used as the label, so that value must hold at
        // least one element.
        btnApiServer.text = DevManager.getInstance().currentApiServer[0]
        val sl = findViewById<SlidingLayout>(R.id.container)
        sl.init(this, SlidingLayout.OnSlidingFinishListener {
            finish()
        })
    }

    fun btn(view: View) {
        when (view.id) {
            R.id.btnConfig -> {
                AppConfigManager.flushServerConfigAsync()
                ToastUtil.showToast("已刷新app配置")
            }
            // Clears AppConfigManager's dev state and resets a per-user cache entry to 0; for user
            // name "abc" the key built below is "spec:AppConfigManager_abc", so only the logged-in
            // user's entry changes.
            R.id.btnClearTime -> {
                AppConfigManager.devClear()
                val configCache = SystemContext.getInstance().configCache
                val loginInfo = LoginInfo.getInstance()
                configCache.put("spec:" + "AppConfigManager" + "_" + loginInfo.userName, 0)
            }
            R.id.btnGuide -> {
                val version = Config.getAppVersion(this)
                // Each preference gets its own edit() and apply(), so each is a separate
                // asynchronous write. The first key includes the app version, so only the flag for
                // the running version is reset.
                SystemContext.getInstance().settingPreferences.edit().putBoolean(
                        "guide_has_showed_prefix_" + version, false).apply()
                SystemContext.getInstance().settingPreferences.edit().putInt(
                        "role_guides_config_tag", 0).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean(
                        "tips_offline_video", false).apply()
                // The range 0..50 is inclusive, so setGuideVisible(false) is called for 51 ids, 0
                // through 50.
                for (i in 0..50) {
                    TianyuConfig.setGuideVisible(i, false)
                }
                SystemContext.getInstance().settingPreferences.edit().putBoolean(
                        "guide_config_right_back", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean(
                        "tips_friend_online_show_tag", false).apply()
                ToastUtil.showToast("引导配置已清空")
            }
            R.id.btnApiServer -> {
                // After queueApiServer the label is read again from currentApiServer, so it shows
                // whatever DevManager now reports.
                DevManager.getInstance().queueApiServer()
                val btnApiServer = findViewById<Button>(R.id.btnApiServer)
                btnApiServer.text = DevManager.getInstance().currentApiServer[0]
            }
        }
    }
}
