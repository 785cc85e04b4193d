/*
 * Public-field holder for one music track: id, position, names, artist, duration and two URL
 * strings.
 */
package com.netease.pangu.tysite.po;

public class MusicInfo {
    public int id;
    public String position;
    public String chineseName;
    public String artist;
    public String duration;
    public String url;
    public String url320k;
    public String englishName;
}
