/*
 * Fetches ranking data with HTTP GET and returns each response body as a raw string. There is one
 * method per ranking scope (global, school, server, server plus school), plus the rank constants
 * and the last update time. Every request sends the logged-in user's cookie from LoginInfo under
 * "tycredidential", and the ranking lists also send offset and limit for paging. The shared
 * instance has no fields of its own, so its methods can be called in any order.
 */
package com.netease.pangu.tysite.toolbox.service;

import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.util.HashMap;
import java.util.Map;

public class RankInfoService {

	private static RankInfoService mInstance;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static RankInfoService getInstance() {
		if (mInstance == null)
			mInstance = new RankInfoService();
		return mInstance;
	}

	public String getRankByGlobal(int offset, int limit) {
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" turns the cookie into text, so a null cookie is sent as the string
		// "null" rather than being left out.
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		// Paging values are sent as decimal strings and are not range-checked here.
		params.put("offset", "" + offset);
		params.put("limit", "" + limit);

		String serverAddr = "https://hd.gamesite.example/rank/rankbyglobal.json";
		// The body is returned unparsed, so callers must decode it and deal with failures
		// themselves.
		String res = HttpUpDownUtil.httpGet(serverAddr, params);

		return res;
	}

	public String getRankBySchool(int offset, int limit, int school) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("offset", "" + offset);
		params.put("limit", "" + limit);
		// school narrows the global list to a single school.
		params.put("school", "" + school);

		String serverAddr = "https://hd.gamesite.example/rank/rankbyschool.json";
		String res = HttpUpDownUtil.httpGet(serverAddr, params);

		return res;
	}

	public String getRankByServer(int offset, int limit, int serverId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("offset", "" + offset);
		params.put("limit", "" + limit);
		// serverId narrows the list to a single game server.
		params.put("serverId", "" + serverId);

		String serverAddr = "https://hd.gamesite.example/rank/rankbyserver.json";
		String res = HttpUpDownUtil.httpGet(serverAddr, params);

		return res;
	}

	/**
	 * school comes before serverId, and both are ints, so swapped arguments compile without error.
	 */
	public String getRankByServerAndSchool(int offset, int limit, int school, int serverId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("offset", "" + offset);
		params.put("limit", "" + limit);
		params.put("school", "" + school);
		params.put("serverId", "" + serverId);

		String serverAddr = "https://hd.gamesite.example/rank/rankbyserverandschool.json";
		String res = HttpUpDownUtil.httpGet(serverAddr, params);

		return res;
	}

	/**
	 * Takes no paging values; only the credential is sent.
	 */
	public String getRankConstantInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

		String serverAddr = "https://hd.gamesite.example/rank/rankconstant.json";
		String res = HttpUpDownUtil.httpGet(serverAddr, params);

		return res;
	}

	public String getRankLastUpdatetime() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

		String serverAddr = "https://hd.gamesite.example/rank/updatetime.json";
		String res = HttpUpDownUtil.httpGet(serverAddr, params);

		return res;
	}

}
