/*
 * Looks up a player's personal page by account name in the background, showing a loading dialog
 * meanwhile. It opens the page through GetAndShowPersonPageAsyncTask.showPersonalPage with empty
 * from-values. On a null result it only shows a network error tip, and unlike the gbId task it
 * takes no callback.
 */
package com.netease.pangu.tysite.userinfo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.userinfo.model.PersonalPageInfo;
import com.netease.pangu.tysite.userinfo.service.GoudaService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

/**
 * 按帐号（urs）拉取玩家的个人主页并打开展示，用于评论、最近关注里只知道帐号的地方。
 */
public class GetAndShowPersonPageByUrsAsyncTask extends AsyncTask<Void, Void, PersonalPageInfo> {
    private Context mCtx;
    private String mUrs;

    private ProgressDialog mProgressDialog;

    public GetAndShowPersonPageByUrsAsyncTask(Context ctx, String urs) {
        super();
        mCtx = ctx;
        mUrs = urs;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", mCtx.getString(R.string.loading));
    }

    @Override
    protected PersonalPageInfo doInBackground(Void... params) {
        // The account string is passed through unchanged; a null result means the lookup failed.
        return GoudaService.getInstance().getPersonalPageInfoByUrs(mUrs);
    }

    @Override
    protected void onPostExecute(PersonalPageInfo personalPageInfo) {
        // Dismissed before either branch, so the dialog also closes on failure.
        DialogUtils.dismissDialog(mProgressDialog);
        if (personalPageInfo == null) {
            HttpUpDownUtil.checkAndTipsNetworkError(mCtx.getString(R.string.system_lost_retry));
            return;
        }
        // 以当前主角色的身份查看，与 gbId 方式传空串时一样
        GetAndShowPersonPageAsyncTask.showPersonalPage(mCtx, personalPageInfo, "", 0, "");
    }
}
