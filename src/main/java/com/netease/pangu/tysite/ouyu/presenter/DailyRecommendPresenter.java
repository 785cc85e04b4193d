/*
 * Loads the daily recommended players for the logged-in user and current main role, and routes the
 * result to the view as a list, an empty state or an error. start reloads only when the main role
 * id or user id has changed since the last load, so repeated starts with the same identity send no
 * request. Each open method checks its id and either shows a toast or launches a background task
 * on the shared executor.
 */
package com.netease.pangu.tysite.ouyu.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.lib.usecase.UseCase;
import com.netease.pangu.tysite.lib.usecase.UseCaseHandler;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.ouyu.usecase.GetHomePlayers;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.tasks.GetRoleAndShowAsyncTask;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ToastUtil;

public class DailyRecommendPresenter implements DailyRecommendContract.Presenter {

    private DailyRecommendContract.View view;
    private GetHomePlayers getHomePlayers = new GetHomePlayers();

    public DailyRecommendPresenter(DailyRecommendContract.View view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        // With no main role the request is still sent, carrying a null gbId rather than being
        // skipped.
        RoleInfo currentRole = SystemEnvirment.getCurrentMainRole();
        String gbId;
        if (currentRole == null) {
            gbId = null;
        } else {
            gbId = currentRole.getGbId();
        }
        UseCaseHandler.getInstance().execute(getHomePlayers,
                new GetHomePlayers.Request(LoginInfo.getInstance().getUserId(), gbId),
                new UseCase.UseCaseCallback<GetHomePlayers.Response>() {
                    @Override
                    public void onSuccess(GetHomePlayers.Response response) {
                        // A null list and an empty one both lead to the empty view, so showcase
                        // only receives a non-empty list.
                        if (response.getList() == null || response.getList().isEmpty()) {
                            view.showEmptyView();
                        } else {
                            view.showcase(response.getList());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // The raw error text is shown first for every code, and the switch then
                        // picks which error view, if any, to display.
                        view.showMessage(errorMsg);
                        switch (errorCode) {
                            case Constants.RES_CODE_NETWORK_ERROR: {
                                view.showErrorView("系统突然走神了，试试刷新页面~");
                                break;
                            }
                            // This code shows no error view, so whatever is on screen stays.
                            case Constants.RES_CODE_DATA_NEWEST: {
                                break;
                            }
                            case Constants.RES_CODE_SERVER_ERROR: {
                                view.showErrorView("游戏服务器连接失败，请稍后试试刷新页面~");
                                break;
                            }
                            // Any other code shows the error view with an empty message.
                            default:
                                view.showErrorView("");
                                break;
                        }
                    }

                    @Override
                    public void complete() {
                        // Progress is hidden here, in complete, rather than in onSuccess or
                        // onError.
                        view.hideProgress();
                    }
                });
    }

    @Override
    public void openRolePage(Context context,String roleIdMd5) {
        if (TextUtils.isEmpty(roleIdMd5)) {
            ToastUtil.showToast(context.getString(R.string.role_news_get_roleinfo_error), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            new GetRoleAndShowAsyncTask(context, roleIdMd5, context.getString(R.string.system_lost_retry)).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    @Override
    public void openPersonPage(Context context, String userId) {
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.showToast(context.getString(R.string.leavemsg_cannot_enter_personalpage), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            // Only userId varies; the other arguments are fixed at empty strings and 0.
            new GetAndShowPersonPageAsyncTask(context, "", 0, "", userId).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * Identity of the last load. Both start as null, while start always turns userId into a
     * non-null string, so the first call to start always loads.
     */
    private String lastGbid, lastUserId;

    @Override
    public void start() {
        RoleInfo currentRole = SystemEnvirment.getCurrentMainRole();
        // A missing role or user becomes an empty string. Logging out after a load changes userId
        // to "" and triggers one reload; a second start while still logged out sees no change.
        String gbid = currentRole == null ? "" : currentRole.getGbId();
        String userId = LoginInfo.getInstance().getUserId() == null ? "" : LoginInfo.getInstance().getUserId();

        // 主角色或登录用户变化时才重新加载
        if (!TextUtils.equals(lastGbid, gbid) || !TextUtils.equals(userId, lastUserId)) {
            lastGbid = gbid;
            lastUserId = userId;
            loadData();
        }
    }

    /**
     * Nothing to release; the identity pair used by start is the only state kept between calls.
     */
    @Override
    public void stop() {

    }
}
