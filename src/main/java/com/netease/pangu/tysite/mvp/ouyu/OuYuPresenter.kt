/*
 * Drives the OuYu screen. The presenter loads and saves an OuYuInfoCache through the shared config
 * cache, checks login and main-role state, and waits for a location fix. It then asks OuyuService
 * for a nearby list and tells the view which state to show. Work runs in AsyncTask subclasses:
 * first fetch and refresh go through a private single-thread executor, while the status check and
 * location clearing use the shared SystemContext executor, and each task switches the view in
 * onPostExecute on the main thread. Fixes from the Baidu SDK callback and the platform callback
 * land in shared fields that the background wait loops poll. start runs the status check,
 * startOuYu does a first fetch, refresh re-fetches with a filter, and stop undoes the EventBus
 * registration made in init.
 */
package com.netease.pangu.tysite.mvp.ouyu

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.AsyncTask
import android.os.SystemClock
import com.baidu.location.BDLocation
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.yecha.YechaActivity
import com.netease.pangu.tysite.common.model.HttpResult
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.ouyu.model.OuyuDataItem
import com.netease.pangu.tysite.yecha.model.YechaStep
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.base.tuple.FourTuple
import com.netease.pangu.tysite.base.tuple.Tuple
import com.netease.pangu.tysite.base.tuple.TwoTuple
import com.netease.pangu.tysite.ouyu.service.OuyuService
import com.netease.pangu.tysite.role.service.RoleService
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.LocationUtils
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.web.ToolboxWebActivity
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OuYuPresenter(var context: Context, var view: OuYuContract.View) : OuYuContract.Presenter {

    private val TAG = "OuYuPresenter"
    /**
     * Single thread, so fetch and refresh tasks run one after another in submit order and never
     * overlap on the shared location and cache fields.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    /**
     * Five minutes in milliseconds (300000). It serves both as the freshness window for cached
     * lists and as the maximum age of a location fix.
     */
    private val REFRESH_INTERNAL = (5 * 60 * 1000).toLong()

    /**
     * In-memory copy of the persisted state; invalidateCache replaces it and saveOuYuCache writes
     * it back.
     */
    private var cacheInfo = OuYuInfoCache()

    /**
     * Overwritten by the cached role as soon as init calls invalidateCache.
     */
    private var currentMainRole: RoleInfo? = SystemEnvirment.getCurrentMainRole()

    /**
     * Time of the last callback from either provider; the wait loops compare it against
     * REFRESH_INTERNAL to decide whether a fix is fresh.
     */
    private var mLastGetLocationTime = 0L
    /**
     * Per-provider callback times, compared by getLatAndLong to pick the provider that reported
     * last.
     */
    private var mLastGetLocationTimeBD = 0L
    private var mLastGetLocationTimeSystem = 0L

    private var mLocationNewestBD: BDLocation? = null
    private var mLocationNewestSystem: Location? = null


    /**
     * Holds the step returned by the server or posted over EventBus; onYeChaAction branches on it.
     */
    var currentYeChaStep = 0

    /**
     * The registration here pairs with the unregister in stop. Loading the cache up front also
     * sets currentMainRole from the stored role.
     */
    init {
        EventBus.getDefault().register(this)
        invalidateCache()
    }


    /**
     * Reloads cacheInfo from the config cache. When nothing is stored, or the stored object has
     * another type, a fresh cache is created and written at once, so later reads find a valid
     * entry. In both cases currentMainRole is overwritten by the cached role, discarding any value
     * held only in memory.
     */
    fun invalidateCache() {
        val configCache = SystemContext.getInstance().configCache;
        val tempCache = configCache.getAsObject(OuYuContract.OUYU_CACHE_FILE)
        if (tempCache != null && tempCache is OuYuInfoCache) {
            cacheInfo = tempCache
        } else {
            cacheInfo = OuYuInfoCache()
            saveOuYuCache()
        }
        currentMainRole = cacheInfo.currentMainRole
    }

    /**
     * Persists the whole cacheInfo object under the OuYu cache key; called after each fetch that
     * returns data and after every status check.
     */
    fun saveOuYuCache() {
        val configCache = SystemContext.getInstance().configCache;
        configCache.put(OuYuContract.OUYU_CACHE_FILE, cacheInfo)
        LogUtil.d(TAG, "saveOuYuCache" + cacheInfo)
    }

    /**
     * Each callback stores the newest fix for its provider and stamps both the shared time and the
     * per-provider time. A callback with a null fix still refreshes the timestamps.
     */
    val onLocationListener: LocationUtils.OnLocationListener = object : LocationUtils.OnLocationListener {
        override fun onLocationChangeSystem(location: Location?) {
            mLocationNewestSystem = location
            mLastGetLocationTime = System.currentTimeMillis()
            mLastGetLocationTimeSystem = System.currentTimeMillis()
            location?.let {
                LogUtil.d("tysitedebug", "systemLocationChange:" + it.latitude + " " + it.longitude + " " + it.accuracy + " " + it.hasAccuracy())
            }
        }

        override fun onLocationChangeBD(location: BDLocation?) {
            mLocationNewestBD = location
            mLastGetLocationTime = System.currentTimeMillis()
            mLastGetLocationTimeBD = System.currentTimeMillis()
            location?.let {
                LogUtil.d("tysitedebug", "baiduLocationChange:" + it.latitude + " " + it.longitude + " " + it.radius + " " + it.hasRadius())
            }
        }
    }

    /**
     * Shows or hides the YeCha entry and records the step, so a later onYeChaAction takes the
     * matching branch.
     */
    private fun updateYechaViewAndData(show: Boolean, step: Int) {
        view.showYeChaView(show)
        currentYeChaStep = step
    }

    /**
     * Runs on the private executor, so a refresh queued behind a running fetch waits for it to
     * finish.
     */
    override fun refresh(gender: Int, serverId: Int) {
        RefreshListTask(gender, serverId).executeOnExecutor(executor)
    }

    override fun startOuYu(gender: Int, serverId: Int) {
        GetOuYuDataItemsTask(gender, serverId).executeOnExecutor(executor)
    }

    /**
     * Runs on the shared executor with the caller's context, which is used for the progress
     * dialog.
     */
    override fun clearLocation(context: Context) {
        ClearLocationTask(context).executeOnExecutor(SystemContext.getInstance().executor)
    }

    /**
     * Picks the action from currentYeChaStep. Step 0 opens YechaActivity with state 0, step 1
     * opens it with state 4, steps 2 and 3 open the gift web page, and any other value only shows
     * an error message containing the step.
     */
    override fun onYeChaAction() {
        if (currentYeChaStep == 0) {
            val intent = Intent(context, YechaActivity::class.java)
            intent.putExtra("tag_current_discover_state", 0)
            context.startActivity(intent)
        } else if (currentYeChaStep == 1) {
            val intent = Intent(context, YechaActivity::class.java)
            intent.putExtra("tag_current_discover_state", 4)
            context.startActivity(intent)
        } else if (currentYeChaStep == 2 || currentYeChaStep == 3) {
            ToolboxWebActivity.show(context,
                    "https://hd.example/app/lbsgift/",
                    context.getString(R.string.yecha_title),
                    true,
                    listOf(0, 1),
                    false)
        } else {
            view.showMessage("状态错误！$currentYeChaStep")
        }
    }

    /**
     * Reloads the cache first, so the timestamp reflects whatever was last persisted. Returns true
     * only when a refresh has happened before and at least five minutes have passed; a zero
     * timestamp means nothing was ever fetched and gives false. Example: a last refresh 400000 ms
     * ago gives true, one 100000 ms ago gives false.
     */
    override fun isNeedRefresh(): Boolean {
        invalidateCache()
        val deltaTime = System.currentTimeMillis() - cacheInfo.mLastRefreshTime
        if (cacheInfo.mLastRefreshTime == 0L || deltaTime < REFRESH_INTERNAL) {
            return false
        } else {
            return true
        }
    }

    /**
     * The status check decides which view the screen starts with.
     */
    override fun start() {
        CheckStatusTask().executeOnExecutor(SystemContext.getInstance().executor)
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the step changes on the same thread that reads it in
     * onYeChaAction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onYechaStepChange(notifyYechaStep: YechaStep) {
        currentYeChaStep = notifyYechaStep.yechaStep
    }

    /**
     * Maps UI selection types to the ids the service expects: all genders gives -1, female 2 and
     * male 1. All servers gives -1, and own server parses the main role's server string, or gives
     * -1 when no role is known. Any unmatched type leaves -1, so (SEX_FEMALE, SERVER_ALL) yields
     * (2, -1). Callers treat both values below zero as an unfiltered query.
     */
    private fun getGenderAndServerId(genderType: Int, serverType: Int): TwoTuple<Int, Int> {
        var genderId = -1
        var serverId = -1
        when (genderType) {
            OuYuContract.SELECT_TYPE_SEX_ALL -> {
                genderId = -1
            }
            OuYuContract.SELECT_TYPE_SEX_FEMALE -> {
                genderId = 2

            }
            OuYuContract.SELECT_TYPE_SEX_MALE -> {
                genderId = 1
            }
        }

        when (serverType) {
            OuYuContract.SELECT_TYPE_SERVER_ALL -> {
                serverId = -1
            }
            OuYuContract.SELECT_TYPE_SERVER_SELF -> {
                // Integer.parseInt throws NumberFormatException when the server field is not a
                // decimal integer.
                serverId = if (null != currentMainRole) Integer.parseInt(currentMainRole!!.server) else -1
            }
        }

        return Tuple.tuple(genderId, serverId)
    }

    /**
     * Chooses the provider whose last callback came later. Example: Baidu stamped at 5000 and
     * platform at 4000 gives a delta of 1000, so the Baidu fix is used if present, otherwise the
     * platform fix. A delta of zero or less prefers the platform fix and falls back to Baidu.
     * Callers reach this only after confirming that at least one fix is non-null.
     */
    private fun getLatAndLong(): TwoTuple<Double, Double> {
        var latitude = 0.0
        var longitude = 0.0
        val deltaTime = mLastGetLocationTimeBD - mLastGetLocationTimeSystem
        if (deltaTime > 0) {
            if (null != mLocationNewestBD) {
                latitude = mLocationNewestBD!!.latitude
                longitude = mLocationNewestBD!!.longitude
            } else {
                latitude = mLocationNewestSystem!!.latitude
                longitude = mLocationNewestSystem!!.longitude
            }
        } else if (null != mLocationNewestSystem) {
            latitude = mLocationNewestSystem!!.latitude
            longitude = mLocationNewestSystem!!.longitude
        } else {
            latitude = mLocationNewestBD!!.latitude
            longitude = mLocationNewestBD!!.longitude
        }

        return Tuple.tuple(latitude, longitude)
    }


    /**========================================================================== inner class  */
    private inner class CheckStatusTask : AsyncTask<Unit, Unit, Int>() {
        /**
         * Result codes returned by doInBackground and dispatched in onPostExecute.
         */
        val SUCCESS = 0
        val NO_ROLE = 1
        val NO_MAIN_ROLE = 2
        val NO_LOGIN = 3
        val RELOAD = 4
        val ERROR = -1

        override fun onPreExecute() {
            super.onPreExecute()
            // Refreshes cacheInfo and currentMainRole on the main thread before the background
            // comparison reads them.
            invalidateCache()
        }

        override fun doInBackground(vararg params: Unit?): Int {
            // Waits in 20 ms steps until the startup login finishes.
            while (SystemEnvirment.isInitLogining()) {
                SystemClock.sleep(20)
            }
            LogUtil.d(TAG, "CheckStatusTask")

            // Login is checked only after the startup login wait, so an in-progress login is not
            // reported as logged out.
            if (!LoginInfo.getInstance().isLoginSuccess) {
                return NO_LOGIN
            }

            // Snapshot of the cached role, compared below against the role the environment reports
            // now.
            val lastMainRole = currentMainRole
            var newMainRole = SystemEnvirment.getCurrentMainRole()
            // With no main role, the role list is fetched. A null list means the request failed
            // (ERROR) and an empty list means the account has no roles (NO_ROLE). Otherwise the
            // cache is reset and the main role read again; if it is still null, the task ends in
            // NO_MAIN_ROLE below.
            if (null == newMainRole) {
                LogUtil.d(TAG, "CheckStatusTask：未获取到主角色，尝试重新获取")
                val roleList = RoleService.getInstance().getRoleList(0, Int.MAX_VALUE, -1)
                if (roleList == null) {
                    return ERROR
                } else {
                    when {
                        roleList.isEmpty() -> {
                            //到达无角色逻辑
                            LogUtil.d(TAG, "CheckStatusTask：主角色为空")
                            currentMainRole = null
                            return NO_ROLE
                        }
                        else -> {
                            cacheInfo.reset()
                            newMainRole = SystemEnvirment.getCurrentMainRole()
                        }
                    }
                }
            } else {
                //主角色不同或主角色发生了改变 重新开始
                if (lastMainRole == null || newMainRole.gbId != lastMainRole.gbId) {
                    // No previous role, or a different gbId, wipes the cached results and returns
                    // RELOAD, so the user starts over instead of seeing another role's list.
                    LogUtil.d(TAG, "CheckStatusTask：主角色发生改变，回到初始页面 lastMainRole:$lastMainRole newMainRole:$newMainRole")
                    //清空缓存
                    cacheInfo.reset()
                    //保存当前主角色
                    currentMainRole = newMainRole
                    return RELOAD
                } else {
                    LogUtil.d(TAG, "CheckStatusTask：主角色信息没有变化")
                }
            }
            // Reached only when the role is unchanged or the role list had to be fetched again.
            currentMainRole = newMainRole

            if (currentMainRole == null) {
                //重新开始
                cacheInfo.reset()
                return NO_MAIN_ROLE
            } else {
                return SUCCESS
            }
        }

        /**
         * Runs for every result, so the role decided in the background, null included, is stored
         * in cacheInfo and persisted before the view switches.
         */
        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            cacheInfo.currentMainRole = currentMainRole
            saveOuYuCache()
            if (result == NO_ROLE) {
                view.showNoRolesView()
            } else if (result == NO_MAIN_ROLE) {
                view.showNoBindRolesView()
            } else if (result == NO_LOGIN) {
                view.showUnLoginView()
            } else if (result == RELOAD) {
                view.showStartView()
            } else if (result == ERROR) {
                view.showErrorView()
            } else if (result == SUCCESS) {
                LogUtil.d(TAG, "CheckStatusTask：success" + cacheInfo)
                // Even with a valid role, disabled location stops here and no cached data is
                // shown.
                if (!LocationUtils.isLocationEnabled()) {
                    view.showNoLocationView()
                    return
                }

                // Cached data younger than five minutes is shown without a network call, and
                // checkComplete(false) is signalled. A null item list means nothing was ever
                // cached, so the start view is shown. Example: a refresh 120000 ms ago stays
                // local, while one 400000 ms ago goes to the else branch.
                val deltaTime = System.currentTimeMillis() - cacheInfo.mLastRefreshTime
                if (deltaTime < REFRESH_INTERNAL) {
                    LogUtil.d(TAG, "CheckStatusTask：success 刷新间隔($deltaTime)太短，加载本地数据")
                    val cacheDataItems = cacheInfo.ouyuDataItems
                    if (cacheDataItems != null) {
                        if (cacheDataItems.isEmpty()) {
                            val ids = getGenderAndServerId(cacheInfo.genderSelectType, cacheInfo.serverSelectType)
                            // The flag is true only when both ids are -1, meaning the empty result
                            // came from an unfiltered query.
                            view.showEmptyView(ids.first < 0 && ids.second < 0)
                        } else {
                            view.showcase(cacheDataItems, cacheInfo.genderSelectType, cacheInfo.serverSelectType, false)
                        }
                        updateYechaViewAndData(cacheInfo.yeChaShow, cacheInfo.yeChaStep)
                    } else {
                        LogUtil.d(TAG, "CheckStatusTask：success 本地无数据")
                        view.showStartView()
                    }
                    view.checkComplete(false)
                    return
                } else {
                    // A zero timestamp makes deltaTime the whole epoch time, so it lands in this
                    // branch and shows the start view. A real but stale timestamp asks the view to
                    // load fresh data with checkComplete(true).
                    if (cacheInfo.mLastRefreshTime == 0L) {
                        LogUtil.d(TAG, "CheckStatusTask：mLastRefreshTime 本地无数据")
                        view.showStartView()
                    } else {
                        LogUtil.d(TAG, "CheckStatusTask：加载最新数据")
                        view.checkComplete(true)
                    }
                }
            }
        }
    }

    /**
     * First fetch: starts location updates, waits for a fix, sends it with the filter ids to
     * OuyuService and caches what comes back. The result tuple holds the count shown in the toast,
     * the item list, whether to show YeCha and the YeCha step.
     */
    private inner class GetOuYuDataItemsTask : AsyncTask<Unit, Int, FourTuple<Int, List<OuyuDataItem>, Boolean, Int>?> {

        /**
         * Default all/all filter, used by the no-argument constructor.
         */
        var genderServer = getGenderAndServerId(OuYuContract.SELECT_TYPE_SEX_ALL, OuYuContract.SELECT_TYPE_SERVER_ALL)
        var genderType = OuYuContract.SELECT_TYPE_SEX_ALL
        var serverType = OuYuContract.SELECT_TYPE_SERVER_ALL

        /**
         * Codes passed through publishProgress, so onProgressUpdate can show a message on the main
         * thread while doInBackground returns null.
         */
        private val ERROR_CODE_GET_LOCATION_FAIL = 2
        private val ERROR_CODE_GET_OUYU_LIST = 4


        /**
         * Set in onPreExecute on the main thread and read in doInBackground, which AsyncTask runs
         * afterwards.
         */
        private var mIsLocationDisable = false

        constructor() {

        }

        constructor(genderType: Int, serverType: Int) : this() {
            this.genderServer = getGenderAndServerId(genderType, serverType)
            this.serverType = serverType
            this.genderType = genderType
        }

        override fun onPreExecute() {
            super.onPreExecute()
            LogUtil.d(TAG, "GetOuYuDataItemsTask")
            if (!LocationUtils.isLocationEnabled()) {
                LogUtil.d(TAG, "GetOuYuDataItemsTask 位置不可用")
                mIsLocationDisable = true
                view.showNoLocationView()
            } else {
                LogUtil.d(TAG, "GetOuYuDataItemsTask 更新地理位置")
                // Zeroing the shared fix time makes any earlier fix look stale, so doInBackground
                // waits for a new callback instead of reusing an old position.
                mLastGetLocationTime = 0L
                mIsLocationDisable = false
                view.showLoadingView()
                LocationUtils.startLocationUpdates(onLocationListener)
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            // A missing network takes precedence: the generic network message replaces the
            // specific failure text.
            if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)) {
                LogUtil.d(TAG, "GetOuYuDataItemsTask网络不可用")
                view.showMessage(SystemContext.getInstance().context.getString(R.string.error_network))
            } else {
                val progress = values[0]
                if (progress == ERROR_CODE_GET_LOCATION_FAIL) {
                    view.showMessage("获取位置信息失败！")
                } else if (progress == ERROR_CODE_GET_OUYU_LIST) {
                    view.showMessage("获取偶谕信息失败！")
                }
            }
        }

        override fun doInBackground(vararg params: Unit?): FourTuple<Int, List<OuyuDataItem>, Boolean, Int>? {
            if (mIsLocationDisable) {
                return null
            }

            var intervalTime = 0
            val MAX_INTERVAL_TIME = 30000
            // Polls every 50 ms for up to 600 rounds, about 30 seconds, while there is no fix at
            // all or the last fix is older than five minutes. Because onPreExecute zeroed the fix
            // time, this lasts until the first callback after updates start.
            while ((intervalTime * 50 < MAX_INTERVAL_TIME)
                    && ((mLocationNewestBD == null && mLocationNewestSystem == null)
                            || System.currentTimeMillis() - mLastGetLocationTime > REFRESH_INTERNAL)) {
                SystemClock.sleep(50)
                intervalTime++
            }

            // The wait timed out with neither provider reporting, so the task fails with the
            // location error.
            if (mLocationNewestBD == null && mLocationNewestSystem == null) {
                publishProgress(ERROR_CODE_GET_LOCATION_FAIL)
                return null
            }

            val twoTuple = getLatAndLong()

            // The role's gbId is required for the request, so a missing role fails with the list
            // error.
            if (currentMainRole == null) {
                publishProgress(ERROR_CODE_GET_OUYU_LIST)
                return null
            }
            val result = OuyuService.getInstance().getListAndUpdateLocation(currentMainRole!!.gbId,
                    twoTuple.first, twoTuple.second,
                    genderServer.first, genderServer.second)
            if (result == null) {
                publishProgress(ERROR_CODE_GET_OUYU_LIST)
                return null
            }
            return result
        }

        override fun onPostExecute(result: FourTuple<Int, List<OuyuDataItem>, Boolean, Int>?) {
            super.onPostExecute(result)
            //用了就注销了
            LocationUtils.stopLocationUpdates()
            // A null result covers disabled location, no fix, no role and a failed request; all of
            // them end in the error view after a network check.
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                view.showErrorView()
            } else {
                if (result.first > 0) {
                    view.showYuPiaoToast("+" + result.first + "点谕票")
                }
                if (result.second.isEmpty()) {
                    view.showEmptyView(genderServer.first < 0 && genderServer.second < 0)
                } else {
                    view.showcase(result.second, genderType, serverType, true)
                }
                // The cache records the all/all selection along with the new list, the current
                // time and the YeCha flags. It is persisted at the end, so a status check within
                // five minutes restores this state.
                cacheInfo.genderSelectType = OuYuContract.SELECT_TYPE_SEX_ALL
                cacheInfo.serverSelectType = OuYuContract.SELECT_TYPE_SERVER_ALL
                cacheInfo.ouyuDataItems = result.second
                cacheInfo.mLastRefreshTime = System.currentTimeMillis()
                cacheInfo.yeChaShow = result.third
                cacheInfo.yeChaStep = result.four
                LogUtil.d(TAG, "GetOuYuDataItemsTask 获取数据成功")
                // Reports the fetch to the tracking call with the role's gbId, sex and server name
                // and the user name.
                SystemContext.getInstance().trackOuyuSeduce("偶谕", Constants.CATEGORY_OUYU
                        , currentMainRole!!.gbId, currentMainRole!!.sex
                        , LoginInfo.getInstance().userInfo.userName, currentMainRole!!.serverName)
                updateYechaViewAndData(result.third, result.four)
                saveOuYuCache()
            }
        }
    }

    /**
     * Re-fetch with a new filter. When the current fix is under five minutes old it calls getList;
     * otherwise it starts location updates, waits and sends the new position with
     * getListAndUpdateLocation. Unlike the first fetch, the chosen filter is kept in the cache.
     */
    private inner class RefreshListTask : AsyncTask<Unit, Unit, FourTuple<Int, List<OuyuDataItem>, Boolean, Int>?> {

        var genderServer = getGenderAndServerId(OuYuContract.SELECT_TYPE_SEX_ALL, OuYuContract.SELECT_TYPE_SERVER_ALL)
        var genderType = OuYuContract.SELECT_TYPE_SEX_ALL
        var serverType = OuYuContract.SELECT_TYPE_SERVER_ALL

        private var mIsLocationEnabled = false
        private var mNeedRefreshLocation = false


        constructor() {

        }

        constructor(genderType: Int, serverType: Int) : this() {
            this.genderServer = getGenderAndServerId(genderType, serverType)
            this.genderType = genderType
            this.serverType = serverType
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Whether to refresh the location is decided here on the main thread and stored for
            // doInBackground.
            mIsLocationEnabled = LocationUtils.isLocationEnabled()
            if (!mIsLocationEnabled) {
                view.showNoLocationView()
            } else if ((mLocationNewestBD == null && mLocationNewestSystem == null)
                    || System.currentTimeMillis() - mLastGetLocationTime >= REFRESH_INTERNAL) {
                // Either no fix exists or the newest one is at least five minutes old, so updates
                // restart and doInBackground must wait.
                mNeedRefreshLocation = true
                LocationUtils.startLocationUpdates(onLocationListener)
            } else {
                mNeedRefreshLocation = false
            }
        }

        override fun doInBackground(vararg params: Unit?): FourTuple<Int, List<OuyuDataItem>, Boolean, Int>? {
            if (!mIsLocationEnabled) {
                return null
            }

            if (mNeedRefreshLocation) {
                var intervalTime = 0
                val MAX_INTERVAL_TIME = 30000
                // Same 50 ms polling with a 30-second cap as the first fetch, but the fix time is
                // not zeroed first, so any fix younger than five minutes ends the wait.
                while ((intervalTime * 50 < MAX_INTERVAL_TIME)
                        && ((mLocationNewestBD == null && mLocationNewestSystem == null)
                                || System.currentTimeMillis() - mLastGetLocationTime >= REFRESH_INTERNAL)) {
                    SystemClock.sleep(50)
                    intervalTime++
                }
                // A timeout with no fix returns null, which onPostExecute turns into a network or
                // retry message.
                if (mLocationNewestBD == null && mLocationNewestSystem == null) {
                    return null
                }
                val twoTuple = getLatAndLong()
                return OuyuService.getInstance().getListAndUpdateLocation(currentMainRole!!.gbId,
                        twoTuple.first, twoTuple.second,
                        genderServer.first, genderServer.second)
            } else {
                // With a fresh fix, the list is requested with only the filter ids and no
                // coordinates.
                return OuyuService.getInstance().getList(genderServer.first,genderServer.second)
            }
        }

        override fun onPostExecute(result: FourTuple<Int, List<OuyuDataItem>, Boolean, Int>?) {
            super.onPostExecute(result)
            // Signalled for every outcome, before any early return below.
            view.refreshComplete()

            //用了就注销了
            LocationUtils.stopLocationUpdates()


            //定位不可用时不刷新数据
            if (!mIsLocationEnabled) {
                return
            }

            // On failure only a message is shown; the previous list and cache stay as they were.
            if (result == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)) {
                    view.showMessage(SystemContext.getInstance().context.getString(R.string.error_network))
                } else {
                    view.showMessage(SystemContext.getInstance().context.getString(R.string.system_lost_retry))
                }
            } else {
                if (result.first > 0) {
                    view.showYuPiaoToast("+" + result.first + "点谕票")
                }
                if (result.second.isEmpty()) {
                    view.showEmptyView(genderServer.first < 0 && genderServer.second < 0)
                } else {
                    view.showcase(result.second, genderType, serverType, true)
                }
                // Keeps the filter the user chose, so a later status check shows the list with the
                // same selection.
                cacheInfo.genderSelectType = genderType
                cacheInfo.serverSelectType = serverType
                cacheInfo.ouyuDataItems = result.second
                cacheInfo.mLastRefreshTime = System.currentTimeMillis()
                cacheInfo.yeChaShow = result.third
                cacheInfo.yeChaStep = result.four
                saveOuYuCache()
                updateYechaViewAndData(result.third, result.four)
            }
        }
    }

    /**
     * Asks the service to clear the stored location behind a progress dialog. Success resets the
     * in-memory cache and returns to the start view, a non-success code only shows a message, and
     * a null result triggers the network tip.
     */
    private inner class ClearLocationTask(var context: Context) : AsyncTask<Unit, Unit, HttpResult>() {

        var mProgressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(context, "", "正在清除...")
        }

        override fun doInBackground(vararg params: Unit?): HttpResult {
            return OuyuService.getInstance().clearLocation()
        }

        override fun onPostExecute(result: HttpResult?) {
            // Dismissed first, so the dialog closes on every outcome.
            mProgressDialog?.dismiss()
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
            } else {
                if (result.resCode != Constants.RES_CODE_SUCC) {
                    view.showMessage("清除失败！")
                } else {
                    cacheInfo.reset()
                    view.showMessage("已清除！")
                    view.showStartView()
                }
            }
        }

    }
}
