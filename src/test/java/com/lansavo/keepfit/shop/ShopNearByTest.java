package com.lansavo.keepfit.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.ShopDetail;
import com.lansavo.keepfit.activity.ShopNearBy;
import com.lansavo.keepfit.activity.ShopSearchResult;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.vo.ShopOne;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ShopNearByTest extends ShopScreens {

	@Test
	public void nearestShopsOpenDetailAndSearchAndBackTwiceLeaves() throws Exception {
		Host.giveFix(31.2304, 121.4737);
		ShopNearBy near = openNearShop();
		ListView list = (ListView) near.findViewById(R.id.shop_nearby_lv);
		// clickRow waits for the first row to show, so the counts below are read only once the
		// list has loaded.
		Intent detail = clickRow(list, 0);
		// Five shops are fewer than a page (15, as the next test shows), so no load-more footer is
		// added.
		assertEquals(5, list.getCount());
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(ShopDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("shop_id"));
		assertEquals("绿叶轻食", detail.getStringExtra("shop_name"));

		assertEquals(ShopSearchResult.class.getName(), clickSearchBox(near).getComponent().getClassName());

		// back, wait past two seconds, back: tips again; a quick third back leaves the app
		Activity main = near.getParent();
		list.requestFocus(); // keys reach the tab's screen through the focused view, as on a device
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(near.getString(R.string.tips_exit_app), ShadowToast.getTextOfLatestToast());
		// The second back then counts as a first press again: it shows a second tip and keeps the
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(near.isFinishing());
		// This press comes within the window opened by the one before, so the screen finishes.
		main.dispatchKeyEvent(back);
		assertTrue(near.isFinishing());
	}

	@Test
	public void fullPageShowsFooterAndScrollingToItLoadsNextPageAndOnlyFirstPageIsCached() throws Exception {
		// Each shop lies 0.0005 degrees (about 56 m) further north than the last, so 新店1 is
		// nearest. With the five seeded ones, 17 shops are in reach.
		for (int i = 1; i <= 12; i++) {
			addShop("新店" + i, 31.2304 + i * 0.0005, 121.4737);
		}
		Host.giveFix(31.2304, 121.4737);
		ShopNearBy near = openNearShop();
		final ListView list = (ListView) near.findViewById(R.id.shop_nearby_lv);
		waitRows(list, 15);
		// A full page of 15 adds the footer as a sixteenth row.
		assertEquals(15 + 1, list.getCount());
		assertEquals(1, list.getFooterViewsCount());
		// This is the footer row's own view; the checks below keep reading it as the screen
		// updates it.
		View footer = list.getAdapter().getView(15, null, list);
		assertEquals(near.getString(R.string.text_loading), ((TextView) footer.findViewById(R.id.load_more_text)).getText().toString());

		// the list scrolled to its end, footer in view, then comes to rest; with the server out of
		// reach that page fails, and coming to rest at the footer again asks for the same page
		String port = System.getProperty("http.proxyPort");
		Host.pointAtClosedPort();
		restAtFooter(list);
		Host.waitFor(() -> near.getString(R.string.fail_connect).equals(ShadowToast.getTextOfLatestToast()), 20);
		System.setProperty("http.proxyPort", port);
		restAtFooter(list);
		// The retried page brings the last two shops. The footer stays and now says there is no
		// more.
		Host.waitFor(() -> list.getCount() == 17 + 1, 20);
		assertEquals("港记茶餐厅", ((ShopOne) list.getItemAtPosition(15)).name);
		assertEquals("川味小馆", ((ShopOne) list.getItemAtPosition(16)).name);
		assertEquals(near.getString(R.string.tv_load_no_data), ((TextView) footer.findViewById(R.id.load_more_text)).getText().toString());
		assertEquals(View.GONE, footer.findViewById(R.id.load_more_probar).getVisibility());
		// the short page ended the paging
		restAtFooter(list);
		// No new request is made, so the progress bar stays hidden.
		assertEquals(View.GONE, footer.findViewById(R.id.load_more_probar).getVisibility());

		// next launch, no server: the first page (15 shops, no more) shows from the cache
		server.stop();
		ShopNearBy again = openNearShop();
		ListView cached = (ListView) again.findViewById(R.id.shop_nearby_lv);
		// 15 rows and no footer: the second page's shops were not cached.
		assertEquals(15, cached.getCount());
		assertEquals("新店1", ((ShopOne) cached.getItemAtPosition(0)).name);
		// its request fails: the tip, and the cached shops stay
		waitProgressGone();
		assertEquals(again.getString(R.string.fail_connect), ShadowToast.getTextOfLatestToast());
		assertEquals(15, cached.getCount());
	}

	@Test
	public void noShopNearShowsThePanel() throws Exception {
		Host.giveFix(39.9042, 116.4074);
		ShopNearBy near = openNearShop();
		final View panel = near.findViewById(R.id.no_shop_linly);
		Host.waitFor(() -> panel.getVisibility() == View.VISIBLE, 20);
		assertEquals(0, ((ListView) near.findViewById(R.id.shop_nearby_lv)).getCount());
	}

	@Test
	public void noFixGivesUpWithATip() throws Exception {
		// Without Host.giveFix the screen has no coordinates. It gives up with a tip and never
		// sets the list's adapter.
		ShopNearBy near = openNearShop();
		waitProgressGone();
		assertEquals("暂时无法获取坐标，稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) near.findViewById(R.id.shop_nearby_lv)).getAdapter());
	}

	/** Waits for the screen's progress dialog (ShowToast's; the near-food tab shows none) to close. */
	static void waitProgressGone() throws Exception {
		// This takes the latest dialog at the time of the call, so call it only after the screen
		// has opened its progress dialog.
		final Dialog progress = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !progress.isShowing(), 20);
	}
}
