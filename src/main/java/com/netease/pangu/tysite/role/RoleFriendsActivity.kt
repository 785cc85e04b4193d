/*
 * Lists a role's friends and lets the user set online reminders for each friend, including a night
 * variant, through a settings panel. Panel taps go to RoleFriendsPresenter, which reports back
 * through the RoleFriendsContract.View methods here, such as refresh and showMessage. The activity
 * is opened with call and finishes at once if no RoleInfo was passed. After the list is set up, a
 * guide tip can be shown over the remind checkbox, but only after that checkbox has been laid out
 * and only if TianyuConfig says the tip has not been shown yet.
 */
package com.netease.pangu.tysite.role

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.common.service.TianyuConfig
import com.netease.pangu.tysite.common.view.ViewNotificationChecker
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.role.presenter.RoleFriendsContract
import com.netease.pangu.tysite.role.presenter.RoleFriendsPresenter
import com.netease.pangu.tysite.role.view.ViewRoleFriends
import com.netease.pangu.tysite.userinfo.view.ViewRemindSetting
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.widget.GuideShadowView

class RoleFriendsActivity : ActionBarActivity(), RoleFriendsContract.View {

    companion object {
        private val KEY_ROLE_FRIENDS = "Key_role_friends"

        @JvmStatic
        fun call(activity: Activity, roleInfo: RoleInfo?) {
            val intent = Intent(activity, RoleFriendsActivity::class.java)
            intent.putExtra(KEY_ROLE_FRIENDS, roleInfo)
            activity.startActivity(intent)
        }
    }

    private val handler = Handler()
    private val presenter = RoleFriendsPresenter(this)
    /**
     * Opens the reminder panel preset with the friend's current remind and night flags. For the
     * plain remind type the panel's open state is also passed as the tracking flag; the night type
     * passes the panel's own needTrack.
     */
    private val onEventClickListener = object : ViewRoleFriends.OnEventClickListener {
        override fun openSettingPanel(fromGbId: String, toRoleInfo: RoleInfo) {
            findViewById<ViewRemindSetting>(R.id.viewRemindSetting).show(toRoleInfo.isFriendRemindOpen, toRoleInfo.isRemindOnNight,
                    object : ViewRemindSetting.OnRemindListener {
                        override fun onClickRemind(isOpen: Boolean, listener: ViewRemindSetting.OnUpdateStatusListener) {
                            presenter.updateRemindStatus(this@RoleFriendsActivity, fromGbId, toRoleInfo, isOpen, RoleFriendsContract.TYPE_REMIND, isOpen, listener)
                        }

                        override fun onClickOnRemindNight(isOpen: Boolean, needTrack: Boolean, listener: ViewRemindSetting.OnUpdateStatusListener) {
                            presenter.updateRemindStatus(this@RoleFriendsActivity, fromGbId, toRoleInfo, isOpen, RoleFriendsContract.TYPE_REMIND_NIGHT, needTrack, listener)
                        }
                    })
        }

        override fun onEditRemind(editable: Boolean) {

        }
    }

    /**
     * Polls every 200 ms until the checkbox has a width. It then builds the tip rectangle in the
     * shadow view's vertical coordinates: with the checkbox top at 300, the shadow top at 100 and
     * a height of 48, the rect spans 200 to 248.
     */
    private val showGuideRunnable = object : Runnable {
        override fun run() {
            // Stops the polling loop once the activity is finishing.
            if (!ContextUtils.isFinishing(this@RoleFriendsActivity)) {
                // Retry until the checkbox has been laid out
                if (findViewById<CheckBox>(R.id.cbRemindSetting).width == 0) {
                    handler.postDelayed(this, 200)
                } else if (findViewById<GuideShadowView>(R.id.viewShadow).visibility != View.VISIBLE && !TianyuConfig.hasTipsFriendOnline()) {
                    val rect = Rect()
                    rect.left = findViewById<CheckBox>(R.id.cbRemindSetting).left
                    rect.right = findViewById<CheckBox>(R.id.cbRemindSetting).right
                    rect.top = findViewById<CheckBox>(R.id.cbRemindSetting).top - findViewById<GuideShadowView>(R.id.viewShadow).top
                    rect.bottom = rect.top + findViewById<CheckBox>(R.id.cbRemindSetting).height

                    findViewById<GuideShadowView>(R.id.viewShadow).setTipsInfo(rect, R.drawable.tips_friend_online, GuideShadowView.POSITION_UP, GuideShadowView.ALIGN_CENTER, -1)
                    findViewById<GuideShadowView>(R.id.viewShadow).visibility = View.VISIBLE
                    // The tag records which tip the shadow is currently showing.
                    findViewById<GuideShadowView>(R.id.viewShadow).tag = TianyuConfig.TYPE_FRIEND_ONLINE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_role_friends)
        val roleInfo = intent.getSerializableExtra(KEY_ROLE_FRIENDS) as RoleInfo?

        if (roleInfo == null) {
            finish()
            return
        }

        setActionBarTitleTextSize(16)
        // The title has two lines: the word for friends, then the player name.
        initActionBar("好友\n" + roleInfo.playerName)
        findViewById<ViewRoleFriends>(R.id.viewRoleFriends).setOnEventClickListener(onEventClickListener)
        // Dismissing the tip stores the shown flag, so the guide runnable skips it from then on.
        findViewById<GuideShadowView>(R.id.viewShadow).setOnClickListener {
            findViewById<GuideShadowView>(R.id.viewShadow).visibility = View.GONE
            TianyuConfig.setHasTipsFriendOnline()
        }
        findViewById<CheckBox>(R.id.cbRemindSetting).setOnClickListener {
            findViewById<CheckBox>(R.id.cbRemindSetting).isChecked = findViewById<CheckBox>(R.id.cbRemindSetting).isChecked
            // Pushes the checkbox state into the friend list's remind setting.
            findViewById<ViewRoleFriends>(R.id.viewRoleFriends).setRemindSetting(findViewById<CheckBox>(R.id.cbRemindSetting).isChecked)
        }
        refreshView(roleInfo)
    }

    /**
     * A fling gesture closes the screen; returning true marks it as handled.
     */
    override fun onFlingFinish(): Boolean {
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Runs the notification check again on every resume.
        findViewById<ViewNotificationChecker>(R.id.viewNotificationChecker).check()
    }

    private fun refreshView(roleInfo: RoleInfo) {
        // The list loads friends for this role's gbId, sex and server, then the guide tip is
        // scheduled.
        findViewById<ViewRoleFriends>(R.id.viewRoleFriends).init(this@RoleFriendsActivity, roleInfo.gbId, roleInfo.sex, roleInfo.server)
        dispatchTips()
    }

    private fun dispatchTips() {
        // Removing before posting keeps repeated calls from starting parallel polling loops.
        handler.removeCallbacks(showGuideRunnable)
        handler.post(showGuideRunnable)
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun showMessage(msg: String?) {
        ToastUtil.showToast(msg)
    }

    /**
     * A refresh can arrive after the activity has started finishing, so the list is only reloaded
     * while it is still active.
     */
    override fun refresh() {
        if (!ContextUtils.isFinishing(this)) {
            findViewById<ViewRoleFriends>(R.id.viewRoleFriends).refreshList()
        }
    }

    /**
     * Back closes an open reminder panel first and consumes the key; otherwise normal back
     * handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<ViewRemindSetting>(R.id.viewRemindSetting) != null && findViewById<ViewRemindSetting>(R.id.viewRemindSetting).isShowing) {
            findViewById<ViewRemindSetting>(R.id.viewRemindSetting).hide()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
