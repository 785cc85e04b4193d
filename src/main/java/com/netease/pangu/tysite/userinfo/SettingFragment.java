/*
 * Settings screen fragment: it shows a list of setting rows, sends taps to other screens, and
 * measures and clears the WebView cache. onCreateView binds the row views, and onActivityCreated
 * then attaches one shared click listener and fills each row's title and tip, so inflation must
 * come first. onResume reads the login state from the LoginInfo singleton to show the account
 * avatar and to show or hide the rows that need a login. onFragmentSelected recomputes the cache
 * size tip. Clearing asks for confirmation, deletes two WebView databases and three cache
 * directories recursively, then refreshes that tip.
 */
package com.netease.pangu.tysite.userinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.common.FeedbackActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.AccountManagerActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.userinfo.tasks.StatementAsyncTask;
import com.netease.pangu.tysite.userinfo.view.ViewSettingItem;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.WebActivity;

import java.io.File;

/**
 * 设置界面
 */
public class SettingFragment extends BaseFragment {

    private ViewSettingItem mSettingCheckup;
    private ViewSettingItem mSettingAbout;
    private ViewSettingItem mSettingMyInfo;
    private ViewSettingItem mSettingAddress;
    private ViewSettingItem mSettingSevice;
    private ViewSettingItem mSettingFeedback;
    private ViewSettingItem mSettingMessage;
    private ViewSettingItem mSettingNightMode;
    private ViewSettingItem mSettingClearCache;
    private ViewSettingItem mSettingAccountManager;
    private ViewSettingItem mSettingSensitive;
    private Button mBtnLogout;
    private UserInfo mUserInfo;
    private ImageView mIvMargin;
    /**
     * Suffixes added to the activity cache directory path; getWebCacheSize and clearWebViewCache
     * both use this pair, so the size shown matches what gets deleted.
     */
    private final static String WEBCACHE1 = "/webviewCacheChromium";
    private final static String WEBCACHE2 = "/webviewCacheChromiumStaging";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One listener serves every row and tells them apart by view id, so a row's id in the
        // layout must match a case in itemClickListener to do anything.
        mSettingMyInfo.setOnClickListener(itemClickListener);
        mSettingAddress.setOnClickListener(itemClickListener);
        mSettingMessage.setOnClickListener(itemClickListener);
        mSettingSensitive.setOnClickListener(itemClickListener);
        mSettingNightMode.setOnClickListener(itemClickListener);
        mSettingAccountManager.setOnClickListener(itemClickListener);
        mSettingClearCache.setOnClickListener(itemClickListener);
        mSettingCheckup.setOnClickListener(itemClickListener);
        mSettingSevice.setOnClickListener(itemClickListener);
        mSettingAbout.setOnClickListener(itemClickListener);
        mSettingFeedback.setOnClickListener(itemClickListener);
        mBtnLogout.setOnClickListener(itemClickListener);

        // Tip for the update row; if Config.getAppVersion returns 2.0, the tip reads 当前版本V2.0.
        String versionText = "当前版本V" + Config.getAppVersion(getActivity());

        mSettingMyInfo.initView("个人资料", "", false, null);
        // Unlike the other rows, the account row uses the title-only initView overload; its right
        // side is the avatar image that fillAccountFunc fills.
        mSettingAccountManager.initView("帐号管理");
        mSettingAddress.initView("个人地址", "", false, null);
        mSettingMessage.initView("消息设置", "", false, null);
        mSettingSensitive.initView("隐私设置", "", false, null);
        mSettingNightMode.initView("夜间模式", "", false, null);
        // The size is computed on the UI thread by walking the cache directories; refresh
        // recomputes it when the tab is selected and after clearing.
        mSettingClearCache.initView("清除缓存", getWebCacheSize(), false, null);
        mSettingCheckup.initView("检查更新", versionText, false, null);
        mSettingSevice.initView("个人信息收集清单", "", false, null);
        mSettingAbout.initView("关于《天谕网游助手》", "功能介绍", false, null);
        mSettingFeedback.initView("意见反馈", "", false, null);
        // onResume reads the user again, so this value follows logins and logouts made on other
        // screens.
        mUserInfo = LoginInfo.getInstance().getUserInfo();
    }

    /**
     * 填充账号管理功能的右侧头像
     */
    private void fillAccountFunc() {
        // Read fresh on each call rather than taken from mUserInfo, so a login or logout on
        // another screen shows when onResume runs this.
        UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
        if (userInfo == null) {
            // Logged out: the avatar slot is hidden but keeps its space, because INVISIBLE is used
            // rather than GONE.
            mSettingAccountManager.getIvTips().setVisibility(View.INVISIBLE);
        } else {
            mSettingAccountManager.getIvTips().setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                // Requests a 180x180 thumbnail address for the avatar through
                // StringUtil.getNosThumbnailUrl and shows it with rounded corners, using the
                // default avatar as placeholder.
                GlideImageLoader.getInstance().displayRoundCorner(getActivity(), StringUtil.getNosThumbnailUrl(userInfo.getAvatar(), "y", 180, 180), mSettingAccountManager.getIvTips(), R.drawable.default_pcenter_avatar, true);
            } else {
                // No avatar address: show the bundled default image directly.
                mSettingAccountManager.getIvTips().setImageDrawable(getResources().getDrawable(R.drawable.default_pcenter_avatar));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to this screen, so the avatar and the row visibility follow login
        // changes made in the login or account screens.
        fillAccountFunc();
        mUserInfo = LoginInfo.getInstance().getUserInfo();
        // The message and privacy rows, and the margin image that goes with them, show only while
        // logged in; GONE also removes their space.
        if (LoginInfo.getInstance().isLoginSuccess()) {
            mSettingMessage.setVisibility(View.VISIBLE);
            mSettingSensitive.setVisibility(View.VISIBLE);
            mIvMargin.setVisibility(View.VISIBLE);
        } else {
            mSettingMessage.setVisibility(View.GONE);
            mSettingSensitive.setVisibility(View.GONE);
            mIvMargin.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids with no case here fall through the switch and do nothing.
            switch (v.getId()) {
                case R.id.setting_my_info:
                    // The profile, address, message and privacy rows each send a logged-out user
                    // to LoginActivity instead of the target screen.
                    if (!LoginInfo.getInstance().isLoginSuccess()) {
                        UIUtil.startActivity(getActivity(), LoginActivity.class);
                    } else {
                        UIUtil.startActivity(getActivity(), MineInfoActivity.class);
                    }
                    break;
                case R.id.setting_manager_account:
                    UIUtil.startActivity(getActivity(), AccountManagerActivity.class);
                    break;
                case R.id.setting_address:
                    if (!LoginInfo.getInstance().isLoginSuccess()) {
                        UIUtil.startActivity(getActivity(), LoginActivity.class);
                    } else {
                        UIUtil.startActivity(getActivity(), AddressActivity.class);
                    }
                    break;
                case R.id.setting_message:
                    if (!LoginInfo.getInstance().isLoginSuccess()) {
                        UIUtil.startActivity(getActivity(), LoginActivity.class);
                    } else {
                        gotoSettingMessageActivity();
                    }
                    break;
                case R.id.setting_display_distance:
                    if (!LoginInfo.getInstance().isLoginSuccess()) {
                        UIUtil.startActivity(getActivity(), LoginActivity.class);
                    } else {
                        gotoSettingSensitiveActivity();
                    }
                    break;
                case R.id.setting_night_mode:
                    UIUtil.startActivity(getActivity(), SettingNightModeActivity.class);
                    break;
                case R.id.setting_clear_cache:
                    clearCache();
                    break;
                case R.id.setting_checkup:
                    Config.checkForUpdates(getActivity(), false);
                    break;
                case R.id.setting_sevice://个人信息收集清单
                    // Fetches the address of the collection-list page for this device id on the
                    // shared executor; the page opens only when the result carries the success
                    // code, and a null or failed result is dropped without feedback.
                    new StatementAsyncTask(getActivity(), SystemContext.getInstance().getDeviceId(), new StatementAsyncTask.ResultListener() {
                        @Override
                        public void onResult(HttpResult result) {
                            if (result == null || result.resCode != Constants.RES_CODE_SUCC) {
                                return;
                            }
                            // result.data is used as the page address, opened without extra
                            // attached parameters.
                            WebActivity.showNoAttachParam(getActivity(), result.data, "个人信息收集清单");
                        }
                    }).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    break;
                case R.id.setting_about:
                    // The page address is built from the raw app version, so each version opens
                    // its own page.
                    String url = String.format("https://tianyu.163.com/news/app/v%s.html", Config.getAppRawVersion(getActivity()));
                    WebActivity.show(getActivity(), url, "关于");
                    break;
                case R.id.setting_feedback:
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_setting, null);
        mSettingMyInfo = (ViewSettingItem) view.findViewById(R.id.setting_my_info);
        mSettingAccountManager = (ViewSettingItem) view.findViewById(R.id.setting_manager_account);
        mSettingAddress = (ViewSettingItem) view.findViewById(R.id.setting_address);
        mSettingMessage = (ViewSettingItem) view.findViewById(R.id.setting_message);
        mSettingNightMode = (ViewSettingItem) view.findViewById(R.id.setting_night_mode);
        mSettingSensitive = (ViewSettingItem) view.findViewById(R.id.setting_display_distance);
        mSettingClearCache = (ViewSettingItem) view.findViewById(R.id.setting_clear_cache);
        mSettingCheckup = (ViewSettingItem) view.findViewById(R.id.setting_checkup);
        mSettingSevice = (ViewSettingItem) view.findViewById(R.id.setting_sevice);
        mSettingAbout = (ViewSettingItem) view.findViewById(R.id.setting_about);
        mSettingFeedback = (ViewSettingItem) view.findViewById(R.id.setting_feedback);
        mBtnLogout = (Button) view.findViewById(R.id.btn_logout);
        mIvMargin = (ImageView) view.findViewById(R.id.iv_margin);

        return view;
    }

    @Override
    protected void onFragmentSelected() {
        // Recomputes the cache size each time this tab is selected, so the tip shows any growth
        // since the last computation.
        refresh();
    }

    private void refresh() {
        mSettingClearCache.setTips(getWebCacheSize());
    }

    /**
     * 功能：跳转到消息设置Activity
     */
    private void gotoSettingMessageActivity() {
        Intent intent = new Intent(getActivity(), SettingMessageActivity.class);
        startActivity(intent);
    }

    public static final String TAG_USER_INFO = "tag_user_info";
    public static final int SETTING_TYPE_NONE = 0;
    public static final int SETTING_TYPE_MESSAGE = 1;
    public static final int SETTING_TYPE_SENSITIVE = 2;
    private static final String TAG = "SettingFragment";

    /**
     * 功能：跳转到隐私设置Activity
     */
    private void gotoSettingSensitiveActivity() {
        Intent intent = new Intent(getActivity(), SettingSensitiveActivity.class);
        startActivity(intent);
    }

    private void clearCache() {
        // Clearing runs only from the second listener, once the user confirms the dialog.
        DialogUtils.showChoiceDialog(getActivity(), true, "提示", "清除缓存会清空本地的缓存文件，您确定要继续？", "取消", "确定", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearWebViewCache();
            }
        });
    }

    public void clearWebViewCache() {
        // The database removal is wrapped so that an exception there does not stop the directory
        // deletion below.
        try {
            getActivity().getApplicationContext().deleteDatabase("webview.db");
            getActivity().getApplicationContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same three paths as getWebCacheSize; the last one is the app_webview directory under
        // the package's data directory.
        File difCacheFile = new File(getActivity().getCacheDir().getAbsolutePath() + WEBCACHE1);
        File cacheFile = new File(getActivity().getCacheDir().getAbsolutePath() + WEBCACHE2);

        String pkgName = SystemContext.getInstance().getContext().getPackageName();
        File webFile = new File("/data/data/" + pkgName + "/app_webview");

        // deleteFile logs an error for a missing path, so each path is checked first.
        if (difCacheFile.exists()) {
            deleteFile(difCacheFile);
        }

        if (cacheFile.exists()) {
            deleteFile(cacheFile);
        }

        if (webFile.exists()) {
            deleteFile(webFile);
        }

        // Recomputes the tip so the row shows the size left after deletion.
        refresh();
    }

    /**
     * Deletes a file, or deletes a directory depth-first, each child before the directory itself,
     * because File.delete fails on a non-empty directory.
     */
    public void deleteFile(File file) {
        Log.i("SettingFragment", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                // listFiles returns null when the directory cannot be read; the method then
                // returns and leaves the directory in place.
                if (files == null) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            // Removes the directory after its children, or the plain file itself.
            file.delete();
        } else {
            Log.e("SettingFragment", "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Sums FileUtils.getDirSize over the two cache directories and app_webview, then formats the
     * total with FileUtils.getFileSize; sizes of 1000, 0 and 24 bytes sum to 1024 before
     * formatting.
     */
    private String getWebCacheSize() {
        File difCacheFile = new File(getActivity().getCacheDir().getAbsolutePath() + WEBCACHE1);
        Log.e(TAG, "webviewCacheDir1 path=" + difCacheFile.getAbsolutePath());
        File cacheFile = new File(getActivity().getCacheDir().getAbsolutePath() + WEBCACHE2);
        Log.e(TAG, "webviewCacheDir2 path=" + cacheFile.getAbsolutePath());

        String pkgName = SystemContext.getInstance().getContext().getPackageName();
        File webFile = new File("/data/data/" + pkgName + "/app_webview");

        long size = 0;
        size += FileUtils.getDirSize(difCacheFile);
        size += FileUtils.getDirSize(cacheFile);
        size += FileUtils.getDirSize(webFile);

        return FileUtils.getFileSize(size);
    }
}
