/*
 * Defines the presenter and view interfaces for the recent concern screen, plus constants that
 * translate between tab positions and concern type codes. Tab indices run 0 to 3 while the type
 * codes are 1, 2, 4 and 5, so a value passed from one side to the other must be converted with
 * indexToConcernType or concernTypeToIndex.
 */
package com.netease.pangu.tysite.userinfo;

import android.support.v4.app.Fragment;

import com.netease.pangu.tysite.base.BasePresenter;

class RecentConcernContract {
    interface Presenter extends BasePresenter{
        void switchTab(int tab);
        void onLoadSuccess(int list, boolean isMore);
    }

    interface View {
        void showFragment(Fragment fragment);
        void hideFragment(Fragment fragment);
        void addFragment(Fragment fragment, String tag);
        void needTab(boolean isNeed);
        void showTabHead(int index);
    }

    static final int TAB_COUNT = 4;
    static final int INDEX_FRIEND = 0;
    static final int INDEX_YUKAXIU = 1;
    static final int INDEX_APPSEDUCE = 2;
    static final int INDEX_MESSAGEBOARD = 3;

    static final int RECENTCONCERN_TYPE_FRIEND = 1;
    static final int RECENTCONCERN_TYPE_YUKAXIU = 2;
    static final int RECENTCONCERN_TYPE_APPSEDUCE = 4;
    static final int RECENTCONCERN_TYPE_MESSAGEBOARD = 5;

    /**
     * Key under which a fragment's arguments Bundle carries its concern type code.
     */
    static final String TAG_RECENT_CONCERN_TYPE="tag_recent_concern_type";

    /**
     * An unknown index falls back to the friend type; for example index 2 gives type 4, and index
     * 7 gives type 1.
     */
    static int indexToConcernType(int index){
        int concernType = RECENTCONCERN_TYPE_FRIEND;
        switch (index){
            case INDEX_APPSEDUCE:
                concernType = RECENTCONCERN_TYPE_APPSEDUCE;
                break;
            case INDEX_FRIEND:
                concernType = RECENTCONCERN_TYPE_FRIEND;
                break;
            case INDEX_MESSAGEBOARD:
                concernType = RECENTCONCERN_TYPE_MESSAGEBOARD;
                break;
            case INDEX_YUKAXIU:
                concernType = RECENTCONCERN_TYPE_YUKAXIU;
                break;
        }
        return concernType;
    }

    /**
     * Inverse of indexToConcernType; an unknown code such as 3 returns index 0, the friend tab, so
     * the pair round-trips only for the four listed values.
     */
    static int concernTypeToIndex(int concernType){
        int index = 0;
        switch (concernType){
            case RECENTCONCERN_TYPE_FRIEND:
                index = INDEX_FRIEND;
                break;
            case RECENTCONCERN_TYPE_YUKAXIU:
                index = INDEX_YUKAXIU;
                break;
            case RECENTCONCERN_TYPE_APPSEDUCE:
                index = INDEX_APPSEDUCE;
                break;
            case RECENTCONCERN_TYPE_MESSAGEBOARD:
                index = INDEX_MESSAGEBOARD;
                break;
        }
        return index;
    }
}
