/*
 * Fetches one yukashow by id off the UI thread and, on success, opens the detail screen showing
 * just that show. onPreExecute shows a progress dialog only when the caller asked for one,
 * doInBackground asks YukaShowService for a pair of HTTP result and show info, and onPostExecute
 * closes the dialog and picks an outcome. A null pair gives a network error tip, a parameter error
 * code gives a fixed message, any other non-success code shows the server's reason, and success
 * starts YukaShowDetailActivity.
 */
package com.netease.pangu.tysite.yukaxiu.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.yukaxiu.YukaShowDetailActivity;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取某一个yukashow的具体内容，并显示
 */
public class GetAndShowYukaShowAsyncTask extends AsyncTask<Void, Void, TwoTuple<HttpResult, YukaShowInfo>> {
    Context mContext;
    String mYukaId;
    ProgressDialog mDialog;
    boolean mShowDialog;

    /**
     * @param context    Context 如果是Activity的话，主要是用于startActivity
     * @param yukaId     需要显示的 yukashow 的 id
     * @param showDialog 获取时是否显示进度框
     */
    public GetAndShowYukaShowAsyncTask(Context context, String yukaId, boolean showDialog) {
        mYukaId = yukaId;
        mContext = context;
        mShowDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mShowDialog) {
            mDialog = DialogUtils.showProgressDialog(mContext, "", "正在获取...");
        }
    }

    @Override
    protected TwoTuple<HttpResult, YukaShowInfo> doInBackground(Void... params) {
        return YukaShowService.getInstance().getYukaShowInfoById(mYukaId);
    }

    @Override
    protected void onPostExecute(TwoTuple<HttpResult, YukaShowInfo> yukaShowInfo) {
        // Closing the dialog before any branch means every outcome, including the early returns,
        // takes it off screen.
        DialogUtils.dismissDialog(mDialog);
        if (yukaShowInfo == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
            return;
        } else {
            // A parameter error shows a fixed local message instead of the server's resReason; all
            // other failures fall through to the next branch.
            if (yukaShowInfo.first.resCode == Constants.RES_CODE_PARAM_ERROR) {
                ToastUtil.showToast(mContext.getString(R.string.comment_cannot_locate_answer_no_article), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            } else if (yukaShowInfo.first.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(yukaShowInfo.first.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }
        }
        //  开启yukashowactivity， 展示yukashow
        Intent intent = new Intent(mContext, YukaShowDetailActivity.class);
        // The detail screen takes a list and a start index, so the single show is wrapped in a
        // one-element list and index 0 points at it.
        List<YukaShowInfo> yukaShowList = new ArrayList<YukaShowInfo>();
        yukaShowList.add(yukaShowInfo.second);

        // The cast works because ArrayList is Serializable; the list's elements travel inside it
        // when the Intent is filled.
        intent.putExtra("tag_yukashow_list", (Serializable) yukaShowList);
        intent.putExtra("tag_yukashow_init_pos", 0);
        mContext.startActivity(intent);
    }
}
