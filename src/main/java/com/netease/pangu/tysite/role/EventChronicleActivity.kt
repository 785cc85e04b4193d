/*
 * Shows one game role's event chronicle in an embedded web view, with pull-to-refresh and optional
 * sharing to social platforms. The companion start methods pack role fields into intent extras,
 * and onCreate rebuilds a RoleInfo from those extras before it sets up the title, the chronicle
 * view and the refresh gesture. Sharing runs in three steps: the action-bar share button opens the
 * share panel, a panel click optionally loads the head snapshot bitmap, and share() then builds
 * platform-specific text. The RoleInfo overload of start first checks login, then queries bound
 * roles in the background before deciding whether to open the screen.
 */
package com.netease.pangu.tysite.role

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.common.view.ViewShare
import com.netease.pangu.tysite.common.view.ViewWebInfo
import com.netease.pangu.tysite.login.LoginActivity
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.role.service.RoleService
import com.netease.pangu.tysite.role.tasks.GotoManageRolesAsyncTask
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil

import kotlinx.android.synthetic.main.activity_event_chronicle.*

class EventChronicleActivity : ActionBarActivity() {

    // Filled in onCreate from intent extras, so any field can be null when the start overload used
    // did not supply it.
    private var roleInfo: RoleInfo? = null
    internal var mOnShareClick: ViewShare.OnShareClickListener = object : ViewShare.OnShareClickListener {
        override fun onShareBtnClick(shareId: Int, showContext: Any?) {
            // With no snapshot URL the share happens at once without an image. Otherwise a
            // progress dialog covers the bitmap load, and sharing still proceeds on failure with a
            // null bitmap, so a missing image never blocks the share.
            if (roleInfo?.headSnapshot == null) {
                share(shareId, null)
                return
            }
            roleInfo?.headSnapshot?.let {
                val dialog = DialogUtils.showProgressDialog(this@EventChronicleActivity, "", "正在加载...")
                GlideImageLoader.getInstance().getBitmap(it, object : GlideImageLoader.BitmapGetListener {
                    override fun onGetFail() {
                        share(shareId, null)
                        DialogUtils.dismissDialog(dialog)
                    }

                    override fun onGetOK(bitmap: Bitmap) {
                        share(shareId, bitmap)
                        DialogUtils.dismissDialog(dialog)
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_chronicle)
        // Must run before initActionBar, because the title is built from roleInfo's playerName.
        roleInfo = getIntentRoleInfo()
        setActionBarTitleTextSize(16)
        // The share action is added only when the need-share extra is true, and only the
        // six-argument start overload sets it. The other overloads therefore get the plain title
        // with no share button.
        if (intent.getBooleanExtra(KEY_NEED_SHARE, false)) {
            initActionBar("大事记\n" + roleInfo?.playerName, intArrayOf(R.string.action_share), intArrayOf(ToolboxInfo.getActionResId(ToolboxInfo.ACTION_SHARE)))
        } else {
            initActionBar("大事记\n" + roleInfo?.playerName)
        }

        // The chronicle view tells the activity when refreshing is allowed, and the swipe layout
        // is enabled or disabled to match.
        viewRoleEventChronicle.init(this, roleInfo, object : ViewWebInfo.OnRefreshListener {
            override fun canRefresh(isCan: Boolean) {
                swipeLayout.isEnabled = isCan
            }
        })
        viewShare.setOnShareClickListener(mOnShareClick)
        viewRoleEventChronicle.shouldAllowInterceptTouchEvent(false)
        // The spinner is cleared right after reload is requested, not when the page finishes
        // loading.
        swipeLayout.setOnRefreshListener {
            viewRoleEventChronicle.reload()
            swipeLayout.isRefreshing = false
        }
    }

    // Each field comes straight from an extra; absent extras leave the field null.
    private fun getIntentRoleInfo(): RoleInfo {
        val roleInfo = RoleInfo()
        roleInfo.gbId = intent.getStringExtra(KEY_GBID)
        roleInfo.playerName = intent.getStringExtra(KEY_PLAYER_NAME)
        roleInfo.serverName = intent.getStringExtra(KEY_SERVER_NAME)
        roleInfo.headSnapshot = intent.getStringExtra(KEY_HEAD_SNAPSHOT)
        return roleInfo
    }

    // The first action is the share button added in onCreate. It opens the share panel, whose
    // button clicks reach mOnShareClick.
    override fun onActionBarActionFirstClick() {
        super.onActionBarActionFirstClick()
        SystemContext.getInstance().trackEvent("me_role_big_share")
        viewShare.show(null)
    }

    // The link comes from the chronicle view for this role. Weibo gets a long title and an empty
    // description, and WeChat Moments gets a formatted title. QQ uses the fixed title with a
    // server and player line as the description, while any other platform gets the default title
    // plus shareContent. The "3" and 5 arguments are the same for every branch.
    internal fun share(shareId: Int, shareBitmap: Bitmap?) {
        val shareUrl = viewRoleEventChronicle.getBigThingShareUrl(roleInfo)
        val shareContent = String.format("我是“%s”的%s，快来看看我的游戏成长记录吧~", roleInfo?.serverName, roleInfo?.playerName)
        var shareTitle = "我在《天谕》的成长大事记"
        when (shareId) {
            ViewShare.SHARE_BUTTON_WEIBO -> {
                shareTitle = "【天谕】 我是" + roleInfo?.playerName + "，来自" + roleInfo?.serverName + "，在这个充满幻想的世界里，度过了很多精彩时光！和我一起分享，在游戏中的成长事记吧~"
                viewShare.shareWebpage(this, shareId, shareTitle, "", shareUrl, "3", 5, shareBitmap)
            }

            ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE -> {
                shareTitle = String.format("我是天谕“%s”的%s，快来看看我的游戏成长记录吧~", roleInfo?.serverName, roleInfo?.playerName)
                viewShare.shareWebpage(this, shareId, shareTitle, "", shareUrl, "3", 5, shareBitmap)
            }
            ViewShare.SHARE_BUTTON_QQ -> {
                shareTitle = String.format("我是“%s”的%s", roleInfo?.serverName, roleInfo?.playerName)
                viewShare.shareWebpage(this, shareId, "我在《天谕》的成长大事记", shareTitle, shareUrl, "3", 5, shareBitmap)
            }
            else -> viewShare.shareWebpage(this, shareId, shareTitle, shareContent, shareUrl, "3", 5, shareBitmap)
        }
    }

    // Lets the chronicle view release its resources before the activity's own teardown.
    override fun onDestroy() {
        viewRoleEventChronicle.destroy()
        super.onDestroy()
    }


    companion object {
        /**
         * The keys are prefixed with the class name so they stay distinct among extras.
         */
        private val KEY_GBID = "EventChronicleActivity:gbid"
        private val KEY_NEED_SHARE = "EventChronicleActivity:need_share"
        private val KEY_PLAYER_NAME = "EventChronicleActivity:playerName"
        private val KEY_SERVER_NAME = "EventChronicleActivity:serverName"
        private val KEY_HEAD_SNAPSHOT = "EventChronicleActivity:headSnapshot"
        @JvmStatic
        fun start(context: Context, gbId: String?, playerName: String?, serverName: String?, headSnapshot: String?, needShare: Boolean) {
            val intent = Intent(context, EventChronicleActivity::class.java)
            intent.putExtra(KEY_GBID, gbId)
            intent.putExtra(KEY_NEED_SHARE, needShare)
            intent.putExtra(KEY_PLAYER_NAME, playerName)
            intent.putExtra(KEY_SERVER_NAME, serverName)
            intent.putExtra(KEY_HEAD_SNAPSHOT, headSnapshot)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, gbId: String?, playerName: String?) {
            val intent = Intent(context, EventChronicleActivity::class.java)
            intent.putExtra(KEY_GBID, gbId)
            intent.putExtra(KEY_PLAYER_NAME, playerName)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, otherRoleInfo: RoleInfo) {
            // A user who is not logged in is sent to the login screen, and no role checks run.
            if (!LoginInfo.getInstance().isLoginSuccess) {
                UIUtil.startActivity(context, LoginActivity::class.java)
            } else {
                // Only players with a bound main role who are friends of the other role may view it
                val asyncTask = object : AsyncTask<Unit, String, Boolean?>() {
                    private var dialog: Dialog? = null
                    protected override fun onPreExecute() {
                        super.onPreExecute()
                        dialog = DialogUtils.showProgressDialog(context, null, context.getString(R.string.loading))
                    }

                    override fun doInBackground(vararg params: Unit): Boolean? {
                        // Fetches bound roles over the full range. A null list is read as a
                        // network failure and returned as null, an empty list gives false, and
                        // anything else gives true.
                        val mainRoleInfos = RoleService.getInstance().getRoleList(0, Int.MAX_VALUE, RoleInfo.BIND)
                        return if (mainRoleInfos != null) !mainRoleInfos.isEmpty() else null
                    }

                    override fun onPostExecute(result: Boolean?) {
                        super.onPostExecute(result)
                        DialogUtils.dismissDialog(dialog)
                        // The task finishes after an unknown delay, so all dialogs and navigation
                        // are skipped if the context is already finishing.
                        if (!ContextUtils.isFinishing(context)) {
                            // Checks run in order: network error, no game role, no current main
                            // role, not a friend, and only then the chronicle opens.
                            if (result == null) {
                                ToastUtil.showToast(context.getString(R.string.error_network), Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, Toast.LENGTH_SHORT)
                            } else if (!result) {
                                DialogUtils.showTipsDialog(context, false, "", "您还没有天谕游戏角色，不能查看Ta的大事记哦！", "我知道了")
                            } else if (SystemEnvirment.getCurrentMainRole() == null) {
                                DialogUtils.showChoiceDialog(context, "您需要先绑定一个游戏主角色，才能查看Ta的大事记哦！", "取消", "绑定主角色", null, DialogInterface.OnClickListener { dialog, which ->
                                    val task = GotoManageRolesAsyncTask(context, true)
                                    task.executeOnExecutor(SystemContext.getInstance().executor)
                                })
                            } else if (!otherRoleInfo.isFriend) {
                                DialogUtils.showTipsDialog(context, false, "", "您还不是Ta的好友，不能查看Ta的大事记哦！", "我知道了")
                            } else {
                                // Passes only the id and player name, so viewing another role
                                // never offers sharing.
                                val intent = Intent(context, EventChronicleActivity::class.java)
                                intent.putExtra(KEY_GBID, otherRoleInfo.gbId)
                                intent.putExtra(KEY_PLAYER_NAME, otherRoleInfo.playerName)
                                context.startActivity(intent)
                            }
                        }
                    }
                }
                // Runs on the app's shared executor instead of AsyncTask's default serial one.
                asyncTask.executeOnExecutor(SystemContext.getInstance().executor)
            }
        }
    }
}
