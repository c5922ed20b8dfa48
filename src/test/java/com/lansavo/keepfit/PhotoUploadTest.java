/*
 * Drives the photo-upload screens under Robolectric with native graphics and an AppServer started
 * per test. The photo tab of MainTabActivity yields a camera or album intent; its result starts
 * EffectActivity, confirming there starts ShopSelect, picking or typing a shop starts FoodSelect,
 * and the upload ends in NearFoodInfoActivity or in the waiting notice. Robolectric only records
 * started activities, so each screen is built by hand from the intent the previous one started,
 * read back through next. The first test walks the success paths with a known position; the second
 * goes through the album, a missing storage card, no position and an unreachable server, reading
 * the server directly through call to see what was stored.
 */
package com.lansavo.keepfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavo.keepfit.activity.EffectActivity;
import com.lansavo.keepfit.activity.FoodSelect;
import com.lansavo.keepfit.activity.MainTabActivity;
import com.lansavo.keepfit.activity.MyApplication;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.ShopSelect;
import com.lansavo.keepfit.activity.nearfood.NearFoodInfoActivity;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** A photo from the camera or the album, through the filter, the shop and the food, to the upload. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

	private AppServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		app = RuntimeEnvironment.getApplication();
		Host.resetApp();
	}

	@After
	public void tearDown() throws Exception {
		// Runs after a failing test too, so the server never outlives its test.
		Host.stopServer(server);
	}

	@Test
	public void cameraPhotoToDetailAndToWaitingNotice() throws Exception {
		// Set to mounted before confirming in EffectActivity; the second test shows that step is
		// refused when storage is removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.giveFix(31.2304, 121.4737);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Host.embedCurrentTab(main); // the near-food tab starts the location client
		// The position given is 31.2304, so the app's latitude rising above 31 shows it has
		// arrived.
		Host.waitFor(() -> ((MyApplication) app).getLat() > 31, 20);

		// Item 0 of the image choice is the camera, as the asserted action shows.
		Intent camera = choose(main, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera: the photo must exist at EXTRA_OUTPUT before the result
		// arrives, since the result itself carries no data.
		writePhoto(new File(out.getPath()), Bitmap.CompressFormat.JPEG);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent effectIntent = next(EffectActivity.class);
		assertEquals(out.getPath(), effectIntent.getStringExtra("path"));

		EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, effectIntent).setup().get();
		final ImageView image = (ImageView) effect.findViewById(R.id.effect_image_view);
		final Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The 80-pixel width of the written photo.
		assertEquals(80, shown.getWidth());
		GridView filters = (GridView) effect.findViewById(R.id.filter_gridview);
		// two filters picked quickly: both renders are made before the screen shows the first
		filters.performItemClick(filters.getChildAt(1), 1, 1);
		filters.performItemClick(filters.getChildAt(2), 2, 2);
		// Leaves the renders started by both clicks time to run before the wait.
		Thread.sleep(500);
		// Waits until the view no longer shows the original bitmap, then idles the main looper so
		// pending posts run and the last render is shown; it keeps the 80-pixel width.
		Host.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != shown, 20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		effect.findViewById(R.id.btn_confirm_effect).performClick();
		Intent shopIntent = next(ShopSelect.class);
		File saved = new File(shopIntent.getStringExtra("image_url"));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is decoded, giving the MIME type and size without loading pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		// The saved file is a JPEG keeping the photo's height of 60.
		assertEquals(60, bounds.outHeight);

		// paused and resumed while it waits for the fix, the screen still asks for its list once
		MyApplication application = (MyApplication) app;
		double lat = application.getLat();
		application.setLat(0);
		ShopSelect shopSelect = Robolectric.buildActivity(ShopSelect.class, shopIntent).setup().pause().resume().get();
		// Latitude is 0 while the screen is created, paused and resumed, so it is still waiting
		// for a position; restoring it lets the wait end.
		application.setLat(lat);
		final ListView shops = (ListView) shopSelect.findViewById(R.id.shop_select_lv);
		Host.waitFor(() -> shops.getAdapter() != null, 20);
		// Two more seconds pass before counting, giving any second request for the list time to
		// arrive.
		long later = System.currentTimeMillis() + 2000;
		Host.waitFor(() -> System.currentTimeMillis() > later, 5);
		assertEquals(5, shops.getAdapter().getCount()); // the five shops within 10 km, nearest first
		// Add with an empty name only shows the toast and starts nothing.
		shopSelect.findViewById(R.id.shop_select_add).performClick();
		assertEquals(app.getString(R.string.tips_no_shop_name), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedActivity());
		// Row 0 is the nearest shop, id 3, and its intent carries the saved photo's path.
		shops.performItemClick(shops.getChildAt(0), 0, 0);
		Intent pickedShop = next(FoodSelect.class);
		assertEquals("3", pickedShop.getStringExtra("shop_id"));
		assertEquals("绿叶轻食", pickedShop.getStringExtra("shop_name"));
		assertEquals(saved.getPath(), pickedShop.getStringExtra("image_url"));
		((EditText) shopSelect.findViewById(R.id.shop_select_name_et)).setText("街角面包房");
		shopSelect.findViewById(R.id.shop_select_add).performClick();
		Intent typedShop = next(FoodSelect.class);
		// A typed shop has an empty shop_id and the typed name.
		assertEquals("", typedShop.getStringExtra("shop_id"));
		assertEquals("街角面包房", typedShop.getStringExtra("shop_name"));

		// a picked shop: its foods, the catalogue search, a food whose kcal is known -> the detail
		FoodSelect foodSelect = Robolectric.buildActivity(FoodSelect.class, pickedShop).setup().get();
		final ListView foods = (ListView) foodSelect.findViewById(R.id.food_select_lv);
		Host.waitFor(() -> foods.getAdapter() != null, 20);
		// Shop 3 lists two foods.
		assertEquals(2, foods.getAdapter().getCount());
		// Upload with no food name shows the toast.
		foodSelect.findViewById(R.id.tbOtherBtn).performClick();
		assertEquals(app.getString(R.string.tips_no_food_name), ShadowToast.getTextOfLatestToast());
		final ListView found = type(foodSelect, "沙拉");
		// Waits for the search results to reach two rows.
		Host.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2, 20);
		found.performItemClick(found.getChildAt(0), 0, 0); // 鸡胸肉沙拉 from the catalogue
		foodSelect.findViewById(R.id.tbOtherBtn).performClick();
		// The upload is answered asynchronously, so the test waits until an activity has been
		// started.
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
		Intent detail = next(NearFoodInfoActivity.class);
		assertTrue(detail.getBooleanExtra("from_upload", false));
		assertEquals("6", detail.getStringExtra("food_id"));
		assertEquals("鸡胸肉沙拉", detail.getStringExtra("title"));
		// Reads food 6 straight from the server: upnum 3 after the upload.
		assertTrue(call("food/foodinfo", "food_id=6").contains("\"upnum\":3"));

		// a typed shop and a food without kcal -> the waiting notice
		FoodSelect typed = Robolectric.buildActivity(FoodSelect.class, typedShop).setup().get();
		// The typed shop, having no id, shows the no-data view.
		assertEquals(View.VISIBLE, typed.findViewById(R.id.food_select_no_date).getVisibility());
		type(typed, "桂花糕");
		typed.findViewById(R.id.tbOtherBtn).performClick();
		final View notice = typed.findViewById(R.id.no_food_heat);
		Host.waitFor(() -> notice.getVisibility() == View.VISIBLE, 20);
		assertTrue(((TextView) typed.findViewById(R.id.food_waitfor_done)).getText().toString().contains("桂花糕"));
		// The upload button is hidden and nothing is started; only the notice is shown.
		assertEquals(View.GONE, typed.findViewById(R.id.tbOtherBtn).getVisibility());
		assertNull(shadowOf(app).peekNextStartedActivity());
		// The keyword is URL-encoded since call sends the form as is; the reply naming both the
		// shop and the food shows the upload created them.
		String near = call("shop/shopnearby", "lat=31.2304&lng=121.4737&distance=10&start=0&length=20&keyword="
				+ URLEncoder.encode("街角面包房", "UTF-8"));
		assertTrue(near, near.contains("街角面包房") && near.contains("桂花糕"));
		// the shop stands at the device's fix, within metres
		JSONObject shop = new JSONObject(near).getJSONArray("result").getJSONObject(0);
		assertEquals(31.2304, shop.getDouble("lat"), 1e-4);
		assertEquals(121.4737, shop.getDouble("lng"), 1e-4);
	}

	@Test
	public void albumPhotoWithNoStorageNoFixNoServer() throws Exception {
		// No position is given and storage is not set mounted here.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Item 1 of the image choice is the album, ACTION_PICK.
		Intent album = choose(main, 1);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File photo = new File(app.getCacheDir(), "album.png");
		writePhoto(photo, Bitmap.CompressFormat.PNG);
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent effectIntent = next(EffectActivity.class);
		assertEquals(photo.getPath(), effectIntent.getStringExtra("path"));
		// a content:// answer: the path is the media store's _data column, not column 1 of all columns
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// With a null projection the columns are _id, _display_name, _data, so reading
				// column 1 would give "album.png" instead of the photo's path.
				MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[] { "_id", "_display_name", "_data" });
				c.newRow().add("_id", 1).add("_display_name", "album.png").add("_data", photo.getPath());
				return c;
			}
			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// choose clears the started activities first, so next reads this answer's EffectActivity.
		shadowOf(main).receiveResult(choose(main, 1), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(photo.getPath(), next(EffectActivity.class).getStringExtra("path"));

		// no storage card: refused, and the photo is kept for another try
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, effectIntent).setup().get();
		effect.findViewById(R.id.btn_confirm_effect).performClick();
		// Refused with a toast, and no screen is started.
		assertEquals(app.getString(R.string.tips_sdcard_cant_write), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is mounted again, the same screen can confirm and the saved file exists.
		effect.findViewById(R.id.btn_confirm_effect).performClick();
		Intent shopIntent = next(ShopSelect.class);
		assertTrue(new File(shopIntent.getStringExtra("image_url")).isFile());
		// Toast count restarts at 0, so the waits below can count from here.
		ShadowToast.reset();

		// no location fix: the shop list and the upload give up after six seconds, nothing is sent
		ShopSelect shopSelect = Robolectric.buildActivity(ShopSelect.class, shopIntent).setup().get();
		((EditText) shopSelect.findViewById(R.id.shop_select_name_et)).setText("街角面包房");
		shopSelect.findViewById(R.id.shop_select_add).performClick();
		FoodSelect foodSelect = Robolectric.buildActivity(FoodSelect.class, next(FoodSelect.class)).setup().get();
		type(foodSelect, "桂花糕");
		foodSelect.findViewById(R.id.tbOtherBtn).performClick();
		Host.waitFor(() -> ShadowToast.shownToastCount() == 2, 20); // one from each screen
		assertEquals("暂时无法获取坐标，稍后再试", ShadowToast.getTextOfLatestToast());
		// A null adapter shows the shop list was never filled.
		assertNull(((ListView) shopSelect.findViewById(R.id.shop_select_lv)).getAdapter());
		assertEquals(View.GONE, foodSelect.findViewById(R.id.no_food_heat).getVisibility());
		assertNull(shadowOf(app).peekNextStartedActivity());
		// The server holds no shop of that name, so nothing was sent.
		assertEquals("{\"code\":\"OK\",\"result\":[]}", call("shop/shopnearby",
				"lat=31.2304&lng=121.4737&distance=10&start=0&length=20&keyword=" + URLEncoder.encode("街角面包房", "UTF-8")));

		// a fix, but the server can't be reached: the upload fails and can be tried again
		Host.giveFix(31.2304, 121.4737);
		((MyApplication) app).mLocationClient.start();
		Host.pointAtClosedPort();
		foodSelect.findViewById(R.id.tbOtherBtn).performClick();
		// A third toast, the one from this failed upload.
		Host.waitFor(() -> ShadowToast.shownToastCount() == 3, 20);
		assertEquals(app.getString(R.string.fail_connect), ShadowToast.getTextOfLatestToast());
		View upload = foodSelect.findViewById(R.id.tbOtherBtn);
		// The upload button stays enabled and visible, so the upload can be tried again.
		assertTrue(upload.isEnabled() && upload.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, foodSelect.findViewById(R.id.no_food_heat).getVisibility());
	}

	/** Clicks the photo tab and the given item of the image choice; answers the intent it starts for a result. */
	private Intent choose(MainTabActivity main, int item) {
		// Cleared so the next started activity is the one the dialog item starts.
		shadowOf(app).clearNextStartedActivities(); // the guide of the first launch
		main.findViewById(R.id.photo_tab).performClick();
		// The tab click opens the choice dialog, read as the latest alert dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(app).getNextStartedActivity();
	}

	/** The activity just started, which must be the given screen. */
	private Intent next(Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one;
		// null fails with the screen's name.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " was not started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the search box of FoodSelect as a tap on the name field does, and types the text; answers the results list. */
	private ListView type(FoodSelect screen, String text) {
		// The tap on the name field opens the search box with its own edit field.
		screen.findViewById(R.id.food_select_name_et).performClick();
		EditText search = (EditText) screen.findViewById(R.id.food_select_name_et_top);
		assertTrue(search.requestFocus()); // the tap that brings up the keyboard
		// Robolectric's activity answers getCurrentFocus() from its shadow, not from the window
		shadowOf(screen).setCurrentFocus(search);
		search.setText(text);
		// The results list may have no adapter yet; callers wait for it.
		return (ListView) screen.findViewById(R.id.food_search_lv);
	}

	/** An 80 x 60 photo, as the camera or the album leaves it. */
	private static void writePhoto(File file, Bitmap.CompressFormat format) throws Exception {
		// A solid red 80 x 60 bitmap, the size the assertions check.
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		OutputStream out = new FileOutputStream(file);
		// Quality 90 matters for JPEG only; PNG is lossless and ignores it.
		photo.compress(format, 90, out);
		out.close();
	}

	/** Asks the server stand-in directly, not through the app. */
	private String call(String name, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/app/" + name)
				.openConnection(Proxy.NO_PROXY);
		// With output enabled, writing the body makes it a POST.
		c.setDoOutput(true);
		// The form must already be URL-encoded; the same access token as the app is appended.
		c.getOutputStream().write((form + "&access_token=" + CommonUtil.ACCESS_TOKEN).getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until the stream ends, when read returns -1.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		// Decoded as UTF-8 so the Chinese names can be matched.
		return body.toString("UTF-8");
	}
}
