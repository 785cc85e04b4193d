/*
 * Downloads VR videos over HTTP through a singleton that runs AsyncTasks on a fixed pool of three
 * threads. Each video is first written to a "tmp_" file in a cache directory. Once the byte count
 * matches the reported length, it is renamed into the download directory. Names of finished files
 * are kept in an in-memory list that isDownloadOK reads. Running tasks sit in a map keyed by
 * VRInfo, which addDownloadTask, cancelDownload and the task callbacks all share. Listeners get
 * progress and completion from the AsyncTask main-thread hooks while the listener list is locked.
 * getInstance must run first so that the paths and the executor exist.
 */
package com.netease.pangu.tysite.mediaplay;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.toolbox.model.VRInfo;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ServerRedirectInterceptor;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VRDlndManager {

    /**
     * Appended to either the movies download path or the internal cache path to form the directory
     * that holds partial files.
     */
    private static final String CACHE_FILE_PATH_SUFFIX = "/VR/cache/";
    private static final int THREAD_POOL_SIZE = 3;

    /**
     * Set only in getInstance. Partial files live in mTmpDownloadPath until a finished download is
     * renamed into this directory.
     */
    private static String mDownloadPath;
    private static String mTmpDownloadPath;

    private Executor mExecutor;

    /**
     * Holds bare file names, not paths, in the form produced by fileNameGenerator. It is rebuilt
     * from disk by refreshDownloadedFileList and updated on success and on delete.
     */
    private List<String> mListDownloadedFiles = new ArrayList<String>();

    private Map<VRInfo, VRDownloadAsyncTask> mMapTasks = new HashMap<VRInfo, VRDlndManager.VRDownloadAsyncTask>();

    /**
     * Final so that it can act as its own lock for add, remove and the callback loops.
     */
    private final List<VRDownloadListener> mListListener = new ArrayList<VRDownloadListener>();

    public static interface VRDownloadListener {
        /**
         * 回调范围<br>
         * ：主线程
         *
         * @param vrInfo
         * @param percent
         * @param currentSize
         * @param totalSize
         */
        void onProgressChange(VRInfo vrInfo, int percent, int currentSize, int totalSize);

        /**
         * 回调范围<br>
         * ：主线程
         *
         * @param vrInfo
         * @param isSuccess
         */
        void onDownloadOver(VRInfo vrInfo, boolean isSuccess);
    }

    private static VRDlndManager mInstance;

    /**
     * Synchronized so that concurrent first calls create one instance, and the paths and executor
     * are set before any caller gets it.
     */
    public static synchronized VRDlndManager getInstance() {
        if (mInstance == null) {
            mInstance = new VRDlndManager();

            mDownloadPath = Config.VIDEO_DOWNLOAD_PATH;
            mTmpDownloadPath = SystemContext.getInstance().getMoviesDownloadPath() + CACHE_FILE_PATH_SUFFIX;

            File downloadDir = new File(mDownloadPath);
            File downloadTmpDir = new File(mTmpDownloadPath);
            boolean isDownloadDirReady = true;
            boolean isTmpDirReady = true;
            if (!downloadDir.exists()) {
                isDownloadDirReady = downloadDir.mkdirs();
            }
            if (!downloadTmpDir.exists()) {
                isTmpDirReady = downloadTmpDir.mkdirs();
            }
            // If either directory could not be created, only the temp path moves to internal
            // storage. The download path is set to the same config value again. Results of this
            // second mkdirs attempt are not checked, so downloadFile tries again and returns false
            // if a directory is still missing.
            if (!isDownloadDirReady || !isTmpDirReady) {
                /**
                 * 文件夹无法生成时尝试将临时下载路径转移到私有目录
                 */
                mDownloadPath = Config.VIDEO_DOWNLOAD_PATH;
                mTmpDownloadPath = SystemContext.getInstance().getInternalCachePath() + CACHE_FILE_PATH_SUFFIX;
                downloadDir = new File(mDownloadPath);
                downloadTmpDir = new File(mTmpDownloadPath);

                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                if (!downloadTmpDir.exists()) {
                    downloadTmpDir.mkdirs();
                }
            }

            // The executor must exist before any task is queued. The file list is read only after
            // mDownloadPath has its final value.
            mInstance.mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
            mInstance.refreshDownloadedFileList();
        }
        return mInstance;
    }

    public void addDownloadListener(VRDownloadListener listener) {
        synchronized (mListListener) {
            mListListener.add(listener);
        }
    }

    public void removeDownloadListener(VRDownloadListener listener) {
        synchronized (mListListener) {
            mListListener.remove(listener);
        }
    }

    /**
     * Answers from the cached list, not from disk. A file removed outside deleteVRFile still
     * reports true until refreshDownloadedFileList runs.
     */
    public boolean isDownloadOK(VRInfo vrInfo) {
        String fileName = fileNameGenerator(vrInfo);
        boolean isOK = false;
        for (String name : mListDownloadedFiles) {
            if (StringUtil.equals(name, fileName)) {
                isOK = true;
                break;
            }
        }
        return isOK;
    }

    /**
     * A task that was cancelled but has not yet reached onCancelled still sits in the map, yet
     * this returns false for it.
     */
    public boolean isInDownloading(VRInfo vrInfo) {
        return mMapTasks.get(vrInfo) != null && !mMapTasks.get(vrInfo).isCancelled();
    }

    /**
     * Returns 0 when no task exists. Otherwise it returns the percent computed after the task's
     * latest read, which a background thread writes.
     */
    public int getDownloadPercent(VRInfo vrInfo) {
        VRDownloadAsyncTask task = mMapTasks.get(vrInfo);
        return task == null ? 0 : task.getDownloadPercent();
    }

    /**
     * Built by plain concatenation, so mDownloadPath must end with a separator. The path is
     * returned whether or not the file has been downloaded.
     */
    public String getFileFullPath(VRInfo vrInfo) {
        String fileName = fileNameGenerator(vrInfo);
        return mDownloadPath + fileName;
    }

    public void addDownloadTask(VRInfo vrInfo) {
        // There is one task per VRInfo key; repeated calls while a download is running are
        // ignored. A call for a cancelled task that is still finishing starts a new task once it ends.
        if (!mMapTasks.containsKey(vrInfo)) {
            VRDownloadAsyncTask task = new VRDownloadAsyncTask(vrInfo);
            mMapTasks.put(vrInfo, task);
            task.executeOnExecutor(mExecutor);
        } else if (mMapTasks.get(vrInfo).isCancelled()) {
            mMapTasks.get(vrInfo).mRestart = true;
        }
    }

    public void cancelDownload(VRInfo vrInfo) {
        VRDownloadAsyncTask task = mMapTasks.get(vrInfo);
        if (task != null) {
            task.mRestart = false;
            task.selfCancel(false);
            // The task stays in the map until it has finished its current read; a new task for the
            // same item is started from onCancelled if one was requested meanwhile. A cancelled
            // AsyncTask never reaches onPostExecute, so listeners get no onDownloadOver for it.
        }
    }

    /**
     * Both deletes run whether or not the files exist. A running task for the same item is not
     * cancelled and can still create the final file later.
     */
    public void deleteVRFile(VRInfo vrInfo) {
        String fileName = fileNameGenerator(vrInfo);
        String tmpFileName = tmpFileNameGenerator(vrInfo);
        File realFile = new File(mDownloadPath, fileName);
        File tmpFile = new File(mTmpDownloadPath, tmpFileName);
        realFile.delete();
        tmpFile.delete();
        mListDownloadedFiles.remove(fileNameGenerator(vrInfo));
    }

    /**
     * The list is cleared first, so it stays empty when the directory is missing or listFiles
     * returns null.
     */
    public void refreshDownloadedFileList() {
        mListDownloadedFiles.clear();
        File downloadDir = new File(mDownloadPath);
        if (downloadDir == null) {
            return;
        }
        File[] files = downloadDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // 排除子目录
            if (!file.isDirectory()) {
                mListDownloadedFiles.add(file.getName());
            }
        }
    }

    /**
     * The final name, the temp name and the lookup in isDownloadOK all come from this method, so
     * they always agree for the same URL.
     */
    private String fileNameGenerator(VRInfo vrInfo) {
        String suffix = null;
        String tmpLink = null;
        if (vrInfo.getVideoUrl().indexOf("?") >= 0) {
            tmpLink = vrInfo.getVideoUrl().substring(0, vrInfo.getVideoUrl().indexOf("?"));
        } else {
            tmpLink = vrInfo.getVideoUrl();
        }
        if (tmpLink.lastIndexOf(".") > tmpLink.lastIndexOf("/")) {
            suffix = tmpLink.substring(tmpLink.lastIndexOf("."), tmpLink.length());
        } else {
            suffix = ".mp4";
        }
        // The hash covers the full URL including the query, but the suffix is taken only from the
        // part before '?'. For example, ".../clip.mov?x=1" becomes md5(full URL) + ".mov". If
        // the last path segment has no dot, ".mp4" is used.
        return new Md5FileNameGenerator().generate(vrInfo.getVideoUrl()) + suffix;
    }

    private String tmpFileNameGenerator(VRInfo vrInfo) {
        return "tmp_" + fileNameGenerator(vrInfo);
    }

    /**
     * The Boolean result is true when the final file exists after the run, including when it
     * existed already.
     */
    private class VRDownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        private VRInfo mVrInfo;

        private int mPercent;

        /**
         * Starting at -5 makes the first chunk publish progress, since 0 - (-5) >= 1.
         */
        private int mLastPercent = -5;

        private int mCurrentSize;

        private int mTotalSize;

        /**
         * Set by addDownloadTask while the task is cancelled and cleared by cancelDownload.
         * onCancelled reads it to decide whether to queue a fresh task.
         */
        private boolean mRestart;

        VRDownloadAsyncTask(VRInfo vrInfo) {
            mVrInfo = vrInfo;
        }

        int getDownloadPercent() {
            return mPercent;
        }

        void selfCancel(boolean mayInterruptIfRunning) {
            cancel(mayInterruptIfRunning);
        }

        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Removing the entry before calling addDownloadTask makes that call take the new-task
            // branch instead of setting mRestart again.
            mMapTasks.remove(mVrInfo);
            if (mRestart) {
                addDownloadTask(mVrInfo);
            }
        }

        /**
         * Runs on a pool thread. Having no network returns false, which reaches onPostExecute as
         * an ordinary failure.
         */
        protected Boolean doInBackground(Void... params) {
            // 判断是否有可用网络
            if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                return false;
            }
            LogUtil.d("tysitedebug", "start download vrvideo:" + mVrInfo.getVideoUrl());
            return downloadFile(mVrInfo);
        }

        protected void onPostExecute(Boolean result) {
            // The entry is removed on both outcomes, so a later addDownloadTask starts over.
            mMapTasks.remove(mVrInfo);
            if (result) {
                mListDownloadedFiles.add(fileNameGenerator(mVrInfo));
                ToastUtil.showToast(String.format(
                        SystemContext.getInstance().getContext().getString(R.string.tips_video_download_over),
                        mVrInfo.getVideoName()), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // 下载异常，向用户提示
                if (mListListener.size() == 0) {
                    ToastUtil.showToast(
                            String.format(SystemContext.getInstance().getContext()
                                    .getString(R.string.tips_video_download_fail), mVrInfo.getVideoName()),
                            Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
            synchronized (mListListener) {
                for (VRDownloadListener l : mListListener) {
                    l.onDownloadOver(mVrInfo, result);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            synchronized (mListListener) {
                for (VRDownloadListener l : mListListener) {
                    l.onProgressChange(mVrInfo, mPercent, mCurrentSize, mTotalSize);
                }
            }
        }

        private boolean downloadFile(VRInfo vrInfo) {
            InputStream is = null;
            FileOutputStream os = null;
            File tmpFile = null;
            try {
                // The redirect changes only the request URL. File names are still derived from the
                // original video URL.
                URL url = new URL(ServerRedirectInterceptor.redirect(vrInfo.getVideoUrl()));
                String fileName = fileNameGenerator(vrInfo);
                String tmpFileName = tmpFileNameGenerator(vrInfo);
                File tmpDir = new File(mTmpDownloadPath);
                if (!tmpDir.exists() && !tmpDir.mkdirs()) {
                    return false;
                }
                File downloadDir = new File(mDownloadPath);
                if (!downloadDir.exists() && !downloadDir.mkdirs()) {
                    return false;
                }
                tmpFile = new File(tmpDir, tmpFileName);
                // Any leftover partial file is removed first. This also happens when the final
                // file already exists and the method returns true below without any network
                // access.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }

                File realFile = new File(downloadDir, fileName);
                if (realFile.exists()) {
                    return true;
                }

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // An int length, which is -1 when the server sends no length. That value flows
                // into the disk-space check and the size check.
                mTotalSize = connection.getContentLength();
                os = new FileOutputStream(tmpFile);
                is = connection.getInputStream();
                int lastDownloadedSize = 0;
                byte[] bytes = new byte[2048];
                int len;
                lastDownloadedSize = mCurrentSize = 0;
                // The check runs after the connection and output file are open. With a total of
                // -1, it fails only if free space is -1 or less.
                if (FileUtils.getFreeDiskSpace() <= mTotalSize) {
                    return false;
                }
                while (true) {
                    // 读取异常时直接判定下载失败
                    try {
                        len = is.read(bytes);
                    } catch (Exception e) {
                        return false;
                    }
                    if (len != -1) {
                        mCurrentSize += len;
                        os.write(bytes, 0, len);
                        // For example, 250000 of 1000000 bytes gives (250000.0 / 1000000) * 100 =
                        // 25. With an unknown length, the percent stays 0.
                        mPercent = mTotalSize > 0 ? (int) (((mCurrentSize + 0.0) / mTotalSize) * 100) : 0;
                        // Publishes when the percent grows by at least 1 or when 512 KiB arrive
                        // since the last publish. The byte rule keeps updates flowing while the
                        // percent is stuck at 0.
                        if (mPercent - mLastPercent >= 1 || mCurrentSize - lastDownloadedSize >= 1024 * 512) {
                            lastDownloadedSize = mCurrentSize;
                            mLastPercent = mPercent;
                            publishProgress();
                        }
                        // cancelDownload passes false, so no interrupt occurs. The loop stops only
                        // here, after the current read and write have finished.
                        if (isCancelled()) {
                            return false;
                        }
                    } else {
                        break;
                    }
                }
                // getContentLength returns -1 when the server sends no length. In that case this
                // check is skipped and a stream that ended normally counts as complete.
                if (mTotalSize >= 0 && mCurrentSize != mTotalSize) {
                    // 下载失败
                    LogUtil.e("tysitedebug", "download size unmatch:" + mCurrentSize + " " + mTotalSize);
                    return false;
                }
                // The streams are closed before the rename and set to null so that the finally
                // block does not close them again.
                os.close();
                is.close();
                os = null;
                is = null;
                // Passing false for ownerOnly makes the file readable by all users before it moves
                // to its final place.
                tmpFile.setReadable(true, false);
                // File.renameTo can fail, for example when the temp and download directories are
                // on different filesystems. The download then counts as failed and the temp file
                // is kept.
                if (!tmpFile.renameTo(realFile)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                // Crashlytics records the exception even for a cancelled task. Only the error log
                // line is skipped after cancellation.
                if (!isCancelled()) {
                    LogUtil.e("tysitedebug", "download exception:" + e.getMessage());
                }
                return false;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    // 如果是取消下载，则删除临时文件
                    if (isCancelled()) {
                        if (tmpFile != null && tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
            return true;
        }
    }
}
