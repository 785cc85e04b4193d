/*
 * Defines the contract between the home page view and its presenter. View switches the loading,
 * failure and success displays and refreshes whole or single sections from a HomePageInfo.
 * Presenter loads cached or remote data and opens the pages the view links to. Shared int
 * constants give the load-state codes and the per-section item counts.
 */
package com.netease.pangu.tysite.mvp.homepage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.pangu.tysite.mvp.BasePresenter;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.po.ToolboxInfo;
import com.netease.pangu.tysite.po.YuBaShuo;
import com.netease.pangu.tysite.po.homepage.HomePageInfo;
import com.netease.pangu.tysite.po.yukashow.YukaThemeInfo;

import java.util.ArrayList;

public interface HomePageContract {

    public interface View {

        void showLoadingIndicator();

        void showLoadFail();
        void showLoadOK();
        void showLoading();

        void dismissLoadingIndicator();

        /**
         * Returns the view's load state as an int, which callers can compare with the LOAD_STATE
         * constants declared below.
         */
        int getLoadState();
        void showcaseYuBaShuo(ArrayList<YuBaShuo> yubashuoList);

        /***
         * 刷新整体view
         */
        void refreshView(HomePageInfo homePageInfo);

        /***
         * 刷新头条，焦点图，要闻区域
         */
        void refreshNewestNews(HomePageInfo homePageInfo);

        /***
         * 刷新玩家区域
         */
        void refreshPlayers(HomePageInfo homePageInfo);

        /***
         * 刷新美女区域
         */
        void refreshBeauty(HomePageInfo homePageInfo);

        /***
         * 刷新同人区域
         */
        void refreshTongren(HomePageInfo homePageInfo);

        /***
         * 刷新攻略区域
         */
        void refreshStrategy(HomePageInfo homePageInfo);
        void refreshActionBar();
    }

    /**
     * Three distinct load-state codes, 0 to 2, declared on the contract so both sides use the same
     * values.
     */
    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_FAIL = 1;
    public static final int LOAD_STATE_OK = 2;

    /**
     * Item counts for the news, player and strategy sections, kept beside the contract so view and
     * presenter share them.
     */
    public static final int NEWS_COUNT = 3;
    public static final int PLAYER_COUNT = 4;
    public static final int STRATEGY_COUNT = 3;

    public interface Presenter extends BasePresenter{

        boolean loadCache();

        /***
         * 加载远程数据
         */
        void loadRemoteData(boolean forceReload);

        void checkAndRefreshIfNeed();

        /***
         * 更换玩家
         */
        void changePlayer();

        void openPersonalPage(String memberId);

        void openYuka(YukaThemeInfo themeInfo);

        void openToolboxItem(ToolboxInfo toolbox,boolean isOnlyChange);

        /**
         * forceRefresh is passed along with the item to open; its effect depends on the
         * implementation.
         */
        void openNews(NewsInfo newsNodeInfo,boolean forceRefresh);

        void openYuPiao(@NonNull Context context);

        void openYuBaShuoTopic(@NonNull Context context,YuBaShuo topic);

        void openYuBaShuo(@NonNull Context context);

        boolean needYuPiaoUnReadMarked();
    }
}
