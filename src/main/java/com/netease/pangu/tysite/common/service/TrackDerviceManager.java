/*
 * Reports business events. sendTrack encodes one event as a single-element JSON array of eventId,
 * time and params on the caller's thread. It then hands the string to StatementService on the
 * shared executor, so the send itself runs off the caller's thread.
 */
package com.netease.pangu.tysite.common.service;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.userinfo.service.StatementService;
import com.netease.pangu.tysite.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 业务统计：每个事件连同时间和参数组成 eventsReq，在后台通过 StatementService 上报（带设备 id）。
 */
public class TrackDerviceManager {
    private static final String TAG = "tytrack";
    private static TrackDerviceManager mInstance;

    public static synchronized TrackDerviceManager getInstance() {
        if (mInstance == null) {
            mInstance = new TrackDerviceManager();
        }
        return mInstance;
    }

    public void sendTrack(String eventId, Map<String, Object> params) {
        final String eventsReq;
        try {
            JSONObject event = new JSONObject();
            event.put("eventId", eventId);
            event.put("time", System.currentTimeMillis());
            JSONObject attrs = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Null values become empty strings so every given key still appears; for
                    // example, a page key mapped to null is sent as "page":"".
                    attrs.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            event.put("params", attrs);
            // The event is wrapped in an array even though it is the only one.
            eventsReq = new JSONArray().put(event).toString();
        } catch (JSONException e) {
            // If encoding fails, the event is dropped and nothing is sent.
            LogUtil.e(TAG, "track event encode fail:" + eventId);
            return;
        }
        SystemContext.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                StatementService.getInstance().sendMessage(eventsReq);
            }
        });
    }
}
