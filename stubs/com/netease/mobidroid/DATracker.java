// Stand-in for the analytics tracker DATracker: events go to the Android log, nothing is sent.
package com.netease.mobidroid;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each method only logs; enableTracker drops the context and app key, and getInstance returns one
 * shared instance even before enableTracker.
 */
public class DATracker {
    private static final String TAG = "DATracker";
    private static final DATracker INSTANCE = new DATracker();

    public static void enableTracker(Context context, String appKey, String version, String channel) {
        Log.i(TAG, "enableTracker version=" + version + " channel=" + channel);
    }

    public static DATracker getInstance() {
        return INSTANCE;
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void close() {
        Log.d(TAG, "close");
    }

    public void enableCampaign() {
        Log.d(TAG, "enableCampaign");
    }

    public void trackEvent(String eventId, String category, String label, Map<String, String> attrs) {
        Log.d(TAG, "event " + eventId + " category=" + category + " label=" + label + " attrs=" + attrs);
    }

    public void trackFavorite(String content) {
        Log.d(TAG, "favorite " + content);
    }

    public void trackComment(String id, String content) {
        Log.d(TAG, "comment " + id + " " + content);
    }

    public void trackShare(String content, String from, String to) {
        Log.d(TAG, "share " + content + " " + from + " -> " + to);
    }
}
