/*
 * Defines the voice-message screen contract. The view is injected with its Presenter, forwards
 * settings and back actions, and is told when a send succeeds. The presenter stores the auto-send
 * setting and sends recorded audio, with its duration, for a role and channel.
 */
package com.netease.pangu.tysite.mvp.voicemessage

import android.content.Context

import com.netease.pangu.tysite.mvp.BaseInjectView
import com.netease.pangu.tysite.mvp.BasePresenter
import com.netease.pangu.tysite.po.Channel
import com.netease.pangu.tysite.po.roles.RoleInfo

interface VoiceMessageContract {
    interface View: BaseInjectView<Presenter> {
        fun onSettingClick()
        fun onFinish(): Boolean
        fun setRoleInfo(roleInfo: RoleInfo?)
        fun sendSuccess()
    }

    interface Presenter: BasePresenter {
        fun saveAutoSendConfig(isAutoSend: Boolean)
        fun isAutoSend(): Boolean
        fun sendVoiceMessage(context: Context, roleInfo: RoleInfo?, channel: Channel?, data: ByteArray?, duration: Long)
    }
}
