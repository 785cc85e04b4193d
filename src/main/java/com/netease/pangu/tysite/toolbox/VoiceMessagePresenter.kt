/*
 * Sends a recorded voice clip to a game channel in two network steps on a background executor.
 * First it uploads the bytes to get a URL, then it asks the service to deliver that URL with the
 * role, the channel and the duration. Errors at either step reach the view as text through
 * publishProgress, which delivers them on the UI thread. The task returns one of three status
 * codes, which onPostExecute maps to sendSuccess, resetStatus or no callback. An auto-send flag is
 * also stored in and read from the shared config cache under one fixed key; start and stop do
 * nothing.
 */
package com.netease.pangu.tysite.toolbox

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.common.service.AudioInfoService
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.toolbox.model.Channel
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil

class VoiceMessagePresenter(val view: VoiceMessageContract.View) : VoiceMessageContract.Presenter {

    /**
     * Config-cache key shared by isAutoSend and saveAutoSendConfig, so both read and write the
     * same flag.
     */
    private val KEY = "key:VoiceMessagePresenter_Auto_Send"

    override fun sendVoiceMessage(context: Context, roleInfo: RoleInfo?, channel: Channel?, data: ByteArray?, duration: Long) {

        // Tracked on every call, including calls that stop at the missing-channel check below.
        SystemContext.getInstance().trackEvent("voicemessage_send_uv")

        if (channel == null) {
            view.showMessage("请先选择一个发送对象")
            return
        }
        // When roleInfo is null, no task starts and no message is shown; the null check also lets
        // doInBackground read roleInfo.gbId without a null check of its own.
        if(roleInfo!= null)
        object : AsyncTask<Unit, String, Int>() {
            // Status codes returned by doInBackground and read by onPostExecute; only SUCCESS and
            // RESET_STATUS lead to a view callback.
            val SUCCESS = 0
            val FAIL = -1
            val RESET_STATUS = -2

            var mProgressDialog: Dialog? = null
            override fun onPreExecute() {
                super.onPreExecute()
                // Kept in a field so onPostExecute can dismiss it whatever the outcome.
                mProgressDialog = DialogUtils.showProgressDialog(context, null, "发送中")
            }

            override fun onProgressUpdate(vararg values: String) {
                super.onProgressUpdate(*values)
                // Each progress value is error text for the user; only the first value passed is
                // shown.
                view.showMessage(values[0])
            }

            override fun doInBackground(vararg params: Unit?): Int {
                val tuple = AudioInfoService.getInstance().uploadVoiceFile(data)
                // A null tuple or a non-success upload code is a failure. If the network is up,
                // the message is the fixed text for a null tuple, or else the server's resReason;
                // if it is down, the error_network string is used.
                if (tuple == null || tuple.first.resCode != Constants.RES_CODE_SUCC) {
                    HttpUpDownUtil.checkAndTipsNetworkError()
                    if (HttpUpDownUtil.isNetworkAvailable(context)) {
                        publishProgress(if (tuple == null) "唉，系统突然走神了，请再试试？" else tuple.first.resReason)
                    } else {
                        publishProgress(SystemContext.getInstance().context.getString(R.string.error_network))
                    }
                    return FAIL
                } else {
                    val url = tuple.second
                    // The upload can succeed and still yield an empty URL, which is also treated
                    // as a failure.
                    if (TextUtils.isEmpty(url)) {
                        publishProgress(HttpUpDownUtil.getNetworkError(context))
                        return FAIL
                    } else {
                        val result = AudioInfoService.getInstance().sendVoiceToGame(roleInfo.gbId, channel.gbId, channel.type, url, duration)
                        if (result == null) {
                            publishProgress(SystemContext.getInstance().context.getString(R.string.error_network))
                            return FAIL
                        } else {
                            // Success returns early; codes other than 40029 publish a message and
                            // fall through to FAIL, while 40029 returns RESET_STATUS so the view
                            // resets its recording state.
                            when (result.resCode) {
                                Constants.RES_CODE_SUCC -> return SUCCESS
                                40030 -> publishProgress("您的角色不在线，无法发送消息哦~")
                                40012, 99 -> publishProgress("游戏服务器连接失败，请稍后再试试~")
                                40029 -> {
                                    publishProgress("不能发送空消息哦，请重新录制~")
                                    return RESET_STATUS
                                }
                                else -> publishProgress("发送失败，角色不在频道中或发送间隔太短~")
                            }
                            return FAIL
                        }
                    }
                }
            }

            override fun onPostExecute(result: Int) {
                super.onPostExecute(result)
                // On FAIL, the error text has already been shown through progress, so only the
                // dialog is closed and the view is left as it is.
                DialogUtils.dismissDialog(mProgressDialog)
                if (result == SUCCESS) {
                    view.sendSuccess()
                } else if (result == RESET_STATUS) {
                    view.resetStatus()
                }
            }
        }.executeOnExecutor(SystemContext.getInstance().executor)
    }

    override fun isAutoSend(): Boolean {
        // Returns false until saveAutoSendConfig has stored a value.
        return SystemContext.getInstance().configCache.getAsBoolean(KEY, false)
    }

    override fun saveAutoSendConfig(isAutoSend: Boolean) {
        if(isAutoSend){
            // Tracked only when the flag is turned on, not when it is turned off.
            SystemContext.getInstance().trackEvent("voicemessage_send_auto_uv")
        }
        SystemContext.getInstance().configCache.put(KEY, isAutoSend)
    }

    override fun start() {
    }

    override fun stop() {
    }
}
