/*
 * Hosts a third-party sign-in page in a WebView and then checks the resulting token against a
 * verification server. Subclasses supply the start URL, the URL rule, the verify URL, the global
 * listener and the success and error callbacks. onCreate sets up the WebView and sends each
 * navigation through checkError and then matchRule. The isPageError flag, shared by the WebView
 * callbacks and the refresh button, picks the loading, error or content view. requestUserInfo runs
 * processValidation on singleExecutor, which parses the reply and updates the LoginInfo singleton
 * and AccountProxy; the result code then picks success or error on the main thread.
 */
package com.netease.pangu.tysite.login

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.netease.loginapi.NEConfig
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.account.Account
import com.netease.pangu.tysite.account.AccountProxy
import com.netease.pangu.tysite.account.LoginClient
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.base.tuple.Tuple
import com.netease.pangu.tysite.base.tuple.TwoTuple
import com.netease.pangu.tysite.common.model.AppPushInfo
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.constant.LoginErrorNum
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.po.UserInfo
import com.netease.pangu.tysite.userinfo.service.MineInfoService
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.activity_third_part_login.*
import org.json.JSONException
import org.json.JSONObject

abstract class BaseThirdPartLoginActivity : ActionBarActivity() {

    private val TAG = "ThirdPartLoginActivity"
    /**
     * One background thread, so verification tasks run one at a time in submit order; onDestroy
     * shuts it down, so a requestUserInfo submitted after that is rejected by the executor.
     */
    protected val singleExecutor: Executor = Executors.newSingleThreadExecutor()
    /**
     * Set by a load error or by error parameters in a URL, and cleared only by the refresh button;
     * onPageFinished reads it to choose between the error view and the page.
     */
    private var isPageError = false

    /**
     * Receives the second item of the tuple from processValidation when its code is 0.
     */
    abstract fun success(userName: String?)
    /**
     * Receives any non-zero code, or null, from processValidation.
     */
    abstract fun error(code: Int?)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra("key:title")
        // A missing or empty "key:title" extra falls back to the default sign-in title.
        initActionBar(if (TextUtils.isEmpty(title)) getString(R.string.third_part_login) else title)
        setContentView(R.layout.activity_third_part_login)

        wv.settings.useWideViewPort = true
        wv.settings.setSupportZoom(false)
        wv.settings.javaScriptEnabled = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.setSupportZoom(false)
        wv.settings.builtInZoomControls = false
        wv.settings.displayZoomControls = false
        wv.settings.domStorageEnabled = true
        wv.settings.allowFileAccess = true
        wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // The mixed-content setting only exists from API 21, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        btn_refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the flag before reloading lets onPageFinished show the page again
                // unless the new load fails too.
                isPageError = false
                showLoadingView()
                loadPage(getLoadUrl())
            }
        })

        wv.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pb_loading.progress = newProgress
            }
        }
        wv.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Failures on non-http schemes are ignored, while a null failingUrl still counts
                // as a page error.
                if (failingUrl == null || failingUrl.startsWith("http")) {
                    isPageError = true
                    ToastUtil.showToast(resources.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT)
                    showErrorView()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (isPageError) {
                    showErrorView()
                } else {
                    hideErrorView()
                }
            }

            // Any certificate error cancels the request, so that load stops rather than going on
            // over a bad connection.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // A URL with errorType or errorMsg shows the error view, yet returning false still
                // lets the WebView load it; only URLs without those go to matchRule, where true
                // stops the WebView from loading the URL itself.
                if (checkError(url)) {
                    ToastUtil.showToast(resources.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT)
                    isPageError = true
                    showErrorView()
                    return false
                }
                return matchRule(url)
            }
        }

        loadPage(getLoadUrl())
    }

    abstract fun getLoadUrl(): String?
    abstract fun matchRule(url: String?): Boolean
    abstract fun getVerifyUrl(): String
    abstract fun getGlobalListener(): LoginClient.GlobalLoginListener?

    private fun loadPage(url: String?) {
        // Cookies are cleared only for a non-null URL and only when the environment asks for it,
        // so each sign-in starts without an old session; loadUrl is called either way.
        if (url != null) {
            if (SystemEnvirment.shouldClearCookies()) {
                CookieManager.getInstance().removeSessionCookie()
                CookieManager.getInstance().removeAllCookie()
            }
        }
        wv.loadUrl(url)
    }

    private fun hideErrorView() {
        pb_loading.visibility = View.GONE
        view_load_fail.visibility = View.GONE
        wv.visibility = View.VISIBLE
    }

    private fun showErrorView() {
        pb_loading.visibility = View.GONE
        view_load_fail.visibility = View.VISIBLE
        wv.visibility = View.GONE
    }

    /**
     * 检查url中是否带有错误参数（errorMsg或errorType）

     * @param url
     * *
     * @return 带有错误参数返回true，否则返回false
     */
    private fun checkError(url: String?): Boolean {
        if (url == null) {
            return false
        }

        val uri = Uri.parse(url)
        val errorType = uri.getQueryParameter("errorType")
        val errorMsg = uri.getQueryParameter("errorMsg")
        if (TextUtils.isEmpty(errorMsg) && TextUtils.isEmpty(errorType)) {
            return false
        }
        return true
    }

    private fun showLoadingView() {
        view_load_fail.visibility = View.GONE
        wv.visibility = View.VISIBLE
        pb_loading.visibility = View.VISIBLE
        // Resets the bar so onProgressChanged starts the new load from 0.
        pb_loading.progress = 0
    }

    /**
     * A fling gesture is handled like the back button.
     */
    protected override fun onFlingFinish(): Boolean {
        onActionBarBackClick()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        (singleExecutor as ExecutorService).shutdown()
    }

    override fun onActionBarBackClick() {
        if (!HttpUpDownUtil.isNetworkAvailable(this)) {
            finish()
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the activity at once instead of stepping back through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onActionBarBackClick()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    protected fun savePushInfo(urs: String, pushInfo: String) {
        // Stored per user under "key_pushInfo_" + urs; getPushInfo reads the same key, and
        // fillLocalData calls it with the stored user name.
        SystemContext.getInstance().configCache.put("key_pushInfo_" + urs, pushInfo)
    }

    protected fun getPushInfo(urs: String): String {
        return SystemContext.getInstance().configCache.getAsString("key_pushInfo_" + urs)
    }

    /**
     * 检测本地存在数据，
     * 如果存在则把账号信息覆盖为本地的

     * @return true，如果本地信息存在则刷新账号信息为本地信息，
     * * false，如果本地不存在呢
     */
    protected fun fillLocalData(account: Account?): Boolean {
        if (account == null) {
            return false
        }
        if (TextUtils.isEmpty(account.userName)) {
            return false
        }

        val storedAccount = AccountProxy.getInstance().get(account.userName)
        if (storedAccount == null) {
            return false
        }

        LoginInfo.getInstance().ursCookie = storedAccount.cookies
        LoginInfo.getInstance().ursToken = storedAccount.token
        LoginInfo.getInstance().ursInitId = storedAccount.initUrs
        LoginInfo.getInstance().ursEncryptedKey = storedAccount.ursEncryptedKey
        SystemEnvirment.setLocalCurrentMainRole(storedAccount.roleInfo)
        LoginInfo.getInstance().ursEncryptedKey = storedAccount.ursEncryptedKey
        LoginInfo.getInstance().userInfo = storedAccount.userInfo
        SystemEnvirment.setLocalCurrentMainRole(storedAccount.roleInfo)
        // With the local role set, a server refresh of the main role info is started.
        SystemEnvirment.loadCurrentMainRoleInfoFromServer(true)

        // Push settings and the avatar are taken from the stored user, not from the passed
        // account.
        val ui = storedAccount.userInfo
        if (ui != null) {
            val pushInfo = getPushInfo(ui.userName)
            AppPushInfo.parseAppPushInfo(pushInfo)
        }
        MineInfoService.getUserAvatar(LoginInfo.getInstance().userInfo)

        return true
    }

    /**
     * @param account 账号信息
     * *
     * @param response       服务器响应信息
     * *
     * @return first取值：
     * *         0，登录态校验通过（无响应时为本地登录信息可用）
     * *         3，无响应且本地登录信息不可用
     * *         13，没有有效的用户信息
     * *         99，响应为空或解析失败
     * *         其他，服务器返回的resCode
     * *         second：用户名
     */
    protected fun processValidation(account: Account, response: String?, excludeServerError: Boolean): TwoTuple<Int, String> {
        // Code 99 stands until success (0), a server resCode or 13 replaces it, and is what the
        // finally block reports to the global listener.
        var code = LoginErrorNum.UNKNOWN_ERROR
        if (null == response) {
            return if (!excludeServerError && fillLocalData(account))
                Tuple.tuple(0, if (account.userInfo != null) account.userInfo!!.userName else null)
            else
                Tuple.tuple(LoginErrorNum.NETWORK_ERROR, if (account.userInfo != null) account.userInfo!!.userName else null)
        }

        if (StringUtil.isBlank(response)) {
            return Tuple.tuple(LoginErrorNum.UNKNOWN_ERROR, if (account.userInfo != null) account.userInfo!!.userName else null)
        }

        try {
            val rootObj = JSONObject(response)
            // A missing resCode, data or playerInfo throws JSONException, which leads to the
            // UNKNOWN_ERROR return at the end.
            val resCode = rootObj.getInt("resCode")

            if (resCode == Constants.RES_CODE_SUCC) {
                val dataObj = rootObj.getJSONObject("data")

                var tycredidential = dataObj.optString("tycredidential")
                val newCredidential = dataObj.optString("newTycredidential")
                val appPush = dataObj.optString("appPush")
                // The newer credential wins unless it is empty or the literal text "null", which
                // optString can give for a JSON null.
                if (!TextUtils.isEmpty(newCredidential) && !StringUtil.equalsIgnoreCase(newCredidential, "null")) {
                    tycredidential = newCredidential
                }

                val newUserInfo = UserInfo.parseUserInfo(dataObj.getJSONObject("playerInfo"))
                // A parsed user counts only with a non-empty name other than the bare "@163.com";
                // any other result becomes VERIFY_SERVER_ERROR (13).
                if (newUserInfo != null && !TextUtils.isEmpty(newUserInfo.userName) && !TextUtils.equals(newUserInfo.userName, "@163.com")) {
                    LoginInfo.getInstance().ursCookie = tycredidential
                    LoginInfo.getInstance().ursToken = account.token
                    LoginInfo.getInstance().ursInitId = account.initUrs
                    LoginInfo.getInstance().ursEncryptedKey = account.ursEncryptedKey
                    LoginInfo.getInstance().userInfo = newUserInfo
                    SystemEnvirment.setLocalCurrentMainRole(account.roleInfo)
                    SystemEnvirment.loadCurrentMainRoleInfoFromServer(true)
                    // The stamp is set before the user is saved through AccountProxy.put below, so
                    // the stored copy has the new time.
                    newUserInfo.updateTime = System.currentTimeMillis()//将本地更新下时间
                    savePushInfo(newUserInfo.userName, appPush)
                    // Keyed by the account's initUrs; this saved record is what a later
                    // fillLocalData restores when there is no server reply.
                    AccountProxy.getInstance().put(account.initUrs, account.token, tycredidential, newUserInfo, account.ursEncryptedKey)

                    AppPushInfo.parseAppPushInfo(appPush)
                    MineInfoService.getUserAvatar(LoginInfo.getInstance().userInfo)
                    val value = if (newUserInfo?.userName != null) newUserInfo.userName else account.userInfo?.userName
                    // code is set before the return so the finally block reports 0, not the
                    // default 99.
                    code = 0
                    return Tuple.tuple(0, value)
                } else {
                    code = LoginErrorNum.VERIFY_SERVER_ERROR
                    return Tuple.tuple(LoginErrorNum.VERIFY_SERVER_ERROR, if (newUserInfo?.userName != null) newUserInfo.userName else account.userInfo?.userName)
                }

            } else {
                // A server failure code is passed through as is, for example resCode 5 gives (5,
                // name) and the listener gets 5.
                code = resCode
                return Tuple.tuple(resCode, account.userInfo?.userName)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            // 排除服务器错误时，13不通知全局监听
            if (!excludeServerError) {
                getGlobalListener()?.afterLogin(account, code)
            } else if (code != LoginErrorNum.VERIFY_SERVER_ERROR) {
                getGlobalListener()?.afterLogin(account, code)
            }
        }
        return Tuple.tuple(LoginErrorNum.UNKNOWN_ERROR, account.userInfo?.userName)
    }

    /**
     * userName is only logged; the Account sent for checking is built from the token and the
     * NEConfig id and key.
     */
    fun requestUserInfo(userName: String, token: String) {
        LogUtil.d(TAG, "userName:$userName")

        val atyTask = object : AsyncTask<Void, Void, TwoTuple<Int, String>>() {
            override fun doInBackground(vararg params: Void): TwoTuple<Int, String>? {
                val param = HashMap<String, String>()
                param.put("id", NEConfig.getId())
                param.put("token", token)
                val account = Account()
                account.token = token
                account.ursEncryptedKey = NEConfig.getKey()
                account.initUrs = NEConfig.getId()
                // Runs on the singleExecutor thread, so the blocking HTTP GET and all the state
                // updates in processValidation happen off the main thread.
                return processValidation(account, HttpUpDownUtil.httpGet(getVerifyUrl(), param), false)
            }

            // Runs on the main thread; the result is dropped if the activity is finishing, so no
            // callback reaches a closing screen.
            override fun onPostExecute(twoTuple: TwoTuple<Int, String>?) {
                super.onPostExecute(twoTuple)
                if (twoTuple == null || ContextUtils.isFinishing(this@BaseThirdPartLoginActivity)) {
                    return
                }
                // A null code is sent to error unchanged; only exactly 0 counts as success.
                if (twoTuple.first == null) {
                    error(twoTuple.first)
                } else if (twoTuple.first == 0) {
                    success(twoTuple.second)

                } else {
                    error(twoTuple.first)
                }
            }
        }
        atyTask.executeOnExecutor(singleExecutor)
    }
}
