package com.lansavo.keepfit.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lansavo.keepfit.activity.usercenter.MyCollectActivity;
import com.lansavo.keepfit.activity.usercenter.MyUploadActivity;
import com.lansavo.keepfit.adapter.FoodSelectAdapter;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonService;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.ImageChoice;
import com.lansavo.keepfit.util.ImageFetcher;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

/** What Android gives the app and Robolectric does not: the server, a location fix, tab content. */
public class Host {

	/** Starts the server stand-in on a free loopback port and points the JVM proxy settings at it. */
	public static AppServer startServer() throws java.io.IOException {
		// Port 0 lets the OS choose a free port.
		AppServer server = AppServer.start(0);
		// Requests that use the JVM proxy properties reach this server whatever host their URL
		// names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/**
	 * Lets the app's network tasks and image downloads under way end, and runs what they post, until
	 * none is left; then stops the server. A reply, or the failure that the server's stop would
	 * give, then never lands in the next test, whose looper and application Robolectric has reset.
	 * Unlike waitFor, it leaves the looper's clock alone: a retry the app has set for later (the
	 * near-food tab's wait for a fix) is not fired and sends nothing.
	 */
	public static void stopServer(AppServer server) throws Exception {
		// ImageFetcher's static pool, read here so the loop can wait for its downloads.
		ThreadPoolExecutor images = ReflectionHelpers.getStaticField(ImageFetcher.class, "sExecutor");
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		boolean idle;
		do {
			// An empty task queued behind every earlier one. Once it has run, all NetTasks queued
			// before it have finished.
			FutureTask<Void> queued = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(queued); // NetTask's executor runs one task at a time, in order
			// Throws TimeoutException if the queue has not drained within 20 seconds.
			queued.get(20, TimeUnit.SECONDS);
			while (images.getActiveCount() > 0 || !images.getQueue().isEmpty()) {
				Thread.sleep(10);
			}
			// Read before running the queue: posted replies may start new work, so the loop goes
			// round again until the looper was already idle.
			idle = main.isIdle();
			// Runs only what is due now. The clock is not advanced.
			main.idle();
		} while (!idle);
		server.stop();
	}

	/** Points the app at a loopback port where nothing listens. */
	public static void pointAtClosedPort() throws java.io.IOException {
		// The OS picks a free port. Once the socket is closed nothing listens there, so
		// connections are refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	/** Clears what the app keeps in statics, which outlive one test in Robolectric's sandbox. */
	public static void resetApp() {
		// Set so that each test's pages fetch from the server afresh.
		MyUploadActivity.needReload = true;
		MyCollectActivity.needReload = true;
		CommonService.tablistener = null;
		CommonService.collectlistener = null;
		CommonService.userlistener = null;
		// An empty id means signed out.
		SharedPreferenceUtill.UserId = "";
		FoodSelectAdapter.foodSelected = null;
		ImageChoice.theCameraImage = "";
		CommonUtil.theCameraImage = "";
	}

	/** Gives the device a GPS fix, as its location service would. */
	public static void giveFix(double lat, double lng) {
		Context app = RuntimeEnvironment.getApplication();
		// The permissions and the enabled provider let the app read the last known GPS fix as it
		// could on a device.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs the main looper, its clock going with real time, until the condition holds; fails after the given seconds. */
	public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		// The long multiply keeps a large seconds value from overflowing int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			// Moves the looper clock 20 ms per pass; with the 20 ms sleep, delayed posts come due
			// roughly in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Embeds the current tab's activity in the tab content, as the TabHost does on a device. */
	public static Activity embedCurrentTab(TabActivity main) {
		ShadowTabHost host = shadowOf(main.getTabHost());
		String tag = main.getTabHost().getCurrentTabTag();
		Intent intent = shadowOf(host.getCurrentTabSpec()).getContentAsIntent();
		// This goes through ShadowLocalActivityManager. Showing the same tab again returns the
		// same window, already attached, so it is added only once.
		View decor = main.getLocalActivityManager().startActivity(tag, intent).getDecorView();
		FrameLayout content = (FrameLayout) main.findViewById(android.R.id.tabcontent);
		// Hides the other tabs' content, as switching tabs does.
		for (int i = 0; i < content.getChildCount(); i++) {
			content.getChildAt(i).setVisibility(View.GONE);
		}
		if (decor.getParent() == null) {
			content.addView(decor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		decor.setVisibility(View.VISIBLE);
		// Runs what the tab's creation posted.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getActivity(tag);
	}
}
