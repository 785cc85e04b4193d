/*
 * Shows an events web page in a ViewWebInfo inside a SwipeRefreshLayout and marks the menu type as
 * Welfare while attached. Pull-to-refresh reloads the same fixed address. ViewWebInfo's canRefresh
 * callback enables the swipe gesture only while the main page is shown. Cookie changes also reload
 * the page. The web view follows the fragment's resume and pause, and the gift event fires only
 * once the fragment is both resumed and selected.
 */
package com.netease.pangu.tysite.mvp.comicmodule

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.MenuType
import com.netease.pangu.tysite.view.fragment.CookiesFragment
import com.netease.pangu.tysite.view.views.common.ViewWebInfo

class WelfareFragment : CookiesFragment() {

    override fun onAttach(activity: Activity?) {
        // Set before super.onAttach, so the base class already sees the Welfare type; onDetach
        // clears it to UNKNOWN after detaching.
        mMenuType = MenuType.Welfare
        super.onAttach(activity)
    }

    override fun onDetach() {
        mMenuType = MenuType.UNKNOWN
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_welfare, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("https://events.example/m/fab1/")
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(Color.WHITE)
        // activity!! relies on onViewCreated running while the fragment is attached; it gives a
        // white spinner on a blue background.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setProgressBackgroundColorSchemeColor(ContextCompat.getColor(activity!!, R.color.blue_tone))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is cleared at once rather than when the page finishes loading.
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                requireView().findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("https://events.example/m/fab1/")
            }
        })
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).setRefreshListener(object : ViewWebInfo.OnRefreshListener {
            override fun canRefresh(isMainPage: Boolean) {
                // Off the main page a pull is disabled, because a refresh would reset navigation
                // to the start address.
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isEnabled = isMainPage
            }
        })
    }

    override fun onFragmentSelected() {
        super.onFragmentSelected()
        // Paired with onResume: each checks the other state, so the event needs both resumed and
        // selected.
        if (isResumed)
            SystemContext.getInstance().trackEvent("anime_gift")
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).onResume()
        if (isFragmentSelected)
            SystemContext.getInstance().trackEvent("anime_gift")
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCookiesChanged(cookies: String?) {
        // Reloads from the start address with the new cookies, dropping any in-page navigation.
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("https://events.example/m/fab1/")
    }
}
