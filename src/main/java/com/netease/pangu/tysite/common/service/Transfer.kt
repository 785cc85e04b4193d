/*
 * Moves downloaded music, video and image files out of older storage directories into the current
 * download and photo directories, as a one-off background task. execute runs transMusic,
 * transMovies and transImages in that order, and each of them calls transFiles for every old
 * source. An exception in one step skips the remaining steps and is reported to Crashlytics.
 * Afterwards the old picture and wallpaper directories are removed, but only if the move left them
 * empty.
 */
package com.netease.pangu.tysite.common.service

import android.os.AsyncTask
import android.os.Environment

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.Config
import com.netease.pangu.tysite.utils.ImageUtils
import com.netease.pangu.tysite.utils.LogUtil

import java.io.File
import java.util.concurrent.Executors

/**
 * 将一些之前可能被下载到一些不容易卸载的地方的文件转移到容易归集和卸载的地方
 */
object Transfer {

    @JvmStatic fun execute() {
        // Each call creates its own executor; calling shutdown right after submission lets the
        // queued task finish and then ends the thread.
        val executor = Executors.newSingleThreadExecutor()
        object : AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit) {
                try {
                    transMusic()
                    transMovies()
                    transImages()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }
            }
        }.executeOnExecutor(executor)
        executor.shutdown()
    }

    private fun transMusic() {
        LogUtil.d("transfer", ">>>>transfer music file start")
        // The fixed external-storage path and the path from SystemContext both feed the same
        // destination; transFiles skips any source that does not exist.
        transFiles("music", Environment.getExternalStorageDirectory().absolutePath + "/tianyu/download/music/",
                Config.MUSIC_DOWNLOAD_PATH)
        transFiles("music", SystemContext.getInstance().musicDownloadPath, Config.MUSIC_DOWNLOAD_PATH)
        LogUtil.d("transfer", ">>>>transfer music file finish")
    }

    private fun transMovies() {
        LogUtil.d("transfer", ">>>>transfer movies file start")

        transFiles("video", SystemContext.getInstance().externalCachePath + "/tianyu/download/video/",
                Config.VIDEO_DOWNLOAD_PATH)
        transFiles("video", SystemContext.getInstance().moviesDownloadPath + "/video/",
                Config.VIDEO_DOWNLOAD_PATH)

        // VR videos go to the same destination as ordinary videos.
        transFiles("vr", SystemContext.getInstance().externalCachePath + "/tianyu/download/vrvideo/",
                Config.VIDEO_DOWNLOAD_PATH)
        transFiles("vr", SystemContext.getInstance().moviesDownloadPath + "/VR/",
                Config.VIDEO_DOWNLOAD_PATH)

        LogUtil.d("transfer", ">>>>transfer music file finish")
    }

    private fun transImages() {
        val oldPicPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "netease" + File.separator + "tianyu" + File.separator + "Pictures"
        val oldPaperPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "netease" + File.separator + "tianyu" + File.separator + "Wallpaper"
        val newPicturePath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "netease" + File.separator + "tianyu" + File.separator + "photo"

        LogUtil.d("transfer", ">>>>transfer images file start")

        // Pictures and wallpapers are merged into a single photo directory.
        transFiles("Pictures", oldPicPath, newPicturePath)

        transFiles("Wallpapers", oldPaperPath, newPicturePath)

        // These run after both moves, so each directory is empty if all of its files moved.
        deleteDirectory(oldPicPath)
        deleteDirectory(oldPaperPath)

        LogUtil.d("transfer", ">>>>transfer images file finish")
    }

    //删除空的目录
    private fun deleteDirectory(path: String) {
        val directory = File(path)
        if (directory.exists() && directory.isDirectory) {
            // The media scan on the old path runs before the delete; File.delete removes a
            // directory only when it is empty, so leftover files or subdirectories keep it in
            // place.
            ImageUtils.scanPhoto(SystemContext.getInstance().context, path)
            directory.delete()
        }
    }

    private fun transFiles(type: String, oldPath: String, destPath: String) {
        val directory = File(oldPath)
        // Returns without creating the destination when there is nothing to move.
        if (!directory.exists() || !directory.isDirectory) {
            return
        }
        val destDir = File(destPath)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        var files = directory.listFiles()
        var counter = 0
        if (files != null) {
            val total = files.size
            val size = files.size
            // Only regular files are moved, and subdirectories are left in place; counter counts
            // each file a rename was attempted for, whether or not renameTo succeeded, while total
            // counts every entry.
            for (i in 0 until size) {
                var file = files[i]
                if (file.exists() && file.isFile) {
                    counter++
                    val fileName = file.name
                    file.renameTo(File(destPath + File.separator + fileName))
                }
            }
            LogUtil.d("transfer", "transfer $type , $counter completed ,total $total")
        }
    }
}
