/*
 * Shared constants and interfaces for the recent-concern screen: four tab indexes from 0 to 3,
 * four concern type codes (1, 2, 4 and 5), and two functions that convert between them. The
 * Presenter and View interfaces split tab and fragment handling between the presenter and the
 * activity.
 */
package com.netease.pangu.tysite.mvp.recentconcern;

import android.app.Fragment;

import com.netease.pangu.tysite.mvp.BasePresenter;

public class RecentConcernContract {
    public static final String TAG_RECENT_CONCERN_TYPE = "tag_recent_concern_type";
    public static final int RECENTCONCERN_TYPE_FRIEND = 1;
    public static final int RECENTCONCERN_TYPE_YUKAXIU = 2;
    public static final int RECENTCONCERN_TYPE_APPSEDUCE = 4;
    public static final int RECENTCONCERN_TYPE_MESSAGEBOARD = 5;
    /**
     * Tab页数
     */
    public static final int TAB_COUNT = 4;

    /**
     * @param index Tab页面
     * @return RecentConcernType
     */
    public static int indexToConcernType(int index) {
        // Any unmatched index, including INDEX_FRIEND or an out-of-range value such as 7, falls
        // through to the friend type 1; for example, index 2 gives type 4.
        switch (index) {
            case INDEX_YUKAXIU: {
                return RECENTCONCERN_TYPE_YUKAXIU;
            }
            case INDEX_APPSEDUCE: {
                return RECENTCONCERN_TYPE_APPSEDUCE;
            }
            case INDEX_MESSAGEBOARD: {
                return RECENTCONCERN_TYPE_MESSAGEBOARD;
            }
            default: {
                return RECENTCONCERN_TYPE_FRIEND;
            }
        }
    }

    /**
     * @param concernType
     * @return Tab页面
     */
    public static int concernTypeToIndex(int concernType) {
        // This is the inverse mapping; an unknown type such as 3 falls back to index 0, so the two
        // functions round-trip only for the four listed values.
        switch (concernType) {
            case RECENTCONCERN_TYPE_YUKAXIU: {
                return INDEX_YUKAXIU;
            }
            case RECENTCONCERN_TYPE_APPSEDUCE: {
                return INDEX_APPSEDUCE;
            }
            case RECENTCONCERN_TYPE_MESSAGEBOARD: {
                return INDEX_MESSAGEBOARD;
            }
            default: {
                return INDEX_FRIEND;
            }
        }
    }

    public static final int INDEX_FRIEND = 0;
    public static final int INDEX_YUKAXIU = 1;
    public static final int INDEX_APPSEDUCE = 2;
    public static final int INDEX_MESSAGEBOARD = 3;

    interface Presenter extends BasePresenter {
        void onLoadSuccess(int concernType, boolean isLoadEmpty);
        void switchTab(int index);
    }

    interface View {

        void showFragment(Fragment f);

        void hideFragment(Fragment f);

        void addFragment(Fragment f, String tag);

        void needTab(boolean need);
        void showTabHead(int index);
    }


}
