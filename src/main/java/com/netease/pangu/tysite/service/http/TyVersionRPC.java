/*
 * Fetches an update descriptor from the release or the debug URL and decodes it into a
 * NewAppVersion. Both public methods return null when the body is empty or cannot be read.
 */
package com.netease.pangu.tysite.service.http;

import com.netease.pangu.tysite.po.NewAppVersion;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TyVersionRPC {

    private static final String URL_APP_VERSION ="https://pg.download.example/android/update.json";
    private static final String URL_APP_DEBUG_VERSION = "http://10.240.122.25/config/update-debug.json";

    public static NewAppVersion getNewAppVersion() {
        return getAppVersion(URL_APP_VERSION);
    }

    public static NewAppVersion getNewAppDebugVersion() {
        return getAppVersion(URL_APP_DEBUG_VERSION);
    }

    private static NewAppVersion getAppVersion(String url){
        // No query parameters are sent for the update descriptor.
        String data = HttpUpDownUtil.httpGet(url, null);
        return decodeVersionJson(data);

    }


    private static NewAppVersion decodeVersionJson(String data) {

        if (data == null || data.length() == 0) {
            return null;
        }
        try {
            // Any text before the first brace is dropped, so "x{...}" becomes "{...}"; a body with
            // no brace falls through to null.
            if (data.indexOf("{") >= 0) {
                data = data.substring(data.indexOf("{"), data.length());

                NewAppVersion version = new NewAppVersion();
                JSONObject dataJson = new JSONObject(data);
                // notes, version and url are required, and a missing one throws, which turns the
                // whole result into null; versionCode is optional and defaults to 0.
                version.setNotes(dataJson.getString("notes"));;
                version.setVersion(dataJson.getString("version"));
                version.setUrl(dataJson.getString("url"));
                version.setVersionCode(dataJson.optInt("versionCode", 0));
                return version;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
