/*
 * Loads comic news for an information tab: a ComicInformation restored from the config cache at
 * construction is shown on start, and the first page is fetched on the app-wide executor with a
 * six-hour throttle. Later pages are fetched on a private single-thread executor and appended to
 * the in-memory newsList. stop shuts that executor down and loadMore recreates it when needed.
 * Taps on news items and banners either switch a ComicActivity tab, when the URL carries an
 * apptabid parameter, or open a web activity.
 */
package com.netease.pangu.tysite.comic

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.comic.model.ComicInformation
import com.netease.pangu.tysite.constant.MenuType
import com.netease.pangu.tysite.constant.NewsConstants
import com.netease.pangu.tysite.news.model.NewsInfo
import com.netease.pangu.tysite.news.service.NewsInfoService
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.web.NewsWebActivity
import com.netease.pangu.tysite.web.ToolboxWebActivity

import java.util.concurrent.Executors

class InformationPresenter(val view: InformationContract.View) : InformationContract.Presenter {

    /**
     * Set after every refresh and load-more, whether or not it succeeded, so a failed fetch also
     * starts the six-hour wait.
     */
    private var lastRefreshTimemillis = 0L
    private val REFRESH_INTERVAL_6_HOURS: Long = 6L * 60L * 60L * 1000L

    private val TAG_COMIC_INFORMATION = "tag_comic_information"

    private var comicInformation: ComicInformation? = null

    /**
     * Page size for both the first page and load-more requests.
     */
    private val limit = 20
    /**
     * A var because stop shuts it down and loadMore swaps in a new one; its single thread runs
     * page requests one at a time, in the order they were submitted.
     */
    private var executor = Executors.newSingleThreadExecutor()

    init {
        comicInformation = SystemContext.getInstance().configCache.getAsObject(TAG_COMIC_INFORMATION) as ComicInformation?
    }

    override fun start() {
        loadCache()
    }

    override fun stop() {
        lastRefreshTimemillis = 0L
        // shutdown lets tasks already queued finish but refuses new ones.
        executor.shutdown()
    }

    override fun loadRemoteData(force: Boolean) {
        if (force || System.currentTimeMillis() - lastRefreshTimemillis > REFRESH_INTERVAL_6_HOURS) {
            GetInformationAsyncTask().executeOnExecutor(SystemContext.getInstance().executor)
        }
    }

    /**
     * The caller's offset and the page size of 20 go straight to the service.
     */
    override fun loadMore(offset: Int) {
        // Submitting to a shut-down executor is rejected with RejectedExecutionException, so a
        // replacement is made first.
        if (executor.isShutdown) {
            executor = Executors.newSingleThreadExecutor()
        }
        GetMoreInformationAsyncTask(limit, offset).executeOnExecutor(executor)
    }

    /**
     * @return true if loaded
     */
    private fun loadCache(): Boolean {
        // With nothing cached, the empty view is shown at once, before any fetch.
        if (comicInformation == null) {
            view.showEmptyView()
            return false
        }

        dispatchView()
        return true
    }

    private fun dispatchView() {
        view.hideEmptyView()
        // The !! relies on callers reaching here only after a null check or an assignment of a
        // result.
        view.showBanner(comicInformation!!.banners)
        view.showcaseNews(comicInformation!!.newsList)
    }

    /**
     * Returns true only after it has already switched the ComicActivity page; null params, another
     * context or a missing key all return false, and callers then fall through to opening a web
     * page.
     */
    private fun shouldIntercept(context: Context?, params: Map<String, String>?): Boolean {
        if (params != null) {
            if (context !is ComicActivity || !params.containsKey("apptabid")) {
                return false
            }

            if (context is ComicActivity) {
                val tabId = params["apptabid"]
                // Example: apptabid 3 with an Information ordinal of 1 gives page 2. A non-numeric
                // value is not intercepted.
                val page = (tabId?.toIntOrNull() ?: return false) - MenuType.Information.ordinal
                context.toPage(page)
                return true
            }
        }

        return false
    }

    override fun openNews(context: Context, newsInfo: NewsInfo?) {
        if (shouldIntercept(context, StringUtil.parseUrlParams(newsInfo?.newsUrl))){
            return
        }
        // Mutates the caller's NewsInfo, setting the column only for items that are not
        // intercepted.
        newsInfo?.column = "dmzx"
        NewsWebActivity.show(context, newsInfo, false, true, NewsConstants.isTongrenColumnName(newsInfo?.kindShortName))
    }

    override fun onBannerClick(context: Context, newsInfo: NewsInfo?, position: Int) {
        // Missing or empty URLs are ignored entirely, including tracking.
        if (newsInfo == null || TextUtils.isEmpty(newsInfo.newsUrl)) {
            return
        }

        // Tracking happens before interception, so banner taps that switch tabs are counted too.
        SystemContext.getInstance().trackEvent("in_banner_c")

        SystemContext.getInstance().trackEvent("文章",
                position.toString(),
                newsInfo.timeMillis,
                newsInfo.title,
                newsInfo.newsUrl,
                16777216,
                newsInfo.imageUrl)

        val params = StringUtil.parseUrlParams(newsInfo.newsUrl)
        if (shouldIntercept(context, params)) {
            return
        }

        // URLs with a banner parameter open the toolbox web activity with home, refresh and share
        // actions; the rest open as news.
        if (params.containsKey("banner")) {
            ToolboxWebActivity.show(context,
                    newsInfo.newsUrl,
                    newsInfo.title,
                    true,
                    listOf(ToolboxInfo.ACTION_HOME, ToolboxInfo.ACTION_REFRESH, ToolboxInfo.ACTION_SHARE),
                    false)
        } else {
            NewsWebActivity.show(context, newsInfo, false, true, NewsConstants.isTongrenColumnName(newsInfo.kindShortName))
        }


    }

    private inner class GetInformationAsyncTask : AsyncTask<Unit, Unit, ComicInformation>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // The full loading view appears only without cached data; otherwise the cached content
            // stays visible behind the progress indicator.
            if (comicInformation == null) {
                view.showLoadingView()
            }
            view.showProgress()
        }

        override fun doInBackground(vararg params: Unit?): ComicInformation? {
            val service: NewsInfoService = NewsInfoService.getInstance()
            // Always offset 0, so a successful refresh replaces the whole object, including any
            // pages appended by load-more.
            return service.getComicInformations(limit, 0)
        }

        override fun onPostExecute(result: ComicInformation?) {
            super.onPostExecute(result)
            view.hideProgress()
            view.hideLoadingView()
            lastRefreshTimemillis = System.currentTimeMillis()
            if (result == null) {
                if (comicInformation == null) {
                    view.showEmptyView()
                }
                HttpUpDownUtil.checkAndTipsNetworkError()
            } else {
                comicInformation = result
                // The !! is safe here because the result was just assigned and checked non-null.
                SystemContext.getInstance().configCache.put(TAG_COMIC_INFORMATION, comicInformation!!)
                dispatchView()
            }
        }
    }

    ///////////////////Load more//////////////////////
    private inner class GetMoreInformationAsyncTask(val limit: Int, val offset: Int) : AsyncTask<Unit, Unit, ComicInformation>() {
        override fun doInBackground(vararg params: Unit?): ComicInformation? {
            val service: NewsInfoService = NewsInfoService.getInstance()
            // Uses the constructor's limit and offset, which shadow the outer fields.
            return service.getComicInformations(limit, offset)
        }

        override fun onPostExecute(result: ComicInformation?) {
            super.onPostExecute(result)
            view.hideProgress()
            lastRefreshTimemillis = System.currentTimeMillis()
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError()
            } else {
                // Example: if offset 40 returns no items, or no first page exists, the all-loaded
                // message is shown and nothing is appended.
                if (comicInformation == null || result.newsList.size == 0) {
                    view.showMessage(SystemContext.getInstance().getString(R.string.already_load_all))
                } else {
                    // Appends to the same list object and re-sends the whole list to the view.
                    comicInformation?.newsList?.addAll(result.newsList)
                    view.showcaseNews(comicInformation!!.newsList)
                }
            }
        }
    }
}
