/*
 * Shows the scanned text in a dialog with a single "确定" button. Closing the dialog by either the
 * button or a dismiss finishes the activity.
 */
package com.netease.pangu.tysite.qr.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.OnTaskCallback;

/*
处理结果为文字的二维码
*/
class TextResultHandler extends ResultHandler {

	TextResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	/**
	 * Also keeps the raw ZXing result, passed on to the base class.
	 */
	TextResultHandler(Activity activity, ParsedResult result,
					  Result rawResult) {
		super(activity, result, rawResult);
	}

	@Override
	public int getDisplayTitle() {
		return 0;
	}

	@Override
	public void dispatch(@NonNull final OnTaskCallback callback) {
		LogUtil.d(TAG,getDisplayContents().toString());
		// Both the button click listener and the dismiss listener call finish(), so the activity
		// closes however the dialog goes away.
		DialogUtils.showChoiceDialog(
				getActivity(),
				false,
				null,
				getDisplayContents().toString(),
				"确定",
				null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				},
				null,
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						getActivity().finish();
					}
				});

	}
}
