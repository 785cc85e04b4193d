/*
 * Moves previously downloaded music, video and VR video files from older folders into the paths
 * SystemContext now provides, on an AsyncTask thread-pool worker. execute runs transMusic and then
 * transMovies in one try block, so an exception in the music step skips the movie steps and is
 * reported to Crashlytics. Each step calls transFiles, which moves only the top-level regular
 * files of one folder and logs a count.
 */
package com.netease.pangu.tysite.service

import android.os.AsyncTask
import android.os.Environment

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.utils.LogUtil

import java.io.File
import java.util.concurrent.Executors

object Transfer{
    @JvmStatic
    fun execute() {
        object :AsyncTask<Unit, Unit,Unit>() {
            override fun doInBackground(vararg params: Unit?) {
                try {
                    transMusic()
                    transMovies()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun transMusic() {
        LogUtil.d("transfer", ">>>>transfer music file start")
        // The old music folder is under the external storage root, while the old video folders sit
        // under the external cache path.
        val oldPath = Environment.getExternalStorageDirectory().absolutePath + "/tianyu/download/music/"
        val destPath = SystemContext.getInstance().musicDownloadPath

        transFiles("music", oldPath, destPath)

        LogUtil.d("transfer", ">>>>transfer music file finish")
    }


    private fun transMovies() {
        LogUtil.d("transfer", ">>>>transfer movies file start")
        val oldPath = SystemContext.getInstance().getExternalCachePath() + "/tianyu/download/video/"
        // Ordinary and VR videos land in separate video and VR subfolders of moviesDownloadPath.
        val destPath = SystemContext.getInstance().moviesDownloadPath + "/video/"

        transFiles("video", oldPath, destPath)
        val vrOldPath = SystemContext.getInstance().getExternalCachePath() + "/tianyu/download/vrvideo/"
        val vrDestPath = SystemContext.getInstance().moviesDownloadPath + "/VR/"
        transFiles("vr", vrOldPath, vrDestPath)

        LogUtil.d("transfer", ">>>>transfer music file finish")
    }

    private fun transFiles(type: String, oldPath: String, destPath: String) {
        val oldFile = File(oldPath)
        // A missing or non-directory source means there is nothing to move, and no destination
        // folder is created.
        if (oldFile.exists() && oldFile.isDirectory) {
            val destFile = File(destPath)
            if (!destFile.exists()) {
                destFile.mkdirs()
            }

            var completed = 0
            // listFiles returns null on an I/O error, in which case nothing is moved or logged.
            val files = oldFile.listFiles()
            if (files != null) {
                val total = files.size
                for (f in files) {
                    // Subdirectories are skipped. completed counts each regular file once its
                    // rename is attempted, whatever renameTo returns, so the log compares attempts
                    // with the total number of entries.
                    if (f.exists() && f.isFile) {
                        ++completed
                        val fileName = f.name
                        f.renameTo(File(destPath + File.separator + fileName))
                    }
                }

                LogUtil.d("transfer", "transfer $type , $completed completed ,total $total")
            }
        }
    }
}
