/*
 * Toggles a praise on a YukaShowInfo. The object's current isPraised flag picks both the dialog
 * text and whether removeYukaPraise or addYukaPraise is called. When the server accepts, the same
 * object is changed in place: its count is adjusted, its flag is flipped, and the change is sent
 * to YukaShowInfo.callOnPraiseChange and then to the listener. Any yupiao points from the response
 * are shown last.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.yukashow.YukaShowInfo;
import com.netease.pangu.tysite.service.http.YukaShowService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YukaPraiseAyncTask extends AsyncTask<Void, Void, HttpResult>{

	private ProgressDialog mProgressDialog;
	private YukaShowInfo mYukaShowInfo;
	private Context mCtx;
	private OnPraiseChangeListener mListener;
	
	public YukaPraiseAyncTask(Context ctx,YukaShowInfo yukaShowInfo,OnPraiseChangeListener listener) {
		super();
		this.mCtx = ctx;
		this.mYukaShowInfo = yukaShowInfo;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// isPraised is read here, in doInBackground and in onPostExecute; it must not change
		// between them, or the dialog, the request and the count update would disagree.
		if(mYukaShowInfo.isPraised()){
			mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", mCtx.getString(R.string.yukashow_removeing_praise));
		}else{
			mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", mCtx.getString(R.string.yukashow_adding_praise));
		}
	}
	
	@Override
	protected HttpResult doInBackground(Void... params) {
		HttpResult result;
		if(mYukaShowInfo.isPraised()){
			result = YukaShowService.getInstance().removeYukaPraise(mYukaShowInfo.getYukaShowId());
		}else{
			result = YukaShowService.getInstance().addYukaPraise(mYukaShowInfo.getYukaShowId());
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(HttpResult result) {
		DialogUtils.dismissDialog(mProgressDialog);
		if(result == null) {
			HttpUpDownUtil.checkAndTipsNetworkError();
		} else if(result.resCode == 29003){
			DialogUtils.showTipsDialog(mCtx, false, "", mCtx.getString(R.string.yukashow_saitu_already_over),mCtx.getString(R.string.iknow));
		} else if(result.resCode != 0 && result.resCode != 11006 && result.resCode != 11007){
			ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
		} else {
			//update praise count;
			if(result.resCode==0){
				// The old flag is still in place here; for example if praised with count 5, the
				// count becomes 4, and if not praised, 5 becomes 6 and the id is tracked.
				if(mYukaShowInfo.isPraised()){
					mYukaShowInfo.setPraiseCount(mYukaShowInfo.getPraiseCount()-1);
				}else{
					SystemContext.getInstance().trackFavorite(mYukaShowInfo.getYukaShowId()+"");
					mYukaShowInfo.setPraiseCount(mYukaShowInfo.getPraiseCount()+1);
				}
			}
			// The flip comes after the count change because that branch reads the old flag.
			mYukaShowInfo.setIsPraised(!mYukaShowInfo.isPraised());
			YukaShowInfo.callOnPraiseChange(mYukaShowInfo);
			// The listener is called without a null check, so callers must pass one.
			mListener.onPraiseChange(mYukaShowInfo);
			
			try {
				// result.data must be JSON with an int "point"; if parsing fails, only the points
				// toast is lost, because the praise state has already been updated.
				JSONObject joResult = new JSONObject(result.data);
				int yupiao = joResult.getInt("point");
				if(yupiao > 0){
					ToastUtil.showAddYupiaoToast("+"+yupiao+"点谕票", Gravity.CENTER, Toast.LENGTH_LONG);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface OnPraiseChangeListener{
		void onPraiseChange(YukaShowInfo yukaInfo);
	}
}
