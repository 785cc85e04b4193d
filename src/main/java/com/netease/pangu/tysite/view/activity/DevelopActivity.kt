/*
 * A developer test screen that flips the app between a development and a normal environment
 * through DevManager, opens the voice-message page, the QR scanner and the database search, and
 * resets stored guide and tip flags or reloads server app config. onCreate sets up the environment
 * toggle button and the sliding container. Every other button goes through onClick, which chooses
 * an action from the clicked view's id. Its public (View) signature is the form a layout onClick
 * attribute calls. The two guide-reset branches write only to SystemContext's settingPreferences,
 * so the reset guides and tips appear again wherever that code reads those keys.
 */
package com.netease.pangu.tysite.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.Config
import com.netease.pangu.tysite.global.DevManager
import com.netease.pangu.tysite.mvp.voicemessage.VoiceMessagePage
import com.netease.pangu.tysite.qr.ScanActivity
import com.netease.pangu.tysite.service.AppConfigManager
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity
import com.netease.pangu.tysite.view.widget.SlidingLayout

import kotlinx.android.synthetic.main.activity_develop.*

class DevelopActivity : ActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActionBar("测试页面")
        setContentView(R.layout.activity_develop)

        // Set the label once at creation so it matches the stored mode before any click.
        btn_set_dev.text = getShowcaseText()
        btn_set_dev.setOnClickListener {
            // Toggle first and then rebuild the label, so the text reflects the new mode rather
            // than the old one.
            DevManager.getInstance().toggleDev()
            btn_set_dev.text = getShowcaseText()
        }

        // Sliding the container to its end closes this screen the same way the back button would.
        container.init(this, object : SlidingLayout.OnSlidingFinishListener {
            override fun onSlidingFinish() {
                finish()
            }
        })
    }

    // Returns the label for the action a click will take: in dev mode it offers the switch to the
    // normal environment, otherwise the switch to dev.
    fun getShowcaseText(): String {
        if (DevManager.getInstance().isDevMode) {
            return "点击设置普通环境"
        }
        return "点击设置开发环境"
    }

    fun onClick(view :View){
        when (view.id){
            R.id.btn_voice -> VoiceMessagePage.openVoiceMessageActivity(this)
            R.id.btn_scan -> startActivity(Intent(this,ScanActivity::class.java))
            R.id.btn_search -> DataBaseSearch.start(this)
            R.id.btn_clear_guide_specify -> {
                // The guide flag is keyed by the current app version, so only this version's guide
                // is reset; if getAppVersion gave 5, the key would be guide_has_showed_prefix_5.
                val curAppVersion = Config.getAppVersion(this)
                // Each line opens its own editor and applies it, so every key is a separate
                // asynchronous write rather than one batch.
                SystemContext.getInstance().settingPreferences.edit().putBoolean("guide_has_showed_prefix_" + curAppVersion, false).apply()
                // This key holds an int counter, so it is reset to 0 rather than false.
                SystemContext.getInstance().settingPreferences.edit().putInt("role_guides_config_tag", 0).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_offline_video", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_20", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_23", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_22", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_21", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_20", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_6", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_5", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_24", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_25", false).apply()
                // Unlike the other keys, this one is set to true.
                SystemContext.getInstance().settingPreferences.edit().putBoolean("guide_config_right_back", true).apply()
                ToastUtil.showToast("引导配置已清空")
            }
            // Writes the same keys as the branch above, and also clears tip tags 26 to 29.
            R.id.btn_clear_guide ->{
                val curAppVersion = Config.getAppVersion(this)
                SystemContext.getInstance().settingPreferences.edit().putBoolean("guide_has_showed_prefix_" + curAppVersion, false).apply()
                SystemContext.getInstance().settingPreferences.edit().putInt("role_guides_config_tag", 0).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_offline_video", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_20", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_23", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_22", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_21", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_20", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_6", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_5", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_24", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_25", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_27", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_26", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_28", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("tips_show_tag_prefix_29", false).apply()
                SystemContext.getInstance().settingPreferences.edit().putBoolean("guide_config_right_back", true).apply()
                ToastUtil.showToast("引导配置已清空")
            }
            R.id.btn_app_config ->{
                // The refresh runs asynchronously, so the toast appears at once and does not mean
                // the new config has arrived.
                AppConfigManager.flushServerConfigAsync()
                ToastUtil.showToast("已刷新app配置")
            }
            R.id.btn_reset_push_config-> {
               // Unlike the other reset buttons, this one shows no toast.
               AppConfigManager.devResetPreference(this)
            }
        }

    }
}
