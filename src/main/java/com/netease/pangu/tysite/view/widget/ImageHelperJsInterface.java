/*
 * Exposes a download method to page script in a WebView under the name ImageHelper, which saves an
 * image from a URL to a folder on external storage. Each call checks connectivity first, then
 * hands the URL to a background task that either reuses a file already cached in that folder for
 * the same URL or fetches it with an HTTP GET. The background step returns the saved path or null,
 * and the post-execute step on the UI thread turns that into a failure toast or a dialog naming
 * the path.
 */
package com.netease.pangu.tysite.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.CachedFileHelper;
import com.netease.pangu.tysite.utils.NetworkUtil;
import com.netease.pangu.tysite.utils.ToastUtils;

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
     * Computed once when the class loads; every download goes under this folder, which is created
     * on demand.
     */
    private static final String WALLPAPER_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tianyu/download/";

    public ImageHelperJsInterface(Context context) {
        mContext = context;
    }

    /**
     * Page script reaches this through the name given in addToWebView; with no network only a
     * toast appears and no task starts.
     */
    @JavascriptInterface
    public void download(String url) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(mContext.getString(R.string.error_network), 17, 0);
        } else {
            DownloadImageTask task = new DownloadImageTask();
            // The thread pool executor lets several downloads run at once instead of queuing
            // behind each other on the serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    class DownloadImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * 将下载的图片保存本地，保存成功就返回路径，否则就返回null
         */
        protected String downloadImage(String... params) {
            // Only the first parameter is read; it is the URL passed in from download.
            String wallpaperPath = params[0];
            FileOutputStream baos = null;
            InputStream is = null;
            File file = null;
            try {
                File dir = new File(WALLPAPER_DOWNLOAD_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = CachedFileHelper.generateFileName("ty_", wallpaperPath, dir);
                // A non-null result means this URL was saved earlier, so the network is skipped
                // and that path is returned.
                String filePath = CachedFileHelper.findCachedFile("ty_", wallpaperPath, dir);
                if (null == filePath) {
                    file = new File(dir, fileName);
                    int BUFFER_SIZE = 512;
                    URL url = new URL(wallpaperPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();
                    int ret = 0;
                    // The length is -1 when the server declares none; that case skips the size
                    // check below.
                    int length = conn.getContentLength();
                    baos = new FileOutputStream(file);
                    is = conn.getInputStream();
                    byte buf[] = new byte[BUFFER_SIZE];
                    // Copies up to 512 bytes per pass until read returns -1, keeping the running
                    // total in ret.
                    do {
                        int numread = is.read(buf, 0, buf.length);
                        if (numread < 0) {
                            break;
                        }
                        baos.write(buf, 0, numread);
                        ret += numread;
                    } while (true);
                    // Example: a declared length of 2048 with only 1536 bytes read counts as
                    // truncated, so the partial file is deleted and the method falls through to
                    // return null.
                    if (length < 0 || length == ret) {
                        return file.getAbsolutePath();
                    }
                    file.delete();
                } else {
                    return filePath;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // A failure during the transfer removes the partial file so a later call does not
                // find it as cached; a malformed URL fails before anything is written.
                if (null != file) {
                    file.delete();
                }
                e.printStackTrace();
            } finally {
                // Both streams are closed on every path, including the early returns from inside
                // the try block.
                try {
                    if (null != baos) {
                        baos.close();
                    }
                    if (null != is) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * 展示结果
         */
        protected void showResult(String path) {
            if (null == path) {
                ToastUtils.showToast(mContext.getString(R.string.download_image_fail), 17, 0);
            } else {
                String msg = "图片已经下载到" + path;
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mContext)
                        .setMessage(msg)
                        .setPositiveButton(mContext.getString(R.string.iknow), null).create();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadImage(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }
    }

    /**
     * Each call registers a new instance, so page script calls ImageHelper.download with the image
     * URL.
     */
    public static void addToWebView(Context context, WebView webView) {
        webView.addJavascriptInterface(new ImageHelperJsInterface(context), "ImageHelper");
    }
}
