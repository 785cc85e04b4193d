/*
 * Shows a fixed forum page in a ViewWebInfo, inflating the layout once and returning it on each
 * later onCreateView. It forwards resume and pause to the web view, hides one page element after
 * each load, and reloads the page when cookies change.
 */
package com.netease.pangu.tysite.comic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.common.CookiesFragment
import com.netease.pangu.tysite.common.view.ViewWebInfo

/**
 * 海报
 */
class PosterFragment : CookiesFragment() {
    /**
     * Held across onCreateView calls, so the layout is inflated only once.
     */
    private var contentView: View? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView ?: let {
            contentView = inflater!!.inflate(R.layout.fragment_poster, container, false)
        }

        return contentView!!
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("http://tieba.baidu.com/f?kw=%CC%EC%DA%CD%B6%AF%C2%FE&fr=ala0&tpl=5")
        (view!!.findViewById(R.id.webInfo) as ViewWebInfo).setOnPageFinishListener(object : ViewWebInfo.OnPageFinishListener {
            override fun getFinishAction(): String {
                return "document.getElementById(\"j_light_see_index\").style.display=\"none\""
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Forwarded so the web view pauses and resumes with the fragment.
        view!!.findViewById<ViewWebInfo>(R.id.webInfo).onResume()
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<ViewWebInfo>(R.id.webInfo).onPause()
    }

    override fun onCookiesChanged(cookies: String?) {
        // Reloads the same address so the page is requested again with the new cookies.
        view!!.findViewById<ViewWebInfo>(R.id.webInfo).manualLoadPage("http://tieba.baidu.com/f?kw=%CC%EC%DA%CD%B6%AF%C2%FE&fr=ala0&tpl=5")
    }
}
