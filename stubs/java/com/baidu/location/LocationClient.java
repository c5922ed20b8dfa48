// Stand-in for the Baidu location SDK, which no registry serves: start() answers from the device's
// own location service (last known GPS fix, else network fix; Double.MIN_VALUE for both when none).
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
			location = new BDLocation(fix.getLatitude(), fix.getLongitude());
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

	private Location lastKnown(String provider) {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		}
	}
}
