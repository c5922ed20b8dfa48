/*
 * Checks the food detail screen against the local app server, reaching it as a user does, by
 * tapping a row of the nearby-food list that NearFoodTest opens. openDetail builds the detail
 * activity and waits until its time field is filled, which marks the detail as loaded; text and
 * nextStarted are read helpers. The tests cover the detail fields and exercise minutes, the
 * original picture dialog, links to the shop and to the food's pictures, a favourite that must
 * also update the list row it came from, and a failed request that blocks the picture and the
 * favourite.
 */
package com.lansavo.keepfit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.ShopDetail;
import com.lansavo.keepfit.activity.ShopFoodPic;
import com.lansavo.keepfit.activity.nearfood.NearFoodActivity;
import com.lansavo.keepfit.activity.nearfood.NearFoodInfoActivity;
import com.lansavo.keepfit.adapter.NearFoodAdapter;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.vo.ShopFood;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** The food detail, and a favourite set from the detail with the list row following it. */
@RunWith(HostRunner.class)
public class NearFoodInfoTest {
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

	static NearFoodInfoActivity openDetail(Intent intent) throws Exception {
		final NearFoodInfoActivity detail = Robolectric.buildActivity(NearFoodInfoActivity.class, intent).setup().get();
		// The detail loads in the background, so this polls for the filled time text instead of
		// waiting a fixed delay; 20 is the limit handed to Host.waitFor.
		Host.waitFor(() -> text(detail, R.id.time).length() > 0, 20);
		return detail;
	}

	/**
	 * Reads any TextView's text as a String for plain equality checks.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes and removes the next started intent, so each call sees a later start.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void detailShowsTheFoodPictureAndLinks() throws Exception {
		NearFoodActivity near = NearFoodTest.openFirstPage();
		// The first row's picture address is kept now, to find that picture's cache file later.
		String imageUrl = NearFoodTest.adapter(near).mInfos.get(0).getImage();
		// Position 1 is the first food row, because 0 is the list header.
		NearFoodInfoActivity detail = openDetail(NearFoodTest.clickRow(near, 1));
		// the newest picture of 鸡胸肉沙拉 (260 kcal), by 小林
		assertEquals("2024-05-06 12:45", text(detail, R.id.time));
		assertEquals("绿叶轻食", text(detail, R.id.shop_name));
		assertEquals("小林", text(detail, R.id.t_username));
		assertEquals("热量适中", text(detail, R.id.fit));
		assertEquals("搭配均衡", text(detail, R.id.nu));
		// 260 kcal at the seed's 9, 8, 6 and 4 kcal a minute
		assertEquals("29分钟", text(detail, R.id.run1));
		// 260/9 = 28.9, 260/8 = 32.5, 260/6 = 43.3 and 260/4 = 65, so the minutes are rounded to
		// the nearest whole, halves up.
		assertEquals("33分钟", text(detail, R.id.run2));
		assertEquals("43分钟", text(detail, R.id.run3));
		assertEquals("65分钟", text(detail, R.id.run4));
		// one picture was asked for: no upload count
		assertEquals(View.GONE, detail.findViewById(R.id.upload_num).getVisibility());

		// the original picture opens from the image loader's cache file
		final File cached = new File(CommonUtil.ALBUM_PATH + "/Cache1/" + imageUrl.replace(":", ".").replace("/", "1"));
		// The cache name is the URL with ":" turned to "." and "/" to "1", under Cache1 in the
		// album path; the tap waits for the file because the dialog shows the picture from it.
		Host.waitFor(() -> cached.exists(), 20);
		detail.findViewById(R.id.image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView original = (ImageView) dialog.findViewById(R.id.dialog_image);
		Bitmap bitmap = ((BitmapDrawable) original.getDrawable()).getBitmap();
		assertEquals(240, bitmap.getWidth());
		assertEquals(180, bitmap.getHeight());
		// A tap on the picture itself closes the dialog.
		original.performClick();
		assertFalse(dialog.isShowing());

		// shop name → the shop; there a food row → the food in general, which offers its upload count
		detail.findViewById(R.id.shop_name).performClick();
		// The shop id, 3, and the shop name travel to ShopDetail as extras.
		Intent shopIntent = nextStarted();
		assertEquals(ShopDetail.class.getName(), shopIntent.getComponent().getClassName());
		assertEquals("3", shopIntent.getStringExtra("shop_id"));
		assertEquals("绿叶轻食", shopIntent.getStringExtra("shop_name"));
		ShopDetail shop = Robolectric.buildActivity(ShopDetail.class, shopIntent).setup().get();
		final GridView grid = (GridView) shop.findViewById(R.id.shop_detail_food_gv);
		// More than one grid child means the shop's food list has arrived.
		Host.waitFor(() -> grid.getChildCount() > 1, 20);
		// Scans the adapter by name because the salad's position depends on the server's order.
		int position = 0;
		while (!((ShopFood) grid.getAdapter().getItem(position)).name.equals("鸡胸肉沙拉")) {
			position++;
		}
		grid.performItemClick(grid.getChildAt(position), position, position);
		NearFoodInfoActivity food = openDetail(nextStarted());
		TextView uploads = (TextView) food.findViewById(R.id.upload_num);
		// Opened from the shop rather than from one picture, the detail shows the upload count,
		// here two uploaders.
		assertEquals(View.VISIBLE, uploads.getVisibility());
		assertEquals("共2人上传过此菜", uploads.getText().toString());
		uploads.performClick();
		// Tapping the count opens ShopFoodPic for shop 3 and food 6, with the food's name.
		Intent pics = nextStarted();
		assertEquals(ShopFoodPic.class.getName(), pics.getComponent().getClassName());
		assertEquals("3", pics.getStringExtra("shop_id"));
		assertEquals("6", pics.getStringExtra("food_id"));
		assertEquals("鸡胸肉沙拉", pics.getStringExtra("food_name"));
	}

	@Test
	public void favouriteFromDetailFollowsInTheList() throws Exception {
		final NearFoodActivity near = NearFoodTest.openFirstPage();
		final NearFoodAdapter adapter = NearFoodTest.adapter(near);
		// Row position 2 is the second food, index 1 in mInfos.
		NearFoodInfoActivity detail = openDetail(NearFoodTest.clickRow(near, 2));
		Button collect = (Button) detail.findViewById(R.id.t_collect);
		assertEquals("1", collect.getText().toString());
		collect.performClick();
		// The wait is on the list's data, not the button: the favourite set in the detail must
		// reach the adapter entry it came from.
		Host.waitFor(() -> adapter.mInfos.get(1).getIs_favorites() == 1, 20);
		// The count goes from 1 to 2 and the background switches to the btnb drawable.
		assertEquals("2", collect.getText().toString());
		assertEquals(R.drawable.nearfood_collect_btnb, NearFoodTest.backgroundOf(collect));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, adapter.mInfos.get(1).getKeepNum());
		assertEquals(0, adapter.mInfos.get(0).getIs_favorites()); // only the row the detail came from
		final Button rowCollect = (Button) NearFoodTest.row(near, 2).findViewById(R.id.t_collect);
		// The row's button is redrawn after the data changes, hence a second wait.
		Host.waitFor(() -> rowCollect.getText().toString().equals("2"), 20);
		assertEquals(R.drawable.nearfood_collect_btnb, NearFoodTest.backgroundOf(rowCollect));
	}

	@Test
	public void detailFailureShowsToastAndBlocksPictureAndFavourite() throws Exception {
		NearFoodActivity near = NearFoodTest.openFirstPage();
		Intent intent = NearFoodTest.clickRow(near, 1);
		// Set after the list has loaded but before the detail is built, so only the detail request
		// fails.
		Host.pointAtClosedPort();
		final NearFoodInfoActivity detail = Robolectric.buildActivity(NearFoodInfoActivity.class, intent).setup().get();
		Host.waitFor(() -> detail.getString(R.string.fail_connect).equals(ShadowToast.getTextOfLatestToast()), 20);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress is gone
		// With no detail loaded, the picture tap only shows a toast and opens no dialog.
		detail.findViewById(R.id.image).performClick();
		assertEquals("暂无法获取原图，请检查网络链接！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cleared so the next check proves that the favourite tap raised the same toast itself.
		ShadowToast.reset();
		detail.findViewById(R.id.t_collect).performClick();
		assertEquals("暂无法获取原图，请检查网络链接！", ShadowToast.getTextOfLatestToast());
	}
}
