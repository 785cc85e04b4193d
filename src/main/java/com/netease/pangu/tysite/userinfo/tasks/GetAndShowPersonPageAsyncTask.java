/*
 * Fetches one role's personal page off the UI thread and opens it in PersonalPageActivity.
 * onPreExecute shows a loading dialog, and doInBackground picks the requesting role id and calls
 * GoudaService. onPostExecute dismisses the dialog, then either reports failure or starts the
 * page, and finally notifies the optional callback. The static showPersonalPage builds the launch
 * intent and is also used by the account-based task in this package.
 */
package com.netease.pangu.tysite.userinfo.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.userinfo.PersonalPageActivity;
import com.netease.pangu.tysite.userinfo.model.PersonalPageInfo;
import com.netease.pangu.tysite.userinfo.service.GoudaService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.OnTaskCallback;

/**
 * 拉取某个角色（toGbId）的个人主页，并打开 PersonalPageActivity 展示。
 * fromGbId/fromSex/fromServerName 是以哪个角色的身份来看（留言、勾搭时用）；传空串时用当前主角色去请求，
 * 页面里再按当前主角色处理。
 */
public class GetAndShowPersonPageAsyncTask extends AsyncTask<Void, Void, PersonalPageInfo> {
    private Context mCtx;
    private String mFromGbId;
    private int mFromSex;
    private String mFromServerName;
    private String mToGbId;
    private OnTaskCallback mCallback;

    private ProgressDialog mProgressDialog;

    public GetAndShowPersonPageAsyncTask(Context ctx, String fromGbId, int fromSex, String fromServerName, String toGbId) {
        // Delegates with a null callback, so this form reports nothing back to the caller.
        this(ctx, fromGbId, fromSex, fromServerName, toGbId, null);
    }

    /**
     * @param callback 页面打开后回调 success，失败时回调 fail；可为 null
     */
    public GetAndShowPersonPageAsyncTask(Context ctx, String fromGbId, int fromSex, String fromServerName, String toGbId,
                                         OnTaskCallback callback) {
        super();
        mCtx = ctx;
        mFromGbId = fromGbId;
        mFromSex = fromSex;
        mFromServerName = fromServerName;
        mToGbId = toGbId;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", mCtx.getString(R.string.loading));
    }

    @Override
    protected PersonalPageInfo doInBackground(Void... params) {
        // The request id falls back to the current main role's gbId when the given one is null or
        // empty, and to an empty string when no main role is set.
        String requestFromGbId = mFromGbId;
        if (TextUtils.isEmpty(requestFromGbId)) {
            RoleInfo mainRole = SystemEnvirment.getCurrentMainRole();
            requestFromGbId = mainRole == null ? "" : mainRole.getGbId();
        }
        // A null result from the service is treated as a failure in onPostExecute.
        return GoudaService.getInstance().getPersonalPageInfo(requestFromGbId, mToGbId);
    }

    @Override
    protected void onPostExecute(PersonalPageInfo personalPageInfo) {
        // The dialog is dismissed before branching, so it is closed on failure as well as on
        // success.
        DialogUtils.dismissDialog(mProgressDialog);
        if (personalPageInfo == null) {
            HttpUpDownUtil.checkAndTipsNetworkError(mCtx.getString(R.string.system_lost_retry));
            if (mCallback != null) {
                // fail receives the string resource id, not the resolved text.
                mCallback.fail(R.string.system_lost_retry);
            }
            return;
        }
        // The original from-values are passed on, not the resolved request id, so an empty
        // fromGbId still reaches the page as empty.
        showPersonalPage(mCtx, personalPageInfo, mFromGbId, mFromSex, mFromServerName);
        if (mCallback != null) {
            mCallback.success();
        }
    }

    /**
     * Package-private so GetAndShowPersonPageByUrsAsyncTask can open the page the same way.
     */
    static void showPersonalPage(Context ctx, PersonalPageInfo info, String fromGbId, int fromSex, String fromServerName) {
        Intent intent = new Intent(ctx, PersonalPageActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PersonalPageActivity.PERSONAL_PAGE_INFO_TAG, info);
        intent.putExtra(PersonalPageActivity.FROM_GBID_TAG, fromGbId);
        intent.putExtra(PersonalPageActivity.FROM_GBID_GENDER_TAG, fromSex);
        intent.putExtra(PersonalPageActivity.FROM_GBID_SERVER_TAG, fromServerName);
        ctx.startActivity(intent);
    }
}
