/*
 * Carries share data in one of two modes. A comment share is built from image, content and comment
 * id; a topic share is built from image, title, description, url and topic id. The superclass gets
 * four empty strings, and its getters are overridden to return these fields instead.
 */
package com.netease.pangu.tysite.yubashuo.model;

import android.text.TextUtils;

import com.netease.pangu.tysite.common.model.WebShareInfo;

public class YuBaWebShareInfo extends WebShareInfo{
	private String url;
	private String content;
	private String imageData;
	private long commentId;
	private long topicId;
	private String title;
	private String desc;

	public YuBaWebShareInfo(String imageData,String content,long commentId){
		super("","","","");
		this.imageData = imageData;
		this.content = content;
		this.commentId = commentId;
	}

	public YuBaWebShareInfo(String imageData,String title,String desc,String url,long topicId){
		super("","","","");
		this.imageData = imageData;
		this.title = title;
		this.desc = desc;
		this.url = url;
		this.topicId = topicId;
	}

	/**
	 * Only the topic constructor sets url, so a comment share, whose url stays null, reports false
	 * here.
	 */
	public boolean isTopicMode(){
		return !TextUtils.isEmpty(url);
	}

	@Override
	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String getImageData() {
		return imageData;
	}

	public long getCommentId() {
		return commentId;
	}

	public long getTopicId() {
		return topicId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getWeiBoTitle() {
		// In topic mode a trimmed title starting with "【天谕话题】" loses that tag, e.g. "  【天谕话题】abc"
		// gives "abc". Any other title is returned untrimmed, and a null title gives "".
		return title == null ? "" :
				isTopicMode()   && title.trim().indexOf("【天谕话题】")  == 0? title.trim().substring("【天谕话题】".length()) : title;
	}

	@Override
	public String getDescription() {
		return desc;
	}

	@Override
	public String getImage() {
		return imageData;
	}
}
