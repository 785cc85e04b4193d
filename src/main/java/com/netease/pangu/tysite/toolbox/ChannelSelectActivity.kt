/*
 * A two-tab screen for the role passed under VoiceMessagePage.KEY_MAIN_ROLE, with a channel page
 * and a friends page. The tab base class asks for titles and pages by index, and each page view is
 * built on first request from roleInfo and then cached. A fling closes the screen only from the
 * first page.
 */
package com.netease.pangu.tysite.toolbox

import android.os.Bundle
import android.view.View

import com.netease.pangu.tysite.common.TabActivity
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.role.view.ViewRoleFriends
import com.netease.pangu.tysite.toolbox.view.ViewChannel

class ChannelSelectActivity:TabActivity() {
    /**
     * Filled from the intent in onCreate and read by both page builders; with no role the screen
     * finishes.
     */
    private var roleInfo : RoleInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roleInfo = intent.getSerializableExtra(VoiceMessagePage.KEY_MAIN_ROLE) as RoleInfo?
        if (roleInfo == null) {
            finish()
        }
    }

    private var viewChannel: ViewChannel? = null
    private var viewFriend: ViewRoleFriends? = null


    /**
     * Returns true only after closing from page 0; on any other page it leaves the screen open and
     * reports false.
     */
    override fun onFlingFinish(): Boolean {
       return if (mViewPager.currentItem == 0) {
           onLeftActionButtonClick()
           true
       } else {
           false
       }
    }
    override fun onLeftActionButtonClick() {
        finish()
    }

    override fun getTitles(): Array<String> = arrayOf("频道", "好友")
    /**
     * Indexes follow the order of getTitles: 0 gives the channel view, 1 the friends view, and any
     * other index null.
     */
    override fun getViewPagerView(index: Int): View? {
        return when (index) {
            0 -> getViewChannel()
            1 -> getViewRoleFriends()
            else -> null
        }
    }
    override fun onTabSelected(index: Int) {
    }

    override fun init() {

    }
    /**
     * Built once and then reused, so switching tabs keeps the same friends view and its state.
     */
    private fun getViewRoleFriends(): ViewRoleFriends {
        if (this.viewFriend == null) {
            this.viewFriend = ViewRoleFriends(this).apply {
                // The sex argument falls back to 3 when no value is available.
                init(this@ChannelSelectActivity, roleInfo?.gbId, roleInfo?.sex ?: 3, roleInfo?.serverName, true, true)
            }
        }
        return this.viewFriend!!
    }
    private fun getViewChannel(): ViewChannel {
        if (this.viewChannel == null) {
            this.viewChannel = ViewChannel(this, roleInfo).apply {
                init()
            }
        }
        return this.viewChannel!!
    }
}
