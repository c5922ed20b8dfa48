// Stand-in for the Baidu location SDK, which no registry serves: start() answers from the device's
// own location service (last known GPS fix, else network fix; Double.MIN_VALUE for both when none),
// the fix turned into China's GCJ-02 coordinates as the SDK answers by default. toGcj02 is the
// published WGS-84 -> GCJ-02 transform, written here once; src/main/assets/axisoffset.dat holds its
// values on the 0.1 degree grid that GPSUtil reads.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	private Context mContext;
	private ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		Location fix = lastKnown(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = lastKnown(LocationManager.NETWORK_PROVIDER);
		}
		final BDLocation location;
		if (fix != null) {
			double[] gcj = toGcj02(fix.getLatitude(), fix.getLongitude());
			location = new BDLocation(gcj[0], gcj[1]);
		} else {
			location = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE);
		}
		for (final BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReceiveLocation(location);
				}
			});
		}
	}

	/** {lat, lng} in GCJ-02 for a WGS-84 point; outside China the point as it is. */
	static double[] toGcj02(double lat, double lng) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lat, lng };
		}
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		// Krasovsky 1940 ellipsoid: semi-major axis and first eccentricity squared
		double a = 6378245.0, ee = 0.00669342162296594323;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		dLat = dLat * 180.0 / (a * (1 - ee) / (magic * Math.sqrt(magic)) * Math.PI);
		dLng = dLng * 180.0 / (a / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}

	private Location lastKnown(String provider) {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		}
	}
}
