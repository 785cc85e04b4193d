/*
 * Shows a two-button alert dialog from any Context by starting this activity with the texts and an
 * optional listener as Intent extras. onCreate reads the extras back, builds the dialog and ties
 * every button and the dismiss event to finishing the activity and then calling the listener.
 */
package com.netease.pangu.tysite.common

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.netease.pangu.tysite.R
import java.io.Serializable

class DialogActivity : AppCompatActivity() {

    companion object {
        private val key_title = "key:title"
        private val key_content = "key_content"
        private val key_positive_btn = "key_positive_btn"
        private val key_negative_btn = "key_negative_btn"
        private val key_listener = "key_listener"

        @JvmStatic
        fun show(context: Context,
                 title: String,
                 content: String,
                 positiveText: String,
                 negativeText: String,
                 listener: OnCallBackListener?) {
            val intent = Intent(context, DialogActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets show be called with a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(key_title, title)
            intent.putExtra(key_content, content)
            intent.putExtra(key_positive_btn, positiveText)
            intent.putExtra(key_negative_btn, negativeText)
            // The listener travels as a Serializable extra, so it and anything it holds must be
            // serializable. Null is allowed, and every callback is then skipped.
            intent.putExtra(key_listener, listener)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(key_title)
        val content = intent.getStringExtra(key_content)
        val positiveText = intent.getStringExtra(key_positive_btn)
        val negativeText = intent.getStringExtra(key_negative_btn)
        val listener = intent.getSerializableExtra(key_listener) as OnCallBackListener?

        val dialog = AlertDialog.Builder(this, R.style.Theme_Dialog)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveText) { dialog, which ->
                    finish()
                    // finish is called before the callback, and the listener gets this activity as
                    // its Context.
                    listener?.positive(this)
                }
                .setNegativeButton(negativeText) { dialog, which ->
                    finish()
                    listener?.negative(this)
                }.setOnDismissListener {
                    finish()
                    // A button press also dismisses the dialog, so dismiss runs after positive or
                    // negative as well as on its own.
                    listener?.dismiss(this)
                }.create()
        dialog.setCancelable(true)
        // The back key can still cancel the dialog, which leads to dismiss, but touches outside it
        // are ignored.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Extends Serializable so show can put an implementation into the Intent.
     */
    interface OnCallBackListener : Serializable {
        fun positive(context: Context)

        fun negative(context: Context)

        fun dismiss(context: Context)
    }
}
