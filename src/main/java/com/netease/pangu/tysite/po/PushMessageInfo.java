/*
 * Entity for a push message, with constants for the type, save flag and send type, plus a static
 * parser that builds one message from a JSON object.
 */
package com.netease.pangu.tysite.po;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息推送的消息实体类
 */
public class PushMessageInfo {

    /**
     * Values for the type field read by parseAppPushMsg.
     */
    public static final int TYPE_INNERNEWS = 1;//游戏内资讯、
    public static final int TYPE_OUTNEWS = 2;//web url资讯     

    /**
     * Values for the save field.
     */
    public static final int SAVE_YES = 1;//保存
    public static final int SAVE_NO = 0;//不保存

    /**
     * Values for the sendType field.
     */
    public static final int PUSH_CONTENT_SEND_TYPE_BROADCAST = 1;//广播推送
    public static final int PUSH_CONTENT_SEND_TYPE_ATTACH = 2;//通知栏 


    /**
     * 解析应用内推送消息的json数据
     */
    public static PushMessageInfo parseAppPushMsg(JSONObject jsonMsg) throws JSONException {
        // Every read uses a get method, so a missing key or a value of the wrong type throws
        // JSONException and the whole parse fails, with no partly filled message returned.
        PushMessageInfo pMsg = new PushMessageInfo();
        pMsg.setId(jsonMsg.getLong("id"));
        pMsg.setTime(jsonMsg.getLong("time"));
        pMsg.setReadcount(jsonMsg.getInt("readCount"));
        pMsg.setSave(jsonMsg.getInt("save"));
        pMsg.setSendType(jsonMsg.getInt("sendType"));
        pMsg.setType(jsonMsg.getInt("type"));

        // The "content" key is read as a string and parsed into a second JSONObject, so the fields
        // after this come from that inner object. For example, content "{\"newsId\":\"7\",...}"
        // gives newsId "7".
        JSONObject content = new JSONObject(jsonMsg.getString("content"));
        pMsg.setNewsId(content.getString("newsId"));
        pMsg.setUrl(content.getString("url"));
        pMsg.setTitle("" + content.getString("title"));
        pMsg.setMsgTitle("" + content.getString("msgTitle"));
        pMsg.setMsgDetails("" + content.getString("msgDetails"));
        // The inner msgTime is read as a long, separate from the outer time field.
        pMsg.setMsgTime(content.getLong("msgTime"));
        pMsg.setAlert("" + content.getString("alert"));

        return pMsg;
    }


    /**
     * The fields from id to type come from the outer object, and the rest come from the inner
     * content object.
     */
    private long id;
    private long time;
    /**
     * Filled from the JSON key "readCount", while its accessors are named getReadcount and
     * setReadcount.
     */
    private int readCount;
    private int save;
    private int  sendType;
    private int  type;
    //子节点 content
    private String newsId;
    private String url;
    private String title;
    private String msgTitle;
    private String msgDetails;
    private long  msgTime;
    private String alert;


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
