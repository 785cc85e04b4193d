package com.netease.pangu.tysite.homepage;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.comment.model.CommentMessage;
import com.netease.pangu.tysite.common.DiscoverFragment;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.model.PushMessageInfo;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.toolbox.NewToolboxFragment;
import com.netease.pangu.tysite.userinfo.PersonalCenterFragment;
import com.netease.pangu.tysite.userinfo.model.GoudaMsgInfo;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgInfo;
import com.netease.pangu.tysite.userinfo.service.GoudaService;
import com.netease.pangu.tysite.userinfo.service.LeaveMsgService;
import com.netease.pangu.tysite.userinfo.service.UserMessageService;
import com.netease.pangu.tysite.utils.JSONUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 主界面：底部四个页签（首页、发现、工具、我，即 MenuType.HOME..ME），上方显示对应的页面。
 * 页签上的小红点由本地记录的“已读到的最新 id”与服务器最新 id 比较得出。
 * 参数 MainActivity.KEY_TO_SPECIAL_PAGE 指定要切到的页签（MainActivity.onNewIntent 会改写它，onResume 时生效）。
 */
public class GameModuleFragment extends BaseFragment {
    private static final int COUNT = 4;
    private static final MenuType[] TAB_TYPES = {MenuType.HOME, MenuType.DISCOVER, MenuType.TOOLBOX, MenuType.ME};
    private static final String[] TAB_NAMES = {"首页", "发现", "工具", "我"};
    private static final String TAG_TAB_PREFIX = "game_module_tab_";
    private static final String STATE_CURRENT_TAB = "state_current_tab";
    // 服务器未读检查的最小间隔
    private static final long SERVER_CHECK_INTERVAL = 60 * 1000;

    private static final int COLOR_TAB_SELECTED = Color.parseColor("#FFC8A063");
    private static final int COLOR_TAB_NORMAL = Color.parseColor("#FF666666");

    private View mView;
    private TextView[] mTvTabs = new TextView[COUNT];
    private View[] mDots = new View[COUNT];
    private BaseFragment[] mFragments = new BaseFragment[COUNT];
    private int mCurrentTab = -1;
    private long mLastServerCheckTime;
    private boolean mSelectionNotified;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_game_module, container, false);
        mTvTabs[0] = (TextView) mView.findViewById(R.id.tv_game_tab_home);
        mTvTabs[1] = (TextView) mView.findViewById(R.id.tv_game_tab_discover);
        mTvTabs[2] = (TextView) mView.findViewById(R.id.tv_game_tab_toolbox);
        mTvTabs[3] = (TextView) mView.findViewById(R.id.tv_game_tab_me);
        mDots[0] = mView.findViewById(R.id.view_game_tab_dot_home);
        mDots[1] = mView.findViewById(R.id.view_game_tab_dot_discover);
        mDots[2] = mView.findViewById(R.id.view_game_tab_dot_toolbox);
        mDots[3] = mView.findViewById(R.id.view_game_tab_dot_me);
        for (int i = 0; i < COUNT; i++) {
            final int index = i;
            mTvTabs[i].setText(TAB_NAMES[i]);
            mTvTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < COUNT; i++) {
            Fragment f = fm.findFragmentByTag(TAG_TAB_PREFIX + i);
            if (f == null) {
                f = createTabFragment(i);
                ft.add(R.id.fl_game_module_content, f, TAG_TAB_PREFIX + i);
            }
            ft.hide(f);
            mFragments[i] = (BaseFragment) f;
        }
        ft.commitNow();

        int tab = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_CURRENT_TAB, 0);
        mCurrentTab = -1;
        selectTab(tab, false);
        refreshUnreadFlagByLocal();
        return mView;
    }

    private BaseFragment createTabFragment(int index) {
        switch (TAB_TYPES[index]) {
            case DISCOVER:
                return new DiscoverFragment();
            case TOOLBOX:
                return new NewToolboxFragment();
            case ME:
                return new PersonalCenterFragment();
            default:
                return new HomePageFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_TAB, mCurrentTab < 0 ? 0 : mCurrentTab);
    }

    @Override
    public void onResume() {
        super.onResume();
        int tab = mCurrentTab;
        Bundle bundle = getArguments();
        if (bundle != null) {
            int toSpecialPage = bundle.getInt(MainActivity.KEY_TO_SPECIAL_PAGE, MenuType.UNKNOWN.ordinal());
            if (toSpecialPage >= MenuType.HOME.ordinal() && toSpecialPage <= MenuType.ME.ordinal()) {
                tab = toSpecialPage - MenuType.HOME.ordinal();
            }
            // 只切换一次
            bundle.putInt(MainActivity.KEY_TO_SPECIAL_PAGE, MenuType.UNKNOWN.ordinal());
        }
        // 第一次显示或切换了页签时才通知选中
        selectTab(tab, !mSelectionNotified || tab != mCurrentTab);
        mSelectionNotified = true;
        refreshUnreadFlagByServer();
    }

    private void selectTab(int index) {
        selectTab(index, isResumed());
    }

    /**
     * @param notify 是否通知各页面选中状态（BaseFragment.selected）；页面的 onFragmentSelected 要用到它们的视图，
     *               所以只在 onResume 之后通知
     */
    private void selectTab(int index, boolean notify) {
        if (index < 0 || index >= COUNT || mView == null) {
            return;
        }
        if (index != mCurrentTab) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < COUNT; i++) {
                if (i == index) {
                    ft.show(mFragments[i]);
                } else {
                    ft.hide(mFragments[i]);
                }
                mTvTabs[i].setSelected(i == index);
                mTvTabs[i].setTextColor(i == index ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
            }
            ft.commitNowAllowingStateLoss();
            mCurrentTab = index;
        }
        if (notify) {
            BaseFragment.selected(TAB_TYPES[index]);
        }
    }

    /**
     * 切到“我”页签。
     */
    public void selectPersonCenter() {
        selectTab(MenuType.ME.ordinal() - MenuType.HOME.ordinal());
    }

    /**
     * 按本地记录刷新页签红点，并通知各页面刷新自己的红点。
     */
    public void refreshUnreadFlagByLocal() {
        if (mView == null) {
            return;
        }
        if (!isMainThread()) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    refreshUnreadFlagByLocal();
                }
            });
            return;
        }
        showDot(MenuType.TOOLBOX, TianyuConfig.getHasNewToolbox());
        showDot(MenuType.ME, hasPersonalCenterUnread());
        for (BaseFragment f : mFragments) {
            if (f != null) {
                f.checkUnreadFlag();
            }
        }
    }

    /**
     * 向服务器查询最新消息后刷新红点；距上次查询不足一分钟时只按本地刷新。
     */
    public void refreshUnreadFlagByServer() {
        if (System.currentTimeMillis() - mLastServerCheckTime < SERVER_CHECK_INTERVAL) {
            refreshUnreadFlagByLocal();
            return;
        }
        refreshUnreadFlagForceByServer();
    }

    public void refreshUnreadFlagForceByServer() {
        mLastServerCheckTime = System.currentTimeMillis();
        runAndRefresh(new Runnable() {
            @Override
            public void run() {
                if (!LoginInfo.getInstance().isLoginSuccess()) {
                    return;
                }
                String userName = LoginInfo.getInstance().getUserName();
                List<PushMessageInfo> userMsgs = UserMessageService.getInstance().getUserMessages(1, 0, "1");
                if (userMsgs != null && userMsgs.size() > 0) {
                    TianyuConfig.setServerNewestUserMsg(userName, userMsgs.get(0).getId());
                }
                List<PushMessageInfo> broadMsgs = UserMessageService.getInstance().getUserMessages(1, 0, "");
                if (broadMsgs != null && broadMsgs.size() > 0) {
                    TianyuConfig.setServerNewestBroadcastMsg(broadMsgs.get(0).getId());
                }
            }
        });
    }

    /**
     * 拉取最新一条勾搭消息，记为服务器最新。
     */
    public void flushGouDa() {
        runAndRefresh(new Runnable() {
            @Override
            public void run() {
                RoleInfo mainRole = SystemEnvirment.getCurrentMainRole();
                if (!LoginInfo.getInstance().isLoginSuccess() || mainRole == null) {
                    return;
                }
                List<GoudaMsgInfo> list = GoudaService.getInstance().getMessages(mainRole.getGbId(), 1, 0);
                if (list != null && list.size() > 0) {
                    GoudaMsgInfo newest = list.get(0);
                    TianyuConfig.setServerNewestGoudaMessage(mainRole.getGbId(), newest.getId(), newest.getTime());
                }
            }
        });
    }

    /**
     * 拉取最新的评论回复、留言板留言和离线留言，记为服务器最新。
     */
    public void checkFirstMessage() {
        runAndRefresh(new Runnable() {
            @Override
            public void run() {
                if (!LoginInfo.getInstance().isLoginSuccess()) {
                    return;
                }
                HttpResult result = LeaveMsgService.getInstance().getFirstMessages();
                if (result == null || result.resCode != Constants.RES_CODE_SUCC) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(result.data);
                    JSONObject firstMsgComment = data.optJSONObject("firstMessageComment");
                    if (firstMsgComment != null) {
                        CommentMessage commentMsg = JSONUtils.decodeJsonToObject(CommentMessage.class, firstMsgComment);
                        TianyuConfig.setServerNewestCommentMsg(LoginInfo.getInstance().getUserName(), commentMsg.getId());
                    }
                    RoleInfo mainRole = SystemEnvirment.getCurrentMainRole();
                    if (mainRole == null) {
                        return;
                    }
                    JSONObject firstMsgboardMsg = data.optJSONObject("firstMsgBoardMsg");
                    if (firstMsgboardMsg != null) {
                        LeaveMsgInfo info = JSONUtils.decodeJsonToObject(LeaveMsgInfo.class, firstMsgboardMsg);
                        TianyuConfig.setServerNewestMsgboard(mainRole.getGbId(), info.getOpnuid(), info.getTime());
                    }
                    JSONObject firstOfflineMsg = data.optJSONObject("firstOfflineMsg");
                    if (firstOfflineMsg != null) {
                        LeaveMsgInfo info = JSONUtils.decodeJsonToObject(LeaveMsgInfo.class, firstOfflineMsg);
                        TianyuConfig.setServerNewestLeaveMessage(mainRole.getGbId(), info.getOpnuid(), info.getTime());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拉取我的订阅，第一个标签下的第一条新闻记为服务器最新。
     */
    public void flushSubscribe() {
        runAndRefresh(new Runnable() {
            @Override
            public void run() {
                if (!LoginInfo.getInstance().isLoginSuccess()) {
                    return;
                }
                Map<String, List<NewsInfo>> subscribes = NewsInfoService.getInstance().getSubscribeNews();
                if (subscribes == null) {
                    return;
                }
                String newestId = "-1";
                for (Map.Entry<String, List<NewsInfo>> entry : subscribes.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().size() > 0) {
                        newestId = entry.getValue().get(0).getNewsId();
                    }
                    break;
                }
                TianyuConfig.setServerMysubscribeNewestNewsid(LoginInfo.getInstance().getLoginURS(), newestId);
            }
        });
    }

    private void runAndRefresh(final Runnable job) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                job.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                refreshUnreadFlagByLocal();
            }
        }.executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    private boolean hasPersonalCenterUnread() {
        if (!LoginInfo.getInstance().isLoginSuccess()) {
            return false;
        }
        RoleInfo mainRole = SystemEnvirment.getCurrentMainRole();
        String gbId = mainRole == null ? "" : mainRole.getGbId();
        String userName = LoginInfo.getInstance().getUserName();
        return !TianyuConfig.isNewestPushMsg(userName)
                || !TianyuConfig.isNewestGoudaMessage(gbId)
                || !TianyuConfig.isNewestLeaveMessage(gbId)
                || !TianyuConfig.isNewestCommentMsg(userName)
                || !TianyuConfig.isNewestMsgboard(gbId)
                || !TianyuConfig.isMysubscribeNewest(userName);
    }

    private void showDot(MenuType type, boolean show) {
        View dot = mDots[type.ordinal() - MenuType.HOME.ordinal()];
        if (dot != null) {
            dot.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
