/*
 * Checked exception that holds a location type and latitude and longitude; its message is rebuilt
 * from these stored fields, in the same format the constructor gives to Exception.
 */
package com.netease.pangu.tysite.base.exception;

public class LocationException extends Exception{
    private static final long serialVersionUID = 6403227988314051833L;
    private int mLocType;
    private double mLat;
    private double mLng;

    public LocationException (int locType,double lat,double lng){
        super("error location locType:"+locType+" lat:"+lat+" lng:"+lng);
        mLocType = locType;
        mLat = lat;
        mLng = lng;

    }
    @Override
    public String getMessage() {
        return "error location locType:"+mLocType+" lat:"+mLat+" lng:"+mLng;
    }
}
