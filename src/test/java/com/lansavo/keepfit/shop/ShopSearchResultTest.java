/*
 * Drives the shop search screen as a user would. It is opened from the near-shop tab's search box
 * with a fix given, so it gets the intent the app sends. Keywords then go in through type(). The
 * test checks the progress view, the result rows, that an empty keyword changes nothing, the
 * no-result panel with its upload choice, and that a new search restarts paging.
 */
package com.lansavo.keepfit.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.ShopSearchResult;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.vo.ShopOne;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class ShopSearchResultTest extends ShopScreens {

	@Test
	public void keywordAndEnterSearchesEmptyKeywordDoesNothingAndNoResultOffersUpload() throws Exception {
		Host.giveFix(31.2304, 121.4737);
		// The intent is the one the near-shop screen started, so the search screen gets the same
		// extras the app passes it.
		ShopSearchResult search = launch(ShopSearchResult.class,
				clickSearchBox(openNearShop()));
		final ListView list = (ListView) search.findViewById(R.id.shop_nearby_lv);
		View progress = search.findViewById(R.id.shop_nearby_progress);
		View noShop = search.findViewById(R.id.no_searchshop_linly);

		type(search, "小");
		// Right after Enter the request is still in flight, so the progress view shows until the
		// adapter arrives.
		assertEquals(View.VISIBLE, progress.getVisibility());
		Host.waitFor(() -> list.getAdapter() != null, 20);
		assertEquals(View.GONE, progress.getVisibility());
		// Two seeded shops near this fix have names containing "小". The server lists them nearest
		// first.
		assertEquals(2, list.getCount());
		assertEquals("城隍庙小吃", ((ShopOne) list.getItemAtPosition(0)).name);
		assertEquals("川味小馆", ((ShopOne) list.getItemAtPosition(1)).name);

		// The adapter is kept so that the same object can be checked after the empty search.
		ListAdapter shown = list.getAdapter();
		type(search, "");
		assertEquals(View.GONE, progress.getVisibility());
		// A full second of wall time passes, so a reply to the empty keyword would have had time
		// to replace the adapter.
		long later = System.currentTimeMillis() + 1000;
		Host.waitFor(() -> System.currentTimeMillis() > later, 5);
		assertSame(shown, list.getAdapter());
		assertEquals(2, list.getCount());

		type(search, "火锅");
		Host.waitFor(() -> noShop.getVisibility() == View.VISIBLE, 20);
		assertEquals(0, list.getCount());
		// The no-result panel's add button offers a photo upload, from the camera or the album.
		search.findViewById(R.id.shop_search_add_food).performClick();
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertArrayEquals(new CharSequence[] { search.getString(R.string.img_from_camera),
				search.getString(R.string.img_from_album) }, choice.getItems());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// a new search after a short page: the panel goes, and paging and its footer start afresh
		for (int i = 1; i <= 22; i++) {
			// Each shop sits 0.0005 degrees further north. With the two seeded matches, 24 shops
			// now match "小".
			addShop("小店" + i, 31.2304 + i * 0.0005, 121.4737);
		}
		type(search, "小");
		// A full first page is 20 shops plus the loading footer.
		Host.waitFor(() -> list.getCount() == 20 + 1, 20);
		assertEquals(View.GONE, noShop.getVisibility());
		TextView footer = (TextView) list.getAdapter().getView(20, null, list).findViewById(R.id.load_more_text);
		restAtFooter(list);
		// The second page holds only the last 4 shops. That short page switches the footer to its
		// no-more text.
		Host.waitFor(() -> list.getCount() == 24 + 1, 20);
		assertEquals(search.getString(R.string.tv_load_no_data), footer.getText().toString());
		type(search, "小");
		Host.waitFor(() -> list.getCount() == 20 + 1, 20);
		// The footer view fetched earlier is the list's own, so its text shows that paging started
		// afresh.
		assertEquals(search.getString(R.string.text_loading), footer.getText().toString());
	}

	/** The user focuses the box, types the keyword and presses Enter. */
	static void type(ShopSearchResult search, String keyword) {
		EditText box = (EditText) search.findViewById(R.id.shop_nearby_search);
		box.requestFocus();
		// Robolectric keeps the activity's current focus apart from the views' focus
		shadowOf(search).setCurrentFocus(box);
		box.setText(keyword);
		// A down and an up of Enter are both sent, as one key press on a device.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}
}
