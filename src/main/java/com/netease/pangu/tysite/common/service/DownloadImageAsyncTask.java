/*
 * Downloads one image on a background thread and reports the outcome on the UI thread.
 * doInBackground returns the file's absolute path on success or when a non-empty file already
 * exists; on failure it returns null and deletes any partial file. onPostExecute shows a toast on
 * failure; otherwise it shows the path in a dialog and asks the media scanner to index the file.
 * The task registers with AsyncTaskManager in onPreExecute and removes itself in onPostExecute.
 */
package com.netease.pangu.tysite.common.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.ServerRedirectInterceptor;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一张网络图片下载到 dirPath/fileName，完成后提示保存位置并通知媒体库；文件已存在时不再下载。
 */
public class DownloadImageAsyncTask extends AsyncTask<Void, Void, String> {
    private Context mContext;
    private String mImageUrl;
    private String mDirPath;
    private String mFileName;

    public DownloadImageAsyncTask(Context context, String imageUrl, String dirPath, String fileName) {
        mContext = context;
        mImageUrl = imageUrl;
        mDirPath = dirPath;
        mFileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        AsyncTaskManager.addAsyncTask(this);
    }

    @Override
    protected String doInBackground(Void... params) {
        // A missing URL or file name yields null, which onPostExecute reports as a failed
        // download.
        if (mImageUrl == null || mFileName == null) {
            return null;
        }
        File dir = new File(mDirPath);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the directory cannot be made, opening the
            // output stream throws an IOException, which the catch below handles.
            dir.mkdirs();
        }
        File file = new File(dir, mFileName);
        // A non-empty file with the same name counts as already downloaded and is not fetched
        // again; an empty one is overwritten.
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            // The address passes through ServerRedirectInterceptor.redirect before the connection
            // is opened.
            URL url = new URL(ServerRedirectInterceptor.redirect(mImageUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            // This is -1 when the server sends no length, which the check after the loop accounts
            // for.
            int totalsize = conn.getContentLength();
            fos = new FileOutputStream(file);
            is = conn.getInputStream();
            byte[] buffer = new byte[512];
            int bytesRead;
            int currentsize = 0;
            while ((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
                // Zero-byte reads write nothing, and the loop ends only when read returns -1.
                if (bytesRead > 0) {
                    fos.write(buffer, 0, bytesRead);
                    currentsize += bytesRead;
                }
            }
            // 长度未知时（-1）不做校验
            if (totalsize >= 0 && totalsize != currentsize) {
                // For example, if the header says 20480 bytes but the stream ends at 15000, the
                // mismatch is logged, the file is deleted and null is returned.
                Crashlytics.log(Log.DEBUG, "tysitedebug", "downloadimage fail, size not same totalsize:" + totalsize + " currentsize:" + currentsize);
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Crashlytics.log(Log.DEBUG, "tysitedebug", "downloadimage fail + " + e.getMessage());
            Crashlytics.logException(e);
            // The partial file is removed so that the exists-and-non-empty shortcut above does not
            // later accept a truncated image.
            file.delete();
            return null;
        } finally {
            // Both streams are closed before disconnecting; a failure while closing is only
            // printed.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskManager.removeAsyncTask(this);
        // A failure toast is shown without checking the activity; the dialog and the media scan
        // happen only when mContext's activity is still alive.
        if (result == null) {
            ToastUtil.showToast(mContext.getString(R.string.download_image_fail), Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (BaseActivity.checkIsActivityDestroy(mContext)) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Theme_Dialog)
                .setMessage("图片已经下载到" + result)
                .setPositiveButton(mContext.getString(R.string.iknow), null).create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // Asks the media scanner to index the saved file so that gallery apps can list it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(result)));
        mContext.sendBroadcast(intent);
    }
}
