/*
 * Declares the contract between the home page view and its presenter. View lists the refresh and
 * loading-state callbacks that a presenter can drive, and Presenter lists the loading and
 * navigation actions that the view can trigger. The shared constants hold two counts and three
 * load-state codes as plain ints.
 */
package com.netease.pangu.tysite.homepage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.pangu.tysite.base.BasePresenter;
import com.netease.pangu.tysite.homepage.model.HomePageInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.yubashuo.model.YuBaShuo;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;

import java.util.ArrayList;

interface HomePageContract {
    /**
     * Fields declared in an interface are implicitly public static final, so these are
     * compile-time constants that both nested interfaces and their implementations can use.
     */
    int PLAYER_COUNT=8;
    int STRATEGY_COUNT=3;
    /**
     * The three load states are the distinct ints 0, 1 and 2, the same int type that getLoadState
     * returns.
     */
    int LOAD_STATE_LOADING=0;
    int LOAD_STATE_FAIL=1;
    int LOAD_STATE_OK=2;
    interface View{
        void refreshView(HomePageInfo info);
        void refreshActionBar();
        void showLoadFail();
        void refreshNewestNews(HomePageInfo info);
        void refreshStrategy(HomePageInfo info);

        void refreshBeauty(HomePageInfo info);
        void refreshTongren(HomePageInfo info);
        void refreshPlayers(HomePageInfo info);
        void showcaseYuBaShuo(ArrayList<YuBaShuo> yuBaShuo);

        void showLoadOK();

        int getLoadState();

        void dismissLoadingIndicator();

        void showLoading();

        void showLoadingIndicator();

    }
    /**
     * Because Presenter extends BasePresenter, an implementation must also provide every method
     * that BasePresenter declares.
     */
    interface Presenter extends BasePresenter{
        void loadRemoteData(boolean forceRefresh);
        void checkAndRefreshIfNeed();

        void openPersonalPage(String userId);

        void openNews(NewsInfo newsInfo, boolean raiseReply);

        void changePlayer();

        void openToolboxItem(ToolboxInfo item,boolean needAuth);

        void openYuka(YukaThemeInfo themeInfo);

        void openYuPiao(@NonNull Context context);

        void openYuBaShuo(@NonNull Context context);

        void openYuBaShuoTopic(@NonNull Context context, YuBaShuo topic);

        boolean loadCache();

        boolean needYuPiaoUnReadMarked();
    }
}
