/*
 * Toggles the current user's praise on one yukashow. The show's isPraised flag, read in
 * onPreExecute, doInBackground and onPostExecute, picks both the dialog text and whether
 * YukaShowService removes or adds the praise, so the flag must stay unchanged until onPostExecute
 * flips it. The result is checked for network failure, an ended event and other errors. After that
 * the count and flag are updated, the static YukaShowInfo hook and the caller's listener are told,
 * and any points award in the response is shown.
 */
package com.netease.pangu.tysite.yukaxiu.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞某个yukashow，或者取消此赞
 */
public class YukaPraiseAyncTask extends AsyncTask<Void, Void, HttpResult> {
    private Context mCtx;
    private YukaShowInfo mYukaShowInfo;
    private ProgressDialog mProgressDialog;
    private OnPraiseChangeListener mListener;

    public YukaPraiseAyncTask(Context ctx, YukaShowInfo yukaShowInfo, OnPraiseChangeListener listener) {
        mCtx = ctx;
        mYukaShowInfo = yukaShowInfo;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mYukaShowInfo.isPraised()) {
            mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", mCtx.getString(R.string.yukashow_removeing_praise));
        } else {
            mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", mCtx.getString(R.string.yukashow_adding_praise));
        }
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        if (mYukaShowInfo.isPraised()) {
            return YukaShowService.getInstance().removeYukaPraise(mYukaShowInfo.getYukaShowId());
        } else {
            return YukaShowService.getInstance().addYukaPraise(mYukaShowInfo.getYukaShowId());
        }
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        DialogUtils.dismissDialog(mProgressDialog);
        if (result == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
            return;
        } else {
            // An ended event gets a dialog that must be dismissed, not a toast, and leaves the
            // praise state untouched.
            if (result.resCode == Constants.RES_CODE_YUKAXIU_HASEND) {
                DialogUtils.showTipsDialog(mCtx, false, "", mCtx.getString(R.string.yukashow_saitu_already_over), mCtx.getString(R.string.iknow));
                return;
            } else if (result.resCode != Constants.RES_CODE_SUCC && result.resCode != Constants.RES_CODE_YUKA_HAS_PRAISED && result.resCode != Constants.RES_CODE_YUKA_NOT_PRAISED) {
                ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }
        }
        // Only a real success changes the count; for the two already-in-state codes the flag flips
        // but the count stays. Example: praised with count 5, removal succeeds, giving count 4 and
        // isPraised false.
        if(result.resCode == Constants.RES_CODE_SUCC) {
            if (mYukaShowInfo.isPraised()) {
                mYukaShowInfo.setPraiseCount(mYukaShowInfo.getPraiseCount() - 1);
            } else {
                SystemContext.getInstance().trackFavorite(mYukaShowInfo.getYukaShowId() + "");
                mYukaShowInfo.setPraiseCount(mYukaShowInfo.getPraiseCount() + 1);
            }
        }
        // The flip comes after the count update because that branch reads the old flag to choose
        // between adding and subtracting.
        mYukaShowInfo.setIsPraised(!mYukaShowInfo.isPraised());
        // 通知点赞改变
        YukaShowInfo.callOnPraiseChange(mYukaShowInfo);
        // The listener is called without a null check, so callers must pass one.
        mListener.onPraiseChange(mYukaShowInfo);
        //取消赞或者点赞有可能提示获得谕票
        try {
            // The data field may hold JSON such as {"point":2}, which shows "+2点谕票"; a missing
            // point key throws JSONException, which is caught after the praise state has already
            // been updated and broadcast.
            if (!TextUtils.isEmpty(result.data)) {
                JSONObject data = new JSONObject(result.data);
                int point = data.getInt("point");
                if(point > 0) {
                    ToastUtil.showAddYupiaoToast("+" + point + "点谕票", Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by callers to refresh their views with the updated show after a praise toggle is
     * accepted.
     */
    public interface OnPraiseChangeListener {
        public void onPraiseChange(YukaShowInfo yukaShowInfo);
    }
}
