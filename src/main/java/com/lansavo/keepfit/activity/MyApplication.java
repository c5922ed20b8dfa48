/*
 * Holds one Baidu LocationClient for the whole app and keeps the latitude and longitude it last
 * reported, which screens read through getLat and getLng. onCreate builds the client and registers
 * the listener before any activity runs, and starting the client is left to callers. isGPSOpen and
 * isNetworkConnected query system services through the context they are given.
 */
package com.lansavo.keepfit.activity;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 保存定位得到的经纬度; NearFoodActivity 在还没有纬度时启动 mLocationClient
 */
public class MyApplication extends Application {

	public LocationClient mLocationClient;

	private double lat;
	private double lng;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	// 每次定位结果都记下来, 没有定位时是 Double.MIN_VALUE
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			setLat(location.getLatitude());
			setLng(location.getLongitude());
		}
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public boolean isGPSOpen(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and that case reads as not
		// connected.
		return info != null && info.isConnected();
	}
}
