/*
 * Gathers app constants and the update flow: download directories under external storage,
 * addresses of the config endpoints, and readers for the app version. checkForUpdates fetches the
 * version JSON on the shared executor and compares its version with the numeric prefix of the
 * installed version name. When the server's version is newer, it shows a dialog whose listener
 * starts DownloadAsyncTask, which saves the APK and opens the system installer.
 */
package com.netease.pangu.tysite.constant;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 应用配置：版本号、下载目录、配置地址、检查更新与安装包下载
 */
public class Config {

    /* 下载目录，与Transfer归集文件的目录相同 */
    private static final String DOWNLOAD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "netease" + File.separator + "tianyu";
    public static final String PHOTO_DOWNLOAD_PATH = DOWNLOAD_ROOT_PATH + File.separator + "photo";
    /**
     * Only this path ends with a separator; the others do not, so callers join file names onto
     * them differently.
     */
    public static final String VIDEO_DOWNLOAD_PATH = DOWNLOAD_ROOT_PATH + File.separator + "video" + File.separator;
    public static final String MUSIC_DOWNLOAD_PATH = DOWNLOAD_ROOT_PATH + File.separator + "music";
    public static final String QR_DOWNLOAD_PATH = DOWNLOAD_ROOT_PATH + File.separator + "qrcode";
    /**
     * DownloadAsyncTask saves installers here under a name derived from the MD5 of the download
     * address.
     */
    public static final String APK_DOWNLOAD_PATH = DOWNLOAD_ROOT_PATH + File.separator + "apk";

    /* 启动图：{imgUrl,url,holdseconds,title} */
    public static final String URL_BOOTIMG = "https://app.example/app/config/bootimg.json";
    /* 应用配置 */
    public static final String URL_APP_CONFIG = "https://app.example/app/config/appconfig.json";
    /* 百宝箱：[{category,items[]}] */
    public static final String URL_TOOLBOX = "https://app.example/app/box/toolbox2.json";
    /* VR视频列表 */
    public static final String URL_VR_CONFIG = "https://app.example/app/box/vrvideos.json";
    /* 萌妹排行页面 */
    public static final String URL_MEMNGMEI_RANK = "https://hd.app.example/m/mengmei/rank";
    /* 最新版本：{version,url,desc,force} */
    public static final String URL_CHECK_UPDATE = "https://app.example/download/app/version.json";

    /**
     * 包中的版本名，如"1.2.0"；取不到时为空串
     */
    public static String getAppVersion(Context context) {
        // Any failure, including a null context, returns "", so getAppRawVersion can use the
        // result without a null check.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) { // 还没有context（如应用初始化早期）时同样取不到
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 包中的版本号（versionCode），用于比较工具要求的最低版本；取不到时为0
     */
    public static int getAppVersion() {
        // Uses the global context instead of a parameter, so it depends on SystemContext already
        // holding one.
        Context context = SystemContext.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) { // 还没有context（如应用初始化早期）时同样取不到
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 版本名开头的数字部分，如"1.2.0-debug"得到"1.2.0"
     */
    public static String getAppRawVersion(Context context) {
        String version = getAppVersion(context);
        // The scan stops at the first character that is neither a digit nor a dot, so "v1.2" gives
        // "" and "1.2.0.beta" gives "1.2.0.".
        int end = 0;
        while (end < version.length()
                && (Character.isDigit(version.charAt(end)) || version.charAt(end) == '.')) {
            end++;
        }
        return version.substring(0, end);
    }

    /**
     * 比较两个点分版本号，如"1.10.0" > "1.9.2"；非数字段按0处理
     */
    static int compareVersion(String v1, String v2) {
        // split drops trailing empty strings, so "1.2.0." still has three parts; missing parts
        // count as 0, which makes "1.2" equal to "1.2.0".
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // For "1.10.0" against "1.9.2", index 1 compares 10 with 9 and returns 1, whereas
            // comparing the strings would rank "1.9.2" higher.
            int n1 = i < parts1.length ? parseInt(parts1[i]) : 0;
            int n2 = i < parts2.length ? parseInt(parts2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String str) {
        try {
            // The segment is trimmed before parsing, and a segment such as "rc1" that does not
            // parse counts as 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 检查更新：有新版本时提示下载；silent为true时（启动时），已是最新或检查失败都不提示
     */
    public static void checkForUpdates(final Context context, final boolean silent) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return HttpUpDownUtil.httpGet(URL_CHECK_UPDATE, null);
            }

            @Override
            protected void onPostExecute(String result) {
                JSONObject json = null;
                // A null reply and a body that does not parse both count as a failed check.
                if (result != null) {
                    try {
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (json == null) {
                    if (!silent) {
                        ToastUtil.showToast(HttpUpDownUtil.getNetworkError(context, "检查更新失败"), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                String newVersion = json.optString("version");
                final String apkUrl = json.optString("url");
                final boolean force = json.optBoolean("force", false);
                // A missing version or address, or a version not greater than the installed one,
                // counts as up to date; for example, server "1.2.0" against installed
                // "1.2.0-debug" compares as 0, so no prompt appears.
                if (StringUtil.isBlank(newVersion) || StringUtil.isBlank(apkUrl)
                        || compareVersion(newVersion, getAppRawVersion(context)) <= 0) {
                    if (!silent) {
                        ToastUtil.showToast("已是最新版本", Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                String desc = json.optString("desc");
                DialogUtils.showChoiceDialog(context, true, "发现新版本V" + newVersion, desc,
                        "以后再说", "立即更新", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // apkUrl becomes params[0] of the task, and force decides whether
                                // its progress dialog can be cancelled.
                                new DownloadAsyncTask(force, context)
                                        .executeOnExecutor(SystemContext.getInstance().getExecutor(), apkUrl);
                            }
                        });
            }
        }.executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    /**
     * 下载安装包（参数为地址）到APK_DOWNLOAD_PATH，完成后打开安装界面。
     * 强制更新时进度框不能取消。
     */
    public static class DownloadAsyncTask extends AsyncTask<String, Void, File> {
        private final boolean mForce;
        private final Context mContext;
        private ProgressDialog mProgressDialog;

        public DownloadAsyncTask(boolean force, Context context) {
            mForce = force;
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(mContext, "", "正在下载...");
            // showProgressDialog can return null here, so the cancelable flag is set only when a
            // dialog exists.
            if (mProgressDialog != null) {
                mProgressDialog.setCancelable(!mForce);
            }
        }

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            // Naming the file after the MD5 of the address maps the same address to the same file
            // each time.
            String fileName = StringUtil.md5(url) + ".apk";
            return HttpUpDownUtil.getFile(url, APK_DOWNLOAD_PATH, fileName);
        }

        @Override
        protected void onPostExecute(File file) {
            DialogUtils.dismissDialog(mProgressDialog);
            // Both a null result and an empty file count as a failed download and show the
            // network-error text.
            if (file == null || file.length() == 0) {
                ToastUtil.showToast(HttpUpDownUtil.getNetworkError(mContext, "下载失败"), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // NEW_TASK is needed because mContext may not be an activity; the try below turns a
            // failure to open the installer into a toast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast("无法打开安装包", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }
}
