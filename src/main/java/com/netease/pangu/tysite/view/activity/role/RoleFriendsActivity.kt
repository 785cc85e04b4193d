/*
 * Shows the role friends screen by inflating its layout after the ActionBarActivity setup, and
 * holds no logic of its own.
 */
package com.netease.pangu.tysite.view.activity.role

import android.os.Bundle
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity

class RoleFriendsActivity : ActionBarActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_role_friends)
    }
}
