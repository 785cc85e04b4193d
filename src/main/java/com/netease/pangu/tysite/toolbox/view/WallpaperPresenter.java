/*
 * Fetches wallpaper pages of 24 items from a JSON endpoint and keeps the raw first-page response
 * in the config cache so it can be parsed back on the next start. The cache and server paths both
 * read the "content" array of the top-level object through WallpaperItem.parse.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.text.TextUtils;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.toolbox.model.WallpaperItem;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperPresenter {
    private static final String KEY = "key:WallpaperPresenter_cache";
    /**
     * Page size sent with every request; it matches the step by which the view's offset grows.
     */
    private static final int LIMIT = 24;


    /**
     * Never returns null; a missing or unparseable cache yields an empty list.
     */
    public List<WallpaperItem> getFromLocal() {
        String strJson = SystemContext.getInstance().getConfigCache().getAsString(KEY);
        List<WallpaperItem> listWallpapers = parseFromStr(strJson);
        if (listWallpapers == null) {
            listWallpapers = new ArrayList<>();
        }
        return listWallpapers;
    }

    /**
     * Returns null on a non-success response or a JSONException; later pages are never cached.
     */
    public List<WallpaperItem> getMoreFromServer(int offSet) {
        HttpResult result = requestData(offSet);
        List<WallpaperItem> listMoreWallpapers = null;
        if (result != null && result.resCode == Constants.RES_CODE_SUCC) {
            try {
                JSONObject object = new JSONObject(result.data);
                JSONArray array = object.optJSONArray("content");
                listMoreWallpapers = WallpaperItem.parse(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listMoreWallpapers;
    }

    public List<WallpaperItem> getFromServer() {
        HttpResult result = requestData(0);
        List<WallpaperItem> listWallpapers = null;
        if (result != null && result.resCode == Constants.RES_CODE_SUCC) {
            // Only a success response is cached, stored as the raw body so getFromLocal can parse
            // the same string later.
            SystemContext.getInstance().getConfigCache().put(KEY, result.data);
            listWallpapers = parseFromStr(result.data);
        }
        return listWallpapers;
    }

    private HttpResult requestData(int offset) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("offset", String.valueOf(offset));
        param.put("limit", String.valueOf(LIMIT));
        // Offset and limit are sent as request parameters.
        return HttpUpDownUtil.httpGetTY("https://hd.game.example/m/audiovisual/wallpapers.json", param);
    }

    /**
     * 解析数据
     */
    private List<WallpaperItem> parseFromStr(String strJson) {
        // Stays null for an empty string or a JSONException.
        List<WallpaperItem> listWallpapers = null;
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONObject object = new JSONObject(strJson);
                JSONArray array = object.optJSONArray("content");
                listWallpapers = WallpaperItem.parse(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listWallpapers;
    }
}
