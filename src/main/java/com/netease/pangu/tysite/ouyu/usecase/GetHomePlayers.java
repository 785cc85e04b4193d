/*
 * Loads the home-page partner recommendations for one user and role, checking first an in-memory
 * map, then the persistent config cache, and finally the network through HomeService. A cached
 * list counts as fresh only while it was stored after today's local midnight. A fresh in-memory
 * entry is reported through onError with RES_CODE_DATA_NEWEST and no new data. A stale file entry
 * is delivered through onSuccess before the network call, so one execution can call onSuccess
 * twice. Network results go into both caches under the same key, and every path ends with
 * complete().
 */
package com.netease.pangu.tysite.ouyu.usecase;

import android.text.TextUtils;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.homepage.HomeService;
import com.netease.pangu.tysite.homepage.model.HomePlayerInfo;
import com.netease.pangu.tysite.lib.network.NetworkClient;
import com.netease.pangu.tysite.lib.usecase.UseCase;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.utils.LogUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 获取首页伙伴推荐
 *
 */
public class GetHomePlayers extends UseCase<GetHomePlayers.Request, GetHomePlayers.Response> {

    private static final String TAG = "GetHomePlayers";
    /**
     * Leading part of the cache key, e.g. user "u1" and role "g9" give "KEY:GetHomePlayers" +
     * "u1_g9".
     */
    private static final String PREFIX = "KEY:GetHomePlayers";
    /**
     * Per-instance memory cache keyed like the config cache; it lasts only as long as this use
     * case object.
     */
    private HashMap<String, LocalHomePlayers> container = new HashMap<>();

    /**
     * Carries the player list to the callback; the list is null when the server returned no
     * players or parsing failed.
     */
    public class Response implements ResponseValue {

        private List<HomePlayerInfo> list;

        public Response(List<HomePlayerInfo> list) {
            this.list = list;
        }

        public List<HomePlayerInfo> getList() {
            return list;
        }

    }


    /**
     * Empty or null ids are replaced by "default", so the cache key always has both parts, e.g.
     * "KEY:GetHomePlayers" + "default_default".
     */
    public static class Request implements RequestValues {
        private final String DEFAULT = "default";
        private String userId;
        private String gbid;

        public Request(String userId, String gbid) {
            this.gbid = gbid;
            this.userId = userId;
        }

        String getGbid() {
            return TextUtils.isEmpty(gbid) ? DEFAULT : gbid;
        }

        String getUserId() {
            return TextUtils.isEmpty(userId) ? DEFAULT : userId;
        }
    }

    /**
     * Cached list plus the time it was stored; it is Serializable because it is written to the
     * config cache and read back with getAsObject, and the serialVersionUID must stay fixed for
     * stored entries to load.
     */
    private static class LocalHomePlayers implements Serializable {

        private static final long serialVersionUID = -3933812253477377632L;
        private long timeMillis;
        private List<HomePlayerInfo> list;

        /**
         * Start of the current day in the device's default time zone, used as the daily expiry
         * boundary.
         */
        private long getCurrentFirstTimemillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            return calendar.getTimeInMillis();
        }

        LocalHomePlayers(long timeMillis, List<HomePlayerInfo> list) {
            this.timeMillis = timeMillis;
            this.list = list;
        }

        /**
         * A non-empty list stored at 23:50 yesterday is expired at 00:10 today because midnight
         * today is later; one stored at 00:05 today stays fresh until the next midnight.
         */
        boolean isNotExpired() {
            return list != null && !list.isEmpty() && getCurrentFirstTimemillis() < timeMillis;
        }

    }

    @Override
    protected void executeUseCase(Request requestValues) {
        String key = PREFIX + requestValues.getUserId() + "_" + requestValues.getGbid();
        if (container != null) {
            LocalHomePlayers config = container.get(key);
            // A fresh memory entry means the caller already has today's list, so the error
            // callback tells it there is nothing newer.
            if (config != null && config.isNotExpired()) {
                LogUtil.d(TAG, "has memory cache and not expired " + requestValues.getGbid());
                getUseCaseCallback().onError(Constants.RES_CODE_DATA_NEWEST, "明天再来吧，每天0点更新推荐");
                getUseCaseCallback().complete();
                return;
            }
        }
        LocalHomePlayers cache = (LocalHomePlayers) SystemContext.getInstance().getConfigCache().getAsObject(key);
        // A stale entry is still shown at once and also copied to memory, so a later network
        // failure does not raise an error over data already delivered.
        if (cache != null && cache.list != null) {
            container.put(key, cache);
            getUseCaseCallback().onSuccess(new Response(cache.list));
            if (cache.isNotExpired()) {
                LogUtil.d(TAG, "has file cache and not expired " + requestValues.getGbid());
                getUseCaseCallback().complete();
                return;
            }
        }
        HttpResult httpResult = NetworkClient.create(HomeService.class).getPlayersInfo();
        if (httpResult == null || httpResult.resCode != Constants.RES_CODE_SUCC) {
            // The error is sent only when no data was delivered for this key, i.e. nothing is in
            // memory from an earlier run or the file cache.
            if (container.get(key) == null) {
                getUseCaseCallback().onError(httpResult == null ? Constants.RES_CODE_NETWORK_ERROR : Constants.RES_CODE_SERVER_ERROR,
                        httpResult == null ? HttpUpDownUtil.getNetworkError(SystemContext.getInstance().getContext()) : httpResult.resReason);
            }
            LogUtil.d(TAG, "request network error " + requestValues.getGbid());
            getUseCaseCallback().complete();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(httpResult.data);
            List<HomePlayerInfo> list = JSONUtils.decodeJsonToList(HomePlayerInfo.class, jsonObject.getJSONArray("players"));
            if (list != null && !list.isEmpty()) {
                LogUtil.d(TAG, "success on network " + requestValues.getGbid());
                // The current time is stored so isNotExpired keeps this list fresh until the next
                // local midnight.
                LocalHomePlayers config = new LocalHomePlayers(System.currentTimeMillis(), list);
                container.put(key, config);
                SystemContext.getInstance().getConfigCache().put(key, config);
                getUseCaseCallback().onSuccess(new Response(list));
            } else {
                LogUtil.d(TAG, "no network data " + requestValues.getGbid());
                getUseCaseCallback().onSuccess(new Response(null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "parse error " + requestValues.getGbid());
            // A parse failure with data already in memory stays silent; otherwise the caller gets
            // an empty response instead of an error.
            if (container.get(key) == null) {
                getUseCaseCallback().onSuccess(new Response(null));
            }
        }
        getUseCaseCallback().complete();
    }
}
