/*
 * Sends a recorded voice clip to a game channel for the player's role, and stores a flag for
 * auto-sending. sendVoiceMessage first checks on the caller's thread that a channel is chosen, a
 * role is present and the role is online (unless in local debug mode). It then runs an AsyncTask
 * on the shared SystemContext executor that uploads the audio, passes the returned URL to
 * sendVoiceToGame, and reports errors through view.showMessage. A progress dialog stays up for the
 * whole task, and view.sendSuccess is called only when the game server returns code 0.
 */
package com.netease.pangu.tysite.mvp.voicemessage

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.global.DevManager
import com.netease.pangu.tysite.po.Channel
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.service.http.AudioInfoService
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil

class VoiceMessagePresenter(val view:VoiceMessageContract.View):VoiceMessageContract.Presenter{
    /**
     * Config cache key shared by isAutoSend and saveAutoSendConfig, so the flag outlives any
     * single presenter instance.
     */
    private val KEY = "key:VoiceMessagePresenter_Auto_Send"

    override fun start() {

    }

    override fun stop() {}

    override fun sendVoiceMessage(context:Context, roleInfo: RoleInfo?, channel: Channel?, data: ByteArray?, duration: Long) {
        // The event is tracked before any check, so rejected attempts are counted too.
        SystemContext.getInstance().trackEvent("voicemessage_send_uv")
        if (channel == null) {
            view.showMessage("请先选择一个发送对象")
            return
        }
        // A null role returns without telling the user, unlike a missing channel.
        if (roleInfo == null) {
            return
        }

        // gameStatus 0 is treated as offline. Local debug mode skips this check, so sending can be
        // tried with any role.
        if (roleInfo.gameStatus == 0 && !DevManager.getInstance().isLocalDebugMode) {
            view.showMessage("您的角色不在线，无法发送消息哦")
            return
        }

        object :AsyncTask<Unit,String,Boolean>() {
            /**
             * Kept as a field so onPostExecute can dismiss the same dialog that onPreExecute
             * opened.
             */
            internal var mProgressDialog: ProgressDialog? = null
            override fun onPreExecute() {
                super.onPreExecute()
                mProgressDialog = DialogUtils.showProgressDialog(context, null, "发送中")
            }

            /**
             * This callback runs on the UI thread, so errors found in doInBackground reach the
             * view here, one message per publishProgress call.
             */
            override fun onProgressUpdate(vararg values: String?) {
                super.onProgressUpdate(*values)
                view.showMessage(values[0])
            }

            override fun doInBackground(vararg params: Unit?): Boolean {
                val uploadResult = AudioInfoService.getInstance().uploadVoiceFile(data)
                // The upload returns a pair: first holds the response code (0 means success),
                // second holds the uploaded file's URL, which sendVoiceToGame needs.
                if (uploadResult != null && uploadResult.first.resCode == 0) {
                    val url = uploadResult.second as String?
                    if (!TextUtils.isEmpty(url)) {
                        val result = AudioInfoService.getInstance().sendVoiceToGame(roleInfo.gbId, channel.gbId, channel.type, url, duration)
                        if (result == null) {
                            publishProgress(SystemContext.getInstance().context.getString(R.string.error_network))
                            return false
                        }

                        // Only code 0 returns true. Every other code publishes a message and falls
                        // through to the final return false.
                        when (result.resCode) {
                            0 -> return true
                            99 -> publishProgress("游戏服务器连接失败，请稍后再试试~")
                            40030 -> publishProgress("您的角色不在线，无法发送消息哦~")
                            else -> publishProgress("唉，系统走神了，请再试试？")
                        }
                    } else {
                        publishProgress(HttpUpDownUtil.getNetworkError(context))
                    }
                } else {
                    // When the upload fails on an available network, the server's resReason is
                    // shown, or a generic text if there was no result at all. Without a network,
                    // the network error string is shown.
                    HttpUpDownUtil.checkAndTipsNetworkError()
                    if (HttpUpDownUtil.isNetworkAvailable(context)) {
                        publishProgress(if (uploadResult == null) "唉，系统突然走神了，请再试试？" else uploadResult.first.resReason)
                    } else {
                        publishProgress(SystemContext.getInstance().context.getString(R.string.error_network))
                    }
                }

                return false
            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                DialogUtils.dismissDialog(mProgressDialog)
                // Comparing with true also covers a null result.
                if (result == true) {
                    view.sendSuccess()
                }
            }
        }.executeOnExecutor(SystemContext.getInstance().executor)
    }

    override fun isAutoSend(): Boolean {
        return SystemContext.getInstance().configCache.getAsBoolean(KEY,false)
    }

    override fun saveAutoSendConfig(isAutoSend: Boolean) {
        SystemContext.getInstance().configCache.put(KEY,isAutoSend)
    }
}
