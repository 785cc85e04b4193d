/*
 * Shows the saved accounts in a RecyclerView and lets the user switch to an account or delete one;
 * the last row is always a placeholder that opens the login screen. An edit mode, toggled from the
 * action bar, scrolls every row sideways, and a long press or the edit icon opens one row's delete
 * button through deletePosition. Switching runs ChangeAccountTask and deleting runs
 * DeleteAccountTask on a shared pool. Each task shows a progress dialog and verifies in the
 * background, then, on the main thread, reloads the list with fillData or shows a tip, a toast or
 * a re-login dialog. EventMainRole events arrive only between onStart/onResume and onPause, and
 * each one also calls fillData.
 */
package com.netease.pangu.tysite.view.activity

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
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.account.Account
import com.netease.pangu.tysite.account.AccountProxy
import com.netease.pangu.tysite.constant.LoginErrorNum
import com.netease.pangu.tysite.gameactivites.AlarmTool
import com.netease.pangu.tysite.global.GlideImageLoader
import com.netease.pangu.tysite.mvp.BaseViewHolder
import com.netease.pangu.tysite.po.LoginInfo
import com.netease.pangu.tysite.po.eventbus.EventMainRole
import com.netease.pangu.tysite.po.gameactivites.ActivityAll
import com.netease.pangu.tysite.po.gameactivites.SubscribeAll
import com.netease.pangu.tysite.service.PushMessageService
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.ImageUtils
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity
import com.netease.pangu.tysite.view.activity.urs.LoginActivity

import java.util.ArrayList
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
 * 描述：账户管理Activity
 */
class AccountManagerActivity : ActionBarActivity() {

    /**
     * Created in onCreate and null before that, so every use goes through a safe call.
     */
    private var adapter:AccountAdapter?=null

    /**
     * The what-code of the message that hides the tip banner; showTips posts it
     * DISAPPEAR_TIMEMILLIS (1500 ms) after showing the banner.
     */
    private val DISAPPEAR:Int=1
    private val DISAPPEAR_TIMEMILLIS:Long=1500
    /**
     * ACTION_EDIT (1) and ACTION_COMPLETE (0) are button indices passed to
     * hideActionButton/showActionButton; each mode change hides one of them and shows the other.
     */
    private val ACTION_EDIT:Int=0x1
    /**
     * The view type of account rows; getItemViewType returns it for every position except the
     * last.
     */
    var TYPE_NORMAL:Int=0
        private set
    private var ACTION_COMPLETE:Int=0
    /**
     * The deletePosition value meaning that no row has its delete button open; isDeleteVisible
     * compares against it.
     */
    val INVALID_POSITION:Int = -1
    /**
     * The view type of the final placeholder row that obtainAccounts appends.
     */
    val TYPE_FAKE = 1

    /**
     * Runs ChangeAccountTask and DeleteAccountTask; it allows up to three at once, so a switch and
     * a delete can overlap.
     */
    private val executor = Executors.newFixedThreadPool(3)

    /**
     * A separate pool for LoginOutTask, which DeleteAccountTask starts from its own background
     * thread.
     */
    private val deleteExecutor = Executors.newFixedThreadPool(3)

    var isFinish:Boolean=false


    /**
     * The list starts with only the placeholder row; the real accounts are loaded by fillData in
     * onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_manager)
        initActionBar("帐号管理",intArrayOf(R.string.complete,R.string.edit),intArrayOf())
        rv_accounts.layoutManager = LinearLayoutManager(this)

        // An ACTION_UP that lands outside every row closes any open delete button. It returns true
        // to intercept the gesture, so taps on empty list space do nothing else.
        rv_accounts.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onInterceptTouchEvent(rv: RecyclerView?, e: MotionEvent?): Boolean {
                if(e?.action == MotionEvent.ACTION_UP){
                    if(rv?.findChildViewUnder(e.x,e.y) == null){
                        // Rebinding every row sets its scrollX again, which slides the open delete
                        // button out of view.
                        if(adapter?.isDeleteVisible() ?: false){
                            adapter?.deletePosition = INVALID_POSITION
                            adapter?.notifyDataSetChanged()
                        }
                        return true
                    }
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView?, e: MotionEvent?) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })

        // Passing null gives a list that holds only the blank placeholder Account.
        adapter = AccountAdapter(this,false, obtainAccounts(null))
        rv_accounts.adapter = adapter
    }

    /**
     * The isRegistered guard is needed because onResume registers as well, and EventBus rejects a
     * second registration of the same subscriber.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Runs on the main thread because fillData changes views; any change of the main role reloads
     * the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMainRole(event: EventMainRole) {
        fillData()
    }


    /**
     * The accounts.size == 1 check counts the placeholder, so it means no real account remains;
     * edit mode is then turned off. For example, two stored accounts give a list of size 3, and
     * the edit button stays available.
     */
    private fun fillData() {
        if(!isFinishing){
            // A null from AccountProxy.get() is handled by obtainAccounts as an empty list.
            val accounts = obtainAccounts(AccountProxy.getInstance().get())
            adapter?.accounts = accounts
            if(accounts.size == 1){
                adapter?.editable = false
            }
            adapter?.notifyDataSetChanged()
            rv_accounts.scrollToPosition(0)
            fillMenuButton()
        }

    }

    /**
     * Sorts the given list in place by Account's natural order and appends a blank Account, which
     * becomes the placeholder row. The caller's own list is changed and returned. A null argument
     * yields a new list that holds just the placeholder.
     */
    private fun obtainAccounts(accounts: MutableList<Account>?):MutableList<Account> {
        val list:MutableList<Account>
        if(accounts == null){
            list = ArrayList ()
        }else{
            list = accounts
            Collections.sort(list)
        }
        list.add(list.size,Account())
        return list
    }

    /**
     * Always leaves edit mode when the screen comes back, for example from LoginActivity, then
     * reloads the accounts.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        adapter?.editable = false
        fillData()
    }

    /**
     * No events arrive while paused; the fillData call in onResume catches up on anything missed.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        // Removes a pending hide message so the handler cannot touch tv_tips after destroy.
        handler.removeMessages(DISAPPEAR)
        // shutdown still lets queued tasks run to the end; their onPostExecute checks isFinishing
        // before touching the UI.
        executor.shutdown()
        // deleteExecutor is shut down once executor's tasks end, since a DeleteAccountTask may still hand it a LoginOutTask.
        Thread { executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS); deleteExecutor.shutdown() }.start()
        super.onDestroy()
    }

    override fun onBackPressed() {
        onActionBarBackClick()
    }

    /**
     * Back leaves edit mode and closes any delete button if editing; otherwise it finishes the
     * activity.
     */
    override fun onActionBarBackClick() {
        if(adapter?.editable ?: false){
            hideActionButton(ACTION_COMPLETE)
            showActionButton(ACTION_EDIT)
            adapter?.editable = false
            adapter?.deletePosition = INVALID_POSITION
            adapter?.notifyDataSetChanged()
        }else{
            finish()
        }
    }

    /**
     * Leaves edit mode the same way back does, but never finishes the activity.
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
     * A fling acts like back: it exits edit mode first and only finishes when not editing.
     * Returning true marks the fling as handled.
     */
    override fun onFlingFinish(): Boolean {
        onActionBarBackClick()
        return true
    }


    /**
     * Enters edit mode; on rebind every account row scrolls by editableScrollWidth.
     */
    override fun onActionBarActionSecondClick() {
        super.onActionBarActionSecondClick()
        hideActionButton(ACTION_EDIT)
        showActionButton(ACTION_COMPLETE)
        adapter?.editable = true
        adapter?.notifyDataSetChanged()
    }

    /**
     * Applies the button visibility again once the menu is created.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val onCreateOptionsMenu = super.onCreateOptionsMenu(menu)
        fillMenuButton()
        return onCreateOptionsMenu
    }

    /**
     * An itemCount of 1 means only the placeholder is there, so both buttons hide. Otherwise the
     * editable flag decides which one of the two is shown.
     */
    private fun fillMenuButton() {
        if(adapter?.itemCount == 1){
            hideActionButton(ACTION_COMPLETE)
            hideActionButton(ACTION_EDIT)
        }else{
            if(adapter?.editable ?: false){
                showActionButton(ACTION_COMPLETE)
                hideActionButton(ACTION_EDIT)
            }else{
                hideActionButton(ACTION_COMPLETE)
                showActionButton(ACTION_EDIT)
            }
        }
    }

    /**
     * Slides tv_tips in from one banner height above over 200 ms, and fillAfter keeps it at the
     * end position. Any pending hide is cancelled first, so each new tip stays for the full 1500
     * ms.
     */
    private fun showTips(description: String){
        tv_tips.visibility = View.VISIBLE
        val animation = TranslateAnimation(0f, 0f, -tv_tips.height.toFloat(), 0f)
        with(animation){
            fillAfter = true
            duration = 200
        }
        tv_tips.text = description
        tv_tips.startAnimation(animation)

        handler.removeMessages(DISAPPEAR)
        val message = Message.obtain()
        message.what = DISAPPEAR
        handler.sendMessageDelayed(message,DISAPPEAR_TIMEMILLIS)
    }

    /**
     * Slides the banner up by its own height and sets it INVISIBLE when the animation ends. It
     * does nothing if the banner is already hidden.
     */
    private fun hideTips(){
        if(tv_tips.visibility == View.VISIBLE){
            val animation = TranslateAnimation(0f, 0f, 0f, -tv_tips.height.toFloat())
            animation.fillAfter = true
            animation.duration = 200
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
     * Built with the looper of the thread that constructs the activity, so hideTips runs on that
     * thread.
     */
    private val handler = object : Handler(){
        override fun handleMessage(msg: android.os.Message?) {
            super.handleMessage(msg)
            if(msg?.what == DISAPPEAR){
                hideTips()
            }
        }
    }

    /**
     * Checks the network on the main thread before queuing the task; the task checks it again in
     * the background.
     */
    private fun changeAccount(targetAccount: Account?) {
        if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)){
            HttpUpDownUtil.checkAndTipsError(getString(R.string.system_lost_retry), null)
            return
        }
        ChangeAccountTask(targetAccount).executeOnExecutor(executor)
    }

    /**
     * Adapter positions map straight onto accounts, and the last one is the placeholder. Every
     * bind reads editable and deletePosition, so each change to them is followed by
     * notifyDataSetChanged.
     */
    inner class AccountAdapter(context:Context,var editable:Boolean, var accounts:List<Account>?):RecyclerView.Adapter<BaseViewHolder<Account>>(){

        /**
         * Horizontal scroll offsets in pixels: one reveals the edit icon area and the other
         * reveals the delete button. fillView applies them through itemView.scrollX.
         */
        val editableScrollWidth:Int = context.resources.getDimensionPixelSize(R.dimen.editable_scroll_wdith)
        val deleteScrollWidth:Int = context.resources.getDimensionPixelSize(R.dimen.delete_scroll_wdith)

        /**
         * The adapter position whose delete button is open, or INVALID_POSITION; at most one row
         * can be open at a time.
         */
        var deletePosition = INVALID_POSITION

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<Account> {

            val holder :BaseViewHolder<Account>
            if(viewType == TYPE_FAKE){
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_add, parent, false)
                holder = object : BaseViewHolder<Account>(view){
                    init {
                        itemView.setOnClickListener {
                            // A tap on the placeholder first closes any open delete button. Only
                            // when none is open and edit mode is off does it start LoginActivity,
                            // after setting the change-account flag.
                            if(isDeleteVisible()){
                                deletePosition = INVALID_POSITION
                                this@AccountAdapter.notifyDataSetChanged()
                            }else if(!editable){
                                SystemEnvirment.setIsChangeAccount(true)
                                UIUtil.startActivity(it.context, LoginActivity::class.java)
                            }
                        }
                    }

                    override fun fillView(t: Account?, position: Int) {
                        // The add label hides while in edit mode or while a delete button is open.
                        if(!editable && !isDeleteVisible()){
                            itemView.tv_add.visibility = View.VISIBLE
                        }else{
                            itemView.tv_add.visibility = View.GONE
                        }
                    }
                }
            }else{
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_account_manager_info, parent, false)
                holder = object : BaseViewHolder<Account>(view) {
                    init {
                        // A long press opens the delete button only outside edit mode, while the
                        // edit icon opens it in edit mode. Returning true consumes the press, so
                        // no click follows it.
                        itemView.ll_content.setOnLongClickListener {
                            if(!editable){
                                showDeleteAction()
                            }
                            true
                        }
                        itemView.iv_editable.setOnClickListener {
                            showDeleteAction()
                        }
                    }

                    override fun fillView(t: Account?, position: Int) {
                        if(t == null || t.userInfo == null){
                            return
                        }
                        val roleInfo = t.roleInfo
                        if(roleInfo == null){
                            itemView.tv_description.text = "这个家伙很懒，还没绑定主角色~"
                        }else{
                            // Fills role_all_basicinfo with the player name, server name, school
                            // name and level, in that order.
                            itemView.tv_description.text = String.format(getString(R.string.role_all_basicinfo), roleInfo.playerName, roleInfo.serverName, roleInfo.schoolName, roleInfo.lv)
                        }

                        GlideImageLoader.getInstance().displayRoundCorner(itemView.context, ImageUtils.hexStringToBytes(t.avatar), itemView.avatar, R.drawable.default_pcenter_avatar, true)
                        itemView.tv_nick_name.text = t.userInfo.nickname
                        // The check mark shows on the current account but is hidden in edit mode.
                        itemView.iv_checked.visibility = if(t.isCurrent && !editable)View.VISIBLE else View.GONE
                        // The scroll is set on every bind so a recycled view drops its old offset.
                        // The deletePosition check comes after it, so the open row uses
                        // deleteScrollWidth even in edit mode.
                        when{
                            editable -> itemView.scrollX = editableScrollWidth
                            else -> itemView.scrollX = 0
                        }

                        if(deletePosition == position){
                            itemView.scrollX = deleteScrollWidth
                        }

                        // The listeners are set again on each bind so they capture this row's
                        // account t.
                        itemView.tv_delete.setOnClickListener {
                            with(this@AccountManagerActivity){
                                // The delete button closes right away; it does not wait for the
                                // task's result.
                                deleteAccount(t)
                                hideDeleteAction()
                            }
                        }
                        itemView.ll_content.setOnClickListener {
                            with(this@AccountManagerActivity){
                                // A tap switches to the row only outside edit mode, when the row
                                // is not already current and no delete button is open. Otherwise
                                // the tap just closes the open delete button.
                                if(!editable && !t.isCurrent && !isDeleteVisible()){
                                    changeAccount(t)
                                }
                                if(isDeleteVisible()){
                                    hideDeleteAction()
                                }
                            }
                        }
                    }

                    private fun showDeleteAction() {
                        // adapterPosition is -1 (RecyclerView.NO_POSITION) while the layout is
                        // pending; that equals INVALID_POSITION, so no row opens.
                        deletePosition = adapterPosition
                        this@AccountAdapter.notifyDataSetChanged()
                    }

                    private fun hideDeleteAction() {
                        deletePosition = INVALID_POSITION
                        this@AccountAdapter.notifyDataSetChanged()
                    }
                }
            }
            return holder
        }

        override fun getItemCount(): Int {
            return accounts?.size ?: 0
        }

        override fun onBindViewHolder(holder: BaseViewHolder<Account>?, position: Int) {
            // With null accounts nothing is bound, and getItemCount is then 0 anyway.
            accounts?.let {
                holder?.fillView(it[position],position)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // The last position is always the placeholder. With no items, itemCount - 1 is -1 and
            // no position matches it.
            return when(position){
                itemCount - 1 -> TYPE_FAKE
                else -> TYPE_NORMAL
            }
        }

       fun isDeleteVisible():Boolean = deletePosition != INVALID_POSITION
    }

    /**
     * 删除账号
     */
    fun deleteAccount(account: Account?) {
        // Offline, this only shows the retry message and no task runs. The task checks the network
        // again and reports FAIL_NETWORK_NOT_AVAILABLE if it is lost.
        if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)){
            HttpUpDownUtil.checkAndTipsError(getString(R.string.system_lost_retry), null)
            return
        }
        DeleteAccountTask(account).executeOnExecutor(executor)
    }

    /**
     * Nulls the urs* fields and userInfo in LoginInfo, the local main role and the cached avatar
     * bitmap. ChangeAccountTask and logout call it from background threads.
     */
    private fun clearLocalLoginInfo() {
        LoginInfo.getInstance().ursInitId = null
        LoginInfo.getInstance().ursToken = null
        LoginInfo.getInstance().userInfo = null
        LoginInfo.getInstance().ursCookie = null
        LoginInfo.getInstance().ursEncryptedKey = null

        SystemEnvirment.setLocalCurrentMainRole(null)
        LoginInfo.getInstance().localAvatarBitmap = null
    }

    /**
     * A fire-and-forget logout of a removed account on deleteExecutor; nothing handles its result.
     */
    inner class LoginOutTask(val account: Account) : AsyncTask<Unit, Unit, Unit>() {

        override fun doInBackground(vararg params: Unit?) {
            AccountProxy.getInstance().logout(account)
        }
    }

    /**
     * A result of null means there was no target or no network. Verify codes 0 and 13 get their
     * own branches in onPostExecute, and any other code becomes an error toast.
     */
    inner class ChangeAccountTask(val targetAccount: Account?): AsyncTask<Unit, Unit, Int?>() {

        var mProgressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog = DialogUtils.showProgressDialog(this@AccountManagerActivity, "", "正在切换...")
        }

        override fun doInBackground(vararg params: Unit?): Int? {
            // A null target clears the local login and returns null, which onPostExecute shows as
            // the network retry error.
            if(targetAccount == null){
                clearLocalLoginInfo()
                return null
            }

            var verifyCode: Int? = null
            // When offline, verifyCode stays null, which leads to the same retry error.
            if(HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)){
                verifyCode = AccountProxy.getInstance().verifyWithOutServerError(targetAccount)
                if(verifyCode == 13) { //如果返回是token过期，
                }else if(verifyCode == 0){ //切换账号成功
                    // The re-login flag is set before update. onPostExecute clears it again, also
                    // when the activity is finishing.
                    SystemEnvirment.setIsReLogining(true)
                    AccountProxy.getInstance().update(targetAccount.userInfo)
                }
            }
            return verifyCode
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            // After destroy the dialog's window is already removed and dismiss throws.
            try { mProgressDialog?.dismiss() } catch (e: IllegalArgumentException) {}
            // When finishing, only the flag is reset and no UI is touched.
            if(isFinishing){
                SystemEnvirment.setIsReLogining(false)
                return
            }
            when (result) {
                null -> {
                    HttpUpDownUtil.checkAndTipsError(getString(R.string.system_lost_retry), null)
                    return
                }
                // For verify code 13, a re-login dialog is offered. toThirdPartLogin is tried
                // first, and LoginActivity opens only if it returns false, carrying the target's
                // user name when there is one.
                13 -> {
                    DialogUtils.showChoiceDialog(
                            this@AccountManagerActivity,
                            false,
                            "",
                            if(AccountProxy.isYiYouPlatform(targetAccount)) "盛天公司对该帐号的登录授权已过期\n（有效期30分钟）" else "该帐号的密码失效，请重新登录！",
                            "重新登录",
                            "取消",
                            DialogInterface.OnClickListener { _, _ ->
                                if(!AccountProxy.getInstance().toThirdPartLogin(this@AccountManagerActivity, targetAccount)){
                                    val intent = Intent(this@AccountManagerActivity, LoginActivity::class.java)
                                    intent.putExtra("start_from", 6)
                                    if(targetAccount != null && targetAccount.userInfo != null) {
                                        intent.putExtra("current_user_name_tag", targetAccount.userInfo.userName)
                                    }
                                    startActivity(intent)
                                }
                            },
                            DialogInterface.OnClickListener { _, _ -> }
                    )
                }
                // RESULT_OK tells the caller that the account changed, and fillData reloads the
                // list so the check mark moves.
                0 -> {
                    showTips("帐号切换成功！")
                    setResult(Activity.RESULT_OK)
                    fillData()
                }
                else -> {
                    ToastUtil.showToast(LoginErrorNum.getErrorDesp(result))
                }
            }
            SystemEnvirment.setIsReLogining(false)
        }
    }

    /**
     * Removes an account. If it was the current one, the account from AccountProxy.peek is
     * verified and made current, or the app logs out locally when none is left. The results are
     * SUCCESS 1, FAIL -1, FAIL_NETWORK_NOT_AVAILABLE -2 and FAIL_VERIFY_ERROR 2.
     */
    inner class DeleteAccountTask (val targetAccount: Account?) : AsyncTask<Unit, Unit, Int>(){
        var mProgressDialog:ProgressDialog?=null

        /**
         * The account picked to replace a deleted current one; onPostExecute reads it on the main
         * thread to build the re-login dialog.
         */
        var peekAccount: Account? = null

        val SUCCESS = 1
        val FAIL = -1

        val FAIL_NETWORK_NOT_AVAILABLE = -2
        val FAIL_VERIFY_ERROR = 2

        override fun doInBackground(vararg params: Unit?): Int {

            if(targetAccount == null) {
                return FAIL
            }
            val userInfo = targetAccount.userInfo ?: return FAIL
            if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)) return FAIL_NETWORK_NOT_AVAILABLE
            // The account is removed locally before any logout; if remove returns false,
            // everything stops with FAIL.
            if(!AccountProxy.getInstance().remove(userInfo.userName)) return FAIL
            // The logout of the removed account runs in parallel on deleteExecutor, and this task
            // does not wait for it.
            LoginOutTask(targetAccount).executeOnExecutor(deleteExecutor)

            // Deleting an account that is not current ends here and leaves the current selection
            // unchanged.
            if(!targetAccount.isCurrent) return SUCCESS

            val tempAccount = AccountProxy.getInstance().peek()
            peekAccount = tempAccount
            if(tempAccount != null){
                val verifyWithOutServerError = AccountProxy.getInstance().verifyWithOutServerError(tempAccount)
                // For code 13 on the successor, local state is cleared and FAIL_VERIFY_ERROR leads
                // to a re-login dialog. Code 0 makes the successor current. Any other code falls
                // through to SUCCESS without a switch.
                when (verifyWithOutServerError) {
                    13 -> {
                        logout(targetAccount)
                        return FAIL_VERIFY_ERROR
                    }
                    0 -> {
                        SystemEnvirment.setIsReLogining(true)
                        AccountProxy.getInstance().update(tempAccount.userInfo)
                    }
                }
            }else{
                // When no account is left, all local login state is cleared.
                logout(targetAccount)
            }
            return SUCCESS
        }

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog = DialogUtils.showProgressDialog(this@AccountManagerActivity, "", "正在删除...")
        }

        override fun onPostExecute(result: Int) {
            super.onPostExecute(result)
            // After destroy the dialog's window is already removed and dismiss throws.
            try { mProgressDialog?.dismiss() } catch (e: IllegalArgumentException) {}
            // The flag is reset before the isFinishing check, so it is cleared even when no UI
            // runs.
            SystemEnvirment.setIsReLogining(false)
            if(this@AccountManagerActivity.isFinishing)return
            when {
                FAIL_NETWORK_NOT_AVAILABLE == result -> ToastUtil.showToast(SystemContext.getInstance().context.getString(R.string.error_network), 17, 0)
                FAIL_VERIFY_ERROR == result -> {
                    // The list is reloaded before the dialog because the deleted account is
                    // already gone.
                    this@AccountManagerActivity.fillData()
                    val context = this@AccountManagerActivity
                    val s = if (AccountProxy.isYiYouPlatform(peekAccount)) "盛天公司对该帐号的登录授权已过期\n（有效期30分钟）" else "该帐号的密码失效，请重新登录！"
                    val listener = DialogInterface.OnClickListener { _, _ ->
                        if(!AccountProxy.getInstance().toThirdPartLogin(context, peekAccount)){
                            val intent = Intent(context, LoginActivity::class.java)
                            intent.putExtra("start_from", 6)
                            peekAccount?.userInfo?.let {
                                intent.putExtra("current_user_name_tag", it.userName)
                            }
                            context.startActivity(intent)
                        }
                    }
                    DialogUtils.showChoiceDialog(context, false, "", s, "重新登录", "取消", listener, null)
                }
                FAIL == result -> ToastUtil.showToast("删除帐号失败")
                else -> {
                    // SUCCESS only reloads the list.
                    this@AccountManagerActivity.fillData()
                }
            }
        }

    }

    /**
     * 当前服登出
     *
     * @param targetAccount
     */
    private fun logout(targetAccount: Account?) {
        // Clears the local login state, the crash-report identity, the alarms of subscribed
        // activities and the subscriptions, then refreshes unread flags, resets the current
        // selection and unbinds push for the account's user name. It runs on DeleteAccountTask's
        // background thread.
        LogUtil.d("AccountProxy", "清空本地记录")
        clearLocalLoginInfo()

        LoginInfo.getInstance().localAvatarBitmap = null
        Crashlytics.setUserIdentifier(null)
        Crashlytics.setUserName(null)
        Crashlytics.setUserEmail(null)

        LogUtil.d("AccountProxy", "清空活动事件，重置消息红点")
        // The alarms are cancelled before clear(), since the subscription list is what names the
        // activities to cancel.
        AlarmTool.getInstance().cancelAlarms(SubscribeAll.getInstance().getAllSubscribedActivities(ActivityAll.getInstance()))
        SubscribeAll.getInstance().clear()
        MainActivity.refreshUnreadFlagByLocal()

        LogUtil.d("AccountProxy", "重置选中的账户")
        SystemEnvirment.setLocalCurrentMainRole(null)
        AccountProxy.getInstance().resetCurrent()

        //解除推送绑定
        targetAccount?.userInfo?.let {
            // Push unbinding is skipped when the account or its userInfo is null.
            PushMessageService.getInstance().cancelBindAccount(
                    SystemContext.getInstance().context,
                    it.userName
            )
        }
    }
}
