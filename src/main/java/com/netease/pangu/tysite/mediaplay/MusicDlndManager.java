/*
 * Downloads music tracks in the background and places each finished file in a fixed download
 * directory, which the player checks before falling back to streaming. A lazily built singleton
 * keeps one running task per track id in a map, and runs the tasks on a two-thread pool. Each task
 * streams the track's 320k URL into a "tmp_" file under the cache directory, then renames it to
 * its final name. Registered listeners get start, progress and end callbacks, all on the main
 * thread. getInstance must run before any path helper, because it is what sets the static
 * directories.
 */
package com.netease.pangu.tysite.mediaplay;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.toolbox.model.MusicInfo;
import com.netease.pangu.tysite.utils.ServerRedirectInterceptor;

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

public class MusicDlndManager {
    private static final String TAG = "MusicFrontDlndManager";
    private static final int THREAD_POOL_SIZE = 2;
    private static final String CACHE_FILE_TYPE_SUFFIX = "/cache/";

    private static String mDownloadPath = null;
    private static String mTmpDownloadPath = null;

    private static MusicDlndManager mInstance;

    private final List<DlndStateListener> mListDlndListeners = new ArrayList<>();

    private Executor mExecutor;
    private Map<Integer, DownloadAsyncTask> mMapTasks = new HashMap<>();

    /**
     * The two static directories are assigned inside the double-checked block before the instance
     * is stored, so every later path lookup sees them set.
     */
    public static MusicDlndManager getInstance() {
        if (null == mInstance) {
            synchronized (MusicDlndManager.class) {
                if (null == mInstance) {
                    mDownloadPath = Config.MUSIC_DOWNLOAD_PATH;
                    mTmpDownloadPath = SystemContext.getInstance().getMusicDownloadPath() + CACHE_FILE_TYPE_SUFFIX;
                    mInstance = new MusicDlndManager();
                    mInstance.mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
                }
            }
        }
        return mInstance;

    }

    public void addDlndStateListener(DlndStateListener listener) {
        synchronized (mListDlndListeners) {
            mListDlndListeners.add(listener);
        }
    }

    public void removeDlndStateListener(DlndStateListener listener) {
        synchronized (mListDlndListeners) {
            mListDlndListeners.remove(listener);
        }
    }

    public void addDownloadTask(MusicInfo musicInfo) {
        if (mMapTasks.get(musicInfo.id) != null) {
            return;
        }
        DownloadAsyncTask task = new DownloadAsyncTask().setMusicInfo(musicInfo);
        // A task already tracked for the same id keeps running and no second one is started.
        // The map has no lock, and onPostExecute also updates it on the main thread.
        mMapTasks.put(musicInfo.id, task);
        task.executeOnExecutor(mExecutor);
    }

    /**
     * cancel(false) does not interrupt the thread; the read loop notices isCancelled after its
     * next chunk and returns false. A cancelled AsyncTask skips onPostExecute, so the onEnd(false)
     * sent here is the only end callback for this track.
     */
    public void cancelDownloadTask(MusicInfo musicInfo) {
        DownloadAsyncTask task = mMapTasks.get(musicInfo.id);
        if (task != null) {
            task.cancel(false);
            mMapTasks.remove(musicInfo.id);
            callOnEnd(musicInfo, false);

        }
    }

    /**
     * Unlike the single cancel, no onEnd is sent, so listeners are not told these tasks stopped.
     */
    public void cancelAllDownloadTask() {
        for (Map.Entry<Integer, DownloadAsyncTask> entryTask : mMapTasks.entrySet()) {
            entryTask.getValue().cancel(false);
        }
        mMapTasks.clear();
    }

    public boolean isTaskrunning(MusicInfo musicInfo) {
        return mMapTasks.get(musicInfo.id) != null;
    }

    /**
     * Returns 0 for a track with no task, the same value a new task reports, or one whose server
     * sends no content length.
     */
    public int getDownloadPercent(MusicInfo musicInfo) {
        return mMapTasks.get(musicInfo.id) != null ? mMapTasks.get(musicInfo.id).getDownloadPercent() : 0;
    }

    /**
     * Only the final file in the download directory counts; a partial "tmp_" file in the cache
     * directory does not.
     */
    public boolean isMusicFileExists(MusicInfo musicInfo) {
        String fileName = filenameGenerator(musicInfo);
        File localFile = new File(new File(mDownloadPath), fileName);
        return localFile.exists();
    }

    String getMusicFilePath(MusicInfo musicInfo) {
        String fileName = filenameGenerator(musicInfo);
        File localFile = new File(new File(mDownloadPath), fileName);
        return localFile.getAbsolutePath();
    }

    public String getMusicDownloadPath() {
        return mDownloadPath;
    }

    public String getMusicFileName(MusicInfo musicInfo) {
        return filenameGenerator(musicInfo);
    }

    /**
     * Example: chineseName "A/B" and englishName "C" give "A_B-C.mp3". Both kinds of slash become
     * '_' so the name stays a single path segment.
     */
    private String filenameGenerator(MusicInfo musicInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(musicInfo.chineseName);
        builder.append('-');
        builder.append(musicInfo.englishName);
        builder.append(".mp3");

        return builder.toString().replace('/', '_').replace('\\', '_');
    }

    /**
     * Listeners run under the list lock; adding or removing a listener from inside onStart or
     * onProgressChange changes the list mid-iteration and throws. onEnd iterates a copy.
     */
    private void callOnStart(MusicInfo musicInfo) {
        synchronized (mListDlndListeners) {
            for (DlndStateListener listener : mListDlndListeners) {
                listener.onStart(musicInfo);
            }
        }
    }

    private void callOnEnd(MusicInfo musicInfo, boolean isCompleteSuccess) {
        synchronized (mListDlndListeners) {
            for (DlndStateListener listener : new ArrayList<>(mListDlndListeners)) {
                listener.onEnd(musicInfo, isCompleteSuccess);
            }
        }
    }

    private void callOnProgressChange(MusicInfo musicInfo, int percent) {
        synchronized (mListDlndListeners) {
            for (DlndStateListener listener : mListDlndListeners) {
                listener.onProgressChange(musicInfo, percent);
            }
        }
    }

    /**
     * Each instance serves one track; getDownloadPercent reads mPercent from the main thread while
     * the worker thread writes it.
     */
    private class DownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        private MusicInfo mMusicInfo;
        private int mPercent;
        /**
         * Starting at -5 makes the first chunk publish at once, since 0 - (-5) = 5 is at least 3.
         */
        private int mLastPercent = -5;

        DownloadAsyncTask setMusicInfo(MusicInfo musicInfo) {
            mMusicInfo = musicInfo;
            return this;
        }


        int getDownloadPercent() {
            return mPercent;
        }

        @Override
        protected void onPreExecute() {
            callOnStart(mMusicInfo);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return downloadFile(mMusicInfo);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground only when the task was not cancelled,
            // so the map entry is dropped exactly once.
            mMapTasks.remove(mMusicInfo.id);
            callOnEnd(mMusicInfo, result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int proportion = values[0];
            callOnProgressChange(mMusicInfo, proportion);
        }

        /**
         * Returns true when the final file already exists or a full download was renamed into
         * place, and false on any failure, cancellation or short read.
         */
        private boolean downloadFile(MusicInfo musicInfo) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            File tmpFile;
            File fpath;
            try {
                URL url = new URL(ServerRedirectInterceptor.redirect(musicInfo.url320k));
                String fileName = filenameGenerator(musicInfo);
                String tmpFileName = "tmp_" + fileName;
                fpath = new File(mTmpDownloadPath);
                if (!fpath.exists()) {
                    if (!fpath.mkdirs()) {
                        return false;
                    }
                }

                fpath = new File(mDownloadPath);
                if (!fpath.exists()) {
                    if (!fpath.mkdirs()) {
                        return false;
                    }
                }

                // Any leftover temporary file is deleted, so each attempt starts from zero and
                // does not resume.
                tmpFile = new File(new File(mTmpDownloadPath), tmpFileName);
                if (tmpFile.exists())
                    tmpFile.delete();

                // An existing final file ends the task with success before any connection is
                // opened.
                File localFile = new File(new File(mDownloadPath), fileName);
                if (localFile.exists())
                    return true;


                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // The value is -1 when the server sends no length; percentages then stay 0 and the
                // length check below is skipped.
                int fileLength = urlConnection.getContentLength();
                fileOutputStream = new FileOutputStream(tmpFile);
                inputStream = urlConnection.getInputStream();

                int total = 0;
                byte[] data = new byte[2048];
                int len;

                while (true) {
                    len = inputStream.read(data);

                    if (len == -1) {
                        break;
                    }

                    total += len;
                    fileOutputStream.write(data, 0, len);
                    // Example: fileLength 1,000,000 and total 30,720 give 3.072, truncated to 3.
                    mPercent = fileLength > 0 ? (int) ((total + 0.0) / fileLength * 100.0) : 0;

                    if ((mPercent - mLastPercent) >= 3) {
                        this.publishProgress(mPercent);
                        mLastPercent = mPercent;
                    }
                    // Sleeping 2 ms per chunk of up to 2048 bytes keeps throughput below about
                    // 1,024,000 bytes per second, not counting read time.
                    SystemClock.sleep(2);
                    if (isCancelled()) {
                        return false;
                    }
                }

                // incomplete download: keep only the temporary file
                if (fileLength >= 0 && total != fileLength) {
                    return false;
                }

                inputStream.close();
                fileOutputStream.close();
                inputStream = null;
                fileOutputStream = null;

                // The file is made readable by all users before it is moved, so the final file
                // already carries that permission.
                tmpFile.setReadable(true, false);
                // Only after this rename does isMusicFileExists see the track, so the player never
                // picks up a partial file.
                if (!tmpFile.renameTo(localFile)) {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
            return true;
        }
    }

    /**
     * Callbacks come from the AsyncTask main-thread hooks, or from cancelDownloadTask on the
     * caller's thread.
     */
    public interface DlndStateListener {
        void onStart(MusicInfo musicInfo);

        void onEnd(MusicInfo musicInfo, boolean isCompleteSuccess);

        void onProgressChange(MusicInfo musicInfo, int percent);
    }
}
