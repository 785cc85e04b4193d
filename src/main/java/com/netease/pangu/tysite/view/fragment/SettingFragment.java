/*
 * Builds the settings screen. onCreateView looks up the setting rows, onActivityCreated attaches
 * one shared click listener and fills the labels and tips, and onResume updates the account avatar
 * and hides the rows that need a login when no login has succeeded. The click listener routes by
 * view id and sends logged-out users to the login screen for entries that need an account.
 * Clearing the cache asks for confirmation first. It then deletes the webview databases and three
 * webview cache directories recursively and recomputes the size shown on the clear-cache row,
 * which is also recomputed whenever the fragment is selected.
 */
package com.netease.pangu.tysite.view.fragment;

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
import com.netease.pangu.tysite.account.Account;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.AccountManagerActivity;
import com.netease.pangu.tysite.view.activity.FeedbackActivity;
import com.netease.pangu.tysite.view.activity.SettingNightModeActivity;
import com.netease.pangu.tysite.view.activity.myinfo.AddressActivity;
import com.netease.pangu.tysite.view.activity.myinfo.MineInfoActivity;
import com.netease.pangu.tysite.view.activity.myinfo.SettingMessageActivity;
import com.netease.pangu.tysite.view.activity.myinfo.SettingSensitiveActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.web.WebActivity;
import com.netease.pangu.tysite.view.views.common.ViewSettingItem;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

public class SettingFragment extends BaseFragment {
    private static final String TAG = "SettingFragment";

    public static final String TAG_USER_INFO = "tag_user_info";
    public final static int SETTING_TYPE_NONE = 0;
    public final static int SETTING_TYPE_MESSAGE = 1;
    public final static int SETTING_TYPE_SENSITIVE = 2;

    private ViewSettingItem mSettingMyInfo;
    private ViewSettingItem mSettingAccountManager;
    private ViewSettingItem mSettingAddress;
    private ViewSettingItem mSettingMessage;
    private ViewSettingItem mSettingSensitive;
    private ViewSettingItem mSettingClearCache;
    private ViewSettingItem mSettingCheckup;
    private ViewSettingItem mSettingAbout;
    private ViewSettingItem mSettingNightMode;
    private ViewSettingItem mSettingFeedback;
    private ImageView mIvMargin;

    private UserInfo mUserInfo;

    /**
     * These suffixes are appended to the activity's cache directory path. The size calculation and
     * the clearing use the same two directories plus app_webview, so the size tip covers exactly
     * what gets deleted.
     */
    private static final String WEBCACHE1 = "/webviewCacheChromium";
    private static final String WEBCACHE2 = "/webviewCacheChromiumStaging";

    /**
     * Shared by every setting row and the logout button, and the switch picks the action by the
     * clicked view's id. The personal info, address, message and privacy rows check LoginInfo
     * first and open LoginActivity instead of their own screen when no login has succeeded.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_my_info:
                    if(!LoginInfo.getInstance().isLoginSuccess()){
                        UIUtil.startActivity(getActivity(),LoginActivity.class);
                    } else {
                        UIUtil.startActivity(getActivity(),MineInfoActivity.class);
                    }
                    break;
                case R.id.setting_address:
                    if(!LoginInfo.getInstance().isLoginSuccess()){
                        UIUtil.startActivity(getActivity(),LoginActivity.class);
                    } else {
                        UIUtil.startActivity(getActivity(),AddressActivity.class);
                    }
                    break;
                case R.id.setting_message:
                    if(!LoginInfo.getInstance().isLoginSuccess()){
                        UIUtil.startActivity(getActivity(),LoginActivity.class);
                    } else {
                        gotoSettingMessageActivity();
                    }
                    break;
                case R.id.setting_night_mode:
                    UIUtil.startActivity(getActivity(),SettingNightModeActivity.class);
                    break;
                case R.id.setting_display_distance:
                    if(!LoginInfo.getInstance().isLoginSuccess()){
                        UIUtil.startActivity(getActivity(),LoginActivity.class);
                    } else {
                        gotoSettingSensitiveActivity();
                    }
                    break;
                case R.id.setting_manager_account:
                    UIUtil.startActivity(getActivity(),AccountManagerActivity.class);
                    break;
                case R.id.setting_clear_cache:
                    // 清空缓存
                    clearCache();
                    break;
                case R.id.setting_checkup:
                    // 检查更新
                    Config.checkForUpdates(getActivity(),false);
                    break;
                case R.id.setting_about:
                    // The about page address is formatted with the raw app version, so each app
                    // version opens its own page, and the last argument is the page title.
                    WebActivity.show(getActivity(), String.format("https://game.example/news/app/v%s.html", Config.getAppRawVersion(getActivity())),"关于");
                    break;
                case R.id.setting_feedback:
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    private Button mBtnLogout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters from XML are not
        // applied against the container.
        View v = inflater.inflate(R.layout.fragment_setting, null);
        mSettingMyInfo = (ViewSettingItem) v.findViewById(R.id.setting_my_info);
        mSettingAccountManager = (ViewSettingItem) v.findViewById(R.id.setting_manager_account);
        mSettingAddress = (ViewSettingItem) v.findViewById(R.id.setting_address);
        mSettingMessage = (ViewSettingItem) v.findViewById(R.id.setting_message);
        mSettingNightMode = (ViewSettingItem) v.findViewById(R.id.setting_night_mode);
        mSettingSensitive = (ViewSettingItem) v.findViewById(R.id.setting_display_distance);
        mSettingClearCache = (ViewSettingItem) v.findViewById(R.id.setting_clear_cache);
        mSettingCheckup = (ViewSettingItem) v.findViewById(R.id.setting_checkup);
        mSettingAbout = (ViewSettingItem) v.findViewById(R.id.setting_about);
        mSettingFeedback = (ViewSettingItem) v.findViewById(R.id.setting_feedback);
        mBtnLogout = (Button) v.findViewById(R.id.btn_logout);
        mIvMargin = (ImageView) v.findViewById(R.id.iv_margin);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and labels are set here rather than in onCreateView because the fragment
        // lifecycle runs onCreateView first, so every row field is already assigned.
        mSettingMyInfo.setOnClickListener(itemClickListener);
        mSettingAddress.setOnClickListener(itemClickListener);
        mSettingMessage.setOnClickListener(itemClickListener);
        mSettingSensitive.setOnClickListener(itemClickListener);
        mSettingNightMode.setOnClickListener(itemClickListener);
        mSettingAccountManager.setOnClickListener(itemClickListener);
        mSettingClearCache.setOnClickListener(itemClickListener);
        mSettingCheckup.setOnClickListener(itemClickListener);
        mSettingAbout.setOnClickListener(itemClickListener);
        mSettingFeedback.setOnClickListener(itemClickListener);
        mBtnLogout.setOnClickListener(itemClickListener);
        // The version text becomes the tip of the update-check row.
        String version = "当前版本V" + Config.getAppVersion(getActivity());
        mSettingMyInfo.initView("个人资料", "", false, null);
        mSettingAccountManager.initView("帐号管理");
        mSettingAddress.initView("个人地址", "", false, null);
        mSettingMessage.initView("消息设置", "", false, null);
        mSettingSensitive.initView("隐私设置", "", false, null);
        mSettingNightMode.initView("夜间模式", "", false, null);
        // The cache size is read from disk once here and is afterwards kept current by refresh().
        mSettingClearCache.initView("清除缓存", getWebCacheSize(), false, null);
        mSettingCheckup.initView("检查更新", version, false, null);
        mSettingAbout.initView("关于《天谕》官方APP", "功能介绍", false, null);
        mSettingFeedback.initView("意见反馈", "", false, null);
        mUserInfo = LoginInfo.getInstance().getUserInfo();
    }

    /**
     * Shows an avatar on the account-manager row only when user info is present, and otherwise
     * hides it with INVISIBLE so the row keeps its layout. The in-memory avatar bitmap is
     * preferred, drawn with rounded corners. Next comes the current account's stored avatar, which
     * is held as a hex string and converted to bytes for Glide. The default avatar drawable is the
     * last fallback.
     */
    private void fillAccountFunc() {
        if (LoginInfo.getInstance().getUserInfo() != null) {
            mSettingAccountManager.getIvTips().setVisibility(View.VISIBLE);
            if (LoginInfo.getInstance().getAvatarBitmap() != null) {
                int imageSize = getResources().getDimensionPixelOffset(R.dimen.user_homepage_image_roundcorner_size);
                RoundedBitmapDisplayer roundedBitmapDisplayer =
                        new RoundedBitmapDisplayer(imageSize, 0);
                roundedBitmapDisplayer.display(LoginInfo.getInstance().getAvatarBitmap(),
                        new ImageViewAware(mSettingAccountManager.getIvTips()), null);
            } else {
                Account account = AccountProxy.getInstance().getCurrent();
                // Each link of the chain is checked, so a missing account, missing user info or
                // empty avatar string all fall back to the default drawable.
                if (account != null && account.getUserInfo() != null && !TextUtils.isEmpty(account.getUserInfo().getAvatar())) {
                    GlideImageLoader.getInstance().displayRoundCorner(getActivity(), ImageUtils.hexStringToBytes(account.getUserInfo().getAvatar()), mSettingAccountManager.getIvTips(), R.drawable.default_pcenter_avatar, true);
                } else {
                    mSettingAccountManager.getIvTips().setImageDrawable(getResources().getDrawable(R.drawable.default_pcenter_avatar));
                }
            }
        } else {
            mSettingAccountManager.getIvTips().setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Deletion happens only in the last listener, which runs when the user picks the confirm
        // button.
        DialogUtils.showChoiceDialog(getActivity(), true,
                "提示", "清除缓存会清空本地的缓存文件，您确定要继续？", "取消", "确定", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearWebViewCache();
                    }
                });
    }


    /**
     * 清空所有缓存文件(/data/data/包名/cache/webviewCache 和 .../app_webview/目录)
     */
    public void clearWebViewCache() {
        //清空数据库缓存
        try {
            // Both database deletions share one try block, so an exception from the first skips
            // the second but does not stop the directory deletion below.
            getActivity().getApplicationContext().deleteDatabase("webview.db");
            getActivity().getApplicationContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // /data/data/包名/cache/webviewCacheChromium 和 webviewCacheChromiumStaging 目录
        File webviewCacheDir1 = new File(getActivity().getCacheDir().getAbsolutePath() + WEBCACHE1);
        File webviewCacheDir2 = new File(getActivity().getCacheDir().getAbsolutePath() + WEBCACHE2);
        // /data/data/包名/app_webview  目录
        String packageName = SystemContext.getInstance().getContext().getPackageName();
        // This path is built from a fixed /data/data prefix and the package name from
        // SystemContext, not from the activity's cache directory like the two paths above.
        File webviewCacheDir = new File("/data/data/" + packageName + "/app_webview");

        // Each directory is checked before deletion because deleteFile logs an error for a missing
        // path, so these checks keep absent directories out of the error log.
        if (webviewCacheDir1.exists()) {
            deleteFile(webviewCacheDir1);
        }
        if (webviewCacheDir2.exists()) {
            deleteFile(webviewCacheDir2);
        }
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }

        // Recomputes the size tip after deleting, so the clear-cache row reflects what is left on
        // disk.
        refresh();
    }

    /**
     * 递归删除指定目录下的文件
     *
     * @param file 目标文件
     */
    public void deleteFile(File file) {
        // Deletes depth first: for a directory every child is removed before the directory itself,
        // since File.delete removes only empty directories.
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                // listFiles returns null on an I/O error or when the listing is refused. The
                // method then returns without trying to delete this directory, leaving it in
                // place.
                if (null == files) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            // Removes the directory once its children are gone. The boolean result of delete is
            // ignored, so a failure here is not reported to the caller.
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * 返回webview缓存目录总大小
     */
    private String getWebCacheSize() {
        // /data/data/包名/cache/webviewCacheChromium 目录
        File webviewCacheDir1 = new File(getActivity().getCacheDir().getAbsolutePath() + WEBCACHE1);
        Log.e(TAG, "webviewCacheDir1 path=" + webviewCacheDir1.getAbsolutePath());
        // /data/data/包名/cache/webviewCacheChromiumStaging 目录
        File webviewCacheDir2 = new File(getActivity().getCacheDir().getAbsolutePath() + WEBCACHE2);
        Log.e(TAG, "webviewCacheDir2 path=" + webviewCacheDir2.getAbsolutePath());
        // /data/data/包名/app_webview  目录
        String packageName = SystemContext.getInstance().getContext().getPackageName();
        File webviewCacheDir = new File("/data/data/" + packageName + "/app_webview");

        // Adds the three directory sizes from FileUtils and formats the total as display text. For
        // example, sizes of 1024, 2048 and 0 bytes sum to 3072 before formatting.
        long size = FileUtils.getDirSize(webviewCacheDir1) + FileUtils.getDirSize(webviewCacheDir2) + FileUtils.getDirSize(webviewCacheDir);
        return FileUtils.getFileSize(size);
    }

    @Override
    protected void onFragmentSelected() {
        // Recomputes the cache size each time this fragment becomes the selected one, so the tip
        // stays current without waiting for a resume.
        refresh();
    }


    private void refresh() {
        // Writes the freshly computed size as the tip of the clear-cache row, reusing the same
        // calculation as onActivityCreated.
        mSettingClearCache.setTips(getWebCacheSize());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that a login or logout made in another screen is reflected here:
        // first the avatar, then the cached user info, then the rows that need a login.
        fillAccountFunc();
        mUserInfo = LoginInfo.getInstance().getUserInfo();

        if(LoginInfo.getInstance().isLoginSuccess()){
            mSettingMessage.setVisibility(View.VISIBLE);
            mSettingSensitive.setVisibility(View.VISIBLE);
            mIvMargin.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden rows and the margin image take no space
            // while logged out.
            mSettingMessage.setVisibility(View.GONE);
            mSettingSensitive.setVisibility(View.GONE);
            mIvMargin.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only from the click handler after its login check passes.
     */
    private void gotoSettingMessageActivity() {
        Intent intent = new Intent(getActivity(), SettingMessageActivity.class);
        startActivity(intent);
    }

    private void gotoSettingSensitiveActivity() {
        Intent intent = new Intent(getActivity(), SettingSensitiveActivity.class);
        startActivity(intent);
    }
}
