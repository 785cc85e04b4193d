/*
 * Shows a web page inside a pull-to-refresh container and loads one fixed address when the view is
 * created, when the user pulls down and whenever CookiesFragment reports a cookie change. The
 * inflated layout is cached in contentView, so later onCreateView calls hand back the same view
 * tree. Resume and pause are forwarded to the ViewWebInfo.
 */
package com.netease.pangu.tysite.comic

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.common.CookiesFragment
import com.netease.pangu.tysite.common.view.ViewWebInfo

class WelfareFragment : CookiesFragment() {

    /**
     * Once set, it is returned by every later onCreateView call instead of inflating the layout
     * again.
     */
    private var contentView : View? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (contentView == null) {
            contentView = inflater!!.inflate(R.layout.fragment_welfare, container, false)
        }
        return contentView!!
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("https://hd.tianyu.163.com/m/fab1/")
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(Color.WHITE)
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setProgressBackgroundColorSchemeColor(ContextCompat.getColor(activity!!,R.color.blue_tone))
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // The spinner is cleared at once, not when loading finishes, and the reload then goes
            // through manualLoadPage.
            this.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            this.view!!.findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("https://hd.tianyu.163.com/m/fab1/")
        }
        this.view!!.findViewById<ViewWebInfo>(R.id.webInfo).setRefreshListener {
            // The boolean from ViewWebInfo enables or disables the swipe gesture, so the web view
            // decides when pull-to-refresh is allowed.
            this.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isEnabled = it
        }
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<ViewWebInfo>(R.id.webInfo).onResume()
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<ViewWebInfo>(R.id.webInfo).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCookiesChanged(cookies: String?) {
        // Reloads the same address so the page is requested again after the cookie change.
        view!!.findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("https://hd.tianyu.163.com/m/fab1/")
    }
}
