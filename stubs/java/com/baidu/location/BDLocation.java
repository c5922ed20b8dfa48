// Stand-in for the Baidu location SDK, which no registry serves: one fix (latitude, longitude);
// Double.MIN_VALUE for both means "no fix".
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;

	public BDLocation(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
