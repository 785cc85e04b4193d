/*
 * A tabbed screen, opened with a RoleInfo extra under VoiceMessagePage.KEY_MAIN_ROLE, that offers
 * a channel page and a friend page for that role. onCreate reads the role and finishes at once if
 * it is missing. The TabActivity base asks getViewPagerView for each page. Each page is built once
 * on first request, then reused, and both are fed from the same roleInfo.
 */
package com.netease.pangu.tysite.mvp.voicemessage

import android.os.Bundle
import android.view.View

import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.view.activity.TabActivity
import com.netease.pangu.tysite.view.views.role.ViewRoleFriends
import com.netease.pangu.tysite.view.views.voicemessage.ViewChannel

class ChannelSelectActivity : TabActivity() {
    private var roleInfo: RoleInfo? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roleInfo = intent.getSerializableExtra(VoiceMessagePage.KEY_MAIN_ROLE) as RoleInfo?
        if (roleInfo == null) {
            finish()
        }
    }

    /**
     * A fling on the first page closes the screen like the left action button and reports it
     * handled. On any other page it returns false so the base class handles it.
     */
    override fun onFlingFinish(): Boolean {
        if(mViewPager.currentItem == 0){
            onLeftActionButtonClick()
            return true
        }
        return false
    }

    override fun onLeftActionButtonClick() {
        finish()
    }

    override fun getTitles(): Array<String> = arrayOf("频道", "好友")

    override fun getViewPagerView(index: Int): View? {
        // Index 0 is the channel page and 1 the friend page, matching the order of getTitles; any
        // other index gets no page.
        return when(index){
            0 -> getViewChannel()
            1 -> getViewRoleFriends()
            else -> null
        }
    }

    override fun onTabSelected(index: Int) {
    }

    override fun init() {
    }

    private var viewFriend: ViewRoleFriends? = null
    private fun getViewRoleFriends(): ViewRoleFriends {
        if(viewFriend == null){
            viewFriend = ViewRoleFriends(this)
            // A missing role or sex falls back to sex 3, while gbId and serverName are passed
            // through as null.
            viewFriend!!.init(this,
                roleInfo?.gbId,
                roleInfo?.sex ?: 3,
                roleInfo?.serverName,
                true)
        }
        return viewFriend!!
    }

    private var viewChannel: ViewChannel? = null
    private fun getViewChannel(): ViewChannel{
        if(viewChannel == null){
            viewChannel = ViewChannel(this, roleInfo)
            viewChannel!!.init()
        }
        return viewChannel!!
    }
}
