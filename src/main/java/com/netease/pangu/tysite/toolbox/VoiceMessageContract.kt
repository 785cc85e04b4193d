/*
 * Defines the view and presenter pair for voice messages: the view receives the role and reacts to
 * back, settings, reset and send success, while the presenter sends recorded audio bytes and their
 * duration for a role to a channel and stores the auto-send setting.
 */
package com.netease.pangu.tysite.toolbox

import android.content.Context

import com.netease.pangu.tysite.base.BaseInjectView
import com.netease.pangu.tysite.base.BasePresenter
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.toolbox.model.Channel

interface VoiceMessageContract {
    interface View : BaseInjectView<Presenter> {
        fun setRoleInfo(roleInfo: RoleInfo?)
        fun onFinish(): Boolean
        fun onSettingClick()
        fun resetStatus()
        fun sendSuccess()
    }

    interface Presenter : BasePresenter {
        fun sendVoiceMessage(context: Context, roleInfo: RoleInfo?, channel: Channel?, data: ByteArray?, duration: Long)
        fun isAutoSend() : Boolean
        fun saveAutoSendConfig(isAutoSend:Boolean)
    }
}
