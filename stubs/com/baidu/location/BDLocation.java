// Stand-in for the location SDK's BDLocation: one fix taken from a system android.location.Location.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final boolean hasRadius;
    private final int locType;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        hasRadius = location.hasAccuracy();
        radius = location.getAccuracy();
        // Passive or any other provider is typed offline (66) here; this stub never gives the
        // SDK's failure types such as 62, 63 or 167.
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            locType = TypeGpsLocation;
        } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            locType = TypeNetWorkLocation;
        } else {
            locType = TypeOffLineLocation;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public boolean hasRadius() {
        return hasRadius;
    }

    public int getLocType() {
        return locType;
    }
}
