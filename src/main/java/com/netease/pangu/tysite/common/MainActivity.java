/*
 * Hosts one GameModuleFragment, runs the startup login, and routes incoming intents (page
 * switches, share links, push messages and alarms) to other screens. Other code reaches the
 * activity through the static mInstance, so the static helpers for tip overlays, unread flags,
 * relogin and news display do nothing while no instance is alive. Login progress is shared through
 * SystemEnvirment flags: isInitLogining covers the startup login, isReLogining covers a relogin,
 * and GetMessageBoardAsyncTask polls both before making requests. Share-link actions that need a
 * login are parked in ActionExecutor under KEY_EQUIPMENT_COMPARE or KEY_IDCARD. They run on
 * startup login success and are removed in afterLogin.
 */
package com.netease.pangu.tysite.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.mobidroid.DATracker;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.account.Account;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.account.LoginClient;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.comic.ComicActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.receiver.PushMessageReceiver;
import com.netease.pangu.tysite.common.service.AppConfigManager;
import com.netease.pangu.tysite.common.service.PushMessageService;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.constant.LoginErrorNum;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.gameactivites.AlarmTool;
import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.gameactivites.model.ActivityAll;
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll;
import com.netease.pangu.tysite.homepage.GameModuleFragment;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.mediaplay.MusicDlndManager;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.mediaplay.VideoDlndManager;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.presenter.RoleEquipPresenter;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.role.tasks.EquipmentCompareAsyncTask;
import com.netease.pangu.tysite.userinfo.LeaveMessageBoardActivity;
import com.netease.pangu.tysite.userinfo.PersonalCenterFragment;
import com.netease.pangu.tysite.userinfo.PushMessageActivity;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgInfo;
import com.netease.pangu.tysite.userinfo.service.LeaveMsgService;
import com.netease.pangu.tysite.userinfo.service.UserMessageService;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.userinfo.tasks.GetFirstMessagesTimerTask;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.SystemBarTintManager;
import com.netease.pangu.tysite.utils.TaskUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.utils.WebUtils;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.WebActivity;
import com.netease.pangu.tysite.widget.GuideShadowView;
import com.netease.pangu.tysite.yukaxiu.tasks.GetAndShowYukaShowAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * Key for a deferred equipment-compare action from handleShareOpen; the startup login callback
	 * executes it in success and removes it in afterLogin.
	 */
	private static final String KEY_EQUIPMENT_COMPARE = "key_equipment_compare";
	private static final String KEY_IDCARD = "key_idcard";
	private static final String TAG = "MainActivity";
	/**
	 * Intent extra holding a splash target, either an http URL or a numeric news id; showSplashUrl
	 * opens it 200 ms after the startup login finishes.
	 */
	public static final String TAG_SPLASH_URL = "tag_splash_url";

	/**
	 * Intent extra carrying a MenuType ordinal; it ends up in the GameModuleFragment arguments,
	 * defaulting to MenuType.UNKNOWN when absent.
	 */
	public static final String KEY_TO_SPECIAL_PAGE = "key_to_special_page";
	private GuideShadowView shadowView;

	/**
	 * Set in onCreate and cleared in onDestroy; every static helper checks it for null before
	 * touching views or the fragment.
	 */
	private static MainActivity mInstance;
	private String mSplashUrl;

	/**
	 * Together with QUIT_INTERVAL this implements double-back-to-exit in onKeyDown.
	 */
	private long mLastBackButtonPressedTime = 0;
	private static final long QUIT_INTERVAL = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("tysitedebug", "MainActivity onCreate");
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(R.layout.activity_new_main);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, and checkAndInitFragment finds it instead of creating a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content, getInitPage()).commit();
		}
		// Read before initLogin so that afterLogin's delayed showSplashUrl sees the value.
		mSplashUrl = getIntent().getStringExtra(TAG_SPLASH_URL);
		initConfig();
		initLogin();
		handleShareOpen(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The guide is recorded as shown only when the dialog is dismissed, through
		// pushGuideShowed.
		if(AppConfigManager.checkPushGuide(this)) {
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
		mInstance = null;
		// Stops the timer that initConfig created and started; onCreate always calls initConfig,
		// so the field is set by the time this runs.
		mTimerTaskGetFirstMessage.stop();
		super.onDestroy();
	}

	/**
	 * Finds the overlay once and attaches onTipsClick; later calls reuse the cached view.
	 */
	private static void checkAndFindShadowView() {
		if (mInstance != null && mInstance.shadowView == null) {
			mInstance.shadowView = (GuideShadowView) mInstance.findViewById(R.id.view_shadow);
			mInstance.shadowView.setOnClickListener(mInstance.onTipsClick);
		}
	}
	
	/**
	 * Each show*Tips helper uses the same gate: live instance, overlay found, overlay not already
	 * visible, and the guide type not yet marked by TianyuConfig.isGuideVisible. The tag stores
	 * the type so onTipsClick can mark it seen.
	 */
	public static void showPersonalCenterSwitchAccountTips() {
		if (mInstance != null) {
			checkAndFindShadowView();
			if (mInstance.shadowView != null && mInstance.shadowView.getVisibility() != View.VISIBLE
					&& !TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_PERSONALCENTER_SWITCH_ACCOUNT)) {
				mInstance.shadowView.setVisibility(View.VISIBLE);
				mInstance.shadowView.setTag(TianyuConfig.TIPS_TYPE_PERSONALCENTER_SWITCH_ACCOUNT);
				int screenWidth = SystemContext.getInstance().getSystemMetric().widthPixels;
				// The highlight spans from screen width minus the settings width to the last pixel
				// column. For example, with width 1080 and setting width 120, left is 960 and
				// right is 1079; the vertical range uses UIUtil.getDimenPixel of 16 and 34.
				Rect rect = new Rect(screenWidth
						- UIUtil.getDimenPixel(R.dimen.pcenter_right_setting_width),
						UIUtil.getDimenPixel(mInstance, 16), screenWidth - 1,
						UIUtil.getDimenPixel(mInstance, 34));

				mInstance.shadowView.setLeftBottomTips(
						rect, "点击这里切换帐号哦!\n");
			}
		}
	}
	
	/**
	 * Shows nothing until the album row, its icon and its title all have a non-zero width, meaning
	 * they have been laid out and measured.
	 */
	public static void showUserAlbumTips() {
		if (mInstance != null) {
			checkAndFindShadowView();
			if (mInstance.shadowView != null && mInstance.shadowView.getVisibility() != View.VISIBLE
					&& !TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_USER_ALBUM)) {
				View albumView = mInstance.findViewById(R.id.item_user_photo);
				if (albumView != null && albumView.getWidth() != 0) {
					View albumIcon = albumView.findViewById(R.id.iv_icon);
					if (albumIcon != null && albumIcon.getWidth() != 0) {
						View albumTitle = albumView.findViewById(R.id.tv_title);
						if (albumTitle != null && albumTitle.getWidth() != 0) {
							FragmentManager fm = mInstance.getSupportFragmentManager();
							// The personal center fragment is looked up by its canonical class
							// name as the fragment tag.
							Fragment personalCenterFragment = fm.findFragmentByTag(PersonalCenterFragment.class.getCanonicalName());
							if (personalCenterFragment != null
									&& personalCenterFragment instanceof PersonalCenterFragment) {
								View listView = (View)albumView.getParent();
								((PersonalCenterFragment) personalCenterFragment).scrollToTop();
								Rect textRect = new Rect();
								// The left edge is half the icon's left offset, and the right edge
								// adds that same half to the title's right. For example, with icon
								// left 40 and title right 300, the rect runs from 20 to 320; top
								// is list top plus row top.
								textRect.left = albumIcon.getLeft()/2;
								textRect.right = albumTitle.getRight()+albumIcon.getLeft()/2;
								textRect.top = listView.getTop()+albumView.getTop();
								textRect.bottom = textRect.top+albumView.getHeight();
								
								mInstance.shadowView.setVisibility(View.VISIBLE);
								mInstance.shadowView.setTag(TianyuConfig.TIPS_TYPE_USER_ALBUM);
				
								mInstance.shadowView.setRightTopRoundTips(
										textRect,"支持手机上传生活照");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A null rect or one with zero width is rejected, so callers must pass a measured rect.
	 */
	public static void showDailyRecommendTips(Rect rect) {
		if (mInstance != null && rect != null && rect.width() != 0) {
			checkAndFindShadowView();
			if (mInstance.shadowView != null && mInstance.shadowView.getVisibility() != View.VISIBLE
					&& !TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_DAILY_RECOMMEND)) {
				mInstance.shadowView.setVisibility(View.VISIBLE);
				mInstance.shadowView.setTag(TianyuConfig.TIPS_TYPE_DAILY_RECOMMEND);

				mInstance.shadowView.setLeftBottomOvalTips(
						rect, "每天为您寻找同服玩伴   ");
			}
		}
	}

	public static void showAuctionTips(Rect rect) {
		if (mInstance != null && rect != null && rect.width() != 0) {
			checkAndFindShadowView();
			if (mInstance.shadowView != null && mInstance.shadowView.getVisibility() != View.VISIBLE
					&& !TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_AUCTION)) {
				mInstance.shadowView.setVisibility(View.VISIBLE);
				mInstance.shadowView.setTag(TianyuConfig.TIPS_TYPE_AUCTION);

				// Picks the tip side from the rect's position. With an overlay 1080 wide,
				// rect.left 600 is at least 540, so the left-top variant is used; rect.left 100
				// gets the right-top one.
				if (rect.left >= mInstance.shadowView.getWidth() / 2) {
					mInstance.shadowView.setLeftTopCircleTips(
							rect, "随时随地可查看跨服\n拍卖行物品信息~");
				} else {
					mInstance.shadowView.setRightTopCircleTips(
							rect, "随时随地可查看跨服\n拍卖行物品信息~");
				}
			}
		}
	}

	/**
	 * newsInfo must be non-null because its URL is read. NewsWebActivity opens only when
	 * WebUtils.commonOverrideUrlLoading did not handle the URL itself.
	 */
	public static void showNewsInfo(NewsInfo newsInfo, boolean allowNewsRefresh, boolean enableVote,
			boolean enableRemark) {
		if (!ContextUtils.isFinishing(mInstance)
				&& !WebUtils.commonOverrideUrlLoading(mInstance, null, newsInfo.getNewsUrl())) {
			NewsWebActivity.show(mInstance, newsInfo, allowNewsRefresh, enableVote, enableRemark);
		}
	}

	/**
	 * Cached GameModuleFragment; every method that uses it calls checkAndInitFragment first.
	 */
	private GameModuleFragment fragment;

	/**
	 * Reuses the first GameModuleFragment already in the fragment manager, for example after
	 * recreation. Otherwise it builds a new one whose arguments carry KEY_TO_SPECIAL_PAGE from the
	 * launch intent; only onCreate's transaction adds that new one to the layout.
	 */
	private void checkAndInitFragment() {
		if (fragment == null) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			// A null fragment list is treated as empty.
			int size = fragments == null ? 0 : fragments.size();
			for (int i = 0; i < size; i++) {
				Fragment item = fragments.get(i);
				if (item != null && item instanceof GameModuleFragment) {
					fragment = (GameModuleFragment) item;
					return;
				}
			}
			if (fragment == null) {
				fragment = new GameModuleFragment();
				Bundle bundle = new Bundle();
				int toSpecialPage = getIntent().getIntExtra(KEY_TO_SPECIAL_PAGE, MenuType.UNKNOWN.ordinal());
				bundle.putInt(KEY_TO_SPECIAL_PAGE, toSpecialPage);
				fragment.setArguments(bundle);
				return;
			}
		}
	}

	private Fragment getInitPage() {
		checkAndInitFragment();
		return fragment;
	}

	private void initConfig() {
		DATracker.getInstance().enableCampaign();
		// 启动检查更新
		Config.checkForUpdates(this, true);
		VideoDlndManager.getInstance().checkAllVideos();
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// Bar heights are measured once here and cached in SystemContext for other screens.
		SystemContext.getInstance().setActionBarHeight(tintManager.getConfig().getActionBarHeight());
		SystemContext.getInstance().setStatusBarHeight(tintManager.getConfig().getStatusBarHeight());
		SystemContext.getInstance().setNavigationBarHeight(tintManager.getConfig().getNavigationBarHeight());
		mTimerTaskGetFirstMessage = new GetFirstMessagesTimerTask(NewsConstants.GET_FIRST_MSG_INTERVAL);
		mTimerTaskGetFirstMessage.start();
		// Presenter registration is handed to runOnNotMainThread so it does not run inline on the
		// main thread.
		runOnNotMainThread(new Runnable() {
			@Override
			public void run() {
				RoleEquipPresenter.Companion.getInstance().register();
			}
		});

	}

	/**
	 * Ordinals from HOME to ME open MainActivity, and ordinals from Information to Poster open
	 * ComicActivity. Any other value is ignored. FLAG_ACTIVITY_NEW_TASK lets a non-activity
	 * context start them.
	 */
	public static void toPage(Context context, int menuType) {
		if (menuType >= MenuType.HOME.ordinal() && menuType <= MenuType.ME.ordinal()) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra(KEY_TO_SPECIAL_PAGE, menuType);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else if (menuType >= MenuType.Information.ordinal() && menuType <= MenuType.Poster.ordinal()) {
			Intent intent = new Intent(context, ComicActivity.class);
			intent.putExtra(KEY_TO_SPECIAL_PAGE, menuType);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	public static void refreshUnreadFlagByServer() {
		if (mInstance != null) {
			// Makes sure the fragment field is non-null before forwarding the call.
			mInstance.checkAndInitFragment();
			mInstance.fragment.refreshUnreadFlagByServer();
		}
	}

	public static void refreshUnreadFlagForceByServer() {
		if (mInstance != null) {
			mInstance.checkAndInitFragment();
			mInstance.fragment.refreshUnreadFlagForceByServer();
		}
	}

	public static void refreshUnreadFlagByLocal() {
		if (mInstance != null) {
			mInstance.checkAndInitFragment();
			mInstance.fragment.refreshUnreadFlagByLocal();
		}
	}

	View.OnClickListener onTipsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the overlay and marks the guide type in the tag as seen, so the show*Tips
			// gates skip it afterwards. The tag is cast to Integer, so setTag must always receive
			// a TianyuConfig type constant.
			shadowView.setVisibility(View.INVISIBLE);
			if (v.getTag() != null) {
				TianyuConfig.setGuideVisible((Integer) v.getTag(), true);
			}
		}
	};

	private GetFirstMessagesTimerTask mTimerTaskGetFirstMessage;

	/**
	 * Installs the global listener first, then starts the startup login. It verifies the cached
	 * account token when one exists, and otherwise falls back to the stored user name and
	 * password.
	 */
	private void initLogin() {
		LogUtil.d("AccountProxy","first login");
		AccountProxy.getInstance().initLastVerifyTime();

		AccountProxy.getInstance().setGlobalLoginListener(new LoginClient.GlobalLoginListener() {
			@Override
			public void afterLogin(final Account preAccount, final int result) {
				// The listener may be called off the main thread, so dialogs and logout are posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.d("AccountProxy", "=============after reLogin==========");
						// Result 13 is handled as a failed relogin; every other result goes to
						// loginSuccess.
						if (result == 13) {
							LogUtil.d("AccountProxy", "reLogin failed:" + result + ",desc:"
									+ LoginErrorNum.getErrorDesp(result));

							// When the app is in the background or the login screen is already
							// current, the account is logged out silently. Otherwise a dialog is
							// shown whose VerifyCallBack either logs out or leads back to login;
							// accounts for which isYiYouPlatform holds get a different message.
							boolean isRunningBackground = !TaskUtil.isRunningForeground(getApplicationContext());
							if (isRunningBackground
									|| TaskUtil.isCurrentTask(getApplicationContext(), LoginActivity.class)) {
								logout(preAccount);
							} else {
								String msg = "该帐号的密码失效，请重新登录！";
								if (AccountProxy.isYiYouPlatform(preAccount)) {
									msg = "盛天公司对该帐号的登录授权已过期\n（有效期30分钟）";
								}
								DialogActivity.show(MainActivity.this, "", msg, "重新登录",
										"取消", new VerifyCallBack(preAccount));
							}
						} else {
							loginSuccess();
						}
					}
				});
			}
		});
		final Account cacheAccount = AccountProxy.getInstance().getCurrent();
		LoginClient.LoginCallBack loginCallBack = new LoginClient.LoginCallBack() {

			@Override
			public void beforeLogin() {
				SystemEnvirment.setIsInitLogining(true);
			}

			@Override
			public void success() {
				// On success removeLocalUser clears the stored preferences. The main role is then
				// reloaded, and any deferred share-link actions run now that login succeeded.
				removeLocalUser();
				SystemEnvirment.loadCurrentMainRoleInfoFromServer(true);
				ActionExecutor.execute(KEY_EQUIPMENT_COMPARE);
				ActionExecutor.execute(KEY_IDCARD);
			}

			@Override
			public void fail(int errorNum) {
				// Codes other than 0, 5001, 5000, 13 and 3 show a toast and clear the user info.
				// Codes 5001, 460 and 420 also delete the stored user info; for example, 460 does
				// both, while 5001 only deletes.
				if (errorNum != 0
						&& errorNum != 5001
						&& errorNum != 5000
						&& errorNum != 13
						&& errorNum != 3) {
					ToastUtil.showToast("登录失败 "
							+ LoginErrorNum.getErrorDesp(errorNum), Gravity.CENTER, Toast.LENGTH_SHORT);
					LoginInfo.getInstance().setUserInfo(null);
				}

				if (errorNum == 5001 || errorNum == 460
						|| errorNum == 420) {
					LoginInfo.getInstance().deleteUserInfo();
				}
			}

			@Override
			public void afterLogin() {
				// Clearing the init flag releases GetMessageBoardAsyncTask's wait loop.
				SystemEnvirment.setIsInitLogining(false);
				new Handler()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								showSplashUrl();
							}
						}, 200);
				// Removing the deferred actions here means any action not executed by success is
				// dropped and does not run on some later login.
				ActionExecutor.removeAction(KEY_EQUIPMENT_COMPARE);
				ActionExecutor.removeAction(KEY_IDCARD);
				SystemContext.getInstance().trackServicesDeviceEvent();
			}

		};
		AccountProxy accountProxy = AccountProxy.getInstance();
		// Verification needs both a token and an init URS; otherwise the compatibility login is
		// used.
		if (cacheAccount != null && !TextUtils.isEmpty(cacheAccount.getToken())
				&& !TextUtils.isEmpty(cacheAccount.getInitUrs())) {
			LogUtil.d("AccountProxy", "在本地查找到记录，验证有效性");
			accountProxy.verify(cacheAccount, loginCallBack);
		} else {
			LogUtil.d("AccountProxy", "没有查找到记录，使用兼容老版本登录方式登录");
			UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
			if (userInfo == null) {
				// No request is made on this branch, so no callback will clear the flag; it is
				// cleared here.
				SystemEnvirment.setIsInitLogining(false);
				LogUtil.w("AccountProxy", "没有帐号登录过");
			} else {
				accountProxy.requestLogin(userInfo.getUserName(), userInfo.getPassword(), loginCallBack);
			}
		}
	}

	/**
	 * Cancels alarms for the current subscriptions before ActivityAll reloads from the file
	 * system, then sets alarms for the reloaded list, so alarms from the old data do not linger.
	 */
	private void loginSuccess() {
		LogUtil.d("AccountProxy", "重新登录成功，重新绑定信息");
		PushMessageService.getInstance().bindAccount(SystemContext.getInstance().getContext());
		LogUtil.d("AccountProxy", "取消上次的活动事件");
		List<Activity> activityList = SubscribeAll.getInstance().getAllSubscribedActivities(
				ActivityAll.getInstance());
		AlarmTool.getInstance().cancelAlarms(activityList);

		LogUtil.d("AccountProxy", "刷新最新的事件");
		ActivityAll.readFileSystem();
		LogUtil.d("AccountProxy", "重新设置本地活动事件");
		activityList = SubscribeAll.getInstance().getAllSubscribedActivities(
				ActivityAll.getInstance());
		AlarmTool.getInstance().setAlarms(activityList);
		// 重新登录后，广播重新登录消息

		Intent intent = new Intent("action_relogin_result_toolbox");
		intent.putExtra("relogin_result_key", true);
		// Receivers of action_relogin_result_toolbox get true here; the relogin handler sends the
		// real result.
		sendBroadcast(intent);

		UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
		// When user info is present, the crash reporters are tagged with the user and the fragment
		// is refreshed.
		if (userInfo == null) {
			LogUtil.e("AccountProxy", "reLogin success,but the user info is null");
		} else {
			Crashlytics.setUserIdentifier(userInfo.getUserId());
			Crashlytics.setUserName(userInfo.getNickname());
			Crashlytics.setUserEmail(userInfo.getUserName());
			CrashHandler.setUserId(userInfo.getUserName());
			CrashHandler.setUserTag("qq:"+userInfo.getQqAcount()+",bindPhone:"+userInfo.getBindPhoneNum());
			checkAndInitFragment();
			fragment.flushGouDa();
			fragment.checkFirstMessage();
			fragment.flushSubscribe();
			refreshUnreadFlagByServer();
		}
	}

	/**
	 * Static so that VerifyCallBack can call it. refreshUnreadFlagByLocal inside is a no-op when
	 * no activity instance is alive.
	 */
	private static void logout(final Account account) {
		LogUtil.d("AccountProxy", "密码错误,清空本地记录");
		LoginInfo.getInstance().setUserInfo(null);
		Crashlytics.setUserIdentifier(null);
		Crashlytics.setUserName(null);
		Crashlytics.setUserEmail(null);
		LogUtil.d("AccountProxy", "清空活动事件，重置消息红点");
		List<Activity> activityList = SubscribeAll.getInstance().getAllSubscribedActivities(
				ActivityAll.getInstance());
		// Alarms are cancelled before SubscribeAll is cleared, because the subscribed list is
		// needed to know which alarms to cancel.
		AlarmTool.getInstance().cancelAlarms(activityList);
		SubscribeAll.getInstance().clear();
		refreshUnreadFlagByLocal();

		LogUtil.d("AccountProxy", "重置选中的账户");
		SystemEnvirment.setLocalCurrentMainRole(null);
		AccountProxy.getInstance().resetCurrent();

		// 解绑错误帐号的push
		if (account != null && account.getUserInfo() != null) {
			LogUtil.d("AccountProxy", "解绑错误帐号的push");
			PushMessageService.getInstance().cancelBindAccount(SystemContext.getInstance().getContext(),
					account.getUserInfo().getUserName());
		}
	}

	/**
	 * The first back press stores the time and shows a toast. For example, a press at 10000 ms
	 * followed by one at 11500 ms is 1500 ms apart, under 2000, so playback, downloads and tracked
	 * async tasks are stopped and the activity finishes. A second press at 12500 ms would restart
	 * the window instead. Returning true consumes the key, so the default back handling never
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - mLastBackButtonPressedTime < QUIT_INTERVAL) {

				MusicPlayManager.getInstance().stopMusic();
				MusicDlndManager.getInstance().cancelAllDownloadTask();
				AsyncTaskManager.cancelAllAsyncTasks();
				VideoDlndManager.getInstance().cancelAllDownloadTask();
				ToastUtil.cancelToast();
				finish();
			} else {
				mLastBackButtonPressedTime = currentTime;
				ToastUtil.showToast(getResources().getString(R.string.clickagain_to_exit),
						Gravity.CENTER, Toast.LENGTH_SHORT);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean isNeedSlideFinish() {
		return false;
	}

	public void devClick(View v) {
	}

	/**
	 * editor.clear() wipes every entry in the readable preferences, not just the password.
	 */
	private void removeLocalUser() {
		LogUtil.d("AccountProxy", "移除本地密码信息");
		// 移除本地密码记录
		SharedPreferences.Editor editor = SystemContext.getInstance().getReadablePreferences().edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Static nested class, so it holds only the account and not the activity; it uses whatever
	 * context the dialog passes in.
	 */
	private static class VerifyCallBack implements DialogActivity.OnCallBackListener {

		private static final long serialVersionUID = -4765045881805104655L;

		private Account account;

		VerifyCallBack(Account account) {
			this.account = account;
		}

		@Override
		public void dismiss(@NotNull Context activity) {
			// Dismissing the dialog logs out the account that failed.
			logout(account);
		}

		@Override
		public void negative(@NotNull Context activity) {
		}
	
		@Override
		public void positive(@NotNull Context activity) {
			// The context is cast to android.app.Activity, so the dialog must pass an Activity.
			// When toThirdPartLogin returns false, LoginActivity opens with start_from 6 and the
			// account's user name prefilled.
			if (!AccountProxy.getInstance().toThirdPartLogin((android.app.Activity) activity, account)) {
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("start_from", 6);
				if (account != null && account.getUserInfo() != null) {
					intent.putExtra("current_user_name_tag", account.getUserInfo().getUserName());
				}
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * A blank value does nothing, and an http prefix opens a web page. Anything else is parsed as
	 * a news id: for example, "12345" opens news 12345 with "latest". A value that does not parse
	 * returns before mSplashUrl is cleared.
	 */
	private void showSplashUrl() {
		if (StringUtil.isBlank(mSplashUrl)) {
			return;
		}

		if (mSplashUrl.startsWith("http")) {
			WebActivity.show(this, mSplashUrl, "");
		} else {
			long tyid = 0;
			try {
				tyid = Long.parseLong(mSplashUrl);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			NewsWebActivity.show(this, tyid, false, "latest");
		}

		// Cleared after showing, so the splash target opens at most once.
		mSplashUrl = null;
	}

	private Handler mReloginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only clears the relogin flag while the initial login is running. isSuccess is set by
			// success or fail before afterLogin broadcasts it.
			if (!SystemEnvirment.isInitLogining()) {
				// Runs a relogin only when no startup login is in progress; during a startup login
				// the else branch simply clears isReLogining. The callback remembers isSuccess so
				// that afterLogin can broadcast the outcome.
				LoginClient.LoginCallBack cb = new LoginClient.LoginCallBack() {
					boolean isSuccess;

					@Override
					public void beforeLogin() {

					}

					@Override
					public void afterLogin() {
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
					public void fail(int errorNum) {
						isSuccess = false;
						// Codes 0 and 13 fail without a toast; any other code shows the
						// retry-failed message with its description.
						if (errorNum == 0
								|| errorNum == 13) {
							return;
						}
						ToastUtil.showToast(
								getString(R.string.system_lost_retry_fail)
										+ " "
										+ LoginErrorNum.getErrorDesp(errorNum),
								Gravity.CENTER, Toast.LENGTH_SHORT);
					}
				};
				UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
				Account account = AccountProxy.getInstance().getCurrent();
				if (account != null && !TextUtils.isEmpty(account.getToken())
						&& !TextUtils.isEmpty(account.getInitUrs())) {
					AccountProxy.getInstance().verify(account, cb);
				} else {
					LogUtil.d("AccountProxy", "重新登录没有查找到记录，一般是首次兼容登录的时候失败导致，使用兼容老版本登录方式登录");
					// Without stored user info nothing can be requested, so the flag is cleared
					// and a false result is broadcast here directly.
					if (userInfo == null) {
						LogUtil.w("AccountProxy", "relogin no useringo");
						SystemEnvirment.setIsReLogining(false);
						Intent intent = new Intent("action_relogin_result_toolbox");
						intent.putExtra("relogin_result_key", false);
						sendBroadcast(intent);
					} else {
						AccountProxy.getInstance().requestLogin(userInfo.getUserName(),
								userInfo.getPassword(), cb);
					}
				}
			} else {
				SystemEnvirment.setIsReLogining(false);
			}
		}
	};

	/**
	 * No-op when no activity instance is alive.
	 */
	public static void relogin() {
		if (mInstance != null) {
			// Tasks that poll isReLogining, such as GetMessageBoardAsyncTask, wait until the
			// handler clears it.
			SystemEnvirment.setIsReLogining(true);
			// The flag is set before the message is posted, so pollers see it at once. The login
			// work then starts on the handler's looper, not on the caller's thread.
			mInstance.mReloginHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			LogUtil.d("tysitedebug", "MainActivity onNewIntent");
			int toSpecialPage = intent.getIntExtra(KEY_TO_SPECIAL_PAGE, MenuType.UNKNOWN.ordinal());
			// A page request updates the existing fragment's arguments bundle in place; no
			// fragment transaction is made.
			if (toSpecialPage >= MenuType.HOME.ordinal() && toSpecialPage <= MenuType.ME.ordinal()) {
				checkAndInitFragment();
				Bundle bundle = fragment.getArguments();
				// A fragment without arguments ignores the request.
				if(bundle!=null) {
					bundle.putInt(KEY_TO_SPECIAL_PAGE, toSpecialPage);
				}
			}else{
				// Share links are handled first; push and alarm actions are then checked by the
				// intent action.
				handleShareOpen(intent);
				if (PushMessageService.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
					navigateByPushMessage(intent);
				}else if(AlarmTool.ACTION_ALARM.equals(intent.getAction())){
					String activityName = intent.getStringExtra("alarm_activity_name");
					String activityDetail = intent.getStringExtra("alarm_activity_detail");
					// The alarm page opens only when both extras are present.
					if(activityName != null && activityDetail != null){
						WebActivity.show(this, activityDetail, activityName);
					}
				}
			}
		}
	}

	/**
	 * Acts only on VIEW intents that carry data. Hosts are matched case-insensitively against
	 * yukaxiu, news, equipment and idcard; any other host is only counted by the first tracking
	 * event.
	 */
	private void handleShareOpen(Intent intent){
		if (StringUtil.equals("android.intent.action.VIEW", intent.getAction())) {
			Uri data = intent.getData();
			if (data != null) {
				SystemContext.getInstance().trackEvent("app_fshare");
				if (StringUtil.equalsIgnoreCase("yukaxiu", data.getHost())) {
					GetAndShowYukaShowAsyncTask task = new GetAndShowYukaShowAsyncTask(
							this, data.getQueryParameter("id")+"", false);
					task.executeOnExecutor(SystemContext.getInstance().getExecutor());
					SystemContext.getInstance().trackEvent("app_fshare_ykshow");
				} else if (StringUtil.equalsIgnoreCase("news", data.getHost())) {
					try {
						// Builds a push-style payload with an empty title so the inner-news push
						// path can be reused.
						JSONObject object = new JSONObject();
						object.put("title", "");
						object.put("newsId", data.getQueryParameter("id")+"");
						handlePushMsgInnerNews(object);
						SystemContext.getInstance().trackEvent("app_fshare_news");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (StringUtil.equalsIgnoreCase("equipment", data.getHost())) {
					final String gbid = data.getQueryParameter("gbId");
					ActionExecutor.ActionRunnable runnable = new ActionExecutor.ActionRunnable() {
						@Override
						public void run() {
							SystemContext.getInstance().trackEvent("roleequip_vs");
							new EquipmentCompareAsyncTask(MainActivity.this, gbid,
									true, true).executeOnExecutor(SystemContext.getInstance().getExecutor());
						}
					};
					// Without a gbId the personal center is selected. With one, the compare either
					// runs now or, before login success, is parked under KEY_EQUIPMENT_COMPARE for
					// the startup login's success callback.
					if(TextUtils.isEmpty(gbid)){
						checkAndInitFragment();
						fragment.selectPersonCenter();
					}else {
						if (!LoginInfo.getInstance().isLoginSuccess()) {
							ActionExecutor.addAction(KEY_EQUIPMENT_COMPARE, runnable);
						} else {
							runnable.run();
						}
						SystemContext.getInstance().trackEvent("app_fshare_roleequip");
					}
				} else if (StringUtil.equalsIgnoreCase("idcard", data.getHost())) {
					final String gbId = data.getQueryParameter("gbId");
					// An idcard link without gbId is ignored; otherwise it follows the same
					// run-now-or-defer rule under KEY_IDCARD.
					if (!TextUtils.isEmpty(gbId)) {
						SystemContext.getInstance().trackEvent("app_fshare_roleqrcode");
						ActionExecutor.ActionRunnable runnable = new ActionExecutor.ActionRunnable() {
							@Override
							public void run() {
								GetAndShowPersonPageAsyncTask task = new GetAndShowPersonPageAsyncTask(
										MainActivity.this, "", 0, "", gbId, null);
								task.executeOnExecutor(SystemContext.getInstance().getExecutor());
							}
						};
						if (!LoginInfo.getInstance().isLoginSuccess()) {
							ActionExecutor.addAction(KEY_IDCARD, runnable);
						} else {
							runnable.run();
						}
					}
				}
			}
		}
	}

	/**
	 * The message is marked read first, on its own thread, whatever happens to the payload. The
	 * JSON is then dispatched by type, and unknown types are ignored.
	 */
	private void navigateByPushMessage(Intent intent) {
		final String json = intent.getStringExtra("rest");
		final int type = intent.getIntExtra("type", 0);
		final long msgId = intent.getLongExtra("msgid", 0);

		LogUtil.d(TAG, "json=" + json);
		LogUtil.d(TAG, "type=" + type);
		LogUtil.d(TAG, "msgid=" + msgId);

		markReadedPushMsg(msgId);
		try {
			JSONObject msgObj = new JSONObject(json);

			LogUtil.d("PushMessageReceiver", "navigateByPushMessage: " + msgObj.toString());

			switch (type) {
			case PushMessageReceiver.PUSHMSG_TYPE_INNER_NEWS:
				handlePushMsgInnerNews(msgObj);
				break;
			case PushMessageReceiver.PUSHMSG_TYPE_OUTTER_NEWS:
				handlePushMsgOutterNews(msgObj);
				break;
			case PushMessageReceiver.PUSHMSG_TYPE_MESSAGE_BOARD:
				handlePushMsgMessageBoard(msgObj);
				break;
			case PushMessageReceiver.PUSHMSG_TYPE_FRIEND_ONLINE_REMIND:
				handleFriendOnlineRemindMessage(msgObj);
				break;
			case PushMessageReceiver.PUSHMSG_TYPE_ADD_FRIEND:
				handleAddFriendMessage(msgObj);
				break;
			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void handleFriendOnlineRemindMessage(JSONObject msgObj) {
		try {
			if (msgObj != null) {
				String fromGbId = null;
				String toGbId = null;
				if (msgObj.has("fromGbId") && !msgObj.isNull("fromGbId")) {
					fromGbId = msgObj.getString("fromGbId");
				}
				if (msgObj.has("toGbId") && !msgObj.isNull("toGbId")) {
					toGbId = msgObj.getString("toGbId");
				}
				// The person page opens only when both gbIds are present and non-empty.
				if (!TextUtils.isEmpty(fromGbId) && !TextUtils.isEmpty(toGbId)) {
					GetAndShowPersonPageAsyncTask task = new GetAndShowPersonPageAsyncTask(
							MainActivity.this, fromGbId, 0, "", toGbId);
					task.executeOnExecutor(SystemContext.getInstance().getExecutor());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleAddFriendMessage(JSONObject msgObj) {
		Intent intent = new Intent(this, PushMessageActivity.class);
		intent.putExtra("tag_is_broad_msg", false);
		startActivity(intent);
	}

	private void handlePushMsgMessageBoard(JSONObject msgObj) {
		try {

			LeaveMsgInfo leaveMsgInfo = JSONUtils.decodeJsonToObject(LeaveMsgInfo.class,
					msgObj.getJSONObject("appMessageBoard"));
			// The owner server id falls back to "0" when serverName is absent.
			leaveMsgInfo.setOwnerServerId(msgObj.optString("serverName", "0"));

			// Runs without a dialog and as a non-main role, so the owner's role is built from
			// leaveMsgInfo.
			GetMessageBoardAsyncTask task = new GetMessageBoardAsyncTask(
					MainActivity.this, leaveMsgInfo, false, false);
			task.executeOnExecutor(SystemContext.getInstance().getExecutor());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both fields are required; getString throws JSONException when a key is missing, and the
	 * caller catches it.
	 */
	private void handlePushMsgInnerNews(JSONObject msgObj) throws JSONException {
		String title = msgObj.getString("title");
		String newsIdStr = msgObj.getString("newsId");
		GetNewsInfoAsyncTask task = new GetNewsInfoAsyncTask();
		task.executeOnExecutor(SystemContext.getInstance().getExecutor(), title, newsIdStr);
	}

	private void handlePushMsgOutterNews(JSONObject msgObj) throws JSONException {
		String title = msgObj.getString("title");
		String url = msgObj.getString("url");

		// A blank URL means a text message, whose title and details open in TextMessageActivity.
		if (StringUtil.isBlank(url)) {
			String msgTitle = "" + msgObj.getString("msgTitle");
			String content = "" + msgObj.getString("msgDetails");

			Intent intent = new Intent(this, TextMessageActivity.class);
			intent.putExtra("textmsg_tag_title", msgTitle);
			intent.putExtra("textmsg_tag_content", content);
			startActivity(intent);
		} else {
			// 判断是否是天谕url

			Map<String, String> pairs = StringUtil.parseUrlParams(url);
			// URL parameters are checked in the order tyid, glid, yldid. For example, a URL with
			// glid=77 opens NewsWebActivity(77, true). An id that does not parse is logged and
			// nothing opens; the generic web page is used only when none of the three keys exists.
			if (pairs.containsKey("tyid")) {
				// 天谕新闻
				try {
					String newsIdStr = pairs.get("tyid");
					long newsId = Long.parseLong(newsIdStr);
					NewsWebActivity.show(this, newsId, false);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (pairs.containsKey("glid")) {
				// 集锦
				try {
					String glidStr = pairs.get("glid");
					long glid = Long.parseLong(glidStr);
					NewsWebActivity.show(this, glid, true);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (pairs.containsKey("yldid")) {
				try {
					String newsIdStr = pairs.get("yldid");
					long newsId = Long.parseLong(newsIdStr);
					NewsWebActivity.show(this, newsId, false);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				WebActivity.show(this, url, title, false);
			}
		}
	}

	/**
	 * Registered with AsyncTaskManager in onPreExecute so that onKeyDown's cancelAllAsyncTasks can
	 * cancel it; it is unregistered in onPostExecute. Takes the title and the news id string as
	 * parameters.
	 */
	private class GetNewsInfoAsyncTask extends AsyncTask<String, Void, NewsInfo> {
		private String mTitle;

		@Override
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
		}

		@Override
		protected NewsInfo doInBackground(String... params) {
			mTitle = params[0];
			int tyid = 0;
			try {
				// Parsing normalises the id before the request; for example, "007" is sent as "7".
				// Non-numeric ids, and ids beyond the int range, give null.
				tyid = Integer.parseInt(params[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return null;
			}
			return NewsInfoService.getInstance().getNewsInfoById(tyid + "", "");
		}

		@Override
		protected void onPostExecute(NewsInfo result) {
			AsyncTaskManager.removeAsyncTask(this);
			// A null result opens nothing; otherwise the static showNewsInfo is used, so it
			// depends on mInstance.
			if (result == null)
				return;
			MainActivity.showNewsInfo(result, false, false, false);
		}
	}

	/**
	 * Runs the network call on a plain thread so the caller does not wait; the boolean only
	 * chooses which log line is written.
	 */
	private void markReadedPushMsg(final long msgId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = UserMessageService.getInstance().markPushMessageReaded(msgId);
				if (result) {
					LogUtil.e(TAG, "mark readed push msg fail");
				} else {
					LogUtil.d(TAG, "mark readed push msg success");
				}
			}
		}).start();
	}

	/**
	 * 拉取留言板信息，定位到指定留言后打开留言板
	 */
	public static class GetMessageBoardAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		/**
		 * mRoleInfo is filled in doInBackground and read in onPostExecute for the launched screen.
		 */
		LeaveMsgInfo mLeaveMsgInfo;
		// 是否是主角色逻辑
		boolean mIsMainRole;
		ProgressDialog mProgressDialog;
		Context mContext;
		boolean mNeedDialog;
		RoleInfo mRoleInfo;

		/**
		 * 
		 * @param context
		 * @param leaveMsgInfo
		 * @param isMainRole
		 *            是否是主角色逻辑
		 * @param needDialog
		 */
		public GetMessageBoardAsyncTask(Context context, LeaveMsgInfo leaveMsgInfo, boolean isMainRole,
				boolean needDialog) {
			// context must be able to start activities, and it also hosts the optional progress
			// dialog.
			mLeaveMsgInfo = leaveMsgInfo;
			mContext = context;
			mIsMainRole = isMainRole;
			mNeedDialog = needDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				mProgressDialog = DialogUtils
						.showProgressDialog(this.mContext, "", "正在定位留言板...");
			}
		}

		@Override
		protected HttpResult doInBackground(Void... aVoid) {
			// Waits in 20 ms steps until the startup login ends, so requests use its session.
			while(SystemEnvirment.isInitLogining()){
				SystemClock.sleep(20);
			}
			mRoleInfo = SystemEnvirment.getCurrentMainRole();
			if (mIsMainRole) {

				// With no cached main role, the role list is fetched and the main role re-read; if
				// it is still missing, the task returns null.
				if (mRoleInfo == null) {
					RoleService.getInstance().getRoleList(0,
							Integer.MAX_VALUE,
							-1);
					mRoleInfo = SystemEnvirment.getCurrentMainRole();
					if (mRoleInfo == null) {
						return null;
					}
				}

			} else {
				// For another player's board, a RoleInfo is built only from the message's owner
				// gbId and server id.
				mRoleInfo = new RoleInfo();
				mRoleInfo.setGbId(mLeaveMsgInfo.getOwnerGbId());
				mRoleInfo.setServer(mLeaveMsgInfo.getOwnerServerId());
			}
			HttpResult roleHttpResult = LeaveMsgService
					.getInstance()
					.getAndLocateLeaveMsg(mRoleInfo.getServer(), mLeaveMsgInfo.getMsgDbId(),
							mLeaveMsgInfo.getOwnerGbId());

			// On a no-login response the task waits until isReLogining clears, then retries once.
			// It does not start a relogin itself; if the flag was never set, the retry happens
			// immediately.
			if (roleHttpResult != null && roleHttpResult.resCode == Constants.RES_CODE_NO_LOGIN) {
				// 重登录
				while (SystemEnvirment.isReLogining()) {
					SystemClock.sleep(20);
				}
				roleHttpResult = LeaveMsgService
						.getInstance()
						.getAndLocateLeaveMsg(mRoleInfo.getServer(), mLeaveMsgInfo.getMsgDbId(),
								mLeaveMsgInfo.getOwnerGbId());
			}
			return roleHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			if (mNeedDialog) {
				DialogUtils.dismissDialog(mProgressDialog);
			}

			HttpUpDownUtil.checkAndTipsError("获取留言消息失败！", result);
			// checkAndTipsError runs first for any result. The board opens only for RES_CODE_SUCC
			// or RES_CODE_LEAVE_MSG_DELETE; null and every other code stop here.
			if (result == null || (result.resCode != Constants.RES_CODE_SUCC && result.resCode != Constants.RES_CODE_LEAVE_MSG_DELETE)) {
				return;
			}

			JSONObject json;
			int first_output_offset;
			int position;
			int totalCount;
			int smConfig;
			String ownerNickName;
			ArrayList<LeaveMsgInfo> leaveMsgInfoList;
			try {
				json = new JSONObject(result.data);
				// Missing fields default to offset 0, position -1, total 0, smconfig 0, and a
				// fallback nickname. A missing list throws and the task ends silently.
				first_output_offset = json.optInt("offset", 0);
				position = json.optInt("position", -1);
				totalCount = json.optInt("totalCount", 0);
				smConfig = json.optInt("smconfig", 0);
				ownerNickName = json.optString("ownerNickName", "天谕玩家");
				JSONArray jsonArray = json.getJSONArray("list");

				leaveMsgInfoList = JSONUtils.decodeJsonToList(LeaveMsgInfo.class,
						jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			Intent intent = new Intent(mContext, LeaveMessageBoardActivity.class);
			intent.putExtra("tag_role_info", mRoleInfo);
			// The owner is passed as a UserInfo that carries only the nickname.
			UserInfo userInfo=new UserInfo();
			userInfo.setNickname(ownerNickName);
			intent.putExtra("tag_player_info", userInfo);
			intent.putExtra("tag_first_offset",
					first_output_offset);
			intent.putExtra("tag_inner_offset",
					position);
			intent.putExtra("tag_total_count", totalCount);
			// tag_is_from_locate tells the board to open at the located message, using the offsets
			// above.
			intent.putExtra("tag_is_from_locate", true);
			intent.putExtra("tag_current_config", smConfig);

			intent.putExtra("tag_list_message", leaveMsgInfoList);
			mContext.startActivity(intent);
		}
	}
}
