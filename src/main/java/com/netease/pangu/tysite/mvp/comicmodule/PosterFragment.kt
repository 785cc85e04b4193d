/*
 * Shows a web forum page in a ViewWebInfo and marks the menu type as Poster while attached and
 * UNKNOWN after detach. The page loads when the view is created and reloads whenever
 * CookiesFragment reports changed cookies. The web view is resumed and paused along with the
 * fragment. The analytics event fires from whichever of onResume or onFragmentSelected finds the
 * other state already true.
 */
package com.netease.pangu.tysite.mvp.comicmodule

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.MenuType
import com.netease.pangu.tysite.view.fragment.CookiesFragment
import com.netease.pangu.tysite.view.views.common.ViewWebInfo

class PosterFragment : CookiesFragment() {

    override fun onAttach(activity: Activity?) {
        // Assigned before calling super, so the type is already set when the base onAttach runs.
        mMenuType = MenuType.Poster
        super.onAttach(activity)
    }

    override fun onDetach() {
        mMenuType = MenuType.UNKNOWN
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater!!.inflate(R.layout.fragment_poster, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("http://tieba.baidu.com/f?kw=%CC%EC%DA%CD%B6%AF%C2%FE&fr=ala0&tpl=5")
        // The listener returns a script string that hides the element with id j_light_see_index;
        // what is done with that string is decided inside ViewWebInfo.
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).setOnPageFinishListener {
            "document.getElementById(\"j_light_see_index\").style.display=\"none\""
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).onResume()
        // Requires selection as well as resume, so a resumed but unselected page sends no event.
        if (isFragmentSelected)
            SystemContext.getInstance().trackEvent("anime_forum")
    }

    override fun onFragmentSelected() {
        super.onFragmentSelected()
        if (isResumed)
            SystemContext.getInstance().trackEvent("anime_forum")
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).onPause()
    }

    override fun onCookiesChanged(cookies: String?) {
        // Reloads from the start address whenever cookies change, so any in-page navigation is
        // lost.
        requireView().findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("http://tieba.baidu.com/f?kw=%CC%EC%DA%CD%B6%AF%C2%FE&fr=ala0&tpl=5")
    }
}
