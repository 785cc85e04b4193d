/*
 * Asks the server for the result of a scanned code, identified by an uploaded file key, a share id
 * and gbId. It returns the raw HttpResult paired with a parsed ScanCodeInfo. The info is parsed
 * only when the result code signals success. Otherwise, or when the body is not valid JSON, the
 * second element is null, so callers check both parts.
 */
package com.netease.pangu.tysite.toolbox.service;

import android.support.annotation.NonNull;

import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.toolbox.model.ScanCodeInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanService {

	/**
	 * 获取扫码内容
	 * @param fileKey  上传的文件key
	 */
	@NonNull
	public static TwoTuple<HttpResult, ScanCodeInfo> getScanCodeMessage(String fileKey,String qrShareId,String gbId) {
		Map<String, String> params = new HashMap<>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("qrShareId", qrShareId);
		params.put("fileKey", fileKey);
		params.put("gbId", gbId);

		String serverAddr = "https://hd.gamesite.example/appScanCode/getScanCodeResult.json";
		// A null result is treated below the same way as a failed one.
		HttpResult res = HttpUpDownUtil.httpGetTY(serverAddr, params);

		TwoTuple<HttpResult, ScanCodeInfo> tri;
		if (res != null && res.resCode == Constants.RES_CODE_SUCC) {
			try {
				JSONObject json = new JSONObject(res.data);
				// The payload sits under the "sc" key; optJSONObject returns null instead of
				// throwing when that key is missing or is not an object.
				json = json.optJSONObject("sc");

				ScanCodeInfo scanCodeInfo = ScanCodeInfo.parse(json);
				tri = Tuple.tuple(res, scanCodeInfo);

			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed body still returns the HttpResult, so callers can read the server's
				// status.
				tri = Tuple.tuple(res, null);
			}

		} else {
			tri = Tuple.tuple(res, null);
		}
		return tri;
	}

}
