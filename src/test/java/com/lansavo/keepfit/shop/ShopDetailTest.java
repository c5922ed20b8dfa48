/*
 * Tests the shop detail screen opened from the near-shop list against the test server. It covers
 * the food grid, where a food with a detail opens it and one without offers a picture source, the
 * address link to the map, the audit badge on a user-added shop, and the food-pictures grid with
 * its paging when the server is out of reach. openShop and foods are shared entry points, and
 * dragUp scrolls a grid to its end.
 */
package com.lansavo.keepfit.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.ShopDetail;
import com.lansavo.keepfit.activity.ShopFoodPic;
import com.lansavo.keepfit.activity.map.MapViewDemo;
import com.lansavo.keepfit.activity.nearfood.NearFoodInfoActivity;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.vo.ShopFood;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ShopDetailTest extends ShopScreens {

	/** The near-shop list's row at position, clicked, opens this shop's detail. */
	static ShopDetail openShop(int position) throws Exception {
		ListView list = (ListView) openNearShop().findViewById(R.id.shop_nearby_lv);
		// clickRow returns the intent the click started; launch builds the screen from that
		// intent, as a device would.
		return launch(ShopDetail.class, clickRow(list, position));
	}

	static GridView foods(ShopDetail shop) throws Exception {
		GridView grid = (GridView) shop.findViewById(R.id.shop_detail_food_gv);
		// Waits until the grid shows at least one row, so callers read a loaded grid.
		waitRows(grid, 1);
		return grid;
	}

	@Test
	public void foodsOpenDetailOrImageChoiceAndAddressOpensMap() throws Exception {
		Host.giveFix(31.2304, 121.4737);
		ShopDetail shop = openShop(3);
		GridView grid = foods(shop);
		assertEquals("港记茶餐厅", ((TextView) shop.findViewById(R.id.shop_detail_name)).getText().toString());
		assertEquals(View.GONE, shop.findViewById(R.id.shop_detail_audit).getVisibility());
		// Four foods; the one at position 3, checked just below, is the one whose click starts no
		// screen.
		assertEquals(4, grid.getCount());
		ShopFood plain = (ShopFood) grid.getItemAtPosition(3);
		assertEquals("扬州炒饭", plain.getName());

		// A click on that food starts nothing and instead shows a choice between camera and album.
		assertNull(clickRow(grid, 3));
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertArrayEquals(new CharSequence[] { shop.getString(R.string.img_from_camera),
				shop.getString(R.string.img_from_album) }, choice.getItems());
		// let go, then the upload button: the camera's photo is tied to no food
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shop.findViewById(R.id.btn_upload_food).performClick();
		// Item 0 is the camera; receiveResult answers the camera's intent as a taken photo, and
		// the shop then starts the next screen, whose food_id extra is empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(shop).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
				Activity.RESULT_OK, null);
		assertEquals("", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("food_id"));

		Intent food = clickRow(grid, 0);
		assertEquals(NearFoodInfoActivity.class.getName(), food.getComponent().getClassName());
		// A food with a detail passes its id and name as extras to NearFoodInfoActivity.
		assertEquals("10", food.getStringExtra("food_id"));
		assertEquals("冻柠茶", food.getStringExtra("title"));

		shop.findViewById(R.id.shop_detail_address).performClick();
		Intent where = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MapViewDemo.class.getName(), where.getComponent().getClassName());
		assertEquals("静安区南京西路1699号", where.getStringExtra("shop_address"));
		MapViewDemo map = launch(MapViewDemo.class, where);
		MapView view = (MapView) map.findViewById(R.id.mapViewDemo);
		// The map centres and marks the same point, and its bubble repeats the shop's name and
		// address.
		assertArrayEquals(new double[] { 31.2235, 121.4455 }, view.getCenter(), 1e-9);
		assertArrayEquals(new double[] { 31.2235, 121.4455 }, view.getMarker(), 1e-9);
		assertEquals("港记茶餐厅", ((TextView) map.findViewById(R.id.map_bubbleTitle)).getText().toString());
		assertEquals("静安区南京西路1699号", ((TextView) map.findViewById(R.id.map_bubbleText)).getText().toString());

		// the same shop with the server out of reach: no detail, and a tap on the address opens nothing
		Host.pointAtClosedPort();
		// Relaunched with the same intent after the port was closed: the load fails with the
		// connect toast, and without a detail the address click starts nothing.
		ShopDetail offline = launch(ShopDetail.class, shop.getIntent());
		Host.waitFor(() -> shop.getString(R.string.fail_connect).equals(ShadowToast.getTextOfLatestToast()), 20);
		offline.findViewById(R.id.shop_detail_address).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void shopAddedByAUserShowsTheAuditBadge() throws Exception {
		// Added exactly at the fix, so this user-added shop is the row that openShop(0) opens.
		addShop("路边摊", 31.2304, 121.4737);
		Host.giveFix(31.2304, 121.4737);
		ShopDetail shop = openShop(0);
		assertEquals(1, foods(shop).getCount());
		assertEquals("路边摊", ((TextView) shop.findViewById(R.id.shop_detail_name)).getText().toString());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_detail_audit).getVisibility());
	}

	@Test
	public void foodPicturesListThatFoodsPicturesAndOneOpensItsDetail() throws Exception {
		Host.giveFix(31.2304, 121.4737);
		Intent food = clickRow(foods(openShop(0)), 0);
		final NearFoodInfoActivity info = launch(NearFoodInfoActivity.class, food);
		final TextView count = (TextView) info.findViewById(R.id.upload_num);
		// The count text shows this food's two pictures; a click on it opens the picture grid for
		// that food.
		Host.waitFor(() -> count.getText().toString().contains("2"), 20);
		count.performClick();
		Intent picsOfFood = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ShopFoodPic pics = launch(ShopFoodPic.class, picsOfFood);
		GridView grid = (GridView) pics.findViewById(R.id.food_pic_gv);
		waitRows(grid, 1);
		assertEquals(2, grid.getCount());

		Intent one = clickRow(grid, 1);
		assertEquals(NearFoodInfoActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("7", one.getStringExtra("image_id"));
		assertEquals("6", one.getStringExtra("food_id"));
		assertEquals("3", one.getStringExtra("shop_id"));
		assertEquals("鸡胸肉沙拉", one.getStringExtra("title"));

		// 25 pictures: a first page of 20, the other 5 once the grid's end is shown; with the server
		// out of reach that fails and the footer goes, and showing the end again asks for them again
		for (int i = 0; i < 23; i++) {
			upload("shop_id", "3", "food_id", "6");
		}
		ShopFoodPic page = launch(ShopFoodPic.class, picsOfFood);
		GridView all = (GridView) page.findViewById(R.id.food_pic_gv);
		waitRows(all, 1);
		assertEquals(20, all.getCount());
		// Kept so that the server can be reached again after the closed-port part.
		String port = System.getProperty("http.proxyPort");
		Host.pointAtClosedPort();
		// Drags repeat until the load-more fails, since the failure toast shows only once a drag
		// has reached the grid's end.
		Host.waitFor(() -> {
			dragUp(all);
			return page.getString(R.string.fail_connect).equals(ShadowToast.getTextOfLatestToast());
		}, 20);
		Host.waitFor(() -> page.findViewById(R.id.load_more_linly).getVisibility() == View.GONE, 20);
		// With the port restored, showing the end again asks for the second page, and 20 plus 5
		// gives the 25 checked below.
		System.setProperty("http.proxyPort", port);
		Host.waitFor(() -> {
			dragUp(all);
			return all.getCount() > 20;
		}, 20);
		assertEquals(25, all.getCount());
	}

	/** A finger drags the view's content up by half its height, then rests and lifts. */
	static void dragUp(View view) {
		// For a 1000-pixel-high view the finger goes down at 750, moves 50 pixels every 50 ms
		// until it reaches 250 at 500 ms, stays there and lifts at 1000 ms.
		float x = view.getWidth() / 2f, from = view.getHeight() * 0.75f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			float y = from - view.getHeight() * 0.05f * i;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		float to = from - view.getHeight() * 0.5f;
		// This move repeats the point reached at 500 ms, so the finger is still for 400 ms before
		// it lifts.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
	}
}
