package com.lansavo.keepfit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.lansavo.keepfit.activity.MainTabActivity;
import com.lansavo.keepfit.activity.MyApplication;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.nearfood.NearFoodActivity;
import com.lansavo.keepfit.activity.nearfood.NearFoodInfoActivity;
import com.lansavo.keepfit.adapter.NearFoodAdapter;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.view.XListView;
import com.lansavo.keepfit.vo.FoodOne;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** Nearby food (fix, pages, refresh, empty, failure, row → detail) and a favourite set from the list row. */
@RunWith(HostRunner.class)
public class NearFoodTest {
	/**
	 * This is Shanghai in WGS-84; the app stores it as 31.228458, 121.478223 in GCJ-02.
	 */
	static final double LAT = 31.2304, LNG = 121.4737;
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		Host.resetApp();
		server = Host.startServer();
	}

	@After
	public void tearDown() throws Exception {
		Host.stopServer(server);
	}

	/** The main screen as launched, its first tab embedded (the guide's intent dropped). */
	static NearFoodActivity openList() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The intent is dropped so that later checks see only the intents the list starts.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return (NearFoodActivity) Host.embedCurrentTab(main);
	}

	static XListView list(NearFoodActivity near) {
		return (XListView) near.findViewById(R.id.list);
	}

	static NearFoodAdapter adapter(NearFoodActivity near) {
		// The list wraps its adapter for the header and footer views, so unwrap it to reach the
		// food adapter.
		return (NearFoodAdapter) ((HeaderViewListAdapter) list(near).getAdapter()).getWrappedAdapter();
	}

	static NearFoodActivity openFirstPage() throws Exception {
		Host.giveFix(LAT, LNG);
		final NearFoodActivity near = openList();
		// More than two children means the header and footer plus at least one food row.
		Host.waitFor(() -> list(near).getVisibility() == View.VISIBLE && list(near).getChildCount() > 2, 20);
		return near;
	}

	/** The row at list position (header = 0) as the user sees it. */
	static View row(NearFoodActivity near, int position) {
		XListView list = list(near);
		// Children are only the visible rows, so offset by the first visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger's tap on the row, sent through the window. */
	static Intent clickRow(NearFoodActivity near, int position) {
		View row = row(near, position);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		float x = at[0] + row.getWidth() / 4f, y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Run posted work for a second, so the list's posted item click has fired before the
		// intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static int backgroundOf(View v) {
		// Returns the resource id the background was created from, to tell the collect drawables a
		// and b apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstPageAfterTheFixThenMoreAndRowOpensDetail() throws Exception {
		Host.giveFix(LAT, LNG);
		final NearFoodActivity near = openList();
		// the fix comes in posted after onCreate: the screen waits for it, its retry sends the request
		assertEquals(31.228458, ((MyApplication) near.getApplication()).getLat(), 1e-6); // in GCJ-02
		// The progress layout shows while the screen waits for the fix.
		assertEquals(View.VISIBLE, near.findViewById(R.id.progresslayout).getVisibility());
		final NearFoodAdapter adapter = adapter(near);
		Host.waitFor(() -> list(near).getVisibility() == View.VISIBLE && list(near).getChildCount() > 2, 20);
		assertEquals(View.GONE, near.findViewById(R.id.progresslayout).getVisibility());
		// One page holds 10 foods.
		assertEquals(10, adapter.mInfos.size());
		assertEquals("鸡胸肉沙拉", adapter.mInfos.get(0).getName()); // the newest picture nearby
		assertEquals("绿叶轻食", ((TextView) row(near, 1).findViewById(R.id.t_tip)).getText().toString());

		// the header row (no height to tap) opens nothing; a food row opens its detail
		list(near).performItemClick(row(near, 0), 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		FoodOne second = adapter.mInfos.get(1);
		Intent detail = clickRow(near, 2);
		assertEquals(NearFoodInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(second.getID(), detail.getStringExtra("food_id"));
		assertEquals(second.getShopID(), detail.getStringExtra("shop_id"));
		assertEquals(second.getImage_id(), detail.getStringExtra("image_id"));
		// collect_id is the adapter index (position 2 minus the header); it names the bean the
		// detail updates on a favourite.
		assertEquals(1, detail.getIntExtra("collect_id", -1));

		// reaching the last row asks for the next page; with the server out of reach that fails, the
		// footer stops spinning, and a tap on it asks for the same page again: 14 pictures lie within 10 km
		FoodOne first = adapter.mInfos.get(0);
		// Keep the proxy port that pointAtClosedPort replaces, so it can be restored before the
		// retry.
		String port = System.getProperty("http.proxyPort");
		Host.pointAtClosedPort();
		// Selecting the last row scrolls to the end, which asks for page two.
		list(near).setSelection(list(near).getCount() - 1);
		Host.waitFor(() -> near.getString(R.string.fail_connect).equals(ShadowToast.getTextOfLatestToast()), 20);
		assertEquals(View.GONE, list(near).findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		System.setProperty("http.proxyPort", port);
		((View) list(near).findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		// 10 + 4 = 14 foods shows the retry asked for page two again, not page three.
		Host.waitFor(() -> adapter.mInfos.size() == 14, 20);
		// Page two is appended, so the first bean is still the same object.
		assertSame(first, adapter.mInfos.get(0));
		Set<String> images = new HashSet<String>();
		for (FoodOne food : adapter.mInfos) {
			images.add(food.getImage_id());
		}
		// 14 distinct image ids show the retry added no duplicates.
		assertEquals(14, images.size());
	}

	@Test
	public void favouriteFromRowAndPullToRefresh() throws Exception {
		final NearFoodActivity near = openFirstPage();
		final NearFoodAdapter adapter = adapter(near);
		final Button collect = (Button) row(near, 1).findViewById(R.id.t_collect);
		// Row 1 is the first food: count 1, not favourited, with drawable a.
		assertEquals("1", collect.getText().toString());
		assertEquals(R.drawable.nearfood_collect_btna, backgroundOf(collect));
		collect.performClick();
		// Tapped in the row, the bean at index 0 changes.
		Host.waitFor(() -> adapter.mInfos.get(0).getIs_favorites() == 1, 20);
		assertEquals("2", collect.getText().toString());
		assertEquals(R.drawable.nearfood_collect_btnb, backgroundOf(collect));
		assertEquals(2, adapter.mInfos.get(0).getKeepNum());
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());

		// pull down past the header and let go: the first page comes again from the server,
		// where the other picture of the same food now counts the favourite too
		FoodOne before = adapter.mInfos.get(1);
		assertEquals(0, before.getIs_favorites());
		XListView list = list(near);
		final TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		long t = SystemClock.uptimeMillis();
		// Down at y=40, then five 60-pixel moves to y=340, which is 300 pixels down, far enough to
		// start a refresh on release.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 40 + 60 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 340, 0));
		// This is checked right on release: the header shows loading before the reply arrives.
		assertEquals(near.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
		// Refreshed beans are new objects, so identity tells when the reply has landed.
		Host.waitFor(() -> adapter.mInfos.get(1) != before, 20);
		assertEquals(near.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
		assertEquals(10, adapter.mInfos.size());
		assertEquals(1, adapter.mInfos.get(1).getIs_favorites());
		assertEquals(2, adapter.mInfos.get(1).getKeepNum());

		// a second tap on the refreshed row takes the favourite back
		final Button again = (Button) row(near, 1).findViewById(R.id.t_collect);
		again.performClick();
		// After the refresh, the row at position 1 is bean index 0 again.
		Host.waitFor(() -> adapter.mInfos.get(0).getIs_favorites() == 0, 20);
		assertEquals("1", again.getText().toString());
		assertEquals(R.drawable.nearfood_collect_btna, backgroundOf(again));
		assertEquals("取消收藏！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFirstPageShowsTipsAndFailureShowsToast() throws Exception {
		// a fix in Beijing: no shop within 10 km
		Host.giveFix(39.9042, 116.4074);
		final NearFoodActivity empty = openList();
		Host.waitFor(() -> empty.findViewById(R.id.tips).getVisibility() == View.VISIBLE, 20);
		// An empty page hides the list and shows the tips instead.
		assertEquals(View.GONE, list(empty).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.progresslayout).getVisibility());

		Host.pointAtClosedPort();
		final NearFoodActivity failed = openList();
		Host.waitFor(() -> failed.findViewById(R.id.progresslayout).getVisibility() == View.GONE, 20);
		assertEquals(failed.getString(R.string.fail_connect), ShadowToast.getTextOfLatestToast());
		// On failure the list stays visible but empty, unlike the empty page, and only a toast
		// reports it.
		assertEquals(View.VISIBLE, list(failed).getVisibility());
		assertEquals(0, adapter(failed).mInfos.size());
	}

	@Test
	public void noFixWithinSixSecondsShowsTips() throws Exception {
		// No fix is given: the screen gives up waiting with a toast and shows the tips.
		final NearFoodActivity near = openList();
		Host.waitFor(() -> near.findViewById(R.id.tips).getVisibility() == View.VISIBLE, 30);
		assertEquals("暂时无法获取坐标，稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, near.findViewById(R.id.progresslayout).getVisibility());
		assertEquals(0, adapter(near).mInfos.size());
	}
}
