/*
 * Shows the saved accounts as a list and lets the user switch to one, delete one or go to login to
 * add another. obtainAccounts sorts the accounts from AccountProxy and appends one placeholder
 * Account, and AccountAdapter draws that last entry as the "add" row. Switching and deleting first
 * check the network on the main thread, then run an AsyncTask on executor. A delete also queues a
 * LoginOutTask on deleteExecutor. Edit mode and the single open delete row (deletePosition) live
 * in the adapter and are changed by the action bar buttons, back presses and taps. EventBus is
 * registered in onStart/onResume and unregistered in onPause, and each EventMainRole event reloads
 * the list.
 */
package com.netease.pangu.tysite.login

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.account.Account
import com.netease.pangu.tysite.account.AccountProxy
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.base.BaseViewHolder
import com.netease.pangu.tysite.common.MainActivity
import com.netease.pangu.tysite.common.service.PushMessageService
import com.netease.pangu.tysite.constant.LoginErrorNum
import com.netease.pangu.tysite.gameactivites.AlarmTool
import com.netease.pangu.tysite.gameactivites.model.ActivityAll
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.role.model.EventMainRole
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil

import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_account_manager.*
import kotlinx.android.synthetic.main.list_item_account_manager_info.view.*
import kotlinx.android.synthetic.main.list_item_add.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Outside edit mode, each account row sits unscrolled, and the current account carries a check
 * mark. In edit mode, every row is scrolled to show its edit icon, and tapping that icon slides
 * the row further to reveal its delete button.
 */
class AccountManagerActivity : ActionBarActivity() {

    /**
     * Null until onCreate, which is why every use goes through a safe call.
     */
    private var adapter: AccountAdapter? = null

    /**
     * Message code for the delayed hide of the tip banner; it is the only code the handler reacts
     * to.
     */
    private val DISAPPEAR = 1
    private val DISAPPEAR_TIMEMILLIS = 1500L
    /**
     * These are button indices. initActionBar receives complete first and edit second, so complete
     * is index 0 and edit is index 1.
     */
    private val ACTION_EDIT = 1
    private val ACTION_COMPLETE = 0
    /**
     * Value of deletePosition when no row shows its delete button.
     */
    val INVALID_POSITION = -1
    val TYPE_NORMAL = 0
    /**
     * View type of the trailing placeholder row that opens the login screen.
     */
    val TYPE_FAKE = 1

    /**
     * Runs ChangeAccountTask and DeleteAccountTask, with up to three at once.
     */
    private val executor = Executors.newFixedThreadPool(3)
    /**
     * Kept apart from executor so the logout requests a delete queues cannot wait behind the tasks
     * that queued them.
     */
    private val deleteExecutor = Executors.newFixedThreadPool(3)

    /**
     * Created while the activity is built on the main thread, so hideTips runs on the main thread
     * and may touch views.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == DISAPPEAR) {
                hideTips()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_manager)
        initActionBar("帐号管理", listOf(R.string.complete, R.string.edit).toIntArray(), IntArray(0))
        rv_accounts.layoutManager = LinearLayoutManager(this)
        // A finger lifted over empty space below the last row closes any open delete button, and
        // the gesture is consumed there. Touches that land on a row pass through unchanged.
        rv_accounts.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView?, e: MotionEvent?) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView?, e: MotionEvent?): Boolean {
                if (e?.action == MotionEvent.ACTION_UP) {
                    if (rv?.findChildViewUnder(e.x, e.y) == null) {
                        // A null adapter counts as having no delete button open.
                        if (adapter?.isDeleteVisible() ?: false) {
                            adapter?.deletePosition = INVALID_POSITION
                            adapter?.notifyDataSetChanged()
                        }
                        return true
                    }
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
        // Starts with only the placeholder row, since null is passed; the real accounts arrive
        // from fillData in onResume.
        adapter = AccountAdapter(this, false, obtainAccounts(null))
        rv_accounts.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        // onResume registers as well, and registering the same subscriber twice makes EventBus
        // throw, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Runs on the main thread because fillData updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMainRole(event: EventMainRole) {
        fillData()
    }

    /**
     * Reloads the accounts from AccountProxy and refreshes the list and the action buttons. A size
     * of 1 means only the placeholder is left, so edit mode is switched off. It does nothing once
     * the activity is finishing.
     */
    private fun fillData() {
        if (!isFinishing) {
            val list = obtainAccounts(AccountProxy.getInstance().get())
            adapter?.accounts = list
            if (list.size == 1) {
                adapter?.editable = false
            }
            adapter?.notifyDataSetChanged()
            rv_accounts.scrollToPosition(0)
            fillMenuButton()
        }
    }

    /**
     * Sorts the given list in place by Account's natural order and appends a new placeholder
     * Account. Null gives a list holding only the placeholder. For example, two accounts become a
     * list of size 3, and index 2 is the add row.
     */
    private fun obtainAccounts(accounts: MutableList<Account>?): MutableList<Account> {
        val list = if (accounts == null) {
            mutableListOf()
        } else {
            Collections.sort(accounts)
            accounts
        }
        list.add(list.size, Account())
        return list
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Every return to the screen leaves edit mode before the list is reloaded.
        adapter?.editable = false
        fillData()
    }

    override fun onPause() {
        super.onPause()
        // Events posted while the screen is paused are not delivered here; onResume registers
        // again and reloads.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        // Drops a pending hide so hideTips does not run against a destroyed view.
        handler.removeMessages(DISAPPEAR)
        // Lets queued tasks finish but accepts no new ones.
        executor.shutdown()
        // Tasks still running on executor may hand a logout to deleteExecutor, so it is shut down
        // only after they have ended.
        Thread {
            // The wait runs on its own thread so onDestroy on the main thread is not blocked.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
            deleteExecutor.shutdown()
        }.start()
        super.onDestroy()
    }

    override fun onBackPressed() {
        onActionBarBackClick()
    }

    /**
     * Back first leaves edit mode and closes any delete button. Only outside edit mode does it
     * finish the activity. onBackPressed and onFlingFinish both route here.
     */
    override fun onActionBarBackClick() {
        if (adapter?.editable == true) {
            hideActionButton(ACTION_COMPLETE)
            showActionButton(ACTION_EDIT)
            adapter?.editable = false
            adapter?.deletePosition = INVALID_POSITION
            adapter?.notifyDataSetChanged()
        } else {
            finish()
        }
    }

    override fun onFlingFinish(): Boolean {
        onActionBarBackClick()
        return true
    }

    /**
     * The first action is the complete button (index 0): it leaves edit mode.
     */
    override fun onActionBarActionFirstClick() {
        super.onActionBarActionFirstClick()
        hideActionButton(ACTION_COMPLETE)
        showActionButton(ACTION_EDIT)
        adapter?.editable = false
        adapter?.deletePosition = INVALID_POSITION
        adapter?.notifyDataSetChanged()
    }

    /**
     * The second action is the edit button (index 1): it enters edit mode and swaps it for
     * complete.
     */
    override fun onActionBarActionSecondClick() {
        super.onActionBarActionSecondClick()
        hideActionButton(ACTION_EDIT)
        showActionButton(ACTION_COMPLETE)
        adapter?.editable = true
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val onCreateOptionsMenu = super.onCreateOptionsMenu(menu)
        fillMenuButton()
        return onCreateOptionsMenu
    }

    private fun fillMenuButton() {
        // An item count of 1 means only the placeholder, so both buttons are hidden. A null
        // adapter gives null, which is not 1, so a button is still shown.
        if ((adapter?.itemCount ?: null) != 1) {
            if (adapter?.editable == true) {
                showActionButton(ACTION_COMPLETE)
                hideActionButton(ACTION_EDIT)
            } else {
                hideActionButton(ACTION_COMPLETE)
                showActionButton(ACTION_EDIT)
            }
        } else {
            hideActionButton(ACTION_COMPLETE)
            hideActionButton(ACTION_EDIT)
        }
    }

    /**
     * Slides the banner down from one banner height above into place over 200 ms, and fillAfter
     * keeps it there. Any earlier pending hide is removed first, so every tip stays up for the
     * full 1500 ms.
     */
    private fun showTips(description: String) {
        tv_tips.visibility = View.VISIBLE
        val animation = TranslateAnimation(0f, 0f, -tv_tips.height.toFloat(), 0f)
        animation.fillAfter = true
        animation.duration = 200L
        tv_tips.text = description
        tv_tips.startAnimation(animation)

        handler.removeMessages(DISAPPEAR)
        val message = Message.obtain()
        message.what = DISAPPEAR
        handler.sendMessageDelayed(message, DISAPPEAR_TIMEMILLIS)
    }

    /**
     * Slides the banner back up and only then makes it INVISIBLE, which keeps its layout space. It
     * does nothing if the banner is not showing.
     */
    private fun hideTips() {
        if (tv_tips.visibility == View.VISIBLE) {
            val animation = TranslateAnimation(0f, 0f, 0f, -tv_tips.height.toFloat())
            animation.fillAfter = true
            animation.duration = 200L
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    tv_tips.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
            tv_tips.startAnimation(animation)
        }
    }

    /**
     * Warns and stops at once without a network. Otherwise verification runs in ChangeAccountTask,
     * which checks the network again in the background.
     */
    fun changeAccount(targetAccount: Account?) {
        val context = SystemContext.getInstance().context
        if (!HttpUpDownUtil.isNetworkAvailable(context)) {
            HttpUpDownUtil.checkAndTipsError(getString(R.string.system_lost_retry), null)
            return
        } else {
            ChangeAccountTask(targetAccount).executeOnExecutor(executor)
        }
    }

    /**
     * Clears the stored login state and the main role. It is used by logout and by
     * ChangeAccountTask when there is no target.
     */
    private fun clearLocalLoginInfo() {
        LoginInfo.getInstance().setUrsInitId(null)
        LoginInfo.getInstance().setUrsToken(null)
        LoginInfo.getInstance().setUserInfo(null)
        LoginInfo.getInstance().setUrsCookie(null)
        LoginInfo.getInstance().setUrsEncryptedKey(null)
        SystemEnvirment.setLocalCurrentMainRole(null)
    }

    /**
     * Same network gate as changeAccount, before DeleteAccountTask removes the account.
     */
    fun deleteAccount(account: Account?) {
        val context = SystemContext.getInstance().context
        if (!HttpUpDownUtil.isNetworkAvailable(context)) {
            HttpUpDownUtil.checkAndTipsError(getString(R.string.system_lost_retry), null)
            return
        } else {
            DeleteAccountTask(account).executeOnExecutor(executor)
        }
    }

    /**
     * 登出时，删除本地所有信息
     */
    private fun logout(targetAccount: Account?) {
        // Called from DeleteAccountTask.doInBackground, so all of this runs off the main thread.
        LogUtil.d("AccountProxy", "清空本地记录")
        //清空本地帐号记录
        clearLocalLoginInfo()
        //清空crashlytics用户信息
        Crashlytics.setUserIdentifier(null)
        Crashlytics.setUserName(null)
        Crashlytics.setUserEmail(null)
        //清空活动事件，重置消息红点
        LogUtil.d("AccountProxy", "清空活动事件，重置消息红点")
        // The subscribed activities are read before SubscribeAll is cleared, because their alarms
        // can only be cancelled while that list still exists.
        val allSubscribedActivities = SubscribeAll.getInstance().getAllSubscribedActivities(ActivityAll.getInstance())
        AlarmTool.getInstance().cancelAlarms(allSubscribedActivities)
        SubscribeAll.getInstance().clear()
        MainActivity.refreshUnreadFlagByLocal()
        LogUtil.d("AccountProxy", "重置选中的账户")
        SystemEnvirment.setLocalCurrentMainRole(null)
        AccountProxy.getInstance().resetCurrent()
        // Push unbinding needs the user name, so it is skipped for an account without userInfo.
        if (targetAccount != null && targetAccount.userInfo != null) {
            //取消绑定
            PushMessageService.getInstance().cancelBindAccount(SystemContext.getInstance().context, targetAccount.userInfo!!.userName)
        }
    }

    /**
     * Result codes for a delete. FAIL covers a missing account, missing userInfo or a failed
     * remove. FAIL_VERIFY_ERROR means the deleted account was current and the next account could
     * not be verified. peekAccount is written in the background and read in onPostExecute to build
     * the re-login dialog.
     */
    inner class DeleteAccountTask(val targetAccount: Account?) : AsyncTask<Unit, Unit, Int>() {

        val FAIL = -1
        val FAIL_NETWORK_NOT_AVAILABLE = -2
        val SUCCESS = 1
        val FAIL_VERIFY_ERROR = 2

        var mProgressDialog: ProgressDialog? = null
        var peekAccount: Account? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog = DialogUtils.showProgressDialog(this@AccountManagerActivity, "", "正在删除...")
        }

        override fun doInBackground(vararg params: Unit?): Int {
            // Checks in order: account, then userInfo, then network, then removal from
            // AccountProxy. The first check that fails decides the result code.
            if (targetAccount == null) {
                return FAIL
            } else if (targetAccount.userInfo == null) {
                return FAIL
            } else if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)) {
                return FAIL_NETWORK_NOT_AVAILABLE
            } else if (!AccountProxy.getInstance().remove(targetAccount.userInfo!!.userName)) {
                return FAIL
            } else {
                //登出
                LoginOutTask(targetAccount).executeOnExecutor(deleteExecutor)

                // The logout request was only queued on deleteExecutor; this task goes on without
                // waiting for it. Deleting an account that is not current leaves the current
                // session alone.
                if (!targetAccount.isCurrent()) {
                    return SUCCESS
                } else {
                    // The deleted account was current, so the account from peek becomes the
                    // candidate. Verify code 0 stores its fresh info. VERIFY_SERVER_ERROR clears
                    // local state and reports the failure. Any other code still reports SUCCESS.
                    // If no account remains, local state is cleared.
                    peekAccount = AccountProxy.getInstance().peek()
                    if (peekAccount != null) {
                        val errorCode = AccountProxy.getInstance().verifyWithOutServerError(peekAccount!!)
                        if (errorCode == LoginErrorNum.VERIFY_SERVER_ERROR) {
                            logout(targetAccount)
                            return FAIL_VERIFY_ERROR
                        } else if (errorCode == 0) {
                            SystemEnvirment.setIsReLogining(true)
                            AccountProxy.getInstance().update(peekAccount!!.userInfo)
                        }
                    } else {
                        logout(targetAccount)
                    }
                    return SUCCESS
                }
            }
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            DialogUtils.dismissDialog(mProgressDialog)
            // Cleared whatever the result, because the background work may have set it before
            // update.
            SystemEnvirment.setIsReLogining(false)
            // Once the activity is finishing, no new dialog, toast or list update is attempted.
            if (isFinishing) {
                return
            }
            // No network gives a toast. A failed verify of the next account reloads the list and
            // offers re-login. FAIL gives a toast. Success just reloads the list.
            if (FAIL_NETWORK_NOT_AVAILABLE == result) {
                ToastUtil.showToast(SystemContext.getInstance().context.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT)
            } else if (FAIL_VERIFY_ERROR == result) {
                // Reloads first so the deleted account is already gone behind the dialog.
                fillData()
                DialogUtils.showChoiceDialog(this@AccountManagerActivity, false
                        , ""
                        , if (AccountProxy.isYiYouPlatform(peekAccount)) "盛天公司对该帐号的登录授权已过期\n（有效期30分钟）" else "该帐号的密码失效，请重新登录！"
                        , "重新登录"
                        , "取消"
                        , DialogInterface.OnClickListener { dialog, which ->
                    if (!AccountProxy.getInstance().toThirdPartLogin(this@AccountManagerActivity, peekAccount)) {
                        // Fallback when toThirdPartLogin returns false: open LoginActivity flagged
                        // as an invalid-login start, passing the user name when one is known.
                        val intent = Intent(this@AccountManagerActivity, LoginActivity::class.java)
                        intent.putExtra("start_from", LoginActivity.START_FROM_TY_INVALID)
                        peekAccount?.userInfo?.let { intent.putExtra("current_user_name_tag", it.userName) }
                        this@AccountManagerActivity.startActivity(intent)
                    }
                }, null)
            } else if (FAIL == result) {
                ToastUtil.showToast("删除帐号失败")
            } else {
                fillData()
            }
        }

    }

    /**
     * A null result means there was nothing to switch to (local login state is cleared) or there
     * was no network. Any other value is a code from verifyWithOutServerError, where 0 is success.
     */
    inner class ChangeAccountTask(val targetAccount: Account?) : AsyncTask<Unit, Unit, Int?>() {

        var mProgressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog = DialogUtils.showProgressDialog(this@AccountManagerActivity, "", "正在切换...")
        }

        override fun doInBackground(vararg params: Unit?): Int? {
            if (targetAccount == null) {
                clearLocalLoginInfo()
                return null
            } else {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)) {
                    return null
                } else {
                    val errorCode = AccountProxy.getInstance().verifyWithOutServerError(targetAccount)
                    // Returned before update so an account that failed verification never
                    // overwrites the stored account info.
                    if (errorCode == LoginErrorNum.VERIFY_SERVER_ERROR) {
                        return errorCode
                    }
                    // 同步验证后的内容到本地
                    if (errorCode == 0) {
                        // Set only on success. onPostExecute clears it on every path that gets
                        // here.
                        SystemEnvirment.setIsReLogining(true)
                        AccountProxy.getInstance().update(targetAccount.userInfo)
                    }
                    return errorCode
                }
            }
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            DialogUtils.dismissDialog(mProgressDialog)
            // The flag is still reset when finishing, since an exit here would otherwise leave it
            // set.
            if (isFinishing) {
                SystemEnvirment.setIsReLogining(false)
                return
            }
            // Reached with no network or no target; in that case the relogin flag was never set.
            if (result == null) {
                HttpUpDownUtil.checkAndTipsError(getString(R.string.system_lost_retry), null)
            } else {
                // Builds the re-login dialog for this target. Its negative button does nothing, so
                // cancelling only closes the dialog.
                fun showExpiredDialog() {
                    DialogUtils.showChoiceDialog(this@AccountManagerActivity, false
                            , ""
                            , if (AccountProxy.isYiYouPlatform(targetAccount)) "盛天公司对该帐号的登录授权已过期\n（有效期30分钟）" else "该帐号的密码失效，请重新登录！"
                            , "重新登录"
                            , "取消"
                            , DialogInterface.OnClickListener { dialog, which ->
                        if (!AccountProxy.getInstance().toThirdPartLogin(this@AccountManagerActivity, targetAccount)) {
                            val intent = Intent(this@AccountManagerActivity, LoginActivity::class.java)
                            intent.putExtra("start_from", LoginActivity.START_FROM_TY_INVALID)
                            if (targetAccount != null && targetAccount.userInfo != null) {
                                intent.putExtra("current_user_name_tag", targetAccount.userInfo!!.userName)
                            }
                            this@AccountManagerActivity.startActivity(intent)
                        }
                    }, DialogInterface.OnClickListener { dialog, which ->

                    })
                }
                if (result == LoginErrorNum.VERIFY_SERVER_ERROR) {
                    showExpiredDialog()
                } else if (result == 0) {
                    showTips("帐号切换成功！")
                    // Tells the caller that the active account has changed.
                    setResult(Activity.RESULT_OK)
                    fillData()
                } else {
                    // Any other nonzero code is shown as its description from LoginErrorNum.
                    ToastUtil.showToast(LoginErrorNum.getErrorDesp(result))
                }
                SystemEnvirment.setIsReLogining(false)
            }
        }

    }

    /**
     * Fire-and-forget logout of the given account through AccountProxy in the background.
     */
    inner class LoginOutTask(val account: Account) : AsyncTask<Unit, Unit, Unit>() {
        override fun doInBackground(vararg params: Unit?) {
            AccountProxy.getInstance().logout(account)
        }
    }

    /**
     * Rows are revealed by scrolling the item view horizontally, not by relayout: by
     * editableScrollWidth in edit mode and by deleteScrollWidth for the row at deletePosition.
     * editable and accounts are set from outside, and the caller must call notifyDataSetChanged.
     */
    inner class AccountAdapter(context: Context, var editable: Boolean, var accounts: List<Account>?)
        : RecyclerView.Adapter<BaseViewHolder<Account>>() {

        /**
         * Pixel widths read once from dimension resources.
         */
        val editableScrollWidth = context.resources.getDimensionPixelSize(R.dimen.editable_scroll_wdith)
        val deleteScrollWidth = context.resources.getDimensionPixelSize(R.dimen.delete_scroll_wdith)
        var deletePosition: Int = INVALID_POSITION

        override fun getItemCount(): Int {
            return accounts?.size ?: 0
        }

        fun isDeleteVisible(): Boolean {
            return deletePosition != INVALID_POSITION
        }

        /**
         * The last position is always the placeholder. With 3 items, position 2 is the add row and
         * positions 0 and 1 are accounts.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == itemCount - 1) TYPE_FAKE else TYPE_NORMAL
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<Account> {
            if (viewType == TYPE_FAKE) {
                return object : BaseViewHolder<Account>(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_add, parent, false)) {
                    init {
                        itemView.setOnClickListener {
                            // While a delete button is open, the first tap only closes it. Outside
                            // edit mode, a tap marks an account change in progress and opens
                            // LoginActivity.
                            if (isDeleteVisible()) {
                                deletePosition = INVALID_POSITION
                                this@AccountAdapter.notifyDataSetChanged()
                            } else {
                                if (!editable) {
                                    SystemEnvirment.setIsChangeAccount(true)
                                    UIUtil.startActivity(it.context, LoginActivity::class.java)
                                }
                            }
                        }
                    }

                    override fun fillView(t: Account?, position: Int) {
                        // The add label is hidden during edit mode or while a delete button is
                        // open.
                        if (editable || isDeleteVisible()) {
                            itemView.tv_add.visibility = View.GONE
                        } else {
                            itemView.tv_add.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                return object : BaseViewHolder<Account>(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_account_manager_info, parent, false)) {
                    init {
                        // A long press opens the delete button only outside edit mode. Returning
                        // true consumes the press, so no tap (and so no account switch) follows
                        // it.
                        itemView.ll_content.setOnLongClickListener {
                            if (!editable) {
                                showDeleteAction()
                            }
                            true
                        }
                        itemView.iv_editable.setOnClickListener {
                            showDeleteAction()
                        }
                    }

                    /**
                     * Rows whose Account has no userInfo are not bound, so they keep whatever the
                     * recycled view last showed.
                     */
                    override fun fillView(t: Account?, position: Int) {
                        if (t?.userInfo != null) {
                            val roleInfo = t.roleInfo

                            if (roleInfo == null) {
                                itemView.tv_description.text = "这个家伙很懒，还没绑定主角色~"
                            } else {
                                var description = getString(R.string.role_all_basicinfo)
                                // The arguments fill role_all_basicinfo in this order: player
                                // name, server name, school name, level.
                                description = String.format(description, roleInfo.playerName, roleInfo.serverName, roleInfo.schoolName, roleInfo.lv)
                                itemView.tv_description.text = description
                            }

                            // Asks for a 180 by 180 thumbnail of the avatar, with rounded corners
                            // and a default image as fallback.
                            GlideImageLoader.getInstance().displayRoundCorner(itemView.context, StringUtil.getNosThumbnailUrl(t.userInfo?.avatar, "y", 180, 180), itemView.avatar, R.drawable.default_pcenter_avatar, true)
                            itemView.tv_nick_name.text = t.userInfo?.nickname
                            // The check mark is hidden in edit mode, where the rows are scrolled.
                            itemView.iv_checked.visibility = if (t.isCurrent() && !editable) View.VISIBLE else View.GONE
                            if (editable) {
                                itemView.setScrollX(editableScrollWidth)
                            } else {
                                itemView.scrollX = 0
                            }

                            // Applied after the edit scroll so the open delete row wins. This also
                            // works outside edit mode, after a long press.
                            if (deletePosition == position) {
                                itemView.setScrollX(deleteScrollWidth)
                            }

                            // Set at bind time because the listener captures this row's Account.
                            itemView.tv_delete.setOnClickListener {
                                deleteAccount(t)
                                hideDeleteAction()
                            }

                            itemView.ll_content.setOnClickListener {
                                // A tap switches accounts only outside edit mode, on a non-current
                                // account, with no delete button open. Otherwise, if a delete
                                // button is open, the tap just closes it.
                                if (!editable && !t.isCurrent()) {
                                    if (!isDeleteVisible()) {
                                        changeAccount(t)
                                    }
                                }
                                if (isDeleteVisible()) {
                                    hideDeleteAction()
                                }
                            }
                        }
                    }

                    private fun hideDeleteAction() {
                        deletePosition = INVALID_POSITION
                        this@AccountAdapter.notifyDataSetChanged()
                    }

                    private fun showDeleteAction() {
                        // adapterPosition is read at click time, so the position stays current
                        // after earlier rows change.
                        deletePosition = adapterPosition
                        this@AccountAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        override fun onBindViewHolder(holder: BaseViewHolder<Account>?, position: Int) {
            // With a null account list nothing is bound; otherwise each holder gets its Account
            // and position.
            accounts?.let {
                holder?.fillView(it[position], position)
            }
        }
    }
}
