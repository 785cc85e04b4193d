/*
 * Requests leaderboard pages and rank metadata from the server and returns each response body as
 * an unparsed string from HttpUpDownUtil.httpGet. Every method builds a fresh query map that holds
 * the login cookie as the credential. The paging methods add offset and limit plus optional school
 * and serverId filters, and JSON parsing is left to the caller.
 */
package com.netease.pangu.tysite.service.http;

import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.util.HashMap;
import java.util.Map;

public class RankInfoService {
    private static RankInfoService mInstance;

    /**
     * Creates one shared instance on the first call; the class keeps no per-call state.
     */
    public static RankInfoService getInstance() {
        if(mInstance == null){
            mInstance = new RankInfoService();
        }

        return mInstance;
    }

    /**
     * Unlike PointsService and UserMessageService, the paging arguments here come offset first,
     * then limit; swapping them silently requests a different page.
     */
    public String getRankByGlobal(int offset, int limit){
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        queryMap.put("offset", offset+"");
        queryMap.put("limit", limit+"");
        return HttpUpDownUtil.httpGet("https://hd.game.example/rank/rankbyglobal.json", queryMap);
    }

    public  String getRankBySchool(int offset, int limit, int school){
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        queryMap.put("offset", offset+"");
        queryMap.put("limit", limit+"");
        queryMap.put("school", school+"");
        return HttpUpDownUtil.httpGet("https://hd.game.example/rank/rankbyschool.json", queryMap);
    }

    public  String getRankByServer(int offset, int limit, int serverId){
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        queryMap.put("offset", offset+"");
        queryMap.put("limit", limit+"");
        queryMap.put("serverId", serverId+"");
        return HttpUpDownUtil.httpGet("https://hd.game.example/rank/rankbyserver.json", queryMap);
    }

    /**
     * Combines both filters, using the same school and serverId parameters that getRankBySchool
     * and getRankByServer send separately.
     */
    public String getRankByServerAndSchool(int offset, int limit, int school, int serverId){
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        queryMap.put("offset", offset+"");
        queryMap.put("limit", limit+"");
        queryMap.put("school", school+"");
        queryMap.put("serverId", serverId+"");
        return HttpUpDownUtil.httpGet("https://hd.game.example/rank/rankbyserverandschool.json",
                queryMap);
    }

    /**
     * Takes no paging arguments and sends only the credential, as getRankLastUpdatetime does too.
     */
    public String getRankConstantInfo(){
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        return HttpUpDownUtil.httpGet("https://hd.game.example/rank/rankconstant.json", queryMap);
    }

    public  String getRankLastUpdatetime(){
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        return HttpUpDownUtil.httpGet("https://hd.game.example/rank/updatetime.json", queryMap);
    }

}
