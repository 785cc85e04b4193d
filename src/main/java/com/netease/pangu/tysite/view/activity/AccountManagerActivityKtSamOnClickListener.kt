/*
 * Wraps a Kotlin two-argument function as a DialogInterface.OnClickListener, so dialogs can take a
 * lambda as their click listener.
 */
package com.netease.pangu.tysite.view.activity

import android.content.DialogInterface

internal final class AccountManagerActivityKtSamOnClickListener(private val function: Function2<DialogInterface?, Int, Unit>) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        val function2 = this.function
        // Passes the nullable dialog and the button index straight through, unchanged.
        function2.invoke(dialogInterface, i)
    }
}
