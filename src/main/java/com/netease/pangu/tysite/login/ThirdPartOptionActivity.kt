/*
 * Screen that takes an email-style account, suggests completions from a resource array of email
 * suffixes, and sends the account to a third-party login chosen by its domain. Typing triggers
 * afterTextChanged, which rebuilds the adapter's list through autoAddEmails and shows the
 * dropdown. The authorize button or the Enter key runs chooseAction, which validates the text and
 * calls AccountProxy.requestLogin with a target picked from the suffix. A layout-change listener
 * on the container records its tallest height and posts messages to a handler that swaps three
 * placeholder views. onActivityResult passes a result back and finishes only when it is OK and
 * carries a username extra.
 */
package com.netease.pangu.tysite.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.account.AccountProxy
import com.netease.pangu.tysite.account.LoginClient
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.common.adapter.AutoCompleteTextViewAdapter
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.widget.AutoCompleteTextWithDel

class ThirdPartOptionActivity : ActionBarActivity(), TextWatcher {

    /**
     * Suffix entries loaded in onCreate; while null, autoAddEmails adds nothing.
     */
    private var mEmailArray: Array<out String>? = null
    private val mAutoCompleteTextViewAdapter = AutoCompleteTextViewAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_part_option)
        initActionBar(R.string.third_part_login)
        mEmailArray = resources.getStringArray(R.array.third_part_email_array)

        findViewById<ImageView>(R.id.btnAuthorize).setOnClickListener { chooseAction() }
        findViewById<TextView>(R.id.btnUrsLogin).setOnClickListener { UIUtil.startActivity(this, LoginActivity::class.java) }

        findViewById<AutoCompleteTextWithDel>(R.id.account).setAdapter(mAutoCompleteTextViewAdapter)
        // A threshold of 1 lets suggestions appear after a single typed character.
        findViewById<AutoCompleteTextWithDel>(R.id.account).threshold = 1
        findViewById<AutoCompleteTextWithDel>(R.id.account).addTextChangedListener(this)
        // Switch the placeholders when the container's bottom moves, e.g. when the soft keyboard shows or hides
        findViewById<LinearLayout>(R.id.container).addOnLayoutChangeListener { v, _left, _top, _right, _bottom, _oldLeft, _oldTop, _oldRight, _oldBottom ->
            if (v.height > contentHeight)
                contentHeight = v.height
            // contentHeight holds the tallest height seen, so only moves that start or end at full
            // size count. Example with contentHeight 1800: bottom 1800 to 1000 sends MSG_POP, 1000
            // to 1800 sends MSG_ORIGIN, and 1000 to 1200 sends nothing. A bottom of 0 or an
            // unchanged bottom is ignored.
            if (_bottom != 0 && _oldBottom != _bottom && (_bottom >= contentHeight || _oldBottom >= contentHeight)) {
                handler.sendEmptyMessage(if (_bottom < _oldBottom) MSG_POP else MSG_ORIGIN)
            }
        }
        findViewById<AutoCompleteTextWithDel>(R.id.account).setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                chooseAction()
            }
            // Returning false leaves the key event unconsumed, so the field still gets its default
            // handling.
            return@setOnKeyListener false
        }

    }

    /**
     * Grows only, starting at 0; read by the layout listener in onCreate.
     */
    private var contentHeight: Int = 0

    private var MSG_ORIGIN: Int = 0
    private val MSG_POP: Int = 1
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity; the
     * layout listener's messages are queued and applied after the current layout pass.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                // Full-size layout: top and bottom spacers shown, the margin spacer hidden;
                // MSG_POP does the reverse.
                MSG_ORIGIN -> {
                    findViewById<View>(R.id.viewPlaceholderBottom).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewPlaceholderMargin).visibility = View.GONE
                    findViewById<View>(R.id.viewPlaceholderTop).visibility = View.VISIBLE
                }
                MSG_POP -> {
                    findViewById<View>(R.id.viewPlaceholderBottom).visibility = View.GONE
                    findViewById<View>(R.id.viewPlaceholderMargin).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewPlaceholderTop).visibility = View.GONE
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // While destroyed or not resumed, text changes leave the suggestion list and dropdown
        // untouched.
        if (isActivityDestroy() || !isResumed())
            return
        val email = s.toString()
        // Cleared before refilling so only suggestions for the current text remain;
        // notifyDataSetChanged then publishes the new list.
        mAutoCompleteTextViewAdapter.mList.clear()
        autoAddEmails(email)
        mAutoCompleteTextViewAdapter.notifyDataSetChanged()
        // showDropDown is called only when the popup is not already open.
        if (!findViewById<AutoCompleteTextWithDel>(R.id.account).isPopupShowing)
            findViewById<AutoCompleteTextWithDel>(R.id.account).showDropDown()
    }

    private fun autoAddEmails(email: String?) {
        if (email == null || email.isEmpty() || mEmailArray == null)
            return
        for (i in mEmailArray?.indices!!) {
            if (email.contains("@")) {
                //根据@后面输入的内容对比邮箱后缀，如果包含，就加入列表
                if (mEmailArray!![i].contains(email.substring(email.indexOf("@") + 1, email.length))) {
                    //把@前面的内容和后缀拼接起来然后加入集合中
                    mAutoCompleteTextViewAdapter.mList.add(email.substring(0, email.indexOf("@")) + mEmailArray!![i])
                }
            } else {
                mAutoCompleteTextViewAdapter.mList.add(email + mEmailArray!![i])
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result keeps this screen open.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("username")) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun chooseAction() {
        val account = findViewById<AutoCompleteTextWithDel>(R.id.account).editableText.toString().trim()
        when {
            TextUtils.isEmpty(account) -> {
                ToastUtil.showToast(resources.getString(R.string.forget_fill_account), Gravity.CENTER, Toast.LENGTH_SHORT)
                return
            }
            !StringUtil.isEmail(account) -> {
                ToastUtil.showToast(resources.getString(R.string.wrong_account_format), Gravity.CENTER, Toast.LENGTH_SHORT)
                return
            }
        }

        //按照@切分，获取@后的邮箱后缀
        val accountSplit = account.split("@")
        if (accountSplit.size != 2) {
            ToastUtil.showToast(resources.getString(R.string.wrong_account_format), Gravity.CENTER, Toast.LENGTH_SHORT)
            return
        }

        // Lowercased so that "Feihuo.COM" still matches the cases below.
        val accountSuffix = accountSplit[1].toLowerCase()

        // Exact domain match only; a subdomain such as "mail.yiyou.com" falls through to the error
        // toast.
        when (accountSuffix) {
            "shunwang.com" -> {
                AccountProxy.getInstance().requestLogin(this, LoginClient.TARGET_SHUNWANG)
                return
            }
            "feihuo.com" -> {
                AccountProxy.getInstance().requestLogin(this, LoginClient.TARGET_FEIHUO)
                return
            }
            "yiyou.com" -> {
                AccountProxy.getInstance().requestLogin(this, LoginClient.TARGET_YIYOU)
                return
            }
        }


        // Reached for any well-formed email whose domain is none of the three handled above.
        ToastUtil.showToast(resources.getString(R.string.wrong_third_part_format), Gravity.CENTER, Toast.LENGTH_SHORT)
    }
}
