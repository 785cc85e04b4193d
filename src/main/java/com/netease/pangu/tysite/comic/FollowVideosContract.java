/*
 * MVP contract for a followed-videos screen. The view shows an advertisement URL, character info,
 * lectures, game videos and other videos, and shows or hides an empty state. The presenter loads
 * remote data, opens videos and news, gets and updates a position value, and opens a welfare page
 * from an Activity.
 */
package com.netease.pangu.tysite.comic;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.pangu.tysite.base.BasePresenter;
import com.netease.pangu.tysite.base.BaseView;
import com.netease.pangu.tysite.comic.model.VideoInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;

import java.util.List;

public interface FollowVideosContract {

    /**
     * Each section arrives as its own list, game videos as VideoInfo and the other sections as
     * NewsInfo.
     */
    interface View extends BaseView {
        void hideEmptyView();

        void showEmptyView();

        void showAdvertise(String url);

        void showCharactersInfo(List<NewsInfo> list);

        void showLecture(List<NewsInfo> list);

        void showGameVideo(List<VideoInfo> list);

        void showOtherVideos(List<NewsInfo> list);
    }

    interface Presenter extends BasePresenter {
        void loadRemoteData(boolean isSpinnerShown);

        void openVideo(Context context, VideoInfo videoInfo);

        void openNews(@NonNull Context context, NewsInfo newsInfo);

        int getLastPosition();

        void updatePosition(int tag);

        void toWelfarePage(Activity activity);
    }
}
