/*
 * Launches the voice-message recording screen for the player's main game role.
 * openVoiceMessageActivity first requires login, then reloads the role list in the background. It
 * starts VoiceMessageActivity only if a main role exists and is online, or local debug mode is on.
 * The activity receives that role as an extra and hosts a VoiceMessageFragment wired to a new
 * VoiceMessagePresenter. The fragment decides whether back closes the screen.
 */
package com.netease.pangu.tysite.mvp.voicemessage

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Gravity

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.global.DevManager
import com.netease.pangu.tysite.po.LoginInfo
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.service.http.RoleService
import com.netease.pangu.tysite.utils.ActionExecutor
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity
import com.netease.pangu.tysite.view.activity.urs.LoginActivity

object VoiceMessagePage {
    val KEY_MAIN_ROLE = "key_main_role"
    class VoiceMessageActivity: ActionBarActivity() {
        /**
         * Reuses the fragment already in R.id.container after recreation, else creates one; first
         * access is at setRoleInfo, after setContentView.
         */
        val fragment: VoiceMessageFragment by lazy {
            fragmentManager.findFragmentById(R.id.container) as? VoiceMessageFragment ?: VoiceMessageFragment()
        }
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_voice_message)
            val roleInfo = intent.getSerializableExtra(KEY_MAIN_ROLE) as RoleInfo?
            if (roleInfo == null) {
                // Returns before the fragment is touched, so it is never created without a role.
                finish()
                return
            }
            setActionBarTitleTextSize(16)
            initActionBar(getString(R.string.voice_message_template, roleInfo.playerName), intArrayOf(R.string.action_settings), intArrayOf(R.drawable.icon_setting))
            fragment.setRoleInfo(roleInfo)
            // A fresh presenter is attached on every onCreate, including after recreation.
            fragment.setPresenter(VoiceMessagePresenter(fragment))
            // The fragment is added only on first creation; after recreation the restored one is
            // already in the container and is the one the lazy lookup found.
            if(savedInstanceState == null){
                fragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
            }
        }

        override fun onActionBarBackClick() {
            // Back closes the activity only when the fragment's onFinish returns true; otherwise
            // the press is consumed.
            if(fragment.onFinish()){
                finish()
            }
        }

        override fun onBackPressed() {
            // System back takes the same fragment-gated path as the action bar back.
            onActionBarBackClick()
        }

        override fun onActionBarActionFirstClick() {
            super.onActionBarActionFirstClick()
            fragment.onSettingClick()
        }
    }

    @JvmStatic
    fun openVoiceMessageActivity(context: Context){
        // Wrapped as a runnable so it can either run now or be handed to ActionExecutor while the
        // user logs in.
        val runnable = object: ActionExecutor.ActionRunnable(){
            override fun run() {
                object: AsyncTask<Unit, Unit, Boolean?>(){
                    private var dialog: Dialog? = null
                    override fun onPreExecute() {
                        super.onPreExecute()
                        dialog = DialogUtils.showProgressDialog(context, null, context.getString(R.string.loading))
                    }

                    // null means the role list could not be loaded
                    override fun doInBackground(vararg params: Unit): Boolean? {
                        // Requests roles 0 to Integer.MAX_VALUE, in effect all of them. A non-null
                        // list yields true exactly when a current main role is set after the
                        // fetch.
                        return RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, 1)?.run {
                                    return@run SystemEnvirment.getCurrentMainRole() != null
                        }
                    }

                    override fun onPostExecute(result: Boolean?) {
                        super.onPostExecute(result)
                        DialogUtils.dismissDialog(dialog)
                        // The context may have finished while the task ran; then no toast or
                        // navigation happens, but the dialog is still dismissed first.
                        if (ContextUtils.isFinishing(context)) return
                        if (result == null) {
                            ToastUtil.showToast(context.getString(R.string.error_network), Gravity.CENTER, 0)
                            return
                        }
                        // The role is read again here so the instance put into the intent is the
                        // current one.
                        val mainRole = SystemEnvirment.getCurrentMainRole()
                        if(mainRole == null){
                            ToastUtil.showToast("您需要先绑定一个游戏主角色，才能录制语音消息哦！", Gravity.CENTER, 0)
                            return
                        }else if(mainRole.gameStatus == 0 && !DevManager.getInstance().isLocalDebugMode){
                            ToastUtil.showToast("您的游戏主角色不在线，无法录制发送语音消息哦")
                            return
                        }
                        val intent = Intent(context, VoiceMessageActivity::class.java)
                        // VoiceMessageActivity finishes immediately if this extra is missing.
                        intent.putExtra(KEY_MAIN_ROLE, mainRole)
                        context.startActivity(intent)
                    }
                }.executeOnExecutor(SystemContext.getInstance().executor)
            }
        }
        // When not logged in, the runnable is stored with ActionExecutor.setAction and
        // LoginActivity is opened. Otherwise it runs at once on the caller's thread, which starts
        // the AsyncTask.
        if(!LoginInfo.getInstance().isLoginSuccess){
            ActionExecutor.setAction(runnable)
            UIUtil.startActivity(context, LoginActivity::class.java)
        }else{
            runnable.run()
        }

    }
}
