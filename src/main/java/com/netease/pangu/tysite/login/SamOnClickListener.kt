/*
 * Adapts a Kotlin function taking a dialog and an int into a DialogInterface.OnClickListener,
 * forwarding each click unchanged.
 */
package com.netease.pangu.tysite.login

import android.content.DialogInterface

internal class SamOnClickListener(private val function: (di: DialogInterface, flag: Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        function.invoke(di, i)
    }

}
