/*
 * Declares the discovery state codes and step codes that the presenter uses, together with the
 * view and presenter interfaces it works through. Presenter calls come from the view, and the
 * presenter answers with View calls.
 */
package com.netease.pangu.tysite.yecha;

import com.netease.pangu.tysite.base.BasePresenter;

public interface YechaContract {
    /**
     * Values held in the presenter's mState. The view enters the hunt through initDiscoverState,
     * which accepts only STATE_NONE or STATE_FIND.
     */
    int STATE_NONE = 0;
    int STATE_SEARCHING = 1;
    int STATE_UPDATE = 2;
    int STATE_SEARCH_ERROR = 3;
    int STATE_FIND = 4;

    /**
     * Step codes sent to the server through updateYechaStep and posted as YechaStep events after a
     * successful update.
     */
    int STEP_NONE = 0;
    int STEP_FIND = 1;
    int STEP_LOOK_VIDEO_OVER = 2;
    int STEP_GET_REWARD = 3;

    interface View {
        void showYechaIcon();

        void dimissYechaIcon();

        void showNone();

        void showSearching();

        void startSearchAnimation();

        void stopSearchAnimation();

        void showUpdateLocation(SimpleLocation fromLocation, SimpleLocation targetLocation);

        void updateMyLocation(SimpleLocation currentLocation, int degree);

        void updateLocationTips(String tips, boolean isWarning);

        void showSearchError(String error);

        void showFind();

        void showYechaVideoAndClose();

        void showLoadingDialog();

        void dismissLoadingDialog();
    }

    interface Presenter extends BasePresenter {
        void initDiscoverState(int state);

        void startSearching();

        void backFromSearching();

        void onSearchAnimationOnceOver();

        void startLookVideo();

        void backFromSearchError();

        void backFromUpdating();

        void changeTarget();
    }
}
