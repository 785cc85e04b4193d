/*
 * Holds one position fix (latitude, longitude, accuracy and update time) built from an Android
 * Location, a Baidu BDLocation or plain values.
 */
package com.netease.pangu.tysite.mvp.yecha;

import android.location.Location;

import com.baidu.location.BDLocation;

public class SimpleLocation {
    private double latitude;

    private double longitude;

    /**
     * Comes from getAccuracy on an Android Location or getRadius on a BDLocation.
     */
    private double accuracy;

    /**
     * The caller supplies this time in every constructor, so it is not read from the fix.
     */
    private long updateTime;

    public SimpleLocation(Location location, long ut){
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getAccuracy();
        this.updateTime = ut;
    }

    /**
     * Baidu's radius is stored as the accuracy, so both sources fill the same field.
     */
    public SimpleLocation(BDLocation location, long ut){
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getRadius();
        this.updateTime = ut;
    }

    public SimpleLocation(double latitude, double longitude, double accuracy, long updateTime) {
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
