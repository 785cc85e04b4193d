/*
 * Adapts a lambda to DialogInterface.OnClickListener, passing each click's dialog and button index
 * through and ignoring its result.
 */
package com.netease.pangu.tysite.userinfo

import android.content.DialogInterface

/**
 * 为了点击事件的注册
 */
internal class DialogClickAdapter(
    private val function: (dialog: DialogInterface, which: Int) -> Any) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        function(di, i)
    }
}
