/*
 * Groups ToolboxInfo entries under a category and converts between that form, server JSON and the
 * app's config cache. decodeJSONString reads an array of {"category", "items"} objects and hands
 * each items array to decodeToolboxInfo. That method builds one ToolboxInfo per element and turns
 * its "actions" flags into ACTION_* codes. The full list is cached as raw JSON text and decoded
 * again on every read, while a single frequently-used group is cached as an object.
 */
package com.netease.pangu.tysite.toolbox.model;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolboxItem implements Serializable {
    /**
     * Cache keys: this one stores a ToolboxItem object, while TOOLBOX_CACHE_FILE stores the raw
     * JSON string.
     */
    private static final String TOOLBOX_FREQUENTLY_ITEM_CACHE_FILE = "toolbox_frequently_item_cache_file";
    private static final String TOOLBOX_CACHE_FILE = "toolbox_cache_file";
    private static final long serialVersionUID = 1178913232933179714L;
    /**
     * Tool ids as they appear in the "id" field of tool JSON; ToolboxInfo.convertFromPageId uses
     * TOOLBOX_ID_WALLPAPER.
     */
    public static final int TOOLBOX_ID_TIANYU_WIKI = 1;
    public static final int TOOLBOX_ID_GAME_ACTIVITIES = 2;
    public static final int TOOLBOX_ID_TICKET_SYSTEM = 3;
    public static final int TOOLBOX_ID_MUSIC_BOX = 4;
    public static final int TOOLBOX_ID_WALLPAPER = 5;
    public static final int TOOLBOX_ID_CG = 6;
    public static final int TOOLBOX_ID_FORUM = 7;
    public static final int TOOLBOX_ID_TIEBA = 8;
    public static final int TOOLBOX_ID_RANK = 9;
    public static final int TOOLBOX_ID_ZLZ = 10;
    public static final int TOOLBOX_ID_DATABASE = 11;
    public static final int TOOLBOX_ID_SHIZHUANG = 12;
    public static final int TOOLBOX_ID_SHENGYAN= 13;
    public static final int TOOLBOX_ID_JIARI = 14;
    public static final int TOOLBOX_ID_VR = 15;
    public static final int TOOLBOX_ID_ACTIVITY_CENTER= 16;
    public static final int TOOLBOX_ID_NEWS = 17;
    public static final int TOOLBOX_ID_TONGREN = 18;
    public static final int TOOLBOX_ID_BEAUTY = 19;
    public static final int TOOLBOX_ID_STRATEGY = 20;
    public static final int TOOLBOX_ID_MY_ROLE = 21;
    public static final int TOOLBOX_ID_YUKA = 22;
    public static final int TOOLBOX_ID_YUQUAN = 23;
    public static final int TOOLBOX_ID_YULE = 24;
    public static final int TOOLBOX_ID_OUYU = 25;
    public static final int TOOLBOX_ID_VOICE_MESSAGE = 26;
    public static final int TOOLBOX_ID_SCAN = 27;
    public static final int TOOLBOX_ID_COMIC = 28;
    public static final int TOOLBOX_ID_WEBTOOL = 1000;


    private String category;
    private List<ToolboxInfo> toolboxs;

    /**
     * Starts with an empty category and an empty, non-null tool list.
     */
    public ToolboxItem() {
        this.category = "";
        this.toolboxs = new ArrayList<ToolboxInfo>();
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public List<ToolboxInfo> getToolboxs() {
        return toolboxs;
    }
    public void setToolboxs(List<ToolboxInfo> toolboxs) {
        this.toolboxs = toolboxs;
    }

    /**
     * Each element must be an object. A missing or null id, name, longname, url or imgurl keeps
     * the ToolboxInfo default (0, null, null, "" and null respectively). The other fields default
     * to needlogin false, minversion 0, newflag "", needactionbar true and needBindPhone false. A
     * JSONException stops decoding and returns the entries built so far.
     */
    public static ArrayList<ToolboxInfo> decodeToolboxInfo(JSONArray toolboxArray){
        ArrayList<ToolboxInfo> listToolbox = new ArrayList<ToolboxInfo>();
        try{
            // The loop also ends at the first JSON null element, so any entries after it are
            // dropped.
            for(int i = 0 ; i < toolboxArray.length() && !toolboxArray.isNull(i) ; i += 1){
                JSONObject JSONTool = toolboxArray.getJSONObject(i);
                ToolboxInfo toolboxInfo = new ToolboxInfo();
                if(JSONTool.has("id") && !JSONTool.isNull("id")){
                    toolboxInfo.id = JSONTool.getInt("id");
                }
                if(JSONTool.has("name") && !JSONTool.isNull("name")){
                    toolboxInfo.name = JSONTool.getString("name");
                }
                if(JSONTool.has("longname") && !JSONTool.isNull("longname")){
                    toolboxInfo.longName = JSONTool.getString("longname");
                }
                if(JSONTool.has("url") && !JSONTool.isNull("url")){
                    toolboxInfo.url = JSONTool.getString("url");
                }
                if(JSONTool.has("imgurl") && !JSONTool.isNull("imgurl")){
                    toolboxInfo.imgUrl = JSONTool.getString("imgurl");
                }
                toolboxInfo.needLogin = JSONTool.optBoolean("needlogin", false);
                toolboxInfo.minVersionCode = JSONTool.optInt("minversion", 0);
                toolboxInfo.newFlag = JSONTool.optString("newflag", "");
                toolboxInfo.needActionBar = JSONTool.optBoolean("needactionbar", true);
                toolboxInfo.needBindPhone = JSONTool.optBoolean("needBindPhone", false);
                toolboxInfo.listActions = new ArrayList<>();
                // Each action is an object such as {"needshare": true}. Only its first key is
                // read, and a false value adds nothing; for example,
                // [{"needrefresh":true},{"needshare":false}] yields [ACTION_REFRESH].
                JSONArray jsonActions = JSONTool.optJSONArray("actions");
                if(jsonActions != null){
                    for(int j = 0;j < jsonActions.length();j++){
                        JSONObject action = jsonActions.getJSONObject(j);
                        Iterator<String> actionKey = action.keys();
                        if(actionKey.hasNext()){
                            String key = actionKey.next();
                            boolean display = action.getBoolean(key);
                            if(display){
                                toolboxInfo.listActions.add(getActionType(key));
                            }
                        }
                    }
                }
                listToolbox.add(toolboxInfo);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return listToolbox;
    }

    public static List<ToolboxItem> decodeJSONString(String jsonString){
        List<ToolboxItem> tList = new ArrayList<ToolboxItem>();
        try{
            // Unlike decodeToolboxInfo, any JSONException here, such as a missing category or
            // items key, discards everything and returns null, so callers must handle both null
            // and an empty list.
            JSONArray array = new JSONArray(jsonString);
            for(int i = 0;i < array.length();i += 1){
                ToolboxItem tItem = new ToolboxItem();
                tItem.setCategory(array.getJSONObject(i).getString("category"));

                tItem.setToolboxs(decodeToolboxInfo(array.getJSONObject(i).getJSONArray("items")));

                tList.add(tItem);
            }
        }catch (JSONException e){
            e.printStackTrace();
            tList = null;
        }
        return tList;
    }

    /**
     * Returns null when nothing is cached or when the cached text fails to decode.
     */
    public static List<ToolboxItem> readFromCache() {
        String content = SystemContext.getInstance().getConfigCache().getAsString(TOOLBOX_CACHE_FILE);
        return content == null ? null : decodeJSONString(content);
    }

    /**
     * Stores the JSON text without parsing it; it is checked only when read back through
     * readFromCache.
     */
    public static void writeToCache(String content) {
        SystemContext.getInstance().getConfigCache().put(TOOLBOX_CACHE_FILE, content);
    }

    /**
     * Returns null when no object is cached under the key; otherwise casts the stored object to
     * ToolboxItem.
     */
    public static ToolboxItem readFrequentlyItemFromCache(){
        Object obj = SystemContext.getInstance().getConfigCache().getAsObject(TOOLBOX_FREQUENTLY_ITEM_CACHE_FILE);
        return obj == null ? null : (ToolboxItem)obj;
    }


    public static void writeFrequentlyItemToCache(ToolboxItem item) {
        SystemContext.getInstance().getConfigCache().put(TOOLBOX_FREQUENTLY_ITEM_CACHE_FILE, item);
    }

    /**
     * Matches keys case-insensitively, so "NeedShare" gives ACTION_SHARE. Any unrecognised key is
     * treated as ACTION_REFRESH, which adds a refresh action instead of skipping the key.
     */
    private static int getActionType(String key){
        if(StringUtil.equalsIgnoreCase("needrefresh", key)){
            return ToolboxInfo.ACTION_REFRESH;
        } else if(StringUtil.equalsIgnoreCase("needshare", key)){
            return ToolboxInfo.ACTION_SHARE;
        } else if(StringUtil.equalsIgnoreCase("needHomeIcon", key)){
            return ToolboxInfo.ACTION_HOME;
        } else if(StringUtil.equalsIgnoreCase("needSwitchAccount", key)){
            return ToolboxInfo.ACTION_SWITCH_ACCOUNT;
        }
        return ToolboxInfo.ACTION_REFRESH;
    }
}
