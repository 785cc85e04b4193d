/*
 * Lets page JavaScript, under the name "ImageHelper", open an image in ShowWebImageActivity or
 * save it to a fixed folder on external storage. download checks connectivity and then runs
 * DownloadImageAsyncTask on the app-wide executor. The task returns the path of a file already
 * saved for the same URL, or streams the image to disk, deleting partial files and reporting to
 * Crashlytics on failure. On the UI thread a failure shows a toast, and success shows the saved
 * path in a dialog and asks the media scanner to index the file while the context's activity is
 * not destroyed. show uses the NewsInfo supplied through setNewsInfo, if any, for the viewer's
 * title and subtitle.
 */
package com.netease.pangu.tysite.jshelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.ShowWebImageActivity;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageHelperJsInterface {
    /**
     * Built once at class load from the external storage root plus three fixed subfolders.
     */
    private static final String IMAGE_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "netease" + File.separator + "tianyu" + File.separator + "Pictures";
    private Context mContext;
    /**
     * Stays null until setNewsInfo is called; only show reads it.
     */
    private NewsInfo mNewsInfo;

    public ImageHelperJsInterface(Context context) {
        this.mContext = context;
    }

    public void setNewsInfo(NewsInfo newsInfo) {
        this.mNewsInfo = newsInfo;
    }

    @JavascriptInterface
    public void download(String url) {
        LogUtil.d("tysitedebug", "js-download=" + url);
        if (!HttpUpDownUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showToast(mContext.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            new DownloadImageAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), url);
        }
    }

    @JavascriptInterface
    public void show(String url) {
        // Without news info the viewer gets empty title and subtitle; the third argument is true
        // either way.
        if (mNewsInfo != null) {
            ShowWebImageActivity.show(mContext, url, true, mNewsInfo.getTitle(), mNewsInfo.getSubTitle());
        } else {
            ShowWebImageActivity.show(mContext, url, true, "", "");
        }
    }

    /**
     * The instance is returned so the caller can attach news info later with setNewsInfo.
     */
    public static ImageHelperJsInterface addToWebView(Context mContext, WebView webView) {
        ImageHelperJsInterface jsInterface = new ImageHelperJsInterface(mContext);
        webView.addJavascriptInterface(jsInterface, "ImageHelper");
        return jsInterface;
    }

    /**
     * An inner class, so it uses the enclosing interface's mContext. It is registered with
     * AsyncTaskManager from onPreExecute until onPostExecute removes it.
     */
    private class DownloadImageAsyncTask extends AsyncTask<String, Void, String> {
        private static final String DOWNLAOD_IMAGE_PREFIX = "ty_";

        @Override
        protected void onPreExecute() {
            AsyncTaskManager.addAsyncTask(this);
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            FileOutputStream fos = null;
            InputStream is = null;
            File folder = new File(IMAGE_DOWNLOAD_PATH);
            // The mkdirs result is ignored; if the folder still cannot be created, opening the
            // output stream fails with an IOException, and the task returns null.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String fileName = FileUtils.getFileName(DOWNLAOD_IMAGE_PREFIX, url, folder);
            // Checked before any network access, so asking again for a URL already saved returns
            // the earlier file's path without downloading.
            String existFile = FileUtils.getExistFileName(DOWNLAOD_IMAGE_PREFIX, url, folder);
            if (existFile != null) {
                return existFile;
            }
            File imageFile = new File(folder, fileName);
            try {
                URL urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // -1 when the server sends no length, which disables the size check below.
                int totalSize = conn.getContentLength();
                int currentSize = 0;

                fos = new FileOutputStream(imageFile);
                is = conn.getInputStream();
                byte[] buffer = new byte[512];
                int len = 0;
                // len starts at 0 so the loop is entered, and it ends only when read returns -1;
                // zero-length reads write nothing.
                while (len >= 0) {
                    len = is.read(buffer, 0, buffer.length);
                    if (len > 0) {
                        fos.write(buffer, 0, len);
                        currentSize += len;
                    }
                }
                // Example: a header of 2048 bytes but only 1536 bytes read deletes the file and
                // returns null. With a length of -1, any byte count is accepted.
                if (totalSize >= 0 && totalSize != currentSize) {
                    imageFile.delete();
                    int level = Log.DEBUG;
                    Crashlytics.log(level, "tysitedebug", "downloadimage fail, size not same totalsize:" + totalSize + " currentsize:" + currentSize);
                    Crashlytics.logException(new Exception("downloadimage fail, size not same totalsize:" + totalSize + " currentsize:" + currentSize));
                    return null;
                }
            } catch (MalformedURLException e) {
                Crashlytics.log(Log.DEBUG, "tysitedebug", "downloadimage fail + " + e.getMessage());
                Crashlytics.logException(e);
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                // A partial file may exist at this point. The finally block still closes both
                // streams after this return.
                imageFile.delete();
                Crashlytics.log(Log.DEBUG, "tysitedebug", "downloadimage fail + " + e.getMessage());
                Crashlytics.logException(e);
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (null != fos) {
                        fos.close();
                    }
                    if (null != is) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when the stream was fully read and the size check passed.
            return imageFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String result) {
            AsyncTaskManager.removeAsyncTask(this);
            if (result == null) {
                ToastUtil.showToast(mContext.getString(R.string.download_image_fail), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // If the activity is already destroyed, the file stays saved but neither the
                // dialog nor the media scan happens.
                if (!BaseActivity.checkIsActivityDestroy(mContext)) {
                    String tipMessage = "图片已经下载到" + result;
                    // The positive button has no listener, so it only dismisses the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.Theme_Dialog).setMessage(tipMessage).setPositiveButton(mContext.getString(R.string.iknow), null).create();
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    scanFile(new File(result));
                }
            }
        }

        // Lets the media scanner pick up the downloaded image so it shows in the gallery
        private void scanFile(File imageFile) {
            Uri localUri = Uri.fromFile(imageFile);
            Intent localIntent = new Intent();
            localIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            localIntent.setData(localUri);
            mContext.sendBroadcast(localIntent);
        }
    }
}
