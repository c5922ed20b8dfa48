package com.lansavo.keepfit.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.lansavo.keepfit.activity.MyApplication;
import com.lansavo.keepfit.activity.R;

/**
 * Process-wide singleton that writes fixes into the application and notifies up to two listeners.
 */
public class LocationUtil {

	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int TEN_SECONDS = 10000;
	private static final int TEN_METERS = 10;

	private Context mContext;
	private LocationManager mLocationManager;
	private MyApplication app;
	private LocationUtilLinstener mHomepageLinstener;
	private LocationUtilLinstener mNearbyLinstener;

	public interface LocationUtilLinstener {
		public void setLocation();

		public void noLocation();
	}

	public LocationUtilLinstener getmHomepageLinstener() {
		return mHomepageLinstener;
	}

	public void setmHomepageLinstener(LocationUtilLinstener mHomepageLinstener) {
		this.mHomepageLinstener = mHomepageLinstener;
	}

	public LocationUtilLinstener getmNearbyLinstener() {
		return mNearbyLinstener;
	}

	public void setmNearbyLinstener(LocationUtilLinstener mNearbyLinstener) {
		this.mNearbyLinstener = mNearbyLinstener;
	}

	private ConnectivityManager mConnectivityManager;

	private MyLocationListener locationListener = new MyLocationListener();

	/**
	 * True when either GPS or a network is available; only then does excute request a fix.
	 */
	public boolean isLocationAvailable() {
		return app.isGPSOpen(mContext) || app.isNetworkConnected(mContext);
	}

	/**
	 * Not synchronized. The Context and application from the first call are kept for the
	 * instance's lifetime, and later arguments are ignored.
	 */
	public static LocationUtil getInstance(Context c, MyApplication app) {
		if (instance == null) {
			instance = new LocationUtil(c, app);
		}

		return instance;
	}

	private static LocationUtil instance;

	@SuppressWarnings("static-access")
	private LocationUtil(Context c, MyApplication app) {

		if (mContext == null) {
			mContext = c;
		}
		if (this.app == null) {
			this.app = app;
		}
		mLocationManager = (LocationManager) mContext
				.getSystemService(mContext.LOCATION_SERVICE);

		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(mContext.CONNECTIVITY_SERVICE);

	}

	public void excute() {
		// Drops any earlier registration, so repeated calls never leave two update subscriptions.
		mLocationManager.removeUpdates(locationListener);

		if (isLocationAvailable()) {
			getLocation();
			System.out.println("--------getLocation---------");
		} else {
			ShowToast.show(mContext, mContext.getString(R.string.tips_no_grs_net));
		}

	}

	public void stop() {

		mLocationManager.removeUpdates(locationListener);

	}

	class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			updateToNewLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	protected Location getBetterLocation(Location location,
			Location currentBestLocation) {
		
		if (currentBestLocation != null) {
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				return location;
				// If the new location is more than two minutes older, it must be worse
			} else if (isSignificantlyOlder) {
				return currentBestLocation;
			}
			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			// Check if the old and new location are from the same provider
			boolean isFromSameProvider = isSameProvider(location.getProvider(),
					currentBestLocation.getProvider());
			// Determine location quality using a combination of timeliness and accuracy

			if (isMoreAccurate) {
				return location;
			}
			if (isNewer && !isLessAccurate) {
				return location;
			}
			// For example, a fix 30 s newer with accuracy 150 m against 50 m has delta 100. It is
			// less accurate but not by over 200, so it wins only when both come from the same
			// provider.
			if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				return location;
			}
			
			return currentBestLocation;
		}

		// A new location is always better than no location
		return location;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	

	private void getLocation() {

		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false); // 是否允许付费
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM); // 对电量的要求
		// Only enabled providers are considered. With none, a toast is shown and no updates are
		// requested.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			ShowToast.show(mContext, mContext.getString(R.string.tips_cant_get_location));
			return;
		}
		System.out.println("-----------------------------" + provider);
		System.out.println("-----------------------------"
				+ locationManager.isProviderEnabled(provider));
		// The cached fix is applied at once. Updates are still registered when it is null.
		Location location = locationManager.getLastKnownLocation(provider);

		if (location == null) {
			ShowToast.show(mContext, mContext.getString(R.string.tips_cant_get_location));
		} else {
			updateToNewLocation(location);
		}
		// Request location updates every 30 seconds
		locationManager.requestLocationUpdates(provider, 30 * 1000, 0,
				locationListener);
	}

	private void updateToNewLocation(Location location) {

		// Latitude and longitude are stored before either listener runs, because listeners get no
		// arguments and must read them from the application. Nearby is notified before homepage.
		if (location != null) {
			app.setLat(location.getLatitude());
			app.setLng(location.getLongitude());
			if (mNearbyLinstener != null) {
				mNearbyLinstener.setLocation();
			}
			if (mHomepageLinstener != null) {
				mHomepageLinstener.setLocation();
			}
		}

	}

}
