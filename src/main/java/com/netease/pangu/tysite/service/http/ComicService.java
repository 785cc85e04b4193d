/*
 * Fetches a list from the server for the logged-in user and parses it into a FollowVideoInfo, or
 * returns null when any step fails.
 */
package com.netease.pangu.tysite.service.http;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.comic.FollowVideoInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.util.HashMap;
import java.util.Map;

public class ComicService {

	private static ComicService mInstance = null;
	public static ComicService getInstance() {
		if (null == mInstance) {
			mInstance = new ComicService();
		}
		return mInstance;
	}
	
	public FollowVideoInfo getFollowVideosInfo() {
		FollowVideoInfo category = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult result = null;
		// The request is skipped when no network is available, which leaves result null. The
		// method then returns null, as it also does for a non-zero resCode or a parse failure.
		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
			result = HttpUpDownUtil.httpGetTY("https://hd.example/appHomePage/getDongHuaList.json", params);
		}
		if (result != null) {
			if (result.resCode == 0) {
				try {
					category = FollowVideoInfo.parse(result.data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return category;
	}
	
}
