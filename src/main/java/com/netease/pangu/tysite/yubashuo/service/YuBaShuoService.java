/*
 * Reports a share of a topic or a comment to a remote endpoint through a lazily created shared
 * instance. statYuBaShuo sends the id and type as GET parameters via HttpUpDownUtil and returns
 * its result.
 */
package com.netease.pangu.tysite.yubashuo.service;

import android.content.Context;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

public class YuBaShuoService {

    private static String TAG = YuBaShuoService.class.getSimpleName();

    private static YuBaShuoService mInstance;

    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_COMMENT = 2;

    /**
     * Placed on the int type parameter, which callers pass as TYPE_TOPIC or TYPE_COMMENT. The
     * annotation declares no allowed values, so nothing limits the int.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.PARAMETER})
    public @interface Type {}

    public static YuBaShuoService getInstance() {
        if (mInstance == null) {
            mInstance = new YuBaShuoService();
        }
        return mInstance;
    }

    public HttpResult statYuBaShuo(long id,@Type int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("type", String.valueOf(type));

        Context context = SystemContext.getInstance().getContext();
        // When offline, no request is made and null is returned instead of a HttpResult, so
        // callers must check for null.
        if (!HttpUpDownUtil.isNetworkAvailable(context)) {
            return null;
        }
        String url = "https://hd.tianyu.example/yubashuo/share";
        return HttpUpDownUtil.httpGetTY(url, params);
    }




}
