/*
 * Bridges page scripts to image download and full-screen viewing under the script name
 * ImageHelper. download checks connectivity and then runs DownloadImageAsyncTask on the shared
 * executor. That task either reuses a file already saved for the URL or streams the image into the
 * photo download folder, and then, on the UI thread, shows the saved path in a dialog and asks the
 * media scanner to index it. show opens the image viewer, taking its title from a NewsInfo when
 * setNewsInfo has supplied one. addToWebView returns the helper so the caller can attach that
 * NewsInfo later.
 */
package com.netease.pangu.tysite.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.ShowWebImageActivity;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ServerRedirectInterceptor;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageHelperJsInterface {

    private Context mContext;
    /**
     * Optional; while it is null, show passes an empty title and subtitle.
     */
    private NewsInfo mNewsInfo;

    public ImageHelperJsInterface(Context context) {
        mContext = context;
    }

    public void setNewsInfo(NewsInfo newsInfo) {
        mNewsInfo = newsInfo;
    }

    @JavascriptInterface
    public void download(String imageUrl) {
        LogUtil.d("tysitedebug", "js-download="+imageUrl);
        if (!HttpUpDownUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showToast(mContext.getString(R.string.error_network),
                    Gravity.CENTER, Toast.LENGTH_SHORT );
        }else {
            new DownloadImageAsyncTask().executeOnExecutor(SystemContext
                    .getInstance().getExecutor(), imageUrl);
        }

    }

    private class DownloadImageAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Given to both FileUtils name helpers so that the name looked up and the name written
         * agree.
         */
        private static final String DOWNLAOD_IMAGE_PREFIX = "ty_";
        @Override
        protected void onPreExecute() {
            // Registers with AsyncTaskManager; onPostExecute removes it again.
            AsyncTaskManager.addAsyncTask(this);
        }

        @Override
        protected String doInBackground(String... params) {
            String imageUrl = params[0];
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            InputStream is = null;
            // Creates the download folder and any missing parents on first use.
            File dir = new File(Config.PHOTO_DOWNLOAD_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            String fullDownloadPath = FileUtils.getFileName( DOWNLAOD_IMAGE_PREFIX, imageUrl, dir);
            // A copy already saved for the same URL skips the network fetch, and that result is
            // returned directly.
            String existResult = FileUtils.getExistFileName( DOWNLAOD_IMAGE_PREFIX, imageUrl, dir);
            if(existResult != null){
                return existResult;
            }
            
            // The name from getFileName is resolved against dir; after a successful download it is
            // replaced by the file's absolute path.
            File file = new File(dir, fullDownloadPath);
            try {
                // The URL passes through ServerRedirectInterceptor.redirect before the connection
                // opens.
                URL url = new URL(ServerRedirectInterceptor.redirect(imageUrl));
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // The length is -1 when the server sends none, which turns off the size check
                // below.
                int totalsize = conn.getContentLength();
                fos = new FileOutputStream(file);
                is = conn.getInputStream();
                byte[] buffer = new byte[512];
                int bytesRead = 0;
                int currentsize = 0;
                // Reads in chunks of up to 512 bytes until read returns -1, so a 1300-byte body
                // could arrive as 512, 512 and 276. A zero-byte read writes nothing.
                while ((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
                    if(bytesRead > 0){
                        fos.write(buffer, 0, bytesRead);
                        currentsize += bytesRead;
                    }
                }
                // A known length that differs from the bytes written means the body was cut short,
                // for example totalsize 2048 against currentsize 1536; the partial file is deleted
                // and null is returned.
                if(totalsize >= 0 && totalsize != currentsize){
                    file.delete();
                    Crashlytics.log(Log.DEBUG, "tysitedebug", "downloadimage fail, size not same totalsize:"+ totalsize + " currentsize:" + currentsize);
                    Crashlytics.logException(new Exception("downloadimage fail, size not same totalsize:"+ totalsize + " currentsize:" + currentsize));
                    return null;
                }
                fullDownloadPath = file.getAbsolutePath();
            } catch (MalformedURLException e) {
                Crashlytics.log(Log.DEBUG, "tysitedebug", "downloadimage fail + " + e.getMessage());
                Crashlytics.logException(e);
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                // Any I/O failure removes whatever was partly written.
                file.delete();
                Crashlytics.log(Log.DEBUG, "tysitedebug", "downloadimage fail + " + e.getMessage());
                Crashlytics.logException(e);
                e.printStackTrace();
                return null;
            } finally {
                // Both streams are closed on every path, including the early returns above.
                try {
                    if (fos != null)
                        fos.close();
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return fullDownloadPath;
        }

        @Override
        protected void onPostExecute(String result) {
            // Unregisters first, so this runs whether or not anything is shown.
            AsyncTaskManager.removeAsyncTask(this);
            // The failure toast appears even after the activity is gone; only the success dialog
            // is skipped once it is destroyed.
            if (result == null) {
                ToastUtil.showToast(
                        mContext.getString(R.string.download_image_fail),
                        Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                if (BaseActivity.checkIsActivityDestroy(mContext)) {
                    return;
                }

                AlertDialog alertDialog = new AlertDialog.Builder(mContext,
                        R.style.Theme_Dialog)
                        .setMessage("图片已经下载到" + result)
                        .setPositiveButton(mContext.getString(R.string.iknow),
                                null).create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

                // Broadcasts a media scan request for the saved file so gallery apps can list it.
                scanFile(new File(result));
                
            }
        }
        
        private void scanFile(File photo) {
            Uri uri = Uri.fromFile(photo);      
            Intent intent = new Intent();      
            intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);      
            intent.setData(uri);      
            mContext.sendBroadcast(intent);      
            }
    }

    /**
     * Opens the viewer with its flag set to true, using the article title and subtitle when
     * mNewsInfo is set.
     */
    @JavascriptInterface
    public void show(String imageUrl) {
        if (mNewsInfo != null) {
            ShowWebImageActivity.show(mContext, imageUrl, true,
                    mNewsInfo.getTitle(), mNewsInfo.getSubTitle());
        } else {
            ShowWebImageActivity.show(mContext, imageUrl, true, "", "");
        }
    }
    
    /**
     * Registers the helper under the script name ImageHelper and returns it so setNewsInfo can be
     * called afterwards.
     */
    public static ImageHelperJsInterface addToWebView(Context context,
            WebView webView) {
        ImageHelperJsInterface helper = new ImageHelperJsInterface(context);
        webView.addJavascriptInterface(helper, "ImageHelper");
        return helper;
    }
}
