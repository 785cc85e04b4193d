/*
 * Presenter for the followed-videos screen: it keeps one FollowVideoInfo, read from the config
 * cache when constructed, and pushes each of its sections to the view. start shows that cached
 * data at once, and loadRemoteData fetches fresh data on the shared executor when forced or when
 * six hours have passed. A successful fetch replaces the data, keeps the old scroll position,
 * writes the result back to the cache and redraws the view. openVideo asks for confirmation on
 * mobile data before playing.
 */
package com.netease.pangu.tysite.mvp.comicmodule

import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.NewsConstants
import com.netease.pangu.tysite.po.NewsInfo
import com.netease.pangu.tysite.po.comic.FollowVideoInfo
import com.netease.pangu.tysite.po.comic.VideoInfo
import com.netease.pangu.tysite.service.http.ComicService
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.view.activity.VideoActivity
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity

/**
 * 我的关注presenter层实现类
 */
class FollowVideosPresenter : FollowVideosContract.Presenter {
    /**
     * Cache key used both to read the data at construction and to write it after updates.
     */
    private val TAG_FOLLOW_VIDEOS = "tag_follow_videos"

    val view: FollowVideosContract.View
    /**
     * Set in onPreExecute and cleared in onPostExecute, so loadRemoteData starts no second fetch
     * while one is running.
     */
    private var isTaskRunning = false
    /**
     * Zero means no successful refresh yet, so the next unforced load passes the interval check.
     */
    private var lastRefreshTimemillis = 0L
    private var followVideos: FollowVideoInfo?

    constructor(view: FollowVideosContract.View) : super() {
        this.view = view
        // With nothing cached this is null, and start then shows nothing until a fetch succeeds.
        followVideos = SystemContext.getInstance().getConfigCache().getAsObject(TAG_FOLLOW_VIDEOS) as FollowVideoInfo?
    }

    override fun start() {
        loadCache()
    }

    override fun stop() {
        // Resetting the time lets the next loadRemoteData fetch even when force is false.
        lastRefreshTimemillis = 0
    }

    override fun loadRemoteData(force: Boolean) {
        // 6 * 3600 * 1000 = 21,600,000 ms; for example, a refresh five hours ago with force false
        // starts no task.
        if (!isTaskRunning && (force || System.currentTimeMillis() - lastRefreshTimemillis > 6 * 3600 * 1000)) {
            GetFollowVideosDataAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor())
        }
    }

    override fun getLastPosition(): Int {
        return followVideos?.lastPosition ?: 0
    }

    override fun updatePosition(position: Int) {
        // With no data loaded, the assignment is skipped and the position is not kept.
        followVideos?.lastPosition = position
        SystemContext.getInstance().getConfigCache().put(TAG_FOLLOW_VIDEOS, followVideos)
    }

    /**
     * 加载缓存数据
     */
    private fun loadCache(): Boolean {
        if (followVideos == null) {
            return false
        } else {
            dispatchViews()
            return true
        }
    }

    /**
     * 分发视图
     */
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

    /**
     * 打开新闻
     * @param context 上下文对象
     * @param newsInfo 资讯配置对象
     */
    override fun openNews(context: Context, newsInfo: NewsInfo?) {
        NewsWebActivity.show(context, newsInfo, false, true,
                NewsConstants.isTongrenColumnName(newsInfo?.kindShortName))
    }

    /**
     * 打开视频
     * @param context 上下文对象
     * @param videoInfo 视频配置对象
     */
    override fun openVideo(context: Context, videoInfo: VideoInfo) {
        // On mobile data, playback starts only from the dialog's continue button; cancel has no
        // listener.
        if (HttpUpDownUtil.isAtMobileDataConnection(context)) {
            DialogUtils.showChoiceDialog(context, false, "",
                    "目前处于2G/3G/4G网络，播放视频将会产生大量流量费（由运营商收取），建议您使用Wi-Fi网络播放",
                    context.resources?.getString(R.string.go_on_play),
                    context.resources?.getString(R.string.cancel),
                    DialogInterface.OnClickListener { dialog, which ->
                        VideoActivity.show(context, videoInfo.src)
                    }, null)
        } else {
            VideoActivity.show(context, videoInfo)
        }
    }

    /**
     * 异步线程获取远程数据
     */
    private inner class GetFollowVideosDataAsyncTask : AsyncTask<Unit, Unit, FollowVideoInfo>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the main thread before doInBackground, blocking duplicate fetches.
            isTaskRunning = true
            view.showProgress()
        }

        override fun doInBackground(vararg params: Unit): FollowVideoInfo? {
            // Runs on the executor thread; a null result is handled as a failure in onPostExecute.
            return ComicService.getInstance().getFollowVideosInfo()
        }

        override fun onPostExecute(result: FollowVideoInfo?) {
            super.onPostExecute(result)
            isTaskRunning = false
            view.hideProgress()
            // On failure, cached content stays on screen; the empty view appears only when nothing
            // was cached.
            if (result == null) {
                if (followVideos == null) {
                    view.showEmptyView()
                }
                HttpUpDownUtil.checkAndTipsNetworkError()
            } else {
                // Only a success records the time, so a failed fetch does not delay the next try.
                lastRefreshTimemillis = System.currentTimeMillis()
                // Keeps the user's place: if the old data had lastPosition 12, the new data also
                // gets 12.
                result.lastPosition = followVideos?.lastPosition ?: result.lastPosition
                followVideos = result
                // Saved so that the next presenter starts from this data.
                SystemContext.getInstance().getConfigCache().put(TAG_FOLLOW_VIDEOS, followVideos)
                dispatchViews()
            }
        }
    }
}
