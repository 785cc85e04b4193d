/*
 * Holds app-wide services and state in one lazily created singleton. applicationInit registers the
 * HTTP client hooks, starts the account, crash and push services, and calls init, which most
 * getters depend on. init resolves storage directories with fallbacks, opens shared preferences
 * and system managers, and copies a bundled image into the external cache. It also builds the
 * image displayers, derives a hashed device id and opens three ACache stores. The remaining
 * methods are accessors and analytics helpers that forward events to DATracker or
 * TrackDerviceManager, logging most of them under the "tytrack" tag.
 */
package com.netease.pangu.tysite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.netease.mobidroid.DATracker;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.base.converter.HttpResultConverter;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.PushMessageService;
import com.netease.pangu.tysite.common.service.TrackDerviceManager;
import com.netease.pangu.tysite.common.service.Transfer;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.lib.network.NetworkClient;
import com.netease.pangu.tysite.lib.network.NetworkRegister;
import com.netease.pangu.tysite.lib.network.converter.Converter;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.utils.ACache;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.WebUtils;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.tauth.Tencent;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Fields stay null until init runs; before that, getters return null and methods that use context
 * fail.
 */
public class SystemContext {

    /**
     * 公用缓存，缓存大小为32M
     */

    private static final int COMMON_CACHE_MAX_SIZE = 1024 * 1024 * 32;
    /**
     * Common cache limits: 1024*1024*32 = 33,554,432 bytes and 2000 entries, both passed to
     * ACache.get in init.
     */
    private static final int COMMON_CACHE_MAX_COUNT = 2000;


    /**
     * 音频缓存常量定义
     */
    public static final int AUDIO_MAX_CACHE_COUNT = 500;
    /**
     * Audio cache limits: 10*1024*1024 = 10,485,760 bytes and 500 entries; the product is computed
     * as an int and widened to long, far below int overflow.
     */
    public static final long AUDIO_MAX_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * 配置文件默认缓存
     */
    public static final int CONFIG_MAX_CACHE_COUNT = 1000;
    /**
     * The config cache has the same byte limit and 1000 entries, but init places it under
     * getFilesDir rather than getCacheDir, so Android's cache clearing does not remove it.
     */
    public static final long CONFIG_MAX_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * 公用缓存名称
     */
    private static final String COMMON_CACHE_NAME = "commonCache";

    /**
     * Directory names under the internal cache or files directory; each ACache store uses its own
     * directory.
     */
    private static final String AUDIO_CACHE_NAME = "recordCache";

    private static final String CONFIG_CACHE_NAME = "configCache";


    private ACache mCache;

    private ACache mAudioCache;

    private ACache mConfigCache;

    /**
     * Set by the first upLbs call and never cleared; it lives only in memory, so the location
     * event is sent at most once per process.
     */
    private boolean isUpLbs = false;

    /**
     * Asset name that copyFlagToCache copies into the external cache directory and that
     * getCacheTYFlagFilePath points to.
     */
    private static final String CACHE_TYFLAG_FILE_NAME = "ty_flag.png";

    /**
     * Created on first use by the synchronized getInstance.
     */
    private static SystemContext instance;


    private Context context;

    /**
     * telManager and tManager both hold the telephony service obtained in init; the call listener
     * registers on telManager, and the device id is read through tManager.
     */
    private TelephonyManager telManager;

    //app download path
    private String mMoviesDownloadPath;

    /**
     * Each download or log path is the app-specific external directory, or a hand-built fallback
     * under external storage when Android returns null.
     */
    private String mMusicDownloadPath;

    private String mLogPath;

    //external file cache path
    private String mExternalCachePath;

    //internal file cache path
    private String mInternalCachePath;

    private Executor asyncTaskExecutor;

    private SharedPreferences readablePreferences;

    private SharedPreferences settingPreferences;

    private TelephonyManager tManager;

    private WifiManager wifiManager;

    private DisplayMetrics mDisplayMetric;

    private Tencent mTencent;

    /**
     * These bar heights are not measured here; they stay 0 until a caller sets them.
     */
    private int mStatusBarHeight;

    private int mActionBarHeight;

    private int mNavigationBarHeight;

    private CircleBitmapDisplayer mCircleBitmapDisplayer;

    private RoundedBitmapDisplayer mRounderBitmapDisplayer;

    /**
     * Hash computed in init; null before init runs.
     */
    private String mDeviceId;

    /**
     * Pauses MusicPlayManager playback when the phone is ringing or off-hook; the idle state is
     * ignored, so playback is never resumed here.
     */
    private PhoneStateListener mPhoneStateListener=new PhoneStateListener(){
        public void onCallStateChanged(int preState, String num) {
            if(preState == TelephonyManager.CALL_STATE_RINGING
                    ||preState == TelephonyManager.CALL_STATE_OFFHOOK){
                //pause music
                MusicPlayManager.getInstance().pauseMusic();
            }
        }
    };

    private SystemContext() {
    }

    /**
     * Synchronization makes concurrent first calls create only one instance.
     */
    public synchronized static SystemContext getInstance() {
        if (instance == null) {
            instance = new SystemContext();
        }
        return instance;
    }

    static void applicationInit(Context app) {
        NetworkClient.register(new NetworkRegister() {
            @Override
            public String getApiServer() {
                return "https://hd.app.example";
            }

            @Override
            public Map<String, Object> getExtraParams() {
                Map<String, Object> params = new HashMap<>();
                // Each call builds a new map, so the login cookie and System.currentTimeMillis()
                // are read when NetworkClient asks for them, not fixed at registration.
                params.put("tycredidential", LoginInfo.getInstance().getUrsCookie());
                params.put("h4615timemil", System.currentTimeMillis());
                return params;
            }

            @Override
            public Map<Class<?>, Converter<?>> getConverters() {
                Map<Class<?>, Converter<?>> params = new HashMap<>();
                params.put(HttpResult.class, new HttpResultConverter());
                return params;
            }

            @Override
            public String getUserAgent() {
                return WebUtils.getUserAgent();
            }

            @Override
            public Map<String, String> getHeader() {
                // Sends the same login cookie as a header; the returned singleton map cannot be
                // modified.
                return Collections.singletonMap( "tycredidential", LoginInfo.getInstance().getUrsCookie());
            }
        });

        // Network hooks are registered first, then account, crash reporting, toast context, this
        // singleton's init, the push service and finally Transfer.execute. The push service and
        // Transfer therefore start after init has set the paths, preferences and caches.
        AccountProxy.getInstance().init(app);
        Fabric.with(app, new Crashlytics());
        CrashHandler.init(app);
        ToastUtil.setAppContext(app);
        SystemContext.getInstance().init(app);
        PushMessageService.init(app);
        Transfer.execute();
    }


    /**
     * Normally called once from applicationInit; calling it again rebuilds every field, including
     * a new thread pool and new caches.
     */
    public void init(Context context) {
        this.context = context;
        DATracker.enableTracker(this.context, "YOUR_DATRACKER_APP_KEY", Config.getAppVersion(context), "Download");
        readablePreferences = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        settingPreferences = context.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        tManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        // These calls return null when external storage is unavailable, which selects the fallback
        // branches below.
        File externalCache = context.getExternalCacheDir();
        File externalMovies = context
                .getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File externalMusic = context
                .getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File externalLog = context.getExternalFilesDir("log");
        if (externalMovies != null) {
            mMoviesDownloadPath = externalMovies.getAbsolutePath();
        } else {
            mMoviesDownloadPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            // Fallback example: the path becomes <external
            // storage>/Android/data/<package>/files/Movies, and the directory is created if it is
            // missing; the result of mkdirs is ignored.
            mMoviesDownloadPath = mMoviesDownloadPath + "/Android/data/"
                    + context.getPackageName() + "/files/"
                    + Environment.DIRECTORY_MOVIES;
            File moviesDir = new File(mMoviesDownloadPath);
            if (!moviesDir.exists()) {
                moviesDir.mkdirs();
            }
        }
        if (externalMusic != null) {
            mMusicDownloadPath = externalMusic.getAbsolutePath();
        } else {
            mMusicDownloadPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            mMusicDownloadPath = mMusicDownloadPath + "/Android/data/"
                    + context.getPackageName() + "/files/"
                    + Environment.DIRECTORY_MUSIC;
            File musicDir = new File(mMusicDownloadPath);
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
        }

        if (externalCache != null) {
            mExternalCachePath = externalCache.getAbsolutePath();
        } else {
            mExternalCachePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            // The cache fallback has no "files" segment: <external
            // storage>/Android/data/<package>/cache.
            mExternalCachePath = mExternalCachePath + "/Android/data/"
                    + context.getPackageName() + "/cache";
            File moviesDir = new File(mExternalCachePath);
            if (!moviesDir.exists()) {
                moviesDir.mkdirs();
            }
        }

        if (externalLog != null) {
            mLogPath = externalLog.getAbsolutePath();
        } else {
            mLogPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            mLogPath = mLogPath + "/Android/data/"
                    + context.getPackageName() + "/files/"
                    +"log";
            File logDir = new File(mLogPath);
            if(!logDir.exists()){
                logDir.mkdirs();
            }
        }
        mInternalCachePath = context.getCacheDir().getAbsolutePath();
        // The cached pool creates threads on demand and reuses idle ones; getExecutor hands it out
        // to callers.
        asyncTaskExecutor = Executors.newCachedThreadPool();
        //listen phone state
        try {
            // listen can throw, for example without the phone-state permission; the exception is
            // caught so that init continues.
            telManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Must run after mExternalCachePath is set above, because the copy writes into that
        // directory.
        copyFlagToCache();
        mRounderBitmapDisplayer=new RoundedBitmapDisplayer(context.getResources().getDimensionPixelOffset(R.dimen.common_corner_size));
        mCircleBitmapDisplayer = new CircleBitmapDisplayer(context.getResources().getColor(R.color.personalpage_role_back), context.getResources().getDimension(R.dimen.main_sub_head_line_width));
        // device id: md5 of IMEI + ANDROID_ID + MAC + build properties
        String deviceId = "";
        try {
            // If getDeviceId throws, that part is skipped. If it returns null, string
            // concatenation appends "null", and the same happens below for a null ANDROID_ID or
            // MAC address.
            deviceId+=getInstance().getTelephonyManager().getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceId += Settings.Secure.getString(this.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // getConnectionInfo's result is used without a null check.
        WifiInfo info = wifiManager.getConnectionInfo();
        deviceId += info.getMacAddress();
        // The Build fields follow the fixed prefix "100001"; the whole concatenated string is then
        // passed to StringUtil.md5.
        String serial = "100001" + Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.ID + Build.MODEL + Build.PRODUCT + Build.SERIAL;
        deviceId += serial;
        mDeviceId = StringUtil.md5(deviceId);
        // The caches are opened last, so getCommonCache, getAudioCache and getConfigCache return
        // null until this point.
        mCache = ACache.get(new File(this.context.getCacheDir(), COMMON_CACHE_NAME), COMMON_CACHE_MAX_SIZE, COMMON_CACHE_MAX_COUNT);
        mAudioCache = ACache.get(new File(this.context.getCacheDir(), AUDIO_CACHE_NAME), AUDIO_MAX_CACHE_SIZE, AUDIO_MAX_CACHE_COUNT);
        mConfigCache = ACache.get(new File(this.context.getFilesDir(), CONFIG_CACHE_NAME), CONFIG_MAX_CACHE_SIZE, CONFIG_MAX_CACHE_COUNT);

    }

    /**
     * Only the first call sends the latitude and longitude; later calls are ignored because
     * isUpLbs is already true.
     */
    public void upLbs(double mLatitude, double mLongitude){
        if(!isUpLbs){
            Map<String,Object> lbsparams = new HashMap<>();
            lbsparams.put("longitude",mLongitude);
            lbsparams.put("latitude",mLatitude);
            SystemContext.getInstance().trackServicesEventMap("lbs", lbsparams);
            isUpLbs = true;
        }
    }

    public void trackServicesDeviceEvent(){

        Map<String,Object> deviceparams = new HashMap<>();

        // The "" + prefix turns a null ANDROID_ID into the text "null" instead of storing a null
        // value in the map.
        deviceparams.put("androidid","" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        deviceparams.put("os_brand",Build.BRAND);
        deviceparams.put("device_name",Build.DEVICE);
        deviceparams.put("guid",Build.ID);
        deviceparams.put("os_model",Build.MODEL);
        // Build.VERSION.SDK is the API level as a string.
        deviceparams.put("os_version",Build.VERSION.SDK);
        SystemContext.getInstance().trackServicesEventMap("device_info", deviceparams);

        // Sends a second, separate "wifi" event with an empty map.
        SystemContext.getInstance().trackServicesEventMap("wifi", new HashMap<String, Object>());
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled with their data kept,
     * so those count as installed; NameNotFoundException yields false.
     */
    public boolean isApkInstalled(String packageName) {
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Copies the asset only if the target file is absent, using a 512-byte buffer; the loop stops
     * when read returns 0 or -1.
     */
    private void copyFlagToCache() {
        File cacheFlagFile = new File(mExternalCachePath, CACHE_TYFLAG_FILE_NAME);
        if (!cacheFlagFile.exists()) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = context.getAssets().open(CACHE_TYFLAG_FILE_NAME);
                fileOutputStream = new FileOutputStream(cacheFlagFile);
                byte[] temp = new byte[512];
                int read;
                while ((read = inputStream.read(temp)) > 0) {
                    fileOutputStream.write(temp, 0, read);
                }
                inputStream.close();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On IOException, the output is closed and the partial file is deleted so that the
                // next init retries the copy instead of keeping a truncated file.
                FileUtils.closeQuietly(fileOutputStream);
                cacheFlagFile.delete();
            } finally {
                // The finally block closes both streams on every path; closing an already closed
                // stream has no effect.
                FileUtils.closeQuietly(inputStream);
                FileUtils.closeQuietly(fileOutputStream);
            }
        }
    }

    public BitmapDisplayer getRounderCornerBitmapDisplayer() {
        return mRounderBitmapDisplayer;
    }

    public BitmapDisplayer getCircleBitmapDisplayer() {
        return mCircleBitmapDisplayer;
    }

    /**
     * Rebuilds the path on each call; the file may be missing if the copy failed.
     */
    public String getCacheTYFlagFilePath() {
        return new File(mExternalCachePath, CACHE_TYFLAG_FILE_NAME).getAbsolutePath();
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public String getVersionName() {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces only the context; preferences, managers and caches keep the values set in init.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public SharedPreferences getReadablePreferences() {
        return readablePreferences;
    }

    public SharedPreferences getSettingPreferences() {
        return settingPreferences;
    }

    private TelephonyManager getTelephonyManager() {
        return tManager;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public String getString(@StringRes int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Computed once and then reused. The swap makes width the shorter side: a landscape 1920x1080
     * display is stored as width 1080 and height 1920. Later rotations do not update it.
     */
    public DisplayMetrics getSystemMetric() {
        if (mDisplayMetric == null) {
            mDisplayMetric = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(mDisplayMetric);
            if (mDisplayMetric.widthPixels > mDisplayMetric.heightPixels) {
                int temp = mDisplayMetric.widthPixels;
                mDisplayMetric.widthPixels = mDisplayMetric.heightPixels;
                mDisplayMetric.heightPixels = temp;
            }
        }
        return mDisplayMetric;
    }

    public String getExternalCachePath() {
        return mExternalCachePath;
    }

    public String getInternalCachePath() {
        return mInternalCachePath;
    }

    public Executor getExecutor() {
        return asyncTaskExecutor;
    }

    public void trackEvent(String eventId) {
        // Uses the fixed default category string that trackShare also uses.
        trackEvent("\u57fa\u7840\u7edf\u8ba1", eventId);
    }

    public void trackServicesEventMap(String eventId,Map<String,Object> params) {
        TrackDerviceManager.getInstance().sendTrack(eventId,params);
    }

    public void trackEvent(String category, String eventId) {
        LogUtil.d("tytrack", "category->" + category + " , event id-> " + eventId);
        // Passes an empty label and no extras.
        DATracker.getInstance().trackEvent(eventId, category, "", null);
    }

    public void trackEvent(String category, String eventId, String datetime, String title,
                           String url, int eventEntertainMent, String img) {
        // The log prints the type in hex, but the map stores it in decimal: eventEntertainMent 16
        // appears as "0x10" in the log and as "16" under "category".
        LogUtil.d("tytrack", String.format("category:%s eventid:%s pubtime:%s title:%s type:0x%x url:%s",
                category, eventId, datetime, title, eventEntertainMent, url));
        Map<String, String> extrasMap = new HashMap<>();
        extrasMap.put("publishTime", datetime);
        extrasMap.put("title", title);
        extrasMap.put("url", url);
        extrasMap.put("category", eventEntertainMent + "");
        // A null img becomes "", so the map always has an "imageurl" entry.
        if (img != null) {
            extrasMap.put("imageurl", img);
        } else {
            extrasMap.put("imageurl", "");
        }
        DATracker.getInstance().trackEvent(eventId, category, "", extrasMap);
    }

    public void trackOuyuSeduce(String category, int eventId, String gbId, int roleGender, String userName, String serviceName) {
        LogUtil.d("tytrack", String.format(Locale.CHINA, "category:%s type:0x%x gbid:%s roleGender:%d urs:%s serverName:%s",
                category, eventId, gbId, roleGender, userName, serviceName));
        Map<String, String> extrasMap = new HashMap<>();
        // The DATracker event id is fixed at "-1". The int eventId goes into the "category" extra
        // in decimal, and "time" holds the current milliseconds.
        extrasMap.put("category", eventId + "");
        extrasMap.put("gbid", gbId);
        extrasMap.put("roleGender", roleGender + "");
        extrasMap.put("urs", userName);
        extrasMap.put("time", System.currentTimeMillis() + "");
        extrasMap.put("serverName", serviceName);
        DATracker.getInstance().trackEvent("-1", category, "", extrasMap);
    }

    public void trackFavorite(String content) {
        LogUtil.d("tytrack", "favorite->" + content);
        DATracker.getInstance().trackFavorite(content);
        // Also records a generic "tyact_favorite" event under the default category, so each
        // favorite produces two records.
        trackEvent("tyact_favorite");
    }

    public void trackComment(String content) {
        LogUtil.d("tytrack", "comment->" + content);
        // The first argument to trackComment is always empty; a generic "tyact_comment" event
        // follows.
        DATracker.getInstance().trackComment("", content);
        trackEvent("tyact_comment");
    }

    public void trackShare(String content, String from, String to) {
        LogUtil.d("tytrack", "share->content:" + content + " from:" + from + " to:" + to);
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("to", to);
        // Each share is recorded twice: once as a generic event with from/to extras, then through
        // trackShare.
        DATracker.getInstance().trackEvent("tyact_share", "\u57fa\u7840\u7edf\u8ba1", "", map);
        DATracker.getInstance().trackShare(content, from, to);
    }

    public Tencent getTencentAPI() {
        return mTencent;
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    public void setStatusBarHeight(int mStatusBarHeight) {
        this.mStatusBarHeight = mStatusBarHeight;
    }

    public int getActionBarHeight() {
        return mActionBarHeight;
    }

    public void setActionBarHeight(int mActionBarHeight) {
        this.mActionBarHeight = mActionBarHeight;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public void setNavigationBarHeight(int mNavigationBarHeight) {
        this.mNavigationBarHeight = mNavigationBarHeight;
    }

    public ACache getCommonCache() {
        return mCache;
    }

    public ACache getAudioCache() {
        return mAudioCache;
    }

    public ACache getConfigCache() {
        return mConfigCache;
    }

    public String getMusicDownloadPath() {
        return mMusicDownloadPath;
    }

    public String getMoviesDownloadPath() {
        return mMoviesDownloadPath;
    }

    public String getLogPath() {
        return mLogPath;
    }
}
