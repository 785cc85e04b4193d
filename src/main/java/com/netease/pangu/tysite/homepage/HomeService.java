/*
 * Declares one GET call, getPlayersInfo, to the recommended banner list endpoint, returning
 * HttpResult.
 */
package com.netease.pangu.tysite.homepage;

import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.lib.network.annotation.GET;

public interface HomeService {
    @GET("/appHomePage/getReCommendAppBannerList.json")
    HttpResult getPlayersInfo();
}
