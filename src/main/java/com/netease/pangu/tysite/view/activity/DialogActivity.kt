/*
 * Shows one AlertDialog inside its own activity, so a dialog can be raised from any Context,
 * including one that is not an Activity. show() packs the title, message, button texts and an
 * optional callback into intent extras. onCreate reads them back and builds the dialog. Each
 * button press or dismissal closes the activity and calls the matching callback with the activity
 * as its context.
 */
package com.netease.pangu.tysite.view.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity

import com.netease.pangu.tysite.R

import java.io.Serializable

import kotlin.jvm.JvmStatic

class DialogActivity : AppCompatActivity() {

    companion object {
        private val key_title = "key:title"
        private val key_content = "key_content"
        private val key_positive_btn = "key_positive_btn"
        private val key_negative_btn = "key_negative_btn"
        private val key_listener = "key_listener"

        @JvmStatic
        fun show(context: Context, title: String, content: String,
                 positiveText: String, negativeText: String,
                 listener: OnCallBackListener?) {
            val intent = Intent(context, DialogActivity::class.java)
                .apply {
                    // A non-Activity context such as the application context can start an activity
                    // only with FLAG_ACTIVITY_NEW_TASK.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra(key_title, title)
                    putExtra(key_content, content)
                    putExtra(key_positive_btn, positiveText)
                    putExtra(key_negative_btn, negativeText)
                    // The callback travels as a Serializable extra, so an implementation and
                    // everything it holds must be serializable.
                    putExtra(key_listener, listener as Serializable?)
                }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra(key_title)
        val content = intent.getStringExtra(key_content)
        val positiveText = intent.getStringExtra(key_positive_btn)
        val negativeText = intent.getStringExtra(key_negative_btn)
        // Null when show() was given a null listener; every callback call below is guarded with ?.
        // for that case.
        val listener = intent.getSerializableExtra(key_listener) as OnCallBackListener?
        val dlg =
            AlertDialog
                .Builder(this, R.style.Theme_Dialog)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveText) { _: DialogInterface, _: Int ->
                    finish()
                    // A button press also dismisses the dialog, so the dismiss listener below runs
                    // too: a listener gets positive or negative and then dismiss.
                    listener?.positive(this@DialogActivity)
                }
                .setNegativeButton(negativeText) {_: DialogInterface, _: Int ->
                    finish()
                    listener?.negative(this@DialogActivity)
                }
                .setOnDismissListener {
                    finish()
                    listener?.dismiss(this@DialogActivity)
                }
                .create()
        // The back key cancels and so dismisses the dialog, which triggers the dismiss callback;
        // touches outside the dialog are ignored.
        dlg.setCancelable(true)
        dlg.setCanceledOnTouchOutside(false)
        dlg.show()
    }

    /**
     * Each callback receives the DialogActivity itself as its context, which is finishing when the
     * callback runs.
     */
    interface OnCallBackListener: Serializable {
        fun positive(context: Context)
        fun negative(context: Context)
        fun dismiss(context: Context)
    }

}
