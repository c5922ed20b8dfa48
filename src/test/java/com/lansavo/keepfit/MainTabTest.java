/*
 * Drives the main tab screen under Robolectric against a local app server that each test starts
 * and stops. The first test launches MainTabActivity, checks that the guide is started, switches
 * the head tabs and the bottom tabs, opens the photo choice, and relaunches to confirm that no
 * guide follows. The second test opens the guide from that launch and pages it with synthetic
 * touch events: a tap on the first page does nothing, two flings reach page index 2, and a tap
 * there finishes the guide.
 */
package com.lansavo.keepfit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.lansavo.keepfit.activity.GuideViewActivity;
import com.lansavo.keepfit.activity.MainTabActivity;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.ShopNearBy;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.view.MyViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import appserver.AppServer;

/** The first launch, the guide once, the tab switching and the photo tab. */
@RunWith(HostRunner.class)
public class MainTabTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		// Each test here expects a first launch with the guide started, so the app's state is
		// reset before each one.
		Host.resetApp();
		server = Host.startServer();
	}

	@After
	public void tearDown() throws Exception {
		Host.stopServer(server);
	}

	@Test
	public void firstLaunchShowsGuideOnceAndTabsSwitch() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// getNextStartedActivity also removes the intent it returns, so the check after the second
		// launch sees only what that launch starts.
		Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GuideViewActivity.class.getName(), guide.getComponent().getClassName());
		TabHost host = main.getTabHost();
		assertEquals("nearfood", host.getCurrentTabTag());
		View headTabs = main.findViewById(R.id.head_tab);
		assertEquals(View.VISIBLE, headTabs.getVisibility());

		Button nearShop = (Button) main.findViewById(R.id.tabNearShop);
		Button nearFood = (Button) main.findViewById(R.id.tabNearFood);
		// Keeps the nearby-food tab's activity so its resumed state can be compared after
		// switching away and back.
		Activity food = Host.embedCurrentTab(main);
		nearShop.performClick();
		assertEquals("nearshop", host.getCurrentTabTag());
		// the tab left is paused, the tab shown resumed
		Activity shop = Host.embedCurrentTab(main);
		assertFalse(food.isResumed());
		assertTrue(shop.isResumed());
		assertEquals(ShopNearBy.class.getName(), shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent()
				.getComponent().getClassName());
		// The selected head tab has white text and the other grey; the colours swap with the
		// selection.
		assertEquals(main.getResources().getColor(R.color.white), nearShop.getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.huise_70), nearFood.getCurrentTextColor());
		nearFood.performClick();
		assertEquals("nearfood", host.getCurrentTabTag());
		// Switching back reuses the same activity instance and resumes it, while the shop tab is
		// paused.
		assertSame(food, Host.embedCurrentTab(main));
		assertTrue(food.isResumed());
		assertFalse(shop.isResumed());

		main.findViewById(R.id.user_tab).performClick();
		assertEquals("user", host.getCurrentTabTag());
		// The head tabs hide on the user tab; the square tab returns to nearfood and shows them
		// again.
		assertEquals(View.GONE, headTabs.getVisibility());
		main.findViewById(R.id.square_tab).performClick();
		assertEquals("nearfood", host.getCurrentTabTag());
		assertEquals(View.VISIBLE, headTabs.getVisibility());

		// the photo button offers camera or album and leaves the tab as it is
		main.findViewById(R.id.photo_tab).performClick();
		// The dialog's items 0 and 1 are the camera and album choices, and the current tab does
		// not change.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(choice.isShowing());
		ShadowAlertDialog shadowChoice = shadowOf(choice);
		assertEquals("拍照", shadowChoice.getItems()[0].toString());
		assertEquals("从相册选择", shadowChoice.getItems()[1].toString());
		assertEquals("nearfood", host.getCurrentTabTag());

		// the stored flag: a second launch shows no guide
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// The second launch reads the flag stored by the first, so no guide intent is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void guidePagesByFlingAndClosesPastTheLast() {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Builds the guide from the intent the launch started, so it receives whatever the main
		// screen put in it.
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, intent).setup().get();
		MyViewFlipper pages = (MyViewFlipper) guide.findViewById(R.id.guidePages);
		tap(guide);
		assertFalse(guide.isFinishing());
		fling(guide);
		fling(guide);
		// Each fling advances one page from index 0, so two reach index 2, where the next tap
		// closes the guide.
		assertEquals(2, pages.getCurrentIndex());
		assertFalse(guide.isFinishing());
		tap(guide);
		assertTrue(guide.isFinishing());
	}

	private static void tap(GuideViewActivity guide) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, with no movement, so it counts as a tap
		// rather than a fling.
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 200, 0));
	}

	/** A quick swipe to the left, as a finger turns a page. */
	private static void fling(GuideViewActivity guide) {
		long t = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		// Four moves of 60 px every 10 ms carry the finger from x 300 to 60, a 240 px leftward
		// travel in 50 ms, fast enough to read as a fling.
		for (int i = 1; i <= 4; i++) {
			guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 60 * i, 200, 0));
		}
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 200, 0));
	}
}
