/*
 * Downloads videos over HTTP into a fixed folder and keeps two in-memory lists of offline videos,
 * loaded from the database and split by type, in step with the files on disk. addDownloadTask
 * records a video in its list and the database, then runs a DownloadAsyncTask on a three-thread
 * pool. The task streams into a tmp_ file in a cache folder and renames it into the download
 * folder only when the transfer is complete. Lists, files and running tasks are matched through
 * the URL-hash name from filenameGenerator. State changes go to both the passed info and its equal
 * list entry, and registered listeners hear start, progress, end and cancel events.
 */
package com.netease.pangu.tysite.mediaplay;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.toolbox.model.VideoDlndInfo;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ServerRedirectInterceptor;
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

/**
 * Only the listener list is guarded by a lock; the task map and both video lists are read and
 * changed without locking, including from each task's Handler and onPostExecute.
 */
public class VideoDlndManager {
      
    /**
     * onStart comes from onPreExecute, onProgressChange and onCancelOver arrive through the task's
     * Handler, and onEnd comes from onPostExecute or from a cancel call.
     */
    public interface DlndStateListener {   
        public void onStart(VideoDlndInfo videoDlndInfo);
        public void onEnd(VideoDlndInfo videoDlndInfo);
        /**
         * percent is bytes read over Content-Length times 100, truncated, and stays 0 when the
         * length is unknown; the two sizes are byte counts held as int.
         */
        public void  onProgressChange(VideoDlndInfo videoDlndInfo, 
                                    int percent,
                                    int fileCurrentSize,
                                    int fileTotalSize);
        public void onCancelOver(VideoDlndInfo videoDlndInfo);                           
    }
    
    private static final String TAG = "VideoDlndManager";
    private static final int THREAD_POOL_SIZE = 3;
    private static final String CACHE_FILE_TYPE_SUFFIX = "/video/cache/";
    
    private static VideoDlndManager mInstance;
    private static String mDownloadPath;
    private static String mTmpDownloadPath;//临时目录，存放正在下载的tmp_文件,下载完成后再移到视频路径
    
    /**
     * Keys stay here only while a task is queued or running, and lookups depend on VideoDlndInfo's
     * equals and hashCode.
     */
    private  Map<VideoDlndInfo, DownloadAsyncTask> mMapTasks = new HashMap<VideoDlndInfo, DownloadAsyncTask>();//正在下载中task列表
    private final List<DlndStateListener> mListDlndListeners = new ArrayList<DlndStateListener>();// 监听列表
    
    private List<VideoDlndInfo> mListTotalStrategyVideos = new ArrayList<VideoDlndInfo>();//离线视频资讯列表
    private List<VideoDlndInfo> mListTotalCGVideos = new ArrayList<VideoDlndInfo>();//离线视频CG列表
    
    /**
     * A fixed pool, so at most three downloads transfer at once and further tasks wait in the
     * pool's queue.
     */
    private Executor mExecutor;
    
    /**
     * On first call fixes both folders, loads the type 2 and type 1 lists, and sets each entry to
     * 4 with its file size if the final file exists, or to 3 otherwise, so an unfinished download
     * from earlier is left in the state addDownloadTask restarts from.
     */
    public static VideoDlndManager getInstance() {
        if (mInstance == null) {
            synchronized (VideoDlndManager.class) {
                if (mInstance == null) {
                    
                    mDownloadPath = Config.VIDEO_DOWNLOAD_PATH;
                    mTmpDownloadPath = SystemContext.getInstance().getMoviesDownloadPath()+CACHE_FILE_TYPE_SUFFIX;
                    
                    mInstance = new VideoDlndManager();
                    mInstance.mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);   
                    
                    mInstance.mListTotalCGVideos = CommonInfoDao.getInstance().getVideoDlndInfoList(2);
                    mInstance.mListTotalStrategyVideos = CommonInfoDao.getInstance().getVideoDlndInfoList(1);

                    for(VideoDlndInfo cgVideo : mInstance.mListTotalCGVideos) {
                        if(mInstance.isVideoFileExists(cgVideo)) {
                            cgVideo.setDlndState(4);
                            cgVideo.setTotalSize(mInstance.getVideoFileSize(cgVideo));
                        } else {
                            cgVideo.setDlndState(3);
                        }
                    }
                    
                    for(VideoDlndInfo strategyVideo : mInstance.mListTotalStrategyVideos) {
                        if(mInstance.isVideoFileExists(strategyVideo)) {
                            strategyVideo.setDlndState(4);
                            strategyVideo.setTotalSize(mInstance.getVideoFileSize(strategyVideo));
                        } else {
                            strategyVideo.setDlndState(3);
                        }
                    }
                }
            }
        }
        return mInstance;
    }
    
    //检查文件是否存在
    public void checkAllVideos() {
        // Only demotes: an entry at 4 whose final file has vanished drops to 3; unlike getInstance
        // it never sets 4 or refreshes sizes.
        for(VideoDlndInfo cgVideo : mInstance.mListTotalCGVideos) {
            if(cgVideo.getDlndState() == 4) {
               if(!mInstance.isVideoFileExists(cgVideo)) {
                   cgVideo.setDlndState(3);
               }
            }
        }
        
        for(VideoDlndInfo strategyVideo : mInstance.mListTotalStrategyVideos) {
            if(strategyVideo.getDlndState() == 4) {
               if(!mInstance.isVideoFileExists(strategyVideo)) {
                   strategyVideo.setDlndState(3);
               }
            }
        }
    }
    
    /**
     * Returns the list object itself, so callers see later insertions and state changes, and their
     * edits change the manager's list.
     */
    public List<VideoDlndInfo> getVideoListStrategy() {
        return mListTotalStrategyVideos;
    }
    
    public List<VideoDlndInfo> getVideoListCG() {
        return mListTotalCGVideos;
    }
    
    //视频下载监听
    public void addDlndStateListener(DlndStateListener listener) {
        // The contains check makes a repeat registration harmless; the call methods iterate under
        // the same lock, so adding or removing waits for a notification loop running on another
        // thread.
        synchronized (mListDlndListeners) {
            if (!mListDlndListeners.contains(listener)) {
                mListDlndListeners.add(listener);
            }
        }
    }
    
    public void removeDlndStateListener(DlndStateListener listener) {
        synchronized (mListDlndListeners) {
            mListDlndListeners.remove(listener);
        }
    }
    
    /**
     * Does nothing while a task for an equal info exists. An equal list entry at 3 is restarted;
     * an entry in any other state returns without a task; a new info is set to 2, put at the front
     * of its type's list and saved to the database, then gets a task.
     */
    public void addDownloadTask(VideoDlndInfo info){
        
        if(!mMapTasks.containsKey(info)) {
            
            // Sent before the list checks, so it is also recorded for a video that then returns
            // early below.
            SystemContext.getInstance().trackEvent("视频|下载",
                    "-1", "0", info.getTitle(), 
                    info.getVideoUrl(), 50462720, null);
            
            //info已存在但没下载完，则起一个任务继续下载
            if(mListTotalCGVideos.indexOf(info) >= 0 && mListTotalCGVideos.get(mListTotalCGVideos.indexOf(info)).getDlndState() == 3
               || mListTotalStrategyVideos.indexOf(info) >= 0 && mListTotalStrategyVideos.get(mListTotalStrategyVideos.indexOf(info)).getDlndState() == 3) {
                // Sets 2 on both the passed object and the equal list entry, which may be a
                // different instance.
                info.setDlndState(2);
                updateVideoDlndState(info, 2);
            } else {
                if(mListTotalCGVideos.contains(info) || mListTotalStrategyVideos.contains(info)) {
                    return;
                }
                info.setDlndState(2);
                // Type 2 goes to the CG list and any other type to the strategy list, matching the
                // types 2 and 1 loaded in getInstance.
                if(info.getType() == 2) {
                    mListTotalCGVideos.add(0, info);
                    TianyuConfig.setOfflineVideoCGIsNewest(false);
                }
                else {
                    mListTotalStrategyVideos.add(0, info);
                    TianyuConfig.setOfflineVideoStrategyIsNewest(false);
                }
                MainActivity.refreshUnreadFlagByLocal();
                //数据库中插入信息
                CommonInfoDao.getInstance().insertVideoDlndInfo(info);
            }
            // The map entry is added before execution, so isInDownloadTask is true from here until
            // onPostExecute or a cancel removes it.
            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask().setVideoDlndInfo(info);
            mMapTasks.put(info, downloadAsyncTask);
            downloadAsyncTask.executeOnExecutor(mExecutor);
        }
    }
    
    /**
     * selfCancel(false) flags the task without interrupting its thread; since AsyncTask skips
     * onPostExecute for a cancelled task, the onEnd fired here is the only one for this run. The
     * task's finally later deletes the tmp file and posts the cancel-over event.
     */
    public void cancelDownloadTask(VideoDlndInfo info) {
        DownloadAsyncTask downloadAsyncTask = mMapTasks.get(info);
        if(downloadAsyncTask != null) {
            downloadAsyncTask.selfCancel(false);
            mMapTasks.remove(info);
            info.setDlndState(3);
            updateVideoDlndState(info, 3);
            callOnEnd(info);
        }
    }
    
    public boolean isInDownloadTask(VideoDlndInfo info) {
        DownloadAsyncTask downTask = mMapTasks.get(info);
      
        if(downTask != null) {
            return true;
        }else{
            return false;
        }
       
    }
    
    public void deleteVideo(VideoDlndInfo info) {
        // Cancelling first stops the task writing the tmp file before it is deleted below; with no
        // running task this call does nothing.
        cancelDownloadTask(info);
        CommonInfoDao.getInstance().deleteVideoDlndInfoByVideourl(info.getVideoUrl());
        if(info.getType() == 2) {
            mListTotalCGVideos.remove(info);
        }
        else {
            mListTotalStrategyVideos.remove(info);;
        }
        
        // Both paths come from filenameGenerator, the final one in the download folder and the
        // tmp_ one in the cache folder.
        File file = new File(getVideoFilePath(info));
        File tmpFile = new File(getVideoTmpFilePath(info));
        if(tmpFile.exists()) {
            tmpFile.delete();
        }
        if(file.exists()) {
            file.delete();
        }
    }

    public void cancelAllDownloadTask() {
        LogUtil.d("tysitedebug","cancelAllDownloadTask");
        // Each entry gets the same steps as cancelDownloadTask; the map is cleared only after the
        // loop because removing inside a for-each over entrySet would throw
        // ConcurrentModificationException.
        for(Map.Entry<VideoDlndInfo, DownloadAsyncTask> entry : mMapTasks.entrySet()) {
            entry.getValue().selfCancel(false);
            entry.getKey().setDlndState(3);
            updateVideoDlndState(entry.getKey(), 3);
            callOnEnd(entry.getKey());
        }
        mMapTasks.clear();
    }
    
    public long getTotalVideoFileSize() {
        
        // Adds both folders, so partial tmp_ files count toward the total.
        return FileUtils.getDirSize(new File(mDownloadPath)) + FileUtils.getDirSize(new File(mTmpDownloadPath));
       
    }
    
    public int getDownloadPercent(VideoDlndInfo info) {
        // 0 when no task is running; otherwise the percent last computed by that task's loop.
        return mMapTasks.get(info) != null ? mMapTasks.get(info).getDownloadPercent() : 0;
    }
    
    //判断视频文件是否存在
    public boolean isVideoFileExists(VideoDlndInfo info) {
        // Only the final download folder is checked, so a partial tmp_ file does not count as
        // present.
        String fileName= filenameGenerator(info);
        File file = new File(new File(mDownloadPath), fileName);
        return file.exists();
    }
    
    //判断视频信息是否在视频cg/资讯列表中
    public boolean isVideoInVideoList(VideoDlndInfo info) {
        return mListTotalCGVideos.contains(info) ? true : mListTotalStrategyVideos.contains(info);
    }
     
    //获取视频文件大小
    public int getVideoFileSize(VideoDlndInfo info) {
        String fileName= filenameGenerator(info);
        File file = new File(new File(mDownloadPath), fileName);
        if(file.exists()) {
            // The length is narrowed to int, like the other size values passed around here.
            return (int)file.length();
        } else {
            return 0;
        }
    }
    
    public String getVideoFilePath(VideoDlndInfo info) {
        String fileName = filenameGenerator(info);
        File file = new File(new File(mDownloadPath), fileName);
        return file.getAbsolutePath();
    }
    
    private String getVideoTmpFilePath(VideoDlndInfo info) {
        // Same tmp_ prefix and cache folder that downloadFile writes to, so deleteVideo removes
        // the partial file of this video.
        String fileName = "tmp_"+filenameGenerator(info);
        File file = new File(new File(mTmpDownloadPath), fileName);
        return file.getAbsolutePath();
    }
    
    public String getVideoDownloadPath() {
        return mDownloadPath;
    }
    
    public String getVideoFileName(VideoDlndInfo info) {
        return filenameGenerator(info);
    }
    
    /**
     * Finds the equal entry in the list for the info's type and sets its state; nothing happens if
     * no such entry exists.
     */
    private void updateVideoDlndState(VideoDlndInfo info, int newState) {
        if(info.getType() == 2) {
            if(mListTotalCGVideos.indexOf(info) >= 0) {
                mListTotalCGVideos.get(mListTotalCGVideos.indexOf(info)).setDlndState(newState);
            }
        } else if(mListTotalStrategyVideos.indexOf(info) >= 0) {
            mListTotalStrategyVideos.get(mListTotalStrategyVideos.indexOf(info)).setDlndState(newState);
        }
    }
    
    //视频文件命名规则,保留原路径后缀名，文件名为url的MD5
    private String filenameGenerator(VideoDlndInfo info) {
        // A URL ending in /clip.flv?x=1 loses its query, its last dot follows its last slash, so
        // the suffix is .flv; one ending in /play, or with a dot only in the host, gets .mp4. The
        // hash is taken over the full URL including the query, so URLs differing only in query get
        // different names.
        String tmpUrl;
        if(info.getVideoUrl().indexOf("?") >= 0) {
            tmpUrl = info.getVideoUrl().substring(0, info.getVideoUrl().indexOf("?"));
        } else {
            tmpUrl = info.getVideoUrl();
        }
        String filenameSuffix = ".mp4";
        if(tmpUrl.lastIndexOf(".") > tmpUrl.lastIndexOf("/")) {
            filenameSuffix = tmpUrl.substring(tmpUrl.lastIndexOf("."),tmpUrl.length());
        }
        
        Md5FileNameGenerator MD5Generator = new Md5FileNameGenerator();
        return MD5Generator.generate(info.getVideoUrl())+filenameSuffix;
    }

    /**
     * Each call method runs listeners under the list lock in registration order.
     */
    private void callOnStart(VideoDlndInfo info) {
        synchronized (mListDlndListeners) {
            for (DlndStateListener listener : mListDlndListeners) {
                listener.onStart(info);
            }
        }
    }
    
    private void callOnEnd(VideoDlndInfo info) {
        synchronized (mListDlndListeners) {
            for (DlndStateListener listener : mListDlndListeners) {
                listener.onEnd(info);
            }
        }
    }
    
    private void callOnProgressChange(VideoDlndInfo info, int percent, int fileCurrentSize, int fileTotalSize) {    
        synchronized (mListDlndListeners) {
            for (DlndStateListener listener : mListDlndListeners) {
                listener.onProgressChange(info, percent, fileCurrentSize, fileTotalSize);
            }
        }
    }
    
    private void callOnCancelOver(VideoDlndInfo info) {
        synchronized (mListDlndListeners) {
            for (DlndStateListener listener : mListDlndListeners) {
                listener.onCancelOver(info);
            }
        }
    }
    
    /**
     * One task per download: doInBackground transfers the file, progress and errors reach the
     * manager through Handler messages, and the Boolean result picks the final state in
     * onPostExecute.
     */
    private class DownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Starting at -5 makes the first chunk's percent, at least 0, differ by 5 or more, so the
         * first chunk is always reported.
         */
        private int mLastPercent = -5;

        private VideoDlndInfo mVideoDlndInfo;
        /**
         * Set by the download loop, and set to 100 when the final file already exists.
         */
        private int mPercent;
        private int MSG_UPDATE_PROGRESS = 1;
        private int MSG_START_DOWNLOAD = 2;
        private int MSG_NO_ENOUGH_SPACE = 3;
        private int MSG_DOWNLOAD_FAIL = 4;
        private int MSG_CANCEL_OVER = 5;
        /**
         * Guarded by mSync; set after connect and cleared in finally, so selfCancel disconnects
         * only a connection still in use.
         */
        HttpURLConnection mConnection;
        private final Object mSync = new Object();
         
        /**
         * Built with the no-argument constructor when the task is created, so messages are handled
         * on the Looper of the thread that called addDownloadTask. Start and progress messages are
         * ignored after cancellation so a late one cannot overwrite the state 3 set by the cancel.
         */
        private Handler mHandlerProgressUpdate = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_START_DOWNLOAD) {
                    if(!isCancelled()) {
                        // doInBackground already set 1 on its own info; this sets the equal list
                        // entry too.
                        updateVideoDlndState(mVideoDlndInfo, 1);
                        callOnProgressChange(mVideoDlndInfo, 0 ,0 ,0);  
                    }
                }else if(msg.what == MSG_UPDATE_PROGRESS){
                    if(!isCancelled()) {
                        // Sizes go to both the list's equal entry and the task's own info, which
                        // may be separate objects.
                        if(mVideoDlndInfo.getType() == 2) {
                            if(mListTotalCGVideos.indexOf(mVideoDlndInfo)>=0) {
                                mListTotalCGVideos.get(mListTotalCGVideos.indexOf(mVideoDlndInfo)).setCurrentSize(msg.arg1);
                                mListTotalCGVideos.get(mListTotalCGVideos.indexOf(mVideoDlndInfo)).setTotalSize(msg.arg2);
                            }
                        } else {
                            if(mListTotalStrategyVideos.indexOf(mVideoDlndInfo)>=0){
                                mListTotalStrategyVideos.get(mListTotalStrategyVideos.indexOf(mVideoDlndInfo)).setCurrentSize(msg.arg1);
                                mListTotalStrategyVideos.get(mListTotalStrategyVideos.indexOf(mVideoDlndInfo)).setTotalSize(msg.arg2);
                            }
                        }
                        mVideoDlndInfo.setCurrentSize(msg.arg1);
                        mVideoDlndInfo.setTotalSize(msg.arg2);
                        // mPercent is read when the message is handled, so it can be newer than
                        // the sizes carried in the message.
                        callOnProgressChange(mVideoDlndInfo, mPercent, msg.arg1, msg.arg2);
                    }
                }else if(msg.what == MSG_NO_ENOUGH_SPACE) {
                    ToastUtil.showToast(String.format(SystemContext.getInstance().getContext().getString(R.string.tips_no_enough_space)), Gravity.CENTER, Toast.LENGTH_SHORT);
                }else if(msg.what == MSG_DOWNLOAD_FAIL) {
                    ToastUtil.showToast(String.format(SystemContext.getInstance().getContext().getString(R.string.tips_video_download_fail),mVideoDlndInfo.getTitle()), Gravity.CENTER, Toast.LENGTH_SHORT);
                }else if(msg.what == MSG_CANCEL_OVER) {
                    callOnCancelOver(mVideoDlndInfo);
                }
            }
        };

        DownloadAsyncTask setVideoDlndInfo(VideoDlndInfo info) {
            mVideoDlndInfo = info;
            return this;
        }
        
        int getDownloadPercent() {
            return mPercent;
        }
        
        /**
         * Disconnecting makes a read blocked on the network fail, so the loop ends even when no
         * bytes arrive; doing it on a new thread keeps the caller from waiting on mSync.
         */
        void selfCancel(boolean cancelTask) {
            cancel(cancelTask);
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mSync) {
                        if (mConnection != null) {
                            mConnection.disconnect();
                        }
                    }
                }
            }).start();
        }
        
        @Override
        protected void onPreExecute() {
            // Runs on the thread that called executeOnExecutor, before the task enters the pool
            // queue.
            callOnStart(mVideoDlndInfo);
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            
            boolean downloadSucess = false;
            
            // Without network the task ends false without a start message or toast, so
            // onPostExecute sets 3 and fires onEnd.
            if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                return downloadSucess;
            }
            
            mVideoDlndInfo.setDlndState(1);
            Message msg = new Message();
            msg.what = MSG_START_DOWNLOAD;
            mHandlerProgressUpdate.sendMessage(msg);
            
            downloadSucess = downloadFile(mVideoDlndInfo);

            return downloadSucess;
        }

        @Override
        protected void onPostExecute(Boolean downloadSuccess) {
            
            // AsyncTask runs this only for tasks not cancelled; a cancelled task was already
            // removed and ended by the cancel call.
            mMapTasks.remove(mVideoDlndInfo);
            
            if (downloadSuccess) {
                mVideoDlndInfo.setDlndState(4);
                updateVideoDlndState(mVideoDlndInfo, 4);
                ToastUtil.showToast(String.format(SystemContext.getInstance().getContext().getString(R.string.tips_video_download_over),mVideoDlndInfo.getTitle()), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                mVideoDlndInfo.setDlndState(3);
                updateVideoDlndState(mVideoDlndInfo, 3);
            }
            
            callOnEnd(mVideoDlndInfo);
        }

        /**
         * Returns true only when the final file already exists or the complete tmp file was
         * renamed into place; every other path returns false or throws into the catch.
         */
        private boolean downloadFile(VideoDlndInfo info) {
            
            int totalSize = 0;
            int nCurrentPosition = 0;
            InputStream is = null;
            FileOutputStream fos = null;
            File file = null;
            
            try {
                // The request uses the redirected URL, but filenameGenerator uses the original, so
                // file names do not change with redirection.
                URL url = new URL(ServerRedirectInterceptor.redirect(info.getVideoUrl()));
                String fileName= filenameGenerator(info);//根据url生成文件名
                String tmpFileName = "tmp_"+fileName;
                
                File tmpDir = new File(mTmpDownloadPath);
                if (!tmpDir.exists()) {
                    if (!tmpDir.mkdirs()) {
                        return false;
                    }
                }
                
                File downloadDir = new File(mDownloadPath);
                if (!downloadDir.exists()) {
                    if (!downloadDir.mkdirs()) {
                        return false;
                    }
                }
                
                // A leftover tmp file is deleted, so each attempt downloads from byte zero.
                file = new File(tmpDir, tmpFileName);
                if(file.exists()){
                    file.delete();
                }
                
                File formalFile = new File(downloadDir, fileName);
                // With the final file already present no request is made: one progress message at
                // 100 with both sizes set to the file length.
                if(formalFile.exists()){
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_PROGRESS;
                    mPercent = 100;
                    msg.arg1 = (int) formalFile.length();
                    msg.arg2 = (int) formalFile.length();
                    mHandlerProgressUpdate.sendMessage(msg);
                    return true;
                }
                
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                synchronized (mSync) {
                    mConnection = conn;
                }
                // Without a Content-Length header this is -1, and the size check after the loop
                // is then skipped.
                totalSize = conn.getContentLength();
                // From here the tmp file exists on disk.
                fos = new FileOutputStream(file);
                is = conn.getInputStream();
                int bufferLength = 2048;
                int len;
                byte[] buffer = new byte[bufferLength];
                int lastReport = 0;
                // Example: 500 MB free against a declared 600 MB fails here with a toast and state
                // 3; a length of -1 passes whenever free space is above -1.
                if (FileUtils.getFreeDiskSpace() <= totalSize) {
                    mHandlerProgressUpdate.sendEmptyMessage(MSG_NO_ENOUGH_SPACE);
                    return false;
                }

                while ((len = is.read(buffer)) != -1) {
                    nCurrentPosition += len;
                    fos.write(buffer, 0, len);
                    // With a declared 1,000,000 bytes, 2,048 bytes read gives 0.2048, truncated to
                    // 0, and 10,240 gives 1.
                    mPercent = totalSize > 0 ? (int) ((nCurrentPosition + 0.0) / totalSize * 100) : 0;
                    //每前进1%或256KB才通知一次进度
                    if(mPercent - mLastPercent >= 1 || nCurrentPosition - lastReport >= 262144) {   
                        // On a 100 MB file one percent is about 1 MB, so the 256 KB rule fires
                        // first, about four reports per percent; with no declared length mPercent
                        // stays 0 and only the byte rule reports.
                        mLastPercent = mPercent;
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_PROGRESS;
                        msg.arg1 = nCurrentPosition;
                        msg.arg2 = totalSize;
                        mHandlerProgressUpdate.sendMessage(msg);
                        lastReport = nCurrentPosition;
                    }
                    //让出线程后检查取消状态，取消时停止下载
                    SystemClock.sleep(1);
                    // Checked once per chunk, so a cancel is seen only when read returns, or
                    // through the exception a disconnect causes.
                    if(isCancelled()) {
                        return false;
                    }
                }

                // The temp file becomes the final file only when the byte count matches the
                // declared length exactly, or when no length was declared.
                if (totalSize < 0 || nCurrentPosition == totalSize) {
                    // Closing here and nulling the references keeps finally from closing them
                    // again and leaves the file closed before the rename.
                    fos.close();
                    is.close();
                    fos = null;
                    is = null;
                } else {
                    // Example: 999,000 bytes received against a declared 1,000,000 fails with a
                    // toast; the tmp file stays until the next attempt deletes it.
                    mHandlerProgressUpdate.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                    LogUtil.e("tysitedebug","download sizeunmatch:"+nCurrentPosition+" "+totalSize);
                    return false;
                }
                // ownerOnly false grants read permission to every user, not only the owner, before
                // the file moves into the download folder.
                file.setReadable(true, false);
                if (!file.renameTo(formalFile)) {
                    return false;
                }
                
                return true;        
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                // A failure after cancellation, such as a read ended by disconnect, gets no
                // failure toast or log line.
                if(!isCancelled()) {
                    mHandlerProgressUpdate.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                    LogUtil.e("tysitedebug","download exception:"+e.getMessage());
                }
                return false;
            } finally {
                synchronized (mSync) {
                    // Cleared first so a later selfCancel has no connection to disconnect.
                    mConnection = null;
                }
                try {
                    if(is != null)
                    {
                        is.close();
                    }
                    
                    if(fos != null) {
                        fos.close();
                    }
                    
                    // Only a cancelled task with a tmp file on disk deletes it and posts
                    // MSG_CANCEL_OVER, so a task cancelled before the tmp file was created raises
                    // no onCancelOver.
                    if(isCancelled() && file != null && file.exists())
                    {
                        file.delete();
                        mHandlerProgressUpdate.sendEmptyMessage(MSG_CANCEL_OVER);
                    }                 
                }  catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

}
