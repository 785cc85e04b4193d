/*
 * Models one app push message built by parseAppPushMsg from JSON. The message has numeric
 * top-level fields plus a content value that arrives as JSON text and is parsed a second time.
 * Parsing is strict: any missing or mistyped key throws JSONException to the caller, so no partial
 * object is ever returned. The int constants give the known values of sendType, save and type, and
 * the setters allow fields to change after parsing.
 */
package com.netease.pangu.tysite.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageInfo {

    // 以下为appPush消息结构字符串
    private long id;     // 推送消息编号
    private long time;   // 消息的发送时间
    private int readCount;  // 阅读该消息总次数
    private int save;   // 是否收藏 0:否 1:是
    private int sendType;  // 推送类型 1:广播  2:用户专属
    private int type;  // 消息类型 1:中间页 2:外链
    private String newsId;  // 新闻id
    private String url;  // url
    private String title;  // 推送标题
    private String msgTitle;  // 标题
    private String msgDetails;  // 内容
    private long msgTime;  // 时间
    private String alert;  // 弹窗

    /**
     * Values for sendType.
     */
    public static final int PUSH_CONTENT_SEND_TYPE_BROADCAST = 1;
    public static final int PUSH_CONTENT_SEND_TYPE_ATTACH = 2;
    /**
     * Values for save.
     */
    public static final int SAVE_NO = 0;
    public static final int SAVE_YES = 1;
    /**
     * Values for type.
     */
    public static final int TYPE_INNERNEWS = 1;
    public static final int TYPE_OUTNEWS = 2;
    public static final int TYPE_ADD_FRIEND = 5;

    /**
     * Every key is required, and numeric getters throw when a value cannot be converted to a
     * number.
     */
    public static PushMessageInfo parseAppPushMsg(JSONObject json) throws JSONException {
        PushMessageInfo pushMessageInfo = new PushMessageInfo();
        pushMessageInfo.id = json.getLong("id");
        pushMessageInfo.time = json.getLong("time");
        pushMessageInfo.readCount = json.getInt("readCount");
        pushMessageInfo.save = json.getInt("save");
        pushMessageInfo.sendType = json.getInt("sendType");
        pushMessageInfo.type = json.getInt("type");

        // Content holds JSON as text, so it is read as a string and parsed again; text that cannot
        // be parsed throws JSONException.
        JSONObject contentJson = new JSONObject(json.getString("content"));
        pushMessageInfo.newsId = contentJson.getString("newsId");
        pushMessageInfo.url = contentJson.getString("url");
        // Concatenating with an empty string leaves the value unchanged, because getString already
        // returns a String or throws.
        pushMessageInfo.title = "" + contentJson.getString("title");
        pushMessageInfo.msgTitle = "" + contentJson.getString("msgTitle");
        pushMessageInfo.msgDetails = "" + contentJson.getString("msgDetails");
        // msgTime sits inside content and must convert to a long, or the whole parse fails.
        pushMessageInfo.msgTime = contentJson.getLong("msgTime");
        pushMessageInfo.alert = "" + contentJson.getString("alert");
        return pushMessageInfo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The method name spells Readcount with a lowercase c, but it reads and writes the readCount
     * field.
     */
    public int getReadcount() {
        return readCount;
    }

    public void setReadcount(int readcount) {
        this.readCount = readcount;
    }

    public int getSave() {
        return save;
    }

    public void setSave(int save) {
        this.save = save;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgDetails() {
        return msgDetails;
    }

    public void setMsgDetails(String msgDetails) {
        this.msgDetails = msgDetails;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }
}
