/*
 * Contract for converting an object to request form, as a parameter string, map or JSONObject, and
 * back.
 */
package com.netease.pangu.tysite.lib.network;

import java.util.HashMap;

import org.json.JSONObject;

public interface RequestAssembler<K,V> {
    String assembleParams();
    HashMap<K,V> assembleMap() throws IllegalAccessException;
    JSONObject assembleJson();

    void unPack(JSONObject jsonObject);
    void unPack(HashMap<String, Object> map);
}
