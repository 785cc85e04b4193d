/*
 * Shows another player's event chronicle in a web-backed view with pull-to-refresh. There are two
 * entry points. One start overload opens the screen directly from a gbId and a player name. The
 * other checks the login state first, then loads the current user's role list on the shared
 * executor behind a progress dialog. It opens the screen only when that user has roles, has a main
 * role bound, and the target role is a friend. The activity rebuilds a RoleInfo from the two
 * extras and hands it to viewRoleEventChronicle, which decides through canRefresh whether the
 * swipe refresh is enabled.
 */
package com.netease.pangu.tysite.view.activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.Gravity
import android.widget.Toast

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.po.LoginInfo
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.service.http.RoleService
import com.netease.pangu.tysite.service.tasks.GotoManageRolesAsyncTask
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity
import com.netease.pangu.tysite.view.activity.base.BaseActivity
import com.netease.pangu.tysite.view.activity.urs.LoginActivity
import com.netease.pangu.tysite.view.views.common.ViewWebInfo

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_event_chronicle.*

class EventChronicleActivity : ActionBarActivity() {

    companion object {
        /**
         * Both start overloads write these keys and intentRoleInfo reads them, so they must stay
         * in step.
         */
        private val KEY_GBID = "EventChronicleActivity:gbid"
        private val KEY_PLAYER_NAME = "EventChronicleActivity:playerName"

        @JvmStatic
        fun start(context: Context, gbId: String?, playerName: String?) {
            val intent = Intent(context, EventChronicleActivity::class.java)
            intent.putExtra(KEY_GBID, gbId)
            intent.putExtra(KEY_PLAYER_NAME, playerName)
            context.startActivity(intent)
        }
        @JvmStatic
        fun start(context: Context, otherRoleInfo: RoleInfo) {
            // A logged-out user is sent to LoginActivity, and the caller is closed first when it
            // is a BaseActivity.
            if (!LoginInfo.getInstance().isLoginSuccess) {
                if (context is BaseActivity) {
                    context.finish()
                }
                UIUtil.startActivity(context, LoginActivity::class.java)
            } else {
                // The role list is fetched off the main thread, while onPreExecute and
                // onPostExecute show and hide the progress dialog on it.
                object : AsyncTask<Unit, String, Boolean>() {

                    private var dialog: Dialog? = null

                    override fun onPreExecute() {
                        super.onPreExecute()
                        dialog = DialogUtils.showProgressDialog(context, null, context.getString(R.string.loading))
                    }

                    override fun doInBackground(vararg params: Unit): Boolean? {
                        // Asks for the full list, from offset 0 with a count of Integer.MAX_VALUE.
                        val roleinfolist = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, 1)
                        // Gives a three-state result: null when the request returned no list,
                        // which is treated as a network error, false when the list is empty, and
                        // true when roles exist.
                        return if (roleinfolist != null) !roleinfolist.isEmpty() else null
                    }

                    override fun onPostExecute(result: Boolean?) {
                        super.onPostExecute(result)
                        DialogUtils.dismissDialog(dialog)
                        // The task can end after the caller has closed, so no toast or dialog is
                        // shown on a finishing context.
                        if (!ContextUtils.isFinishing(context)) {
                            if (result == null) {
                                ToastUtil.showToast(context.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT)
                            } else {
                                if (!result) {
                                    //没有天谕游戏角色
                                    DialogUtils.showTipsDialog(context, false, "", "您还没有天谕游戏角色，不能查看Ta的大事记哦！", "我知道了")
                                } else if (SystemEnvirment.getCurrentMainRole() == null) {
                                    // The supplied click listener starts GotoManageRolesAsyncTask
                                    // on the shared executor so the user can bind a main role.
                                    DialogUtils.showChoiceDialog(context, "您需要先绑定一个游戏主角色，才能查看Ta的大事记哦！", "取消", "绑定主角色", null, DialogInterface.OnClickListener { dialog, which -> GotoManageRolesAsyncTask(context, true).executeOnExecutor(SystemContext.getInstance().executor) })
                                } else {
                                    // The friend check comes last and is reached only after the
                                    // user is known to have roles and a main role.
                                    if (!otherRoleInfo.isFriend) {
                                        //不是Ta的好友
                                        DialogUtils.showTipsDialog(context, false, "", "您还不是Ta的好友，不能查看Ta的大事记哦！", "我知道了")
                                    } else {
                                        // Sends the same extras as the direct overload, so
                                        // onCreate handles both paths alike.
                                        val intent = Intent(context, EventChronicleActivity::class.java)
                                        intent.putExtra(KEY_GBID, otherRoleInfo.gbId)
                                        intent.putExtra(KEY_PLAYER_NAME, otherRoleInfo.playerName)
                                        context.startActivity(intent)
                                    }
                                }
                            }
                        }
                    }
                }.executeOnExecutor(SystemContext.getInstance().executor)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_chronicle)
        // Read once, because each access of intentRoleInfo builds a new object.
        val roleInfo = intentRoleInfo
        setActionBarTitleTextSize(16)
        // The title shows a first line and the player's name on a second line, with a smaller
        // title text size set just before.
        initActionBar("大事记\n" + roleInfo.playerName)
        viewRoleEventChronicle.init(this, roleInfo,
            object : ViewWebInfo.OnRefreshListener {
                override fun canRefresh(enable: Boolean) {
                    // The chronicle view decides when a pull may start a refresh, and the swipe
                    // layout follows its decision.
                    swipeLayout.isEnabled = enable
                }
            })
        viewRoleEventChronicle.shouldAllowInterceptTouchEvent(false)
        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewRoleEventChronicle.reload()
                // The spinner is cleared straight after reload is called, so it does not wait for
                // the page to finish loading.
                swipeLayout.isRefreshing = false
            }
        })
    }

    // Only gbId and playerName are filled in from the intent; all other RoleInfo fields keep their
    // defaults.
    private val intentRoleInfo: RoleInfo
        get() {
            val gbID = intent.getStringExtra(KEY_GBID)
            val playerName = intent.getStringExtra(KEY_PLAYER_NAME)
            val roleInfo = RoleInfo()
            roleInfo.gbId = gbID
            roleInfo.playerName = playerName
            return roleInfo
        }
}
