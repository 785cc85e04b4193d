/*
 * Four-tab comic screen built on TabFragmentActivity. It supplies tab titles, lazily created
 * fragments, selected and unselected text colors, a blue status bar and a white action bar. It
 * logs a tracking event for each selected tab. init can open a tab other than the first from an
 * intent extra. A fling on the first tab or the left action button closes the activity.
 */
package com.netease.pangu.tysite.comic

import android.graphics.Color
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.common.TabFragmentActivity
import com.netease.pangu.tysite.constant.MenuType

class ComicActivity : TabFragmentActivity(){

    /**
     * Fragments cached by tab index, so each tab is built only once.
     */
    private val fragments = mutableMapOf<Int,Fragment>()

    private val titles = arrayOf("资讯","追番","福利","水贴")

    override fun getTitles(): Array<String> {
        return titles
    }

    override fun onFlingFinish(): Boolean {
        var alreadyFinish = false
        // Only the first tab closes the screen on a fling; returning true reports that finishing
        // was handled.
        if(mViewPager.currentItem == 0) {
            onLeftActionButtonClick()
            alreadyFinish = true
        }
        return alreadyFinish
    }

    override fun getFragment(index: Int): Fragment? {
        // An index beyond 3 gets an empty Fragment, which is cached as well; the return inside let
        // exits getFragment directly.
        return fragments[index] ?: let {
            val fragment = when(index) {
                0 -> InformationFragment()
                1 -> FollowVideosFragment()
                2 -> WelfareFragment()
                3 -> PosterFragment()
                else -> Fragment()
            }
            fragments[index] = fragment
            return fragment
        }
    }

    override fun onTabSelected(index : Int){
        when (index) {
            0 -> SystemContext.getInstance().trackEvent("anime_news")
            1 -> SystemContext.getInstance().trackEvent("anime_video")
            2 -> SystemContext.getInstance().trackEvent("anime_gift")
            3 -> SystemContext.getInstance().trackEvent("anime_forum")
        }
    }

    override fun init() {
        // The extra holds a MenuType ordinal; a missing extra or a null intent defaults to
        // Information.
        val type = intent?.getIntExtra("key_to_special_page",MenuType.Information.ordinal) ?: MenuType.Information.ordinal
        if(type == MenuType.Information.ordinal){
            // Information maps to the first tab, so its event is logged here with no page switch.
            SystemContext.getInstance().trackEvent("anime_news")
        } else {
            // The tab index is the offset from Information. For example, Information.ordinal + 2
            // opens the third tab, WelfareFragment.
            toPage(type - MenuType.Information.ordinal)
        }
    }

    override fun onTextSelected(tv: TextView?) {
        tv?.setTextColor(resources.getColor(R.color.blue_tone))
    }

    override fun onTextUnSelected(tv: TextView?) {
        // Unselected tabs use dark gray text.
        tv?.setTextColor(Color.parseColor("#333333"))
    }

    override fun getStatusBarColor() : Int {
        return resources.getColor(R.color.blue_tone)
    }

    override fun customizeActionBar(mainView : View?, ivBack : ImageView?) {
        super.customizeActionBar(mainView,ivBack)
        mainView?.setBackgroundColor(Color.WHITE)
        // A dark back icon so it stands out on the white bar.
        ivBack?.setImageResource(R.drawable.ic_back_dark)
    }

    override fun onLeftActionButtonClick() {
        finish()
    }
}
