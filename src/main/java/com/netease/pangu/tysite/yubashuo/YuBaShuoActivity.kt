/*
 * Shows a screen titled 谕霸说 that puts a ViewYuBaShuo, built for a fixed events URL, into the
 * layout's container frame and then starts its page load; a finished fling closes the screen.
 */
package com.netease.pangu.tysite.yubashuo

import android.os.Bundle
import android.widget.FrameLayout
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.yubashuo.view.ViewYuBaShuo

class YuBaShuoActivity : ActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yubashuo)
        initActionBar("谕霸说")
        val shuo = ViewYuBaShuo(this, "https://events.example/yubashuo/index")
        findViewById<FrameLayout>(R.id.container).addView(shuo.contentView)
        // The page load starts only after the view's content has been added to the container.
        shuo.loadPage()
    }

    override fun onFlingFinish(): Boolean {
        finish()
        return true
    }
}
