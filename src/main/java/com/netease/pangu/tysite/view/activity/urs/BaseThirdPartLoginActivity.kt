/*
 * Runs a third-party login in a WebView: a subclass supplies the start URL, the verify URL, and a
 * rule that decides which navigations the app takes over. The WebView callbacks switch between a
 * progress bar, the page and a failure view. The isPageError flag carries the error state from
 * those callbacks into onPageFinished and the refresh button. Once the subclass has a token,
 * requestUserInfo queries the verify URL on a single background thread and passes the reply to
 * processValidation. That method fills LoginInfo, caches the account and push info, and returns a
 * code and user name, which onPostExecute routes to success or error.
 */
package com.netease.pangu.tysite.view.activity.urs

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.AsyncTask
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
import com.netease.loginapi.NEConfig
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.account.Account
import com.netease.pangu.tysite.account.AccountProxy
import com.netease.pangu.tysite.account.LoginClient
import com.netease.pangu.tysite.po.AppPushInfo
import com.netease.pangu.tysite.po.LoginInfo
import com.netease.pangu.tysite.po.UserInfo
import com.netease.pangu.tysite.po.tuple.Tuple
import com.netease.pangu.tysite.po.tuple.TwoTuple
import com.netease.pangu.tysite.service.http.MineInfoService
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.ImageUtils
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity
import kotlinx.android.synthetic.main.activity_third_part_login.*
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService

/**
 * Third Part Login Activity
 */
abstract class BaseThirdPartLoginActivity : ActionBarActivity() {

    private val TAG = "ThirdPartLoginActivity"

    /**
     * Set by a load error or by an error-carrying redirect, and cleared only by the refresh
     * button; onPageFinished reads it to decide which view stays visible.
     */
    private var isPageError: Boolean = false
    /**
     * One thread runs the verify requests in the order they are submitted; it is shut down in
     * onDestroy, and an executor rejects tasks after shutdown, so requestUserInfo must not run
     * after the activity is destroyed.
     */
    protected val singleExecutor: Executor = Executors.newSingleThreadExecutor()

    // 加载的URL
    abstract fun getLoadUrl(): String?

    // 校验授权返回的URL
    abstract fun getVerifyUrl(): String

    // 成功回调
    abstract fun success(userName: String?)

    // 错误回调
    abstract fun error(code: Int?)

    // 全局登录监听器
    abstract fun getGlobalListener(): LoginClient.GlobalLoginListener?

    // 匹配规则
    abstract fun matchRule(url: String?): Boolean

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A title passed in the launching intent under key:title replaces the default third-party
        // login title, and a null or empty one falls back to it.
        val title = intent.getStringExtra("key:title")
        initActionBar(if (TextUtils.isEmpty(title)) getString(R.string.third_part_login) else title)
        setContentView(R.layout.activity_third_part_login)
        wv.settings.loadWithOverviewMode = true
        wv.settings.setSupportZoom(false)
        wv.settings.setBuiltInZoomControls(false)
        wv.settings.setDisplayZoomControls(false)
        wv.settings.domStorageEnabled = true
        wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wv.settings.useWideViewPort = true
        wv.settings.setSupportZoom(false)
        wv.settings.javaScriptEnabled = true
        wv.settings.allowFileAccess = true
        wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Refresh clears the error flag before reloading; otherwise onPageFinished would show the
        // failure view again even after a good load.
        btn_refresh.setOnClickListener { v ->
            isPageError = false
            showLoadingView()
            loadPage(getLoadUrl())
        }
        wv.webChromeClient = object:WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pb_loading.setProgress(newProgress)
            }

        }
        wv.webViewClient = object :WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Only errors with no URL or with a URL starting with http flag the page; failures
                // on other schemes leave the views unchanged.
                if (failingUrl == null || failingUrl.startsWith("http")) {
                    isPageError = true
                    ToastUtil.showToast(resources.getString(R.string.error_network), Gravity.CENTER, 0)
                    showErrorView()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The flag outlives the load, so a page that finishes after an error keeps the
                // failure view instead of revealing the WebView.
                if (isPageError) {
                    showErrorView()
                } else {
                    hideErrorView()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                if (handler != null) {
                    // Any certificate error cancels the request, so the page is not loaded over
                    // that connection.
                    handler.cancel()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // A navigation whose URL carries an errorType or errorMsg query parameter is
                // treated as a failed login: the failure view is shown, and returning false lets
                // the WebView go on loading that URL.
                if (checkError(url)) {
                    ToastUtil.showToast(resources.getString(R.string.error_network), Gravity.CENTER, 0)
                    isPageError = true
                    showErrorView()
                    return false
                }
                // Otherwise the subclass's matchRule decides: true means the app handles the URL
                // itself and the WebView does not load it.
                return matchRule(url)
            }
        }
        loadPage(getLoadUrl())
    }

    private fun loadPage(url: String?) {
        // Cookies are removed only when a URL is given and the environment asks for it, so such a
        // load starts without an earlier session.
        url?.let {
            if (SystemEnvirment.shouldClearCookies()) {
                CookieManager.getInstance().removeSessionCookie()
                CookieManager.getInstance().removeAllCookie()
            }
        }
        wv.loadUrl(url)
    }

    /**
     * 隐藏错误提示页面
     */
    private fun hideErrorView() {
        pb_loading.visibility = View.GONE
        view_load_fail.visibility = View.GONE
        wv.visibility = View.VISIBLE
    }

    /**
     * 显示错误提示页面
     */
    private fun showErrorView() {
        pb_loading.visibility = View.GONE
        view_load_fail.visibility = View.VISIBLE
        wv.visibility = View.GONE
    }

    /**
     * 显示loading效果
     */
    private fun showLoadingView() {
        view_load_fail.visibility = View.GONE
        wv.visibility = View.VISIBLE
        pb_loading.visibility = View.VISIBLE

        // The progress is reset so the bar does not start at the value left by the previous load.
        pb_loading.progress = 0
    }

    /**
     * 检测是否出错了
     * @param url
     * @return
     */
    private fun checkError(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url)
        val error = uri.getQueryParameter("errorType")
        val msg = uri.getQueryParameter("errorMsg")
        // Either parameter alone is enough, e.g. a URL ending in ?errorType=1 returns true even
        // without errorMsg.
        if (!TextUtils.isEmpty(msg) || !TextUtils.isEmpty(error)) {
            return true
        }
        return false
    }

    /**
     * Finishing a fling gesture is handled like the action bar back button, and true marks the
     * gesture as consumed.
     */
    override fun onFlingFinish(): Boolean {
        onActionBarBackClick()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        (singleExecutor as? ExecutorService)?.shutdown()
    }

    override fun onActionBarBackClick() {
        if (!HttpUpDownUtil.isNetworkAvailable(this)) {
            finish()
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The hardware back key closes the activity through onActionBarBackClick instead of
        // stepping back through the WebView history; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onActionBarBackClick()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    protected fun savePushInfo(urs: String, pushInfo: String) {
        // Push info is stored per user name under key_pushInfo_ plus that name, so getPushInfo
        // called with the same name reads it back.
        SystemContext.getInstance().configCache.put("key_pushInfo_" + urs, pushInfo)
    }

    protected fun getPushInfo(urs: String): String {
        val pushInfo = SystemContext.getInstance().configCache.getAsString("key_pushInfo_" + urs)
        return pushInfo
    }

    protected fun fillLocalData(account: Account?): Boolean {
        // Restores a saved session for the account's user name from AccountProxy into LoginInfo.
        // It returns false without touching LoginInfo when the account, its name or the stored
        // entry is missing, and true once LoginInfo is filled.
        if (account == null) {
            return false
        }
        if (TextUtils.isEmpty(account.userName)) {
            return false
        }
        val account1 = AccountProxy.getInstance().get(account.userName) ?: return false

        LoginInfo.getInstance().ursCookie = account1.cookies
        LoginInfo.getInstance().ursToken = account1.token
        LoginInfo.getInstance().ursInitId = account1.initUrs
        LoginInfo.getInstance().ursEncryptedKey = account1.ursEncryptedKey
        SystemEnvirment.setLocalCurrentMainRole(account1.roleInfo)
        LoginInfo.getInstance().ursEncryptedKey = account1.ursEncryptedKey
        if (TextUtils.isEmpty(account1.avatar)) {
            LoginInfo.getInstance().localAvatarBitmap = null
        } else {
            // The stored avatar is a hex string, decoded back into bytes and then into a bitmap.
            LoginInfo.getInstance().localAvatarBitmap =
                    ImageUtils.getPicFromBytes(ImageUtils.hexStringToBytes(account1.avatar), null)
        }

        LoginInfo.getInstance().userInfo = account1.userInfo
        // 本地缓存roleInfo
        SystemEnvirment.setLocalCurrentMainRole(account1.roleInfo)
        // 后台loadRoleInfo
        SystemEnvirment.loadCurrentMainRoleInfoFromServer(true)
        // Push info is looked up by the cached user name, which matches the key that savePushInfo
        // wrote at the last online login.
        if (account1.userInfo != null) {
            val userName = account1.userInfo.userName
            AppPushInfo.parseAppPushInfo(getPushInfo(userName))
        }
        MineInfoService.getUserAvatar(LoginInfo.getInstance().userInfo)
        return true
    }

    /**
     * 处理登录
     * @param account
     * @param response 服务器返回的内容
     * @return 0 登录成功 13未注册
     */
    protected fun processValidation(account: Account, response: String?, excludeServerError: Boolean): TwoTuple<Int, String> {
        // A null response makes the method try the cached session: it returns 3 when
        // excludeServerError is set or fillLocalData fails, and 0 when the cache filled LoginInfo.
        // These early returns come before the try, so the global listener is not called.
        if (response == null) { // 使用本地缓存的方式登陆
            if (excludeServerError || !fillLocalData(account)) {
                return Tuple.tuple(3, account.userInfo?.userName)
            } else {
                return Tuple.tuple(0, account.userInfo?.userName)
            }
        }
        // A blank but non-null body gives 99, and like the null case it does not notify the
        // listener.
        if (StringUtil.isBlank(response)) { // 服务器错误
            return Tuple.tuple(99, account.userInfo?.userName)
        }
        // 未得到明确结果时按99上报给全局监听器
        var loginerrnum = 99
        // Expects JSON with resCode and, when resCode is 0, a data object holding tycredidential,
        // an optional newTycredidential, playerInfo and appPush.
        try {
            val json = JSONObject(response)
            var resCode: Int = json.getInt("resCode")

            // Any non-zero resCode is passed through as it is, e.g. resCode 5 returns 5 with the
            // account's cached name and reports 5 to the listener.
            if (resCode != 0) {
                loginerrnum = resCode
                var result = Tuple.tuple(resCode, account.userInfo?.userName)
                return result
            }
            var data = json.getJSONObject("data")
            var ursCookie = data.optString("tycredidential")
            val newTycredidential = data.optString("newTycredidential")
            // The new credential replaces the old one unless it is empty or the literal text null,
            // which is what optString gives for a JSON null value.
            if (!TextUtils.isEmpty(newTycredidential) && !StringUtil.equalsIgnoreCase(newTycredidential, "null")) {
                ursCookie = newTycredidential
            }
            // getJSONObject throws when playerInfo is missing, which lands in the catch and ends
            // in a result of 99.
            val playerInfo = data.getJSONObject("playerInfo")
            val userInfo = UserInfo.parseUserInfo(playerInfo)

            // 用户名为空或仅为"@163.com"时视为未注册
            if (userInfo == null ||
                    TextUtils.isEmpty(userInfo.userName) ||
                    TextUtils.equals(userInfo.userName, "@163.com")) {
                // With excludeServerError set, 13 is the only code the finally block keeps from
                // the global listener.
                loginerrnum = 13
                var result = Tuple.tuple(13, userInfo?.userName ?: account.userInfo?.userName)
                return result
            }
            // The shared LoginInfo is overwritten only after every check has passed, so a rejected
            // reply leaves the previous session in place.
            LoginInfo.getInstance().ursCookie = ursCookie
            LoginInfo.getInstance().ursToken = account.token
            LoginInfo.getInstance().ursInitId = account.initUrs
            LoginInfo.getInstance().ursEncryptedKey = account.ursEncryptedKey

            if (TextUtils.isEmpty(account.avatar)) {
                LoginInfo.getInstance().localAvatarBitmap = null
            } else {
                LoginInfo.getInstance().localAvatarBitmap =
                        ImageUtils.getPicFromBytes(ImageUtils.hexStringToBytes(account.avatar), null)
            }

            LoginInfo.getInstance().userInfo = userInfo
            // 本地缓存roleInfo
            SystemEnvirment.setLocalCurrentMainRole(account.roleInfo)
            // 后台loadRoleInfo
            SystemEnvirment.loadCurrentMainRoleInfoFromServer(true)

            val pushStr = data.optString("appPush")

            userInfo.setUpdateTime(System.currentTimeMillis())
            // Saving push info under the parsed name and storing the account with the chosen
            // credential in AccountProxy gives fillLocalData what it needs for a later login
            // without a server reply.
            savePushInfo(userInfo.userName, pushStr)
            AccountProxy.getInstance().put(account.initUrs, account.token, ursCookie, userInfo, account.ursEncryptedKey)
            AppPushInfo.parseAppPushInfo(pushStr)
            MineInfoService.getUserAvatar(LoginInfo.getInstance().userInfo)
            // Setting this just before returning lets the finally block report 0 to the listener.
            loginerrnum = 0
            var result = Tuple.tuple(0, userInfo?.userName ?: account.userInfo?.userName)
            return result
        } catch (e: JSONException) {
            // A parse error leaves loginerrnum at 99; the finally block reports that value, and
            // the method then returns 99.
            e.printStackTrace()
        } finally {
            // The finally block runs on every path inside try, including the returns above; the
            // listener is skipped only when excludeServerError is true and the code is 13.
            if (!excludeServerError || loginerrnum != 13) {
                getGlobalListener()?.afterLogin(account, loginerrnum)
            }
        }
        return Tuple.tuple(99, account.userInfo?.userName)
    }

    /**
     * 请求用户信息
     * @param userName
     * @param token
     */
    fun requestUserInfo(userName: String, token: String) {
        LogUtil.d(TAG, "userName:" + userName)
        // Builds an Account from the token and the NEConfig id and key, sends the id and token to
        // the verify URL in the background, and validates the reply with excludeServerError false,
        // so every code from a parsed reply, 13 included, reaches the global listener.
        object : AsyncTask<Void, Void, TwoTuple<Int, String>?>() {
            override protected fun doInBackground(vararg params: Void?): TwoTuple<Int, String>? {
                val result: String?
                val params = HashMap<String, String>()
                params.put("id", NEConfig.getId())
                params.put("token", token)
                var account = Account()
                account.token = token
                account.ursEncryptedKey = NEConfig.getKey()
                account.initUrs = NEConfig.getId()
                result = HttpUpDownUtil.httpGet(getVerifyUrl(), params)
                return processValidation(account, result, false)
            }

            override protected fun onPostExecute(integerStringPair: TwoTuple<Int, String>?) {
                super.onPostExecute(integerStringPair)
                // Results are dropped once the activity is finishing, so success and error are
                // never called on a closing screen.
                if (integerStringPair != null && !ContextUtils.isFinishing(this@BaseThirdPartLoginActivity)) {
                    // Only code 0 counts as success; 3, 13, 99 and any non-zero resCode go to
                    // error.
                    if (integerStringPair.first == 0) {
                        success(integerStringPair.second)
                    } else {
                        // 失败
                        error(integerStringPair.first)
                    }
                    return
                }
            }
        }.executeOnExecutor(singleExecutor)
    }


}
