/*
 * Hosts a ViewYuBaShuo built for a fixed page address: its contentView is placed into container,
 * and then the page is loaded.
 */
package com.netease.pangu.tysite.view.activity

import android.os.Bundle

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity
import com.netease.pangu.tysite.view.views.yubashuo.ViewYuBaShuo

import kotlinx.android.synthetic.main.activity_yubashuo.*

class YuBaShuoActivity : ActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yubashuo)
        initActionBar("谕霸说")

        val view = ViewYuBaShuo(this, "https://hd.portal.example/yubashuo/index")
        container.addView(view.contentView)
        // The page is loaded only after its view is attached to container.
        view.loadPage()
    }

    override fun onFlingFinish(): Boolean {
        // A fling gesture closes this screen.
        finish()
        return true
    }
}
