/*
 * Holds one position fix: latitude, longitude, an accuracy value and a caller-supplied update
 * time. It can be built from an Android Location, a Baidu BDLocation or raw values, with a plain
 * getter and setter for each field.
 */
package com.netease.pangu.tysite.yecha;

import android.location.Location;

import com.baidu.location.BDLocation;

public class SimpleLocation {

    private double latitude; //纬度
    private double longitude; //经度
    private double accuracy; //精度
    private long updateTime; //最后一次更新时间

    /**
     * The update time is passed in, not read from the location, so its meaning is set by the
     * caller.
     */
    public SimpleLocation(Location location, long updateTime){
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        this.updateTime = updateTime;
    }

    public SimpleLocation(BDLocation location, long updateTime){
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Baidu gives accuracy as a radius, which fills the same field as the Android accuracy.
        accuracy = location.getRadius();
        this.updateTime = updateTime;
    }

    public SimpleLocation(double latitude, double longitude, double accuracy, long updateTime){
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.updateTime = updateTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
