/*
 * MVP contract for an information screen. The view shows a banner list and a separate news list,
 * and toggles its loading and empty states. The presenter loads remote data, loads more from an
 * int argument, opens news items and handles banner clicks.
 */
package com.netease.pangu.tysite.comic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.pangu.tysite.base.BasePresenter;
import com.netease.pangu.tysite.base.BaseView;
import com.netease.pangu.tysite.news.model.NewsInfo;

import java.util.List;

public interface InformationContract {

    interface View extends BaseView {
        void showBanner(List<NewsInfo> newsInfos);

        void showcaseNews(List<NewsInfo> morelist);

        void showLoadingView();

        void hideLoadingView();

        void showEmptyView();

        void hideEmptyView();
    }

    interface Presenter extends BasePresenter {
        void loadRemoteData(boolean isFromHot);

        void loadMore(int from);

        void openNews(@NonNull Context context, NewsInfo newsInfo);

        /**
         * Besides the clicked item it takes an int requestLogNum, unlike openNews.
         */
        void onBannerClick(@NonNull Context context, NewsInfo newsInfo, int requestLogNum);
    }
}
