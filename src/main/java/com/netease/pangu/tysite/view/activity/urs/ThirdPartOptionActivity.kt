/*
 * Lets the user sign in with a third-party email account. The account field offers full addresses
 * built from a resource list of email suffixes, and the authorize button or the Enter key checks
 * the text and starts AccountProxy's login for one of three accepted domains. A layout listener on
 * the container compares its bottom edge with the tallest height seen, then posts messages to the
 * handler, which switches three placeholder views between two arrangements. A result carrying a
 * "username" extra is passed back to this activity's caller.
 */
package com.netease.pangu.tysite.view.activity.urs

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
import android.widget.LinearLayout

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.account.AccountProxy
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity
import com.netease.pangu.tysite.view.adapter.AutoCompleteTextViewAdapter
import com.netease.pangu.tysite.view.widget.AutoCompleteTextWithDel

class ThirdPartOptionActivity : ActionBarActivity(), TextWatcher {

    private var MSG_ORIGIN: Int = 0
    private val MSG_POP: Int = 1
    private val mAutoCompleteTextViewAdapter: AutoCompleteTextViewAdapter = AutoCompleteTextViewAdapter(this)
    private var mEmailArray: Array<String>? = null
    /**
     * The handler is built while the activity is constructed, so it uses that thread's Looper.
     * MSG_ORIGIN shows the top and bottom placeholders and hides the margin; MSG_POP does the
     * reverse.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val what = msg?.what
            if (what == MSG_ORIGIN) {
                findViewById(R.id.viewPlaceholderBottom).visibility = View.VISIBLE
                findViewById(R.id.viewPlaceholderMargin).visibility = View.GONE
                findViewById(R.id.viewPlaceholderTop).visibility = View.VISIBLE
            } else if (what == MSG_POP) {
                findViewById(R.id.viewPlaceholderBottom).visibility = View.GONE
                findViewById(R.id.viewPlaceholderMargin).visibility = View.VISIBLE
                findViewById(R.id.viewPlaceholderTop).visibility = View.GONE
            }
        }

    }
    /**
     * The largest container height reported so far. Layout changes are judged against it, and it
     * only grows.
     */
    private var contentHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_part_option)
        initActionBar(R.string.third_part_login)

        mEmailArray = resources.getStringArray(R.array.third_part_email_array)
        findViewById(R.id.btnAuthorize).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                chooseAction()
            }
        })
        findViewById(R.id.btnUrsLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                UIUtil.startActivity(this@ThirdPartOptionActivity, LoginActivity::class.java)
            }
        })
        (findViewById(R.id.account) as AutoCompleteTextWithDel).setAdapter(mAutoCompleteTextViewAdapter)
        (findViewById(R.id.account) as AutoCompleteTextWithDel).threshold = 1
        (findViewById(R.id.account) as AutoCompleteTextWithDel).addTextChangedListener(this)
        (findViewById(R.id.container) as LinearLayout).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // remember the tallest height seen so keyboard show/hide can be detected
                if (v.height > contentHeight) {
                    contentHeight = v.height
                }
                // A zero or unchanged bottom is ignored, and one of the two edges must reach the
                // maximum. For example, with contentHeight 1000, 1000→600 posts MSG_POP, 600→1000
                // posts MSG_ORIGIN, and 600→700 posts nothing.
                if (bottom != 0 && bottom != oldBottom && (bottom >= contentHeight || oldBottom >= contentHeight)) {
                    handler.sendEmptyMessage(if (bottom >= oldBottom) MSG_ORIGIN else MSG_POP)
                }
            }
        })

        (findViewById(R.id.account) as AutoCompleteTextWithDel).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    chooseAction()
                }
                // Only the key release triggers chooseAction, so one press acts once. Returning
                // false still lets the field handle the event itself.
                return false
            }
        })
    }

    override fun afterTextChanged(s: Editable?) {
        // Suggestions are not rebuilt or shown unless the activity is alive and resumed.
        if (!isActivityDestroy() && isResumed) {
            val content: String = s.toString()
            // The list is rebuilt from scratch on every edit. An empty field leaves it empty,
            // because autoAddEmails returns early.
            mAutoCompleteTextViewAdapter.mList.clear()
            autoAddEmails(content)
            mAutoCompleteTextViewAdapter.notifyDataSetChanged()
            if (!(findViewById(R.id.account) as AutoCompleteTextWithDel).isPopupShowing) {
                (findViewById(R.id.account) as AutoCompleteTextWithDel).showDropDown()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    private fun autoAddEmails(input: String?) {
        if (input == null || input.isEmpty() || mEmailArray == null) {
            return
        }
        val length: Int = mEmailArray!!.size - 1
        for (i: Int in 0..length) {
            if (input.contains("@")) {
                // An input ending in '@' gives an empty string here, which every entry contains,
                // so all suffixes are offered.
                val words: String = input.substring(input.indexOf("@") + 1, input.length)
                if (mEmailArray!![i].contains(words)) {
                    val str: String = input.substring(0, input.indexOf("@")) + mEmailArray!![i]
                    mAutoCompleteTextViewAdapter.mList.add(str)
                }
            } else {
                val str: String = input + mEmailArray!![i]
                mAutoCompleteTextViewAdapter.mList.add(str)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with a "username" extra is forwarded unchanged and closes this
        // screen. Any other result leaves the screen open.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("username")) {
            setResult(RESULT_OK, data)
            finish()
        }
    }

    private fun chooseAction() {
        var input: String = (findViewById(R.id.account) as AutoCompleteTextWithDel).editableText.toString().trim()
        when {
            TextUtils.isEmpty(input) -> ToastUtil.showToast(resources.getString(R.string.forget_fill_account), Gravity.CENTER, 0)
            !StringUtil.isEmail(input) -> ToastUtil.showToast(resources.getString(R.string.wrong_account_format), Gravity.CENTER, 0)
            else -> {
                // The split is on every '@', so only text with exactly one '@' reaches the domain
                // check.
                var inputArr: List<String> = input.split("@")
                if (inputArr.size == 2) {
                    var url = inputArr[1]
                    // The domain is lowercased before matching, and each accepted domain passes
                    // its own fixed number to requestLogin. Any other domain gets the
                    // wrong_third_part_format toast.
                    when (url.toLowerCase()) {
                        "yiyou.com" -> AccountProxy.getInstance().requestLogin(this, 99)
                        "feihuo.com" -> AccountProxy.getInstance().requestLogin(this, 21)
                        "shunwang.com" -> AccountProxy.getInstance().requestLogin(this, 14)
                        else -> ToastUtil.showToast(resources.getString(R.string.wrong_third_part_format), Gravity.CENTER, 0)
                    }
                } else {
                    ToastUtil.showToast(resources.getString(R.string.wrong_account_format), Gravity.CENTER, 0)
                }
            }
        }
    }
}
