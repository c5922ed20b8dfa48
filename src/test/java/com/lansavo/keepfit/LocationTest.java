package com.lansavo.keepfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lansavo.keepfit.activity.MyApplication;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.util.GPSUtil;
import com.lansavo.keepfit.util.LocationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** GPSUtil on the shipped table, LocationUtil and MyApplication's location client storing a fix. */
@RunWith(HostRunner.class)
public class LocationTest {

	private MyApplication app;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// the singleton keeps the context and application of the first caller; each test has a new application
		ReflectionHelpers.setStaticField(LocationUtil.class, "instance", null);
	}

	/** WGS-84 to GCJ-02 and back on the shipped table; 1e-4 degrees is about ten metres. */
	@Test
	public void gpsUtilOnTheShippedTable() {
		GPSUtil gps = new GPSUtil(app);
		// Shanghai moves about 480 m, Urumqi about 270 m (the published transform's values)
		String[] s = gps.s2c(121.4737, 31.2304);
		assertEquals(121.478223, Double.parseDouble(s[0]), 1e-4);
		assertEquals(31.228458, Double.parseDouble(s[1]), 1e-4);
		// c2s inverts s2c to within 1e-4 degrees, so the round trip lands back on the WGS-84
		// input.
		String[] c = gps.c2s(121.478223, 31.228458);
		assertEquals(121.4737, Double.parseDouble(c[0]), 1e-4);
		assertEquals(31.2304, Double.parseDouble(c[1]), 1e-4);
		s = gps.s2c(87.6168, 43.8256);
		assertEquals(87.619650, Double.parseDouble(s[0]), 1e-4);
		assertEquals(43.826805, Double.parseDouble(s[1]), 1e-4);
		c = gps.c2s(87.619650, 43.826805);
		assertEquals(87.6168, Double.parseDouble(c[0]), 1e-4);
		assertEquals(43.8256, Double.parseDouble(c[1]), 1e-4);
		// outside the table's area (lng 72..137.9, lat 10..54.9)
		assertNull(gps.c2s(-0.1276, 51.5072));
		// Each bound is checked on its own: a longitude inside the area with a latitude past 54.9
		// still gives null.
		assertNull(gps.c2s(121.4737, 60.0));
		assertNull(gps.s2c(140.0, 31.2304));
		assertNull(gps.s2c(121.4737, 5.0));
	}

	@Test
	public void locationUtilStoresTheFix() {
		// Every provider is turned off first, so the first excute finds no provider while the
		// network is still up.
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			shadowOf(manager).setProviderEnabled(provider, false);
		}
		final List<String> heard = new ArrayList<String>();
		LocationUtil.getInstance(app, app).setmNearbyLinstener(new LocationUtil.LocationUtilLinstener() {
			public void setLocation() {
				heard.add("set");
			}

			public void noLocation() {
				heard.add("no");
			}
		});
		// a data network but no location provider on
		LocationUtil.getInstance(app, app).excute();
		assertEquals(app.getString(com.lansavo.keepfit.activity.R.string.tips_cant_get_location),
				ShadowToast.getTextOfLatestToast());
		// Without an active network the tip changes, and no fix is stored, so latitude is still
		// 0.0.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LocationUtil.getInstance(app, app).excute();
		assertEquals(app.getString(com.lansavo.keepfit.activity.R.string.tips_no_grs_net), ShadowToast.getTextOfLatestToast());
		assertEquals(0.0, app.getLat(), 0);

		// A given fix is stored as is, in WGS-84 (31.2304, 121.4737), unlike the location client
		// below.
		Host.giveFix(31.2304, 121.4737);
		LocationUtil.getInstance(app, app).excute();
		assertEquals(31.2304, app.getLat(), 1e-9);
		assertEquals(121.4737, app.getLng(), 1e-9);
		// A single "set" entry shows that the two failed runs called neither listener method.
		assertEquals(Arrays.asList("set"), heard);

		// later fixes come through the updates it asked for
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(31.2397);
		moved.setLongitude(121.4998);
		moved.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(moved);
		// The update is delivered on the main looper, so the looper must be idled before reading.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31.2397, app.getLat(), 1e-9);
		assertEquals(121.4998, app.getLng(), 1e-9);
		assertEquals(Arrays.asList("set", "set"), heard);
	}

	@Test
	public void locationClientStoresTheFixOrMinValue() {
		// With no fix given, the client stores Double.MIN_VALUE, the smallest positive double, not
		// zero.
		app.mLocationClient.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Double.MIN_VALUE, app.getLat(), 0);
		assertEquals(Double.MIN_VALUE, app.getLng(), 0);

		// the location client answers in GCJ-02
		Host.giveFix(31.2304, 121.4737);
		app.mLocationClient.start();
		shadowOf(Looper.getMainLooper()).idle();
		// This is the same point as s2c above: 31.2304, 121.4737 becomes 31.228458, 121.478223.
		assertEquals(31.228458, app.getLat(), 1e-6);
		assertEquals(121.478223, app.getLng(), 1e-6);
	}
}
