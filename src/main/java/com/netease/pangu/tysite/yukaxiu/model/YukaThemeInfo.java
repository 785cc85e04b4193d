/*
 * Holds one theme as a serializable bean: its id, name, submission and user counts, picture list,
 * banner, intro, detail reference, and several time values, each exposed through a plain getter
 * and setter. Three fields carry JSONFieldName annotations that give the JSON keys "id", "numbers"
 * and "picList" for themeId, workNumbers and listPics. The two status constants are not stored in
 * any field of this class.
 */
package com.netease.pangu.tysite.yukaxiu.model;

import com.netease.pangu.tysite.utils.annotation.JSONFieldName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YukaThemeInfo implements Serializable {

	/**
	 * Fixes the serialized form. Changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3594235205404474401L;

	public static final int THEME_STATUS_STOP = 1;
	public static final int THEME_STATUS_RUNNING = 2;

	@JSONFieldName("id")
	private long themeId;

	private String themeName;

	/**
	 * 投稿的作品数
	 */
	@JSONFieldName("numbers")
	private int workNumbers;

	private int ursCount;

	/**
	 * Starts as an empty list, so getListPics returns non-null unless setListPics is given null.
	 */
	@JSONFieldName("picList")
	private ArrayList<String> listPics = new ArrayList<String>();

	private String bannerPic;

	private String themeIntro;

	private String themeDetailUrlOrId;

	private long remainMils;

	/** 请求的时间 */
	private long refreshTime;

	/** 详细描述 */
	private String detailDescription;

	private long submitTime;

	private long endTime;

	public long getThemeId() {
		return themeId;
	}

	public void setThemeId(long themeId) {
		this.themeId = themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public int getWorkNumbers() {
		return workNumbers;
	}

	public void setWorkNumbers(int workNumbers) {
		this.workNumbers = workNumbers;
	}

	public int getUrsCount() {
		return ursCount;
	}

	public void setUrsCount(int ursCount) {
		this.ursCount = ursCount;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller change this
	 * object.
	 */
	public List<String> getListPics() {
		return listPics;
	}

	/**
	 * Stores the passed reference as is. null is accepted and is then returned by getListPics.
	 */
	public void setListPics(ArrayList<String> listPics) {
		this.listPics = listPics;
	}

	public String getBannerPic() {
		return bannerPic;
	}

	public void setBannerPic(String bannerPic) {
		this.bannerPic = bannerPic;
	}

	public String getThemeIntro() {
		return themeIntro;
	}

	public void setThemeIntro(String themeIntro) {
		this.themeIntro = themeIntro;
	}

	public String getThemeDetailUrlOrId() {
		return themeDetailUrlOrId;
	}

	public void setThemeDetailUrlOrId(String themeDetailUrlOrId) {
		this.themeDetailUrlOrId = themeDetailUrlOrId;
	}

	public long getRemainMils() {
		return remainMils;
	}

	public void setRemainMils(long remainMils) {
		this.remainMils = remainMils;
	}

	/**
	 * @return 请求的时间
	 */
	public long getRefreshTime() {
		return refreshTime;
	}

	/**
	 * @param refreshTime
	 *            请求的时间
	 */
	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}

	/**
	 * 详细描述
	 */
	public String getDetailDescription() {
		return detailDescription;
	}

	/**
	 * 详细描述
	 */
	public void setDetailDescription(String detailDescription) {
		this.detailDescription = detailDescription;
	}

	public long getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
