/*
 * Gathers location updates from the Baidu LocationClient and from the Android network and GPS
 * providers, and passes each one to every registered OnLocationListener. Baidu results go through
 * onLocationChangeBD and system results through onLocationChangeSystem. startLocationUpdates adds
 * a listener and starts both sources; stopLocationUpdates stops both but keeps the listener list.
 * The Baidu client is set up in the static initializer when the class loads, so SystemContext must
 * already hold a context by then. The file also holds pure geometry helpers for offsetting a
 * point, bearing and distance.
 */
package com.netease.pangu.tysite.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.exception.LocationException;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装定位相关组件的类
 */
public class LocationUtils {

	/**
	 * Both dispatch paths share this list, and additions are not checked for duplicates, so a
	 * listener added twice receives each update twice.
	 */
	private static List<OnLocationListener> locationListeners = new ArrayList<OnLocationListener>();
	/**
	 * Created lazily by getLocationManager and then reused.
	 */
	private static LocationManager mSysLocationManager;

	private static final BDLocationListener mBDLocationListener = new MyLocationListener();
	/**
	 * Built at class load from the context held by SystemContext.
	 */
	public static final LocationClient mLocationClient = new LocationClient(SystemContext.getInstance().getContext()); // 声明LocationClient类;

	private static LocationListenerTY mNetworkLocationListener;
	private static LocationListenerTY mGPSLocationListener;

	static {
		// Static fields above are initialized in textual order before this block, so the Baidu
		// listener already exists when it is registered.
		mLocationClient.registerLocationListener(mBDLocationListener);
		initLocation();
		mNetworkLocationListener = new LocationListenerTY();
		mGPSLocationListener = new LocationListenerTY();
	}

	public static LocationManager getLocationManager() {
		if (mSysLocationManager == null) {
			mSysLocationManager = (LocationManager) SystemContext.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
		}
		return mSysLocationManager;
	}

	/**
	 * 设置百度定位相关参数：高精度模式，bd09ll百度经纬度坐标，每2000毫秒发起一次定位
	 */
	private static void initLocation() {
		// Besides the settings the Javadoc names, GPS is opened, simulated GPS is disabled, and
		// address, location description and POI list are not requested. None of this applies until
		// setLocOption hands the options to the shared client.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");
		option.setScanSpan(2000);
		option.setIsNeedAddress(false);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(false);
		option.setIsNeedLocationPoiList(false);
		option.setIgnoreKillProcess(true);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	/**
	 * True if either provider is on; a provider whose check throws counts as off.
	 */
	public static boolean isLocationEnabled() {
		return (isNetworkProviderEnabled() || isGPSProviderEnabled());
	}

	public static boolean isGPSProviderEnabled() {
		boolean isGPSEnabled = false;
		try {
			isGPSEnabled = getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isGPSEnabled;
	}

	public static boolean isNetworkProviderEnabled() {
		boolean isNetworkEnabled = false;
		try {
			isNetworkEnabled = getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNetworkEnabled;
	}

	/**
	 * Each call adds the listener and starts the Baidu client. System updates are requested only
	 * from providers enabled at this moment, at most one every 5000 ms and 1 m. Both requests sit
	 * in one try, so if the first throws the second is never made.
	 */
	public static void startLocationUpdates(OnLocationListener locationListener) {
		locationListeners.add(locationListener);
		mLocationClient.start();
		// Request location updates from both the Network and GPS providers
		LocationManager locationManager = getLocationManager();
		try {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 1, mNetworkLocationListener);
			}
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1, mGPSLocationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("tysitedebug", e.getMessage());
		}
	}

	/**
	 * Registered listeners stay in the list; removeListener must be called separately.
	 */
	public static void stopLocationUpdates() {
		mLocationClient.stop();
		// Remove location updates from both the Network and GPS providers
		LocationManager locationManager = getLocationManager();
		try {
			locationManager.removeUpdates(mNetworkLocationListener);
			locationManager.removeUpdates(mGPSLocationListener);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("tysitedebug", e.getMessage());
		}
	}

	private static void dispatchLocation(Location location) {
		for (OnLocationListener listener : locationListeners) {
			listener.onLocationChangeSystem(location);
		}
	}

	private static void dispatchBDLocation(BDLocation location) {
		for (OnLocationListener listener : locationListeners) {
			listener.onLocationChangeBD(location);
		}
	}

	/**
	 * ArrayList.remove drops only the first matching entry, so a listener added twice remains
	 * once.
	 */
	public static void removeListener(OnLocationListener locationListener) {
		locationListeners.remove(locationListener);
	}

	/**
	 * 由中心点＋距离＋角度 得到一个新的GPS点
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param distance
	 *            距离，以米为单位
	 * @param angle
	 *            角度，北方向为0，顺时针
	 * @return 新点的经度和纬度
	 */
	public static TwoTuple<Double, Double> getGPSLocation(double longitude, double latitude, double distance, double angle) {
		// The earth radius is interpolated linearly from the equatorial Rc at latitude 0 to the
		// polar Rj at 90: at latitude 45 it is 6356725 + 21412 × 0.5 = 6367431 m. R is the radius
		// of that latitude's parallel, so the east part of the move is divided by R and the north
		// part by the interpolated radius. An angle of 90 moves purely east, with dlat 0.
		double latitude_rad = Math.PI * latitude / 180;
		double Rj = LocationUtils.Rj + (Rc - LocationUtils.Rj) * (90 - latitude) / 90;
		double R = Rj * Math.cos(latitude_rad);
		double dlon = (distance * Math.sin(Math.PI * angle / 180)) / R;
		double dlat = (distance * Math.cos(Math.PI * angle / 180)) / Rj;
		double longitude_n = Math.PI * longitude / 180 + dlon;
		double latitude_n = latitude_rad + dlat;
		return Tuple.tuple(180 * longitude_n / Math.PI, 180 * latitude_n / Math.PI);
	}

	/**
	 * 
	 * @param lng1
	 * @param lat1
	 * @param lng2
	 * @param lat2
	 * @return 返回的是以正北为0的方位角，范围-180到180。
	 */
	public static double getBearing(double lng1, double lat1, double lng2, double lat2) {
		// Location.bearingTo returns float degrees east of true north, widened here to double; the
		// provider name only labels the two Location objects.
		Location location1 = new Location(LocationManager.GPS_PROVIDER);
		location1.setLatitude(lat1);
		location1.setLongitude(lng1);

		Location location2 = new Location(LocationManager.GPS_PROVIDER);
		location2.setLatitude(lat2);
		location2.setLongitude(lng2);

		return location1.bearingTo(location2);
	}

	/**
	 * These are compile-time constants, so placing them after the static block does not affect
	 * initialization.
	 */
	private static final double EARTH_RADIUS = 6378137;//米

	/**
	 * GPS在赤道上的半径
	 */
	static private final double Rc = EARTH_RADIUS;//米

	/**
	 * GPS在两极上的半径
	 */
	static private final double Rj = 6356725;//米

	/**
	 * 计算两个GPS点间的距离
	 * 
	 * @param lng1
	 * @param lat1
	 * @param lng2
	 * @param lat2
	 * @return 两点间距离，单位是米，保留四位小数
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {

		// Haversine formula on a sphere of the equatorial radius Rc, then rounded to four
		// decimals: 1.23456 m becomes Math.round(12345.6) / 10000 = 1.2346.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * Rc;
		s = Math.round(s * 10000D) / 10000D;
		return s;
	}

	public static interface OnLocationListener {
		public void onLocationChangeSystem(Location location);

		public void onLocationChangeBD(BDLocation location);
	}

	/**
	 * One class serves both system providers; every callback except onLocationChanged only logs.
	 */
	private static class LocationListenerTY implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			LocationUtils.dispatchLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LogUtil.e("tysitedebug", "onStatusChanged: provider->" + provider + " status->" + status);
		}

		@Override
		public void onProviderEnabled(String provider) {
			LogUtil.e("tysitedebug", "onProviderEnabled: provider->" + provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			LogUtil.e("tysitedebug", "onProviderDisabled: provider->" + provider);

		}
	}

	private static class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// accept only GPS, offline and network locations

				boolean isOk = false;
				int locType = location.getLocType();
				if ((locType == BDLocation.TypeGpsLocation) //
						|| (locType == BDLocation.TypeOffLineLocation) //
						|| (locType == BDLocation.TypeNetWorkLocation)) {
					isOk = true;
				}
				if (isOk) {
					// A result with latitude or longitude in [0, 2) is sent to Crashlytics as a
					// LocationException instead of being dispatched. Because the two checks are
					// joined by ||, latitude 1.5 is reported even when the longitude is ordinary.
					if (location.getLatitude() >= 0 && location.getLatitude() < 2 || location.getLongitude() >= 0 && location.getLongitude() < 2) {
						Crashlytics.logException(new LocationException(locType, location.getLatitude(), location.getLongitude()));
					} else {
						LocationUtils.dispatchBDLocation(location);
					}
				}
			}
		}
	}
}
