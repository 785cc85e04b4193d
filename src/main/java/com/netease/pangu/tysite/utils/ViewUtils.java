/*
 * Times code by id: begin stores the current time in a static map, and print logs the milliseconds
 * since that id's begin, which must run first.
 */
package com.netease.pangu.tysite.utils;

import java.util.HashMap;

public class ViewUtils {

    private final static String TAG = "ViewUtils";

    private static HashMap<String,Long> startTimeMillis = new HashMap<>();

    public static void begin(String id){
        startTimeMillis.put(id, System.currentTimeMillis());
    }

    public static void print(String id){
        long current = System.currentTimeMillis();
        LogUtil.d(TAG,id+" consume:"+(current-startTimeMillis.get(id)));
    }

}
