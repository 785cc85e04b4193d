/*
 * Reports a share of a topic or a comment to the server by id and type, and returns the raw
 * result, or null when the device is offline.
 */
package com.netease.pangu.tysite.service.http;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

public class YuBaShuoService {
    /**
     * Expected values for the type argument of statYuBaShuo.
     */
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_COMMENT = 2;
    private static YuBaShuoService mInstance;
    private static String TAG = "YuBaShuoService";

    public static YuBaShuoService getInstance() {
        if (mInstance == null) {
            mInstance = new YuBaShuoService();
        }

        return mInstance;
    }

    /**
     * No login credential is added to this request. When the device reports no network, nothing is
     * sent and null is returned.
     */
    public HttpResult statYuBaShuo(long idMin, @Type int type) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("id", String.valueOf(idMin));
        queryMap.put("type", String.valueOf(type));
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            HttpResult httpResult = HttpUpDownUtil.httpGetTY("https://hd.game.example/yubashuo/share", queryMap);
            return httpResult;
        }
        return null;
    }

    /**
     * Marker for the type parameter that is kept at runtime; it declares no members and does not
     * itself limit the value to TYPE_TOPIC or TYPE_COMMENT.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.PARAMETER})
    public @interface Type {
    }


}
