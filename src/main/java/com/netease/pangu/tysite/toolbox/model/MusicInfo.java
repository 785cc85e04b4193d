/*
 * Plain data holder for one music track, filled and read through public fields.
 */
package com.netease.pangu.tysite.toolbox.model;

public class MusicInfo {
    public int id;
    public String chineseName;
    public String englishName;
    public String artist;
    public String url;
    public String url320k;
    public String duration;//时间
    public String position;//所占位置
}
