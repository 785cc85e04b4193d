/*
 * Shows a followed-videos screen from a FollowVideoInfo that is restored from the config cache at
 * construction and shown on start. A background AsyncTask fetches fresh data from ComicService
 * when forced, or when six hours have passed since the last success. The result replaces the
 * cached object, is written back to the cache and is pushed to the view section by section. The
 * cached object is shared state: updatePosition also writes it back, and a fresh result keeps the
 * previously saved lastPosition. stop clears the refresh time, so the next loadRemoteData call
 * fetches again.
 */
package com.netease.pangu.tysite.comic

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.comic.model.FollowVideoInfo
import com.netease.pangu.tysite.comic.model.VideoInfo
import com.netease.pangu.tysite.comic.service.ComicService
import com.netease.pangu.tysite.common.VideoActivity
import com.netease.pangu.tysite.constant.NewsConstants
import com.netease.pangu.tysite.news.model.NewsInfo
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.web.NewsWebActivity

class FollowVideosPresenter(val view: FollowVideosContract.View) : FollowVideosContract.Presenter {

    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread, so loadRemoteData
     * drops new requests while a fetch is in flight.
     */
    private var isTaskRunning: Boolean = false

    /**
     * Set only after a successful fetch; 0 means the next non-forced load always fetches.
     */
    private var lastRefreshTimemillis = 0L
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    private val REFRESH_INTERVAL_6_HOURS: Long = 6L * 60L * 60L * 1000L

    private val TAG_FOLLOW_VIDEOS = "tag_follow_videos"

    private var followVideos: FollowVideoInfo? = null


    init {
        // A missing cache entry gives null, which the nullable cast lets through, leaving the
        // screen empty until a fetch succeeds.
        followVideos = SystemContext.getInstance().configCache.getAsObject(TAG_FOLLOW_VIDEOS) as FollowVideoInfo?
    }

    override fun start() {
        loadCache()
    }

    override fun stop() {
        lastRefreshTimemillis = 0
    }

    override fun loadRemoteData(force: Boolean) {
        // Example: a success at time T skips a non-forced call at T + 5 h and fetches at T + 7 h.
        if (!isTaskRunning && (force || System.currentTimeMillis() - lastRefreshTimemillis > REFRESH_INTERVAL_6_HOURS)) {
            GetFollowVideosDataAsyncTask().executeOnExecutor(SystemContext.getInstance().executor)
        }
    }

    override fun getLastPosition(): Int {
        return followVideos?.lastPosition ?: 0
    }

    override fun updatePosition(position: Int) {
        followVideos?.lastPosition = position
        // Persisted at once so the position survives the presenter being recreated and is carried
        // into the next fetched result.
        SystemContext.getInstance().configCache.put(TAG_FOLLOW_VIDEOS, followVideos)
    }

    /**
     * Returns false without touching the view when nothing is cached; the empty view is then left
     * to the remote task's failure path.
     */
    private fun loadCache(): Boolean {
        if (followVideos == null) {
            return false
        }

        dispatchViews()

        return true
    }

    private fun dispatchViews() {
        if (followVideos == null) {
            view.showEmptyView()
        } else {
            view.hideEmptyView()
            view.showAdvertise(followVideos?.adThumbnail)
            view.showCharactersInfo(followVideos?.characters)
            view.showGameVideo(followVideos?.videos)
            view.showLecture(followVideos?.lectures)
            view.showOtherVideos(followVideos?.otherVideos)
        }
    }

    override fun openNews(context: Context, newsInfo: NewsInfo?) {
        NewsWebActivity.show(context, newsInfo, false, true, NewsConstants.isTongrenColumnName(newsInfo?.kindShortName))
    }

    override fun openVideo(context: Context, videoInfo: VideoInfo) {
        // On mobile data, playback starts only from the dialog's continue button, after a warning
        // about data charges.
        if (HttpUpDownUtil.isAtMobileDataConnection(context)) {
            DialogUtils.showChoiceDialog(context, false, "", "目前处于2G/3G/4G网络，播放视频将会产生大量流量费（由运营商收取），建议您使用Wi-Fi网络播放", context.resources?.getString(R.string.go_on_play),
                    context.resources?.getString(R.string.cancel), DialogInterface.OnClickListener { di, i ->
                VideoActivity.show(context, videoInfo.src)
            }, null)
        } else {
            VideoActivity.show(context, videoInfo)
        }
    }

    override fun toWelfarePage(activity: Activity?) {
        // Only a ComicActivity can switch tabs; any other or null activity is ignored.
        if (activity != null && activity is ComicActivity) {
            activity.toPage(2)
        }
    }

    private inner class GetFollowVideosDataAsyncTask : AsyncTask<Unit, Unit, FollowVideoInfo?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            isTaskRunning = true
            view.showProgress()
        }

        /**
         * Runs off the main thread; a null result is treated as a failed fetch.
         */
        override fun doInBackground(vararg params: Unit?): FollowVideoInfo? {
            return ComicService.getInstance().followVideosInfo
        }

        override fun onPostExecute(result: FollowVideoInfo?) {
            super.onPostExecute(result)
            isTaskRunning = false
            view.hideProgress()
            if (result == null) {
                // On failure, cached content stays on screen and the empty view appears only when
                // there is nothing cached.
                if (followVideos == null) {
                    view.showEmptyView()
                }

                HttpUpDownUtil.checkAndTipsNetworkError()
            } else {
                lastRefreshTimemillis = System.currentTimeMillis()
                // Example: a cached lastPosition of 5 overrides a fetched value of 0, so the
                // user's place is kept across refreshes.
                result.lastPosition = followVideos?.lastPosition ?: result.lastPosition
                followVideos = result
                // Stored before dispatching, so the cache and the view hold the same object.
                SystemContext.getInstance().configCache.put(TAG_FOLLOW_VIDEOS, followVideos)
                dispatchViews()
            }
        }
    }
}
