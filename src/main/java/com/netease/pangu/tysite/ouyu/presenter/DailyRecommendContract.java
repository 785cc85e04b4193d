/*
 * Defines the view and presenter pair for the daily recommendation list. The presenter loads
 * players and opens role or person pages. It reports back through showcase for a non-empty list,
 * showEmptyView for none, or showErrorView with a message.
 */
package com.netease.pangu.tysite.ouyu.presenter;

import android.content.Context;

import com.netease.pangu.tysite.base.BaseInjectView;
import com.netease.pangu.tysite.base.BasePresenter;
import com.netease.pangu.tysite.homepage.model.HomePlayerInfo;

import java.util.List;

public interface DailyRecommendContract {
    interface View extends BaseInjectView<Presenter> {
        void showcase(List<HomePlayerInfo> playerInfoList);
        void showEmptyView();
        void showErrorView(String toast);
    }

    interface Presenter extends BasePresenter {
        void loadData();
        void openRolePage(Context context,String roleIdMd5);
        void openPersonPage(Context context, String userId);
    }
}
