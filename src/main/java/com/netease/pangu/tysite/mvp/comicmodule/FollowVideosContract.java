package com.netease.pangu.tysite.mvp.comicmodule;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.pangu.tysite.mvp.BasePresenter;
import com.netease.pangu.tysite.mvp.BaseView;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.po.comic.VideoInfo;

import java.util.List;

/**
 * 关注视频的Contract
 */
public interface FollowVideosContract {
    /**
     * View side of the follow-videos page. Each show method receives the data for one section.
     */
    interface View extends BaseView{
        /**
         * 展示游戏视频
         * @param gameVideoList
         */
        void showGameVideo(List<VideoInfo> gameVideoList);

        /**
         * 展示漫展视频
         * @param otherVideos
         */
        void showOtherVideos(List<NewsInfo> otherVideos);

        /**
         * 展示明星访谈
         * @param characters 明星访谈的数据
         */
        void showCharactersInfo(List<NewsInfo> characters);

        /**
         * 展示游戏讲座
         * @param lecture 游戏讲座的数据数据
         */
        void showLecture(List<NewsInfo> lecture);

        /**
         * 显示广告
         * @param adUrl
         */
        void showAdvertise(String adUrl);

        /**
         * hideEmptyView and showEmptyView toggle the placeholder shown when there is no content.
         */
        void hideEmptyView();

        void showEmptyView();

    }

    /**
     * Besides loading and opening items, it keeps a position that the view can read back through
     * getLastPosition.
     */
    interface Presenter extends BasePresenter{

        /**
         * 获取上一次的位置
         * @return 上一次的位置
         */
        int getLastPosition();
        /**
         * 更新位置
         * @param position 更新的位置
         */
        void updatePosition(int position);

        /**
         * 加载远程数据
         */
        void loadRemoteData(boolean force);

        /**
         * 打开新闻
         * @param context 上下文
         * @param newsInfo 新闻数据
         */
        void openNews(@NonNull Context context, NewsInfo newsInfo);

        /**
         * 播放视频
         * @param context 上下文
         */
        void openVideo(Context context, VideoInfo videoInfo);
    }
}
