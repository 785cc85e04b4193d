/*
 * Presents a banner list and a paged news list from one cached ComicInformation, which is read
 * from the config cache when the presenter is built. start shows the cached copy or the empty
 * view. loadRemoteData fetches the first page on the shared app executor, at most once per six
 * hours unless forced, then replaces and persists the cache and redraws. loadMore fetches later
 * pages on a private single-thread executor and appends them to the cached newsList. Both tasks
 * stamp lastRefreshTimemillis; stop resets it and shuts the private executor, which loadMore
 * recreates.
 */
package com.netease.pangu.tysite.mvp.comicmodule

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.NewsConstants
import com.netease.pangu.tysite.po.NewsInfo
import com.netease.pangu.tysite.po.comic.ComicInformation
import com.netease.pangu.tysite.service.http.NewsInfoService
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity
import java.util.concurrent.Executors

class InformationPresenter(val view: InformationContract.View) : InformationContract.Presenter {

    private val TAG_COMIC_INFORMATION = "tag_comic_information"
    private val limit = 20
    /**
     * Null until a cache entry or a successful first-page load exists, so each view path checks it
     * before casting.
     */
    private var comicInformation: ComicInformation? = SystemContext.getInstance().configCache.getAsObject(TAG_COMIC_INFORMATION) as ComicInformation?
    private var executor = Executors.newSingleThreadExecutor()
    /**
     * Zero means never refreshed, so the next unforced loadRemoteData always fetches.
     */
    private var lastRefreshTimemillis: Long = 0

    override fun start() {
        loadCache()
    }

    override fun stop() {
        lastRefreshTimemillis = 0
        executor.shutdown()
    }

    /**
     * Returns whether cached data was shown, though start ignores the result.
     */
    private fun loadCache(): Boolean {
        if (comicInformation == null) {
            view.showEmptyView()
            return false
        } else
            dispatchView()
        return true
    }

    private fun dispatchView() {

        with(view) {
            hideEmptyView()
            // The non-null casts hold because every caller reaches this only after checking or
            // assigning comicInformation.
            showBanner((comicInformation as ComicInformation).banners)
            showcaseNews((comicInformation as ComicInformation).newsList)
        }
    }


    override fun loadRemoteData(force: Boolean) {
        // 1000*60*60*6 = 21,600,000 ms; with force false and a refresh three hours ago, nothing is
        // fetched.
        if (force || System.currentTimeMillis() - lastRefreshTimemillis > 1000 * 60 * 60 * 6)
            GetInformationAsyncTask().executeOnExecutor(SystemContext.getInstance().executor)
    }

    override fun loadMore(offset: Int) {
        // After stop the old executor rejects work, so a new one is created before submitting.
        if (executor.isShutdown)
            executor = Executors.newSingleThreadExecutor()
        GetMoreInformationAsyncTask(limit, offset).executeOnExecutor(executor)
    }

    override fun openNews(context: Context, newsInfo: NewsInfo?) {
        // Mutates the passed object before opening it; a null newsInfo skips the assignment and is
        // still handed on.
        newsInfo?.column = "dmzx"
        NewsWebActivity.show(context, newsInfo, false, true, NewsConstants.isTongrenColumnName(newsInfo?.kindShortName))
    }

    override fun onBannerClick(context: Context, newsInfo: NewsInfo?, position: Int) {
        if (newsInfo != null && !TextUtils.isEmpty(newsInfo.newsUrl)) {
            SystemContext.getInstance().trackEvent("in_banner_c")
            SystemContext.getInstance().trackEvent("文章", position.toString().toString(), newsInfo.timeMillis, newsInfo.title, newsInfo.newsUrl, 1 shl 24, newsInfo.imageUrl)
            // A URL that carries a banner query parameter opens in the toolbox page; any other
            // opens as an article.
            if (StringUtil.parseUrlParams(newsInfo.newsUrl).containsKey("banner")) {
                ToolboxWebActivity.show(context, newsInfo.newsUrl, newsInfo.title, true, listOf(2, 0, 1), false)
            } else {
                NewsWebActivity.show(context, newsInfo, false, true, NewsConstants.isTongrenColumnName(newsInfo.kindShortName))
            }
        }
    }

    private inner class GetInformationAsyncTask : AsyncTask<Unit, Unit, ComicInformation>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // The full loading view appears only with nothing cached; otherwise cached content
            // stays visible under the progress indicator.
            if (comicInformation == null)
                view.showLoadingView()
            view.showProgress()
        }

        override fun doInBackground(vararg params: Unit?): ComicInformation? =
                NewsInfoService.getInstance().getComicInformations(limit, 0)

        override fun onPostExecute(result: ComicInformation?) {
            super.onPostExecute(result)
            view.hideProgress()
            view.hideLoadingView()
            // Also stamped on failure, so a failed fetch holds off unforced refreshes for six
            // hours as well.
            lastRefreshTimemillis = System.currentTimeMillis()
            if (result == null) {
                // On failure any cached content stays; the empty view appears only when there is
                // nothing to show.
                if (comicInformation == null)
                    view.showEmptyView()
                HttpUpDownUtil.checkAndTipsNetworkError()
            } else {
                comicInformation = result
                // Persisting lets the next presenter instance start from this first page.
                SystemContext.getInstance().configCache.put(TAG_COMIC_INFORMATION, comicInformation as ComicInformation)
                dispatchView()
            }
        }
    }

    private inner class GetMoreInformationAsyncTask(val limit: Int, val offset: Int) : AsyncTask<Unit, Unit, ComicInformation>() {

        override fun doInBackground(vararg params: Unit?): ComicInformation? =
                NewsInfoService.getInstance().getComicInformations(limit, offset)

        override fun onPostExecute(result: ComicInformation?) {
            super.onPostExecute(result)
            view.hideProgress()
            lastRefreshTimemillis = System.currentTimeMillis()
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError()
            } else if (comicInformation == null || result.newsList.size == 0) {
                view.showMessage(SystemContext.getInstance().getString(R.string.already_load_all))
            } else {
                // Appends in place and redraws the whole list; the appended items are not written
                // back to the config cache.
                comicInformation?.newsList?.addAll(result.newsList)
                view.showcaseNews((comicInformation as ComicInformation).newsList)
            }
        }
    }
}
