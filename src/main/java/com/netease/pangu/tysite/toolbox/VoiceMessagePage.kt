/*
 * Groups the voice-message activity with its launcher. openVoiceMessageActivity requires a login
 * first, then refreshes the bound role list in the background with a progress dialog. It opens the
 * activity with the current main role under KEY_MAIN_ROLE, or shows a toast when the request fails
 * or no main role exists. The activity hosts a VoiceMessageFragment, gives it the role and a
 * VoiceMessagePresenter, and passes back and settings presses to it.
 */
package com.netease.pangu.tysite.toolbox

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.login.LoginActivity
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.role.service.RoleService
import com.netease.pangu.tysite.utils.ActionExecutor
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil

object VoiceMessagePage {


    class VoiceMessageActivity : ActionBarActivity() {

        /**
         * Replaced by the restored instance after recreation, so back and settings calls reach the
         * fragment actually on screen.
         */
        var fragment = VoiceMessageFragment()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_voice_message)
            val roleInfo = intent.getSerializableExtra(KEY_MAIN_ROLE) as RoleInfo?
            if (roleInfo == null){
                finish()
            }else{
                setActionBarTitleTextSize(16)
                initActionBar(getString(R.string.voice_message_template,roleInfo.playerName), intArrayOf(R.string.action_settings), intArrayOf(R.drawable.icon_setting))
                // On first creation a new fragment is added. After recreation the fragment manager
                // has already restored one, so that instance is given the role and a new presenter
                // again instead of a second one being added.
                if (savedInstanceState == null){
                    fragment.setRoleInfo(roleInfo)
                    fragment.setPresenter(VoiceMessagePresenter(fragment))
                    supportFragmentManager.beginTransaction().replace(R.id.vgContainer,fragment).commit()
                } else {
                    val restored = supportFragmentManager.findFragmentById(R.id.vgContainer) as? VoiceMessageFragment
                    if (restored != null) {
                        fragment = restored
                        fragment.setRoleInfo(roleInfo)
                        fragment.setPresenter(VoiceMessagePresenter(fragment))
                    }
                }
            }
        }

        /**
         * fragment.onFinish decides whether the activity may close, and a false result keeps the
         * screen open.
         */
        override fun onActionBarBackClick() {
            if (fragment.onFinish()) {
                finish()
            }
        }

        /**
         * System back takes the same path as the action-bar back button.
         */
        override fun onBackPressed() {
            onActionBarBackClick()
        }

        override fun onActionBarActionFirstClick() {
            super.onActionBarActionFirstClick()
            fragment.onSettingClick()
        }
    }

    val KEY_MAIN_ROLE = "key_main_role"
    @JvmStatic
    fun openVoiceMessageActivity(context: Context) {
        val action = object : ActionExecutor.ActionRunnable {
            override fun run() {
                object : AsyncTask<Unit, Unit, Boolean?>() {
                    private var dialog: Dialog? = null
                    override fun onPreExecute() {
                        super.onPreExecute()
                        dialog = DialogUtils.showProgressDialog(context, null, context.getString(R.string.loading))
                    }

                    /**
                     * Returns three states: null when the role list request fails, otherwise
                     * whether a current main role exists.
                     */
                    override fun doInBackground(vararg params: Unit?): Boolean? {
                        // Requests bound roles from offset 0 with an Int.MAX_VALUE limit.
                        val success = RoleService.getInstance().getRoleList(0, Int.MAX_VALUE, RoleInfo.BIND) != null
                        return if (success) {
                            SystemEnvirment.getCurrentMainRole() != null
                        } else {
                            null
                        }
                    }

                    override fun onPostExecute(result: Boolean?) {
                        super.onPostExecute(result)
                        DialogUtils.dismissDialog(dialog)

                        // The launching context may have finished during loading, and in that case
                        // no toast or navigation happens.
                        if (!ContextUtils.isFinishing(context)) {
                            if (result == null) {
                                ToastUtil.showToast(context.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT)
                            } else {
                                // The main role is read again here because only a Boolean comes
                                // back from the background step.
                                val mainRoleInfo = SystemEnvirment.getCurrentMainRole()
                                if (mainRoleInfo == null) {
                                    ToastUtil.showToast("您需要先绑定一个游戏主角色，才能录制语音消息哦！", Gravity.CENTER, Toast.LENGTH_SHORT)
                                } else {
                                    val intent = Intent(context,VoiceMessageActivity::class.java)
                                    intent.putExtra(KEY_MAIN_ROLE,mainRoleInfo)
                                    context.startActivity(intent)
                                }
                            }
                        }
                    }
                }.executeOnExecutor(SystemContext.getInstance().executor)
            }
        }
        // Without a login, the action is handed to ActionExecutor.setAction before LoginActivity
        // opens, so it is not run from here.
        if (!LoginInfo.getInstance().isLoginSuccess) {
            ActionExecutor.setAction(action)
            UIUtil.startActivity(context, LoginActivity::class.java)
            return
        } else {
            action.run()
        }


    }


}
