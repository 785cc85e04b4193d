/*
 * Hosts one of two top-level fragments, a game module or a comic module, in the page container,
 * swaps them with a card-flip and a stepped status-bar color animation, and saves the choice
 * through ModuleConfig. On creation it reads display settings, starts a periodic first-message
 * timer, runs the start-up login (token verification, or the legacy stored username and password),
 * and opens any share link in the launch intent. A static mInstance lets other screens call static
 * helpers that forward to the game fragment, start a re-login or toggle modules while the activity
 * exists. Later intents arrive through onNewIntent and are routed to a module page, a share link,
 * a push message or an alarm. Login progress is shared through the SystemEnvirment init-logining
 * and re-logining flags, which the re-login handler and GetMessageBoardAsyncTask check or poll.
 */
package com.netease.pangu.tysite.view.activity;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.mobidroid.DATracker;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.account.Account;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.account.LoginClient;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.LoginErrorNum;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.constant.ModuleConfig;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.gameactivites.AlarmTool;
import com.netease.pangu.tysite.mediaplay.MusicDlndManager;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.mediaplay.VideoDlndManager;
import com.netease.pangu.tysite.mvp.comicmodule.ComicModuleFragment;
import com.netease.pangu.tysite.mvp.homepage.GameModuleFragment;
import com.netease.pangu.tysite.mvp.ouyu.OuYuInfoCache;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LeaveMsgInfo;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.gameactivites.Activity;
import com.netease.pangu.tysite.po.gameactivites.ActivityAll;
import com.netease.pangu.tysite.po.gameactivites.SubscribeAll;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.AppConfigManager;
import com.netease.pangu.tysite.service.PushMessageService;
import com.netease.pangu.tysite.service.http.LeaveMsgService;
import com.netease.pangu.tysite.service.http.NewsInfoService;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.service.http.UserMessageService;
import com.netease.pangu.tysite.service.tasks.EquipmentCompareAsyncTask;
import com.netease.pangu.tysite.service.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.service.tasks.GetAndShowYukaShowAsyncTask;
import com.netease.pangu.tysite.service.tasks.GetFirstMessagesTimerTask;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.SystemBarTintManager;
import com.netease.pangu.tysite.utils.TaskUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;
import com.netease.pangu.tysite.view.activity.leavemsg.LeaveMessageBoardActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;
import com.netease.pangu.tysite.view.activity.web.WebActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Intent extra carrying a link from the splash screen; onCreate stores it and showSplashUrl
     * opens it shortly after the start-up login finishes.
     */
    public static final String TAG_SPLASH_URL = "tag_splash_url";
    /**
     * Holds a MenuType ordinal, both as an intent extra (toPage, onNewIntent) and as a fragment
     * argument; onNewIntent writes the requested ordinal into the target fragment's existing
     * argument bundle.
     */
    public static final String KEY_TO_SPECIAL_PAGE = "key_to_special_page";
    /**
     * ActionExecutor key for an equipment-compare action that a share link parks while nobody is
     * logged in; the start-up login's success executes it and its afterLogin removes it.
     */
    private static final String KEY_EQUIPMENT_COMPARE = "key_equipment_compare";
    /**
     * Set in onCreate and cleared in onDestroy; the static helpers reach the live activity through
     * it.
     */
    private static MainActivity mInstance;
    private static final String TAG = "MainActivity";
    private static final long QUIT_INTERVAL = 2000; // 连按两次退出应用的时间间隔
    /**
     * Time of the last Back press that only showed the exit toast; starting at 0 keeps the first
     * press outside the double-press window.
     */
    private long mLastBackButtonPressedTime = 0;
    private String mSplashUrl;
    private GetFirstMessagesTimerTask mTimerTaskGetFirstMessage;
    /**
     * True while the comic fragment is displayed; set by getInitPage, by the restore branch of
     * onCreate and by each flushView.
     */
    private boolean isComicModule = false;
    /**
     * Both fragments are built in the instance initializer below, so they exist before onCreate;
     * after a restore only the displayed one is swapped for the restored instance.
     */
    @NonNull private GameModuleFragment gameModuleFragment;
    @NonNull private ComicModuleFragment comicModuleFragment;
    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so
     * messages are handled on that thread's looper; relogin() sends message 0 and the message
     * content is not read.
     */
    private Handler mReloginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While the start-up login is still running no second login is started; only the
            // re-login flag is cleared.
            if (!SystemEnvirment.isInitLogining()) {
                LoginClient.LoginCallBack loginCallBack = new LoginClient.LoginCallBack() {

                    // Written by success or fail and read in afterLogin, which broadcasts it; it
                    // stays false unless success runs.
                    boolean isSuccess;

                    @Override
                    public void beforeLogin() {

                    }

                    @Override
                    public void afterLogin() {
                        // Clearing the flag releases GetMessageBoardAsyncTask, which waits for it
                        // before retrying; the broadcast reports the outcome to listeners of the
                        // toolbox relogin action.
                        SystemEnvirment.setIsReLogining(false);
                        Intent intent = new Intent("action_relogin_result_toolbox");
                        intent.putExtra("relogin_result_key", isSuccess);
                        sendBroadcast(intent);
                    }

                    @Override
                    public void success() {
                        isSuccess = true;
                        SystemEnvirment.loadCurrentMainRoleInfoFromServer(true);
                    }

                    @Override
                    public void fail(int errMsgId) {
                        isSuccess = false;
                        // Codes 0 and 13 show no toast; code 13 is the one the global login
                        // listener set in initLogin answers with a dialog.
                        if (errMsgId != 0 && errMsgId != 13) {
                            ToastUtil
                                    .showToast(
                                            getString(R.string.system_lost_retry_fail)
                                                    + " "
                                                    + LoginErrorNum.getErrorDesp(Integer
                                                            .valueOf(errMsgId)), Gravity.CENTER, 0);
                        }
                    }
                };
                UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
                Account account = AccountProxy.getInstance().getCurrent();
                // A stored account with both a token and an init URS value is verified directly;
                // otherwise the legacy username and password are used.
                if (account != null && !TextUtils.isEmpty(account.getToken())
                        && !TextUtils.isEmpty(account.getInitUrs())) {
                    AccountProxy.getInstance().verify(account, loginCallBack);
                } else {
                    LogUtil.d("AccountProxy", "重新登录没有查找到记录，一般是首次兼容登录的时候失败导致，使用兼容老版本登录方式登录");
                    // With no stored user there is nothing to log in with, so the flag is cleared
                    // and a failed result is broadcast at once, so listeners are not left without
                    // an answer.
                    if (userInfo == null) {
                        LogUtil.w("AccountProxy", "relogin no useringo");
                        SystemEnvirment.setIsReLogining(false);
                        Intent intent = new Intent("action_relogin_result_toolbox");
                        intent.putExtra("relogin_result_key", false);
                        sendBroadcast(intent);
                    } else {
                        AccountProxy
                                .getInstance()
                                .requestLogin(userInfo.getUserName(), userInfo.getPassword(),
                                        loginCallBack);
                    }
                }
            } else {
                SystemEnvirment.setIsReLogining(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("tysitedebug", "MainActivity onCreate");
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_new_main);
        // On a fresh start the module comes from ModuleConfig; after a restore the FragmentManager
        // has already re-attached the previous fragment, so the matching field and isComicModule
        // are pointed at that instance instead of replacing it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.page_container, getInitPage())
                    .commit();
        } else {
            Fragment restored = getFragmentManager().findFragmentById(R.id.page_container);
            if (restored instanceof ComicModuleFragment) {
                comicModuleFragment = (ComicModuleFragment) restored;
                isComicModule = true;
            } else if (restored instanceof GameModuleFragment) {
                gameModuleFragment = (GameModuleFragment) restored;
                isComicModule = false;
            }
        }
        // Kept until the start-up login's afterLogin posts showSplashUrl.
        mSplashUrl = getIntent().getStringExtra(TAG_SPLASH_URL);

        // The timer and bar sizes are set up first, the login listener and login start next, and
        // the share link last, so an equipment link can see whether login already succeeded or
        // park its action for the login's success callback.
        initConfig();
        initLogin();
        handleShareOpen(getIntent());
    }

    /**
     * Starts with the UNKNOWN ordinal so no special page is requested; onNewIntent later edits
     * this same bundle, so the arguments must stay non-null.
     */
    private ComicModuleFragment instantiateComic() {
        ComicModuleFragment fragment = new ComicModuleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TO_SPECIAL_PAGE, MenuType.UNKNOWN.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same setup as instantiateComic for the game fragment; onNewIntent returns early if this
     * bundle is missing.
     */
    private GameModuleFragment instantiateGame() {
        GameModuleFragment fragment = new GameModuleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TO_SPECIAL_PAGE, MenuType.UNKNOWN.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    {
        // Instance initializers run during construction, before onCreate, so getInitPage and the
        // static helpers always find both fields filled.
        gameModuleFragment = instantiateGame();
        comicModuleFragment = instantiateComic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the notification guide when AppConfigManager reports it is due; dismissing the
        // dialog records it as shown.
        if (AppConfigManager.checkPushGuide(this)) {
            DialogUtils.showTipsDialog(this, null,
                    getString(R.string.open_notification_tips),
                    getString(R.string.iknow), new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AppConfigManager.pushGuideShowed(MainActivity.this);
                        }
                    });
        }

    }

    @Override
    protected void onDestroy() {
        // Cleared first so static helpers that check mInstance stop forwarding to the destroyed
        // activity.
        mInstance = null;
        mTimerTaskGetFirstMessage.stop();
        super.onDestroy();
    }

    @Deprecated
    public static void showPersonalCenterTips4() {
        if (mInstance != null) {
            mInstance.gameModuleFragment.showPersonalCenterTips4();
        }
    }

    @Deprecated
    public static void showManagePhotoCapacity(Rect anchorRect) {
        // Skipped when the anchor rectangle has zero width, as well as when no activity exists.
        if (mInstance != null && anchorRect.width() != 0) {
            mInstance.gameModuleFragment.showManagePhotoCapacityTips(anchorRect);
        }
    }

    public static void showFriendActionsTips() {
        if (mInstance != null) {
            mInstance.gameModuleFragment.showFriendActionsTips();
        }
    }

    public static void showGamePageChangeTips(Rect anchorRect, int arrowOver) {
        if (mInstance != null) {
            mInstance.gameModuleFragment.showGamePageChangeTip(anchorRect, arrowOver);
        }
    }

    /**
     * Unlike the helpers above, this one and the two that follow dereference mInstance directly,
     * so they require the activity to exist.
     */
    public static void showToolboxDataBaseTips(Rect targetRect) {
        mInstance.gameModuleFragment.showToolboxDataBaseTips(targetRect);
    }

    public static void showToolboxRankTips(Rect targetRect) {
        mInstance.gameModuleFragment.showToolboxRankTips(targetRect);
    }

    public static void showNewsInfo(NewsInfo info, boolean isFromPush,
            boolean isRefreshPage, boolean isShowReplies) {
        mInstance.gameModuleFragment.showNewsInfo(info, isFromPush, isRefreshPage, isShowReplies);
    }

    private Fragment getInitPage() {
        Fragment initFragment;
        // Stored value 2 selects the game module with the main color; any other stored value
        // selects the comic module with the blue tone. flushView writes 2 or 1 to match.
        if (ModuleConfig.getLastDisplayModule() == 2) {
            isComicModule = false;
            UIUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.common_main_color));
            initFragment = gameModuleFragment;
        } else {
            isComicModule = true;
            UIUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue_tone));
            initFragment = comicModuleFragment;
        }
        return initFragment;
    }

    private void initConfig() {
        // Runs once per creation: campaign tracking, an update check, clearing the OuYu cache and
        // rescanning local videos.
        DATracker.getInstance().enableCampaign();

        Config.checkForUpdates(this, true); // 每次启动软件检查一次版本更新

        OuYuInfoCache.clearCache();

        // 检测本地视频
        VideoDlndManager.getInstance().checkAllVideos();

        // Caches action-bar, status-bar and navigation-bar heights in SystemContext for other
        // views to read.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        SystemContext.getInstance().setActionBarHeight(
                tintManager.getConfig().getActionBarHeight());
        SystemContext.getInstance().setStatusBarHeight(
                tintManager.getConfig().getStatusBarHeight());
        SystemContext.getInstance().setNavigationBarHeight(
                tintManager.getConfig().getNavigationBarHeight());

        // Kept in a field so onDestroy can stop the same timer it started.
        mTimerTaskGetFirstMessage = new GetFirstMessagesTimerTask(
                NewsConstants.GET_FIRST_MSG_INTERVAL);
        mTimerTaskGetFirstMessage.start();
    }

    public static void toPage(Context context, int menuOrdinal) {
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP removes activities
        // stacked above an existing MainActivity. The ordinal is only read by onNewIntent, not by
        // onCreate.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(KEY_TO_SPECIAL_PAGE, menuOrdinal);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void toggle () {
        if (mInstance != null) {
            mInstance.flushView();
        }
    }

    /**
     * Both branches animate the status bar through steps mapped by mapColor over the card-flip
     * duration, so the bar color changes alongside the fragment flip. Leaving comic runs steps 7
     * down to 1 and saves module 2; leaving game runs 1 up to 7 and saves module 1.
     */
    private void flushView() {
        if (isComicModule) {
            ValueAnimator animator = ValueAnimator.ofInt(7, 6, 5, 4, 3, 2, 1);
            animator.setDuration(getResources().getInteger(R.integer.card_flip_time_full));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    UIUtil.setStatusBarColor(MainActivity.this, mapColor((int)animation.getAnimatedValue()));
                }
            });
            animator.start();
            ModuleConfig.saveLastDisplayModule(2);
            displayFragment (gameModuleFragment);
            isComicModule = false;
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(1, 2, 3, 4, 5, 6, 7);
            animator.setDuration(getResources().getInteger(R.integer.card_flip_time_full));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    UIUtil.setStatusBarColor(MainActivity.this, mapColor((int)animation.getAnimatedValue()));
                }
            });
            animator.start();
            ModuleConfig.saveLastDisplayModule(1);
            displayFragment (comicModuleFragment);
            isComicModule = true;
        }
    }

    private void displayFragment(@NonNull Fragment fragment) {
        // The replace is not added to the back stack, so Back never returns to the other module;
        // Back is handled in onKeyDown instead.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                        R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                .replace(R.id.page_container, fragment).commit();
    }

    @ColorInt
    private int mapColor (int step) {
        switch (step) {
            case 1:
                return Color.parseColor("#374051");
            case 2:
                return Color.parseColor("#39465b");
            case 3:
                return Color.parseColor("#3c506e");
            case 4:
                return Color.parseColor("#426695");
            case 5:
                return Color.parseColor("#497ec1");
            case 6:
                return Color.parseColor("#4d8ddc");
            case 7:
                return Color.parseColor("#76a6ef");
            default:
                return Color.parseColor("#374051");
        }
    }

    public static void refreshUnreadFlagByServer () {
        if (mInstance != null) {
            mInstance.gameModuleFragment.refreshUnreadFlagByServer();
        }
    }

    public static void refreshUnreadFlagByLocal () {
        if (mInstance != null) {
            mInstance.gameModuleFragment.refreshUnreadFlagByLocal();
        }
    }

    /**
     * Registers the global listener before starting verification, so a later re-login result that
     * needs the user is shown as a dialog or triggers a logout.
     */
    private void initLogin() {
        LogUtil.d("AccountProxy", "first login");
        AccountProxy.getInstance().initLastVerifyTime();

        AccountProxy.getInstance().setGlobalLoginListener(new LoginClient.GlobalLoginListener() {
            @Override
            public void afterLogin(final Account oldAccount, final int resultCode) {
                // The listener's calling thread is not fixed here, so the handling is moved onto
                // the UI thread before dialogs or fragments are touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("AccountProxy", "=============after reLogin==========");
                                // Result 13 asks the user to log in again, but only when the app
                                // is in the foreground and the login screen is not already
                                // current; otherwise the account is logged out at once. Any other
                                // code goes to loginSuccess.
                                if (resultCode == 13) {
                                    LogUtil.d("AccountProxy", "reLogin failed:" + resultCode
                                            + ",desc:"
                                            + LoginErrorNum.getErrorDesp(resultCode));
                                    boolean isForeground = TaskUtil
                                            .isRunningForeground(getApplicationContext());
                                    if (isForeground && !TaskUtil.isCurrentTask(
                                            getApplicationContext(),
                                            LoginActivity.class)) {
                                        // The message text depends on whether the old account
                                        // belongs to the YiYou platform; VerifyCallBack decides
                                        // what the buttons do with the old account.
                                        DialogActivity.show(MainActivity.this, "",
                                                AccountProxy.isYiYouPlatform(oldAccount) ? "盛天公"
                                                        + "司对该帐号的登录授权已过期\n（有效期30分钟）" : "该帐号的密码失效"
                                                        + "，请重新登录！",
                                                "重新登录", "取消", new VerifyCallBack(oldAccount));
                                    } else {
                                        logout(oldAccount);
                                    }

                                } else {
                                    loginSuccess();
                                }
                            }
                        });
                    }
                });

            }
        });
        final Account account = AccountProxy.getInstance().getCurrent();
        // beforeLogin raises the init-logining flag that the re-login handler and
        // GetMessageBoardAsyncTask check; afterLogin lowers it whatever the outcome.
        LoginClient.LoginCallBack loginCallBack = new LoginClient.LoginCallBack() {

            @Override
            public void beforeLogin() {
                SystemEnvirment.setIsInitLogining(true);
            }

            @Override
            public void afterLogin() {
                SystemEnvirment.setIsInitLogining(false);

                // 稍微延迟后显示启动页传来的链接
                final Handler handler = new Handler();
                Runnable updateThread = new Runnable() {
                    public void run() {
                        showSplashUrl();
                    }
                };
                // The splash link opens 200 ms after login ends, on the main thread, because the
                // Handler is created there.
                handler.postDelayed(updateThread, 200);

                // Removes the parked equipment-compare action: if success ran first it has already
                // executed, otherwise it is dropped without running.
                ActionExecutor.removeAction(KEY_EQUIPMENT_COMPARE);
            }

            @Override
            public void success() {
                // Success wipes the readable preferences, reloads the main role from the server
                // and runs any parked equipment comparison.
                removeLocalUser();
                SystemEnvirment.loadCurrentMainRoleInfoFromServer(true);
                ActionExecutor.execute(KEY_EQUIPMENT_COMPARE);
            }

            @Override
            public void fail(int resultCode) {
                if (resultCode != 0) {
                    // Nonzero codes other than 5001, 5000, 13 and 3 show a toast and clear the
                    // in-memory user info. Separately, 5001, 460 and 420 delete the stored user
                    // info: for example 5001 deletes it without a toast, while 460 does both.
                    if (resultCode != 5001 && resultCode != 5000 && resultCode != 13
                            && resultCode != 3) {
                        ToastUtil.showToast(
                                "登录失败 " + LoginErrorNum.getErrorDesp(resultCode),
                                Gravity.CENTER, 0);
                        LoginInfo.getInstance().setUserInfo(null); // 去除登录信息
                    }
                }
                if (resultCode == 5001 || resultCode == 460 || resultCode == 420) {
                    LoginInfo.getInstance().deleteUserInfo(); // 去除登录信息
                }
            }
        };
        if (account != null && !TextUtils.isEmpty(account.getToken())
                && !TextUtils.isEmpty(account.getInitUrs())) {
            LogUtil.d("AccountProxy", "在本地查找到记录，验证有效性");
            AccountProxy.getInstance().verify(account, loginCallBack);
        } else {
            LogUtil.d("AccountProxy", "没有查找到记录，使用兼容老版本登录方式登录");
            UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
            // No stored account or user means the user never logged in; beforeLogin never ran, so
            // the flag is lowered here.
            if (userInfo == null) {
                SystemEnvirment.setIsInitLogining(false);
                LogUtil.w("AccountProxy", "没有帐号登录过");
                // 如果没有登录过,则不操作
            } else {
                AccountProxy
                        .getInstance()
                        .requestLogin(userInfo.getUserName(), userInfo.getPassword(), loginCallBack);
            }
        }
    }

    /**
     * Rebinds push, moves activity alarms from the old subscription set to the reloaded one,
     * broadcasts success, tags crash reports with the user and refreshes the game fragment. A
     * missing user info stops it after the broadcast, so crash tagging and the fragment refresh
     * are skipped.
     */
    private void loginSuccess() {
        LogUtil.d("AccountProxy", "重新登录成功，重新绑定信息");
        PushMessageService.getInstance().bindAccount(SystemContext.getInstance().getContext());
        LogUtil.d("AccountProxy", "取消上次的活动事件");
        // The old list must be taken before readFileSystem reloads ActivityAll, so the alarms
        // cancelled are the ones set for the previous data.
        List<Activity> oldActivitys = SubscribeAll.getInstance().getAllSubscribedActivities(
                ActivityAll.getInstance());
        AlarmTool.getInstance().cancelAlarms(oldActivitys);
        LogUtil.d("AccountProxy", "刷新最新的事件");
        ActivityAll.readFileSystem();
        LogUtil.d("AccountProxy", "重新设置本地活动事件");
        List<Activity> arrSubscribedActivity = SubscribeAll.getInstance()
                .getAllSubscribedActivities(ActivityAll.getInstance());
        AlarmTool.getInstance().setAlarms(arrSubscribedActivity);

        Intent intent = new Intent("action_relogin_result_toolbox");
        intent.putExtra("relogin_result_key", true);
        sendBroadcast(intent);

        UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
        if (userInfo == null) {
            LogUtil.e("AccountProxy", "reLogin success,but the user info is null");
            return;
        }
        Crashlytics.setUserIdentifier(userInfo.getUserId());
        Crashlytics.setUserName(userInfo.getNickname());
        Crashlytics.setUserEmail(userInfo.getUserName());

        gameModuleFragment.flushGouDa();
        gameModuleFragment.checkFirstMessage();
        gameModuleFragment.flushSubscribe();
        refreshUnreadFlagByServer();
    }

    /**
     * Static so VerifyCallBack, which holds no activity reference, can call it. Local user data,
     * crash-report identity, alarms, subscriptions, unread flags, the main role and the current
     * account are reset before the push unbind, which needs the old account's username.
     */
    private static void logout(Account oldAccount) {
        LogUtil.d("AccountProxy", "密码错误,清空本地记录");
        LoginInfo.getInstance().setUserInfo(null); // 去除登录信息
        LoginInfo.getInstance().setLocalAvatarBitmap(null);

        Crashlytics.setUserIdentifier(null);
        Crashlytics.setUserName(null);
        Crashlytics.setUserEmail(null);

        // 取消订阅
        LogUtil.d("AccountProxy", "清空活动事件，重置消息红点");
        List<Activity> oldActivitys1 = SubscribeAll.getInstance().getAllSubscribedActivities(
                ActivityAll.getInstance());
        // Alarms are cancelled before the subscriptions are cleared, because the list of alarms
        // comes from those subscriptions.
        AlarmTool.getInstance().cancelAlarms(oldActivitys1);
        SubscribeAll.getInstance().clear();
        // Uses the static helper, so unread flags refresh only while an activity instance exists.
        refreshUnreadFlagByLocal();

        LogUtil.d("AccountProxy", "重置选中的账户");
        SystemEnvirment.setLocalCurrentMainRole(null);
        AccountProxy.getInstance().resetCurrent();

        // The local reset above has already run; only the push unbind needs the old account.
        if (oldAccount == null || oldAccount.getUserInfo() == null) {
            // 获取不到原来的账号，则无法执行接下来的逻辑了
            return;
        }
        // 解绑定
        LogUtil.d("AccountProxy", "解绑错误帐号的push");
        PushMessageService.getInstance().cancelBindAccount(
                SystemContext.getInstance().getContext(), oldAccount.getUserInfo().getUserName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the game module Back goes first to the fragment; if the fragment handles it the
        // activity neither exits nor shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isComicModule && gameModuleFragment.goBack()) return true;

        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long curTime = System.currentTimeMillis();
            // Exit needs two presses within 2000 ms: a press at 10000 ms shows the toast and
            // records the time, one at 11500 ms exits, but one at 12500 ms would toast again and
            // restart the window.
            if (curTime - mLastBackButtonPressedTime < QUIT_INTERVAL) {
                // 关闭之前没有被释放的资源
                MusicPlayManager.getInstance().stopMusic();
                MusicDlndManager.getInstance().cancelAllDownloadTask();
                AsyncTaskManager.cancelAllAsyncTasks();
                VideoDlndManager.getInstance().cancelAllDownloadTask();
                ToastUtil.cancelToast();

                this.finish();
            } else {
                mLastBackButtonPressedTime = curTime;
                ToastUtil.showToast(getResources().getString(R.string.clickagain_to_exit),
                        Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        // Back always returns true here, so the default Back handling never runs for it.
        return result;
    }

    @Override
    protected boolean isNeedSlideFinish() {
        // Opts this screen out of the slide-to-finish behaviour BaseActivity checks.
        return false;
    }

    public void devClick(View v) {
    }

    /**
     * Clears every key in the readable preferences file, not only the password entries.
     */
    private void removeLocalUser() {
        LogUtil.d("AccountProxy", "移除本地密码信息");
        SharedPreferences sp = SystemContext.getInstance().getReadablePreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Takes a title and a numeric news id as strings, fetches the news in the background and shows
     * it through the game fragment. It is registered with AsyncTaskManager so the double-Back exit
     * can cancel it.
     */
    private class GetNewsInfoAsyncTask extends AsyncTask<String, Void, NewsInfo> {

        private String mTitle;

        @Override
        protected void onPreExecute() {
            AsyncTaskManager.addAsyncTask(this);
        }

        @Override
        protected NewsInfo doInBackground(String... params) {
            // The title is stored but not used afterwards.
            this.mTitle = params[0];
            int tysid = -1;
            try {
                // A non-numeric id returns null, so onPostExecute shows nothing; a numeric one is
                // sent back as its parsed form, for example "0042" becomes "42".
                tysid = Integer.parseInt(params[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
            return NewsInfoService.getInstance().getNewsInfoById("" + tysid, "");
        }

        @Override
        protected void onPostExecute(NewsInfo result) {
            AsyncTaskManager.removeAsyncTask(this);
            if (result != null) {
                // Shown as not from push, without refreshing the page and without opening replies.
                showNewsInfo(result, false, false, false);
            }
        }

    }

    /**
     * A link starting with "http" opens in WebActivity; anything else must parse as a long news
     * id. Blank links do nothing.
     */
    private void showSplashUrl() {
        if (!StringUtil.isBlank(mSplashUrl)) {
            if (mSplashUrl.startsWith("http")) {
                WebActivity.show(MainActivity.this, mSplashUrl, "");
            } else {
                long tyid = -1;
                try {
                    tyid = Long.parseLong(mSplashUrl);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // On a parse failure the method returns before the reset below, so mSplashUrl
                    // keeps its value.
                    return;
                }
                NewsWebActivity.show(this, tyid, false, "latest");
            }
            // Cleared after use so a later call does not open the link again.
            mSplashUrl = null;
        }
    }

    public static void relogin() {
        if (mInstance != null) {
            // The flag is raised before the message is posted, so tasks polling isReLogining wait
            // from this moment; with no instance neither happens.
            SystemEnvirment.setIsReLogining(true);
            mInstance.mReloginHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        LogUtil.d("tysitedebug", "MainActivity onNewIntent");
        // Ordinals HOME through ME belong to the game module and Information through Poster to the
        // comic module; the requested page is written into that fragment's arguments, then the
        // modules are toggled only if the other one is showing.
        int menuOrdinal = intent.getIntExtra(KEY_TO_SPECIAL_PAGE, MenuType.UNKNOWN.ordinal());
        if (menuOrdinal >= MenuType.HOME.ordinal() && menuOrdinal <= MenuType.ME.ordinal()) {
            Bundle bundle = gameModuleFragment.getArguments();
            if (bundle != null) {
                bundle.putInt(KEY_TO_SPECIAL_PAGE, menuOrdinal);
            } else {
                // A missing argument bundle stops the request without toggling.
                return;
            }
            if (isComicModule) {
                toggle();
            }
        } else if (menuOrdinal >= MenuType.Information.ordinal() && menuOrdinal <= MenuType.Poster.ordinal()) {
            Bundle bundle = comicModuleFragment.getArguments();
            if (bundle != null) {
                bundle.putInt(KEY_TO_SPECIAL_PAGE, menuOrdinal);
            } else {
                return;
            }
            if (!isComicModule) {
                toggle();
            }
        } else {
            // Anything outside both ranges, including the UNKNOWN default, is treated as a share
            // link, a push message or an alarm.
            handleShareOpen(intent);

            if (PushMessageService.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
                navigateByPushMessage(intent);

            } else if (AlarmTool.ACTION_ALARM.equals(intent.getAction())) {
                String name = intent.getStringExtra("alarm_activity_name");
                String url = intent.getStringExtra("alarm_activity_detail");
                // Alarm intents open the activity detail page only when both the name and the
                // detail URL are present.
                if (name != null && url != null) {
                    WebActivity.show(this, url, name);
                }
            }
        }
    }

    /**
     * Only VIEW intents with data are handled; the URI host, compared ignoring case, picks the
     * target and the id comes from a query parameter.
     */
    private void handleShareOpen(Intent intent) {
        if (StringUtil.equals(Intent.ACTION_VIEW, intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                SystemContext.getInstance().trackEvent("app_fshare");
                if (StringUtil.equalsIgnoreCase("yukaxiu", uri.getHost())) {
                    GetAndShowYukaShowAsyncTask showYukaShowAsyncTask = new GetAndShowYukaShowAsyncTask(
                            MainActivity.this, "" + uri.getQueryParameter("id"), false);
                    showYukaShowAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
                    SystemContext.getInstance().trackEvent("app_fshare_ykshow");
                } else if (StringUtil.equalsIgnoreCase("news", uri.getHost())) {
                    try {
                        // Builds the same JSON shape an inner-news push carries (title and
                        // newsId), with an empty title, and reuses that handler.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("title", "");
                        jsonObject.put("newsId", "" + uri.getQueryParameter("id"));
                        handlePushMsgInnerNews(jsonObject);
                        SystemContext.getInstance().trackEvent("app_fshare_news");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (StringUtil.equalsIgnoreCase("equipment", uri.getHost())) {
                    final String gbid = uri.getQueryParameter("gbId");
                    ActionExecutor.ActionRunnable runnable = new ActionExecutor.ActionRunnable() {
                        @Override
                        public void run() {
                            SystemContext.getInstance().trackEvent("roleequip_vs");
                            EquipmentCompareAsyncTask equipmentCompareAsyncTask = new EquipmentCompareAsyncTask(
                                    MainActivity.this, gbid, true, true);
                            equipmentCompareAsyncTask
                                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
                        }
                    };
                    // Without a gbId the person center is selected; with one the comparison runs
                    // now if logged in, or is parked under KEY_EQUIPMENT_COMPARE for the start-up
                    // login's success.
                    if (TextUtils.isEmpty(gbid)) {
                        // 没有gbid，显示当角色中心
                        gameModuleFragment.selectPersonCenter();
                    } else {
                        if (!LoginInfo.getInstance().isLoginSuccess()) {
                            ActionExecutor.addAction(KEY_EQUIPMENT_COMPARE, runnable);
                        } else {
                            runnable.run();
                        }
                        SystemContext.getInstance().trackEvent("app_fshare_roleequip");
                    }
                }
            }
        }
    }

    private void navigateByPushMessage(Intent intent) {
        // The extras hold the JSON payload ("rest"), the message type and the message id; type and
        // id default to 0 when absent.
        String json = intent.getStringExtra("rest");

        final int type = intent.getIntExtra("type", 0);
        final long userMessageId = intent.getLongExtra("msgid", 0);

        LogUtil.d(TAG, "json=" + json);
        LogUtil.d(TAG, "type=" + type);
        LogUtil.d(TAG, "msgid=" + userMessageId);
        // The read mark is sent before parsing, so it is sent even when the payload cannot be
        // handled.
        markReadedPushMsg(userMessageId);
        try {
            JSONObject jsonObject = new JSONObject(json);
            LogUtil.d("PushMessageReceiver", "navigateByPushMessage: " + jsonObject.toString());
            // Type 1 opens an in-app news item, 2 an external link or text message, 3 a message
            // board, 4 a friend's page; other types are ignored.
            switch (type) {
                case 1:
                    handlePushMsgInnerNews(jsonObject);
                    break;
                case 2:
                    handlePushMsgOutterNews(jsonObject);
                    break;
                case 3:
                    handlePushMsgMessageBoard(jsonObject);
                    break;
                case 4:
                    handleFriendOnlineRemindMessage(jsonObject);
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both fromGbId and toGbId present, non-null and non-empty; then the friend's page is
     * opened with the receiving role's gbId passed along.
     */
    private void handleFriendOnlineRemindMessage(JSONObject jsonObject) {
        if (jsonObject != null) {
            String friendGbId = null;
            String pushGbId = null;
            try {
                if (jsonObject.has("fromGbId") && !jsonObject.isNull("fromGbId")) {
                    friendGbId = jsonObject.getString("fromGbId");
                }
                if (jsonObject.has("toGbId") && !jsonObject.isNull("toGbId")) {
                    pushGbId = jsonObject.getString("toGbId");
                }
                if (!TextUtils.isEmpty(friendGbId) && !TextUtils.isEmpty(pushGbId)) {
                    GetAndShowPersonPageAsyncTask mGetPageAsyncTask = new GetAndShowPersonPageAsyncTask(
                            this, friendGbId, 0, "", pushGbId);
                    mGetPageAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理留言推送
     */
    private void handlePushMsgMessageBoard(JSONObject jsonObject) {
        try {
            LeaveMsgInfo leaveMsgInfo = (LeaveMsgInfo) JSONUtils.decodeJsonToObject(
                    LeaveMsgInfo.class, jsonObject.getJSONObject("appMessageBoard"));
            leaveMsgInfo.setOwnerServerId(jsonObject.optString("serverName", "0"));
            GetMessageBoardAsyncTask getMessageBoardAsyncTask = new GetMessageBoardAsyncTask(this,
                    leaveMsgInfo, false, false);
            getMessageBoardAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws JSONException when title or newsId is absent; both callers catch it.
     */
    private void handlePushMsgInnerNews(JSONObject jsonObject) throws JSONException {
        String title = jsonObject.getString("title");
        String tysid = jsonObject.getString("newsId");
        new GetNewsInfoAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(),
                new String[] {
                        title, tysid
                });
    }

    /**
     * A blank url opens a plain text message built from msgTitle and msgDetails. Otherwise the
     * url's parameters are checked in order tyid, glid, yldid, so a url with both tyid and glid
     * opens the tyid page. glid is the only one passed as true.
     */
    private void handlePushMsgOutterNews(JSONObject jsonObject) throws JSONException {
        String title = jsonObject.getString("title");
        String url = jsonObject.getString("url");

        if (StringUtil.isBlank(url)) {
            String msgTitle = "" + jsonObject.getString("msgTitle");
            String msgDetail = "" + jsonObject.getString("msgDetails");
            Intent intent = new Intent(this, TextMessageActivity.class);
            intent.putExtra("textmsg_tag_title", msgTitle);
            intent.putExtra("textmsg_tag_content", msgDetail);
            startActivity(intent);

        } else {
            Map<String, String> params = StringUtil.parseUrlParams(url);
            if (params.containsKey("tyid")) {
                try {
                    NewsWebActivity.show(this, Long.parseLong(params.get("tyid")), false);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (params.containsKey("glid")) {
                try {
                    NewsWebActivity.show(this, Long.parseLong(params.get("glid")), true);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (params.containsKey("yldid")) {
                try {
                    NewsWebActivity.show(this, Long.parseLong(params.get("yldid")), false);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                WebActivity.show(this, url, title, false);
            }
        }
    }

    private void markReadedPushMsg(final long userMessageId) {
        // Runs on its own thread so the service call stays off the UI thread; the result is only
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (UserMessageService.getInstance().markPushMessageReaded(userMessageId)) {
                    LogUtil.e(TAG, "mark readed push msg fail");
                } else {
                    LogUtil.d(TAG, "mark readed push msg success");
                }
            }
        }).start();
    }

    /**
     * Public and static so other screens can locate a message board; it keeps the given Context to
     * show the dialog and start the board activity.
     */
    public static class GetMessageBoardAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        Context mContext;
        LeaveMsgInfo mLeaveMsgInfo;
        RoleInfo mRoleInfo;
        boolean mIsMainRole;
        boolean mNeedDialog;

        ProgressDialog mProgressDialog;

        public GetMessageBoardAsyncTask(Context context, LeaveMsgInfo leaveMsgInfo,
                boolean isMainRole, boolean needDialog) {
            mLeaveMsgInfo = leaveMsgInfo;
            this.mContext = context;
            this.mIsMainRole = isMainRole;
            this.mNeedDialog = needDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mNeedDialog) {
                mProgressDialog = DialogUtils.showProgressDialog(this.mContext, "", "正在定位留言板...");
            }
        }

        @Override
        protected HttpResult doInBackground(Void... params) {

            // Polls every 20 ms on the background thread until the start-up login ends, so the
            // main role is read after login has had a chance to set it.
            while (SystemEnvirment.isInitLogining()) {
                SystemClock.sleep(20);
            }
            mRoleInfo = SystemEnvirment.getCurrentMainRole();
            // For the main role, a missing role triggers a role-list fetch that sets it; if it is
            // still missing the task ends with a null result. Otherwise a role is built from the
            // message owner's gbId and server.
            if (mIsMainRole) {
                if (mRoleInfo == null) {
                    RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1); // 获取服务器角色列表，会自动设置
                                                                                     // mainRole
                    mRoleInfo = SystemEnvirment.getCurrentMainRole(); // 重新取
                    if (mRoleInfo == null) {
                        return null;
                    }
                }
            } else {
                mRoleInfo = new RoleInfo();
                mRoleInfo.setGbId(mLeaveMsgInfo.getOwnerGbId());
                mRoleInfo.setServer(mLeaveMsgInfo.getOwnerServerId());
            }
            HttpResult result = LeaveMsgService.getInstance().getAndLocateLeaveMsg(mRoleInfo.getServer(),
                    mLeaveMsgInfo.getMsgDbId(), mLeaveMsgInfo.getOwnerGbId());
            // 需要重试时，等待重新登录结束后再查询一次
            if (result != null && result.resCode == 11) {
                // Waits for any re-login to finish, then retries once; a second code 11 is
                // returned as is.
                while (SystemEnvirment.isReLogining()) {
                    SystemClock.sleep(20);
                }
                result = LeaveMsgService.getInstance().getAndLocateLeaveMsg(mRoleInfo.getServer(),
                        mLeaveMsgInfo.getMsgDbId(), mLeaveMsgInfo.getOwnerGbId());
            }

            return result;
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            if (mNeedDialog) {
                DialogUtils.dismissDialog(mProgressDialog);
            }
            // Error tips are shown first; only result codes 0 and 40015 go on to open the board.
            HttpUpDownUtil.checkAndTipsError("获取留言消息失败！", result);
            if (result == null
                    || (result.resCode != 0 && result.resCode != 40015)) {
                return;
            }
            int firstOffset;
            int innerOffset;
            int totalCount;
            int currentconfig;
            String ownerNickName;
            List<LeaveMsgInfo> list;
            try {
                JSONObject jsonObject = new JSONObject(result.data);

                firstOffset = jsonObject.optInt("offset", 0);
                // Missing fields take defaults: offset 0, position -1, total 0, config 0, and a
                // default nickname; a missing or bad list stops here.
                innerOffset = jsonObject.optInt("position", -1);
                totalCount = jsonObject.optInt("totalCount", 0);
                currentconfig = jsonObject.optInt("smconfig", 0);
                ownerNickName = jsonObject.optString("ownerNickName", "天谕玩家");
                list = JSONUtils.decodeJsonToList(LeaveMsgInfo.class,
                        jsonObject.getJSONArray("list"));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The board opens in locate mode with the located page, the position within it and the
            // owner's nickname wrapped in a fresh UserInfo.
            Intent intent = new Intent(mContext, LeaveMessageBoardActivity.class);
            intent.putExtra("tag_role_info", mRoleInfo);
            UserInfo userInfo = new UserInfo();
            userInfo.setNickname(ownerNickName);
            intent.putExtra("tag_player_info", userInfo);
            intent.putExtra("tag_first_offset", firstOffset);
            intent.putExtra("tag_inner_offset", innerOffset);
            intent.putExtra("tag_total_count", totalCount);
            intent.putExtra("tag_is_from_locate", true);
            intent.putExtra("tag_current_config", currentconfig);
            intent.putExtra("tag_list_message", (Serializable) list);
            mContext.startActivity(intent);
        }

    }

    /**
     * Static, so it keeps no reference to MainActivity. Cancel does nothing, dismissal logs the
     * old account out, and confirmation tries third-party login first.
     */
    private static class VerifyCallBack implements DialogActivity.OnCallBackListener {
        private static final long serialVersionUID = -4765045881805104655L;
        private Account account;

        VerifyCallBack(Account account) {
            this.account = account;
        }

        @Override
        public void negative(@NotNull Context context) {

        }

        @Override
        public void dismiss(@NotNull Context context) {
            logout(account);
        }

        @Override
        public void positive(@NotNull Context context) {
            if (!AccountProxy.getInstance().toThirdPartLogin(
                    (android.app.Activity)context, account)) {
                // Falls back to the login screen with start_from 6, pre-filling the old username
                // when it is known.
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("start_from", 6);
                if (account != null && account.getUserInfo() != null) {
                    intent.putExtra("current_user_name_tag", account
                            .getUserInfo().getUserName());
                }
                context.startActivity(intent);
            }
        }
    }
}
