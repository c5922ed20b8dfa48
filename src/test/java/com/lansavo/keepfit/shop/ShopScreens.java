package com.lansavo.keepfit.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lansavo.keepfit.Net;
import com.lansavo.keepfit.activity.MainTabActivity;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.ShopNearBy;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.FileUtils;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

/** The shop screens' tests: a fresh server and app state each, and the ways the app reaches the screens. */
public abstract class ShopScreens {
	/**
	 * The path is relative to FileUtils.sdPath. setUp deletes it so that no test sees a first page
	 * cached by an earlier one.
	 */
	static final String CACHE = CommonUtil.cachePath + "shopCache.txt";
	AppServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		Host.resetApp();
		new File(FileUtils.sdPath + CACHE).delete();
	}

	@After
	public void tearDown() throws Exception {
		Host.stopServer(server);
	}

	/** The app as launched, switched to the near-shop tab by the head bar button. */
	static ShopNearBy openNearShop() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Host.embedCurrentTab(main);
		main.findViewById(R.id.tabNearShop).performClick();
		ShopNearBy near = (ShopNearBy) Host.embedCurrentTab(main);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the guide
		return near;
	}

	/** The list scrolled to its end, its footer in view, then coming to rest, as its scroll listener hears it. */
	static void restAtFooter(AbsListView list) {
		// AbsListView has no public getter for its scroll listener. Calling the listener directly
		// needs no real layout or scrolling.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible is 0 and the visible count equals the row count, so the last row, the
		// footer, is in view.
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void waitRows(final AdapterView<?> list, int rows) throws Exception {
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows, 20);
	}

	/** Clicks the row at position once it shows; answers the screen the app then starts, if any. */
	static Intent clickRow(AdapterView<?> list, int position) throws Exception {
		waitRows(list, position + 1);
		// getChildAt counts from the first visible row; a row scrolled off has no child view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Clicks the near-shop screen's search box; answers the screen the app starts. */
	static Intent clickSearchBox(ShopNearBy near) {
		near.findViewById(R.id.shop_nearby_search).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A shop a user added by uploading a photo (unaudited), at lat/lng. */
	static void addShop(String name, double lat, double lng) throws Exception {
		// With no shop_id the server makes a new, unaudited shop. shopNearby lists shops whatever
		// their audit, so it shows at once.
		upload("shop_name", name, "food", "米饭", "lat", String.valueOf(lat), "lng", String.valueOf(lng));
	}

	/** A user's photo upload, sent as the app sends it, with the given keys and values. */
	static void upload(String... keysAndValues) throws Exception {
		HashMap<String, String> params = Net.params("9", keysAndValues);
		// This is a guest upload: the server files the picture under the owner t:tester.
		params.put("temp_user", "tester");
		// This must be a real picture, because the server turns down bytes ImageIO can't read. The
		// path is relative to the working directory.
		params.put("image", new File("stubs/server/images/xiaolongbao.png").getAbsolutePath());
		Net.bean(params);
	}
}
