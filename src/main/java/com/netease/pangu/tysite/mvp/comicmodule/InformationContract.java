package com.netease.pangu.tysite.mvp.comicmodule;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.pangu.tysite.mvp.BasePresenter;
import com.netease.pangu.tysite.mvp.BaseView;
import com.netease.pangu.tysite.po.NewsInfo;

import java.util.List;

/**
 * Contract for the information tab: the view shows the banner, the list and the loading and empty
 * states; the presenter loads and pages the data.
 */
public interface InformationContract {
    public interface View extends BaseView {

        /**
         * 显示轮播图
         * @param list 轮播图列表
         */
        void showBanner(List<NewsInfo> list);

        /**
         * 显示资讯列表
         * @param list 资讯列表数据
         */
        void showcaseNews(List<NewsInfo> list);
        /**
         * 显示loading view
         */
        void showLoadingView();

        /**
         * 隐藏loading view
         */
        void hideLoadingView();

        void showEmptyView();

        void hideEmptyView();
    }

    public interface Presenter extends BasePresenter {
        /**
         * 加载远程数据
         * @param showLoadingView
         */
        void loadRemoteData(boolean showLoadingView);

        /**
         * 打开资讯信息
         * @param context 上下文
         * @param newsInfo 资讯信息
         */
        void openNews(@NonNull Context context, NewsInfo newsInfo);

        /**
         * 加载更多资讯
         * @param startIndex 加载更多的开始index
         */
        void loadMore(int startIndex);

        /**
         * position is the index of the tapped item within the banner.
         */
        void onBannerClick(@NonNull Context context,NewsInfo newsInfo,int position);
    }
}
