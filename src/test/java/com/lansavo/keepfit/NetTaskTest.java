/*
 * Exercises NetTask end to end against an AppServer started for each test, as the app's screens
 * call it. Each request is built by Net.params, sometimes extended with the position and paging
 * pairs in HERE via with, then sent through Net.call or Net.bean, and the bean or the Message code
 * its handler receives is checked. The success test is a chain: the first upload creates shop 7,
 * food 15 and image 16, and the later shop, picture, newest-food, my-uploads and search queries
 * find them. The failure test ends by calling Host.pointAtClosedPort and clearing the proxy
 * properties, after which requests no longer reach the server.
 */
package com.lansavo.keepfit;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.vo.FoodInfo;
import com.lansavo.keepfit.vo.FoodList;
import com.lansavo.keepfit.vo.FoodOne;
import com.lansavo.keepfit.vo.FoodPicList;
import com.lansavo.keepfit.vo.FoodUpload;
import com.lansavo.keepfit.vo.LoginBean;
import com.lansavo.keepfit.vo.LoginList;
import com.lansavo.keepfit.vo.MoreAppList;
import com.lansavo.keepfit.vo.NearFoodCollectBean;
import com.lansavo.keepfit.vo.NearFoodInfoBean;
import com.lansavo.keepfit.vo.NearFoodInfoList;
import com.lansavo.keepfit.vo.SearchFoodList;
import com.lansavo.keepfit.vo.ShopInfo;
import com.lansavo.keepfit.vo.ShopList;
import com.lansavo.keepfit.vo.UseNotifList;
import com.lansavo.keepfit.vo.UserAccountIconList;
import com.lansavo.keepfit.vo.UserMyUploadBean;
import com.lansavo.keepfit.vo.UserMyUploadList;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import appserver.AppServer;

/** NetTask against the server stand-in: each reply as its bean, failures as their WHAT_ codes. */
@RunWith(HostRunner.class)
public class NetTaskTest {
	/**
	 * Base that the server's image URLs are expected to start with; a file name is appended, e.g.
	 * IMAGES + "up16.png" for image 16.
	 */
	private static final String IMAGES = "http://app-server.example/images/";
	/**
	 * Key/value pairs added through with for queries that need a position and a page: this
	 * latitude and longitude, distance 10, and 10 results from offset 0.
	 */
	private static final String[] HERE = { "lat", "31.2304", "lng", "121.4737", "distance", "10", "start", "0",
			"length", "10" };
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() throws Exception {
		// @After runs even when the test fails, so the server is stopped either way.
		Host.stopServer(server);
	}

	@Test
	public void repliesMapToTheirBeans() throws Exception {
		// A relative path, resolved against the working directory, so the tests must run from the
		// project directory.
		String picture = new File("stubs/server/images/shucai.png").getAbsolutePath();
		// The "image" key makes Net.call use uploadImg instead of go. Empty shop_id and food_id
		// with a new shop and food name yield the shop 7, food 15 and image 16 that the later
		// queries look up.
		FoodUpload upload = Net.bean(Net.params("9", "temp_user", "g1", "shop_id", "", "shop_name", "新店", "lat",
				"31.2304", "lng", "121.4737", "food_id", "", "food", "牛肉炒饭", "cook_id", "16", "image", picture));
		assertEquals("7", upload.getShopID());
		assertEquals("15", upload.getFoodID());
		assertEquals("16", upload.getImageID());
		assertEquals("1", upload.getIsHeat());

		// The new shop lists the uploaded food with an upNum of 1.
		ShopInfo shop = Net.bean(Net.params("6", "shop_id", "7", "num", "100"));
		assertEquals(7, shop.getID());
		assertEquals("新店", shop.getName());
		assertEquals("0", shop.getAudit());
		assertEquals("牛肉炒饭", shop.getFood().get(0).getName());
		assertEquals(1, shop.getFood().get(0).upNum);

		FoodPicList pics = Net.bean(Net.params("8", "shop_id", "7", "food_id", "15", "start", "0", "length", "30"));
		assertEquals("16", pics.getFoodList().get(0).getImageID());
		// Image 16 resolves to IMAGES plus "up16.png".
		assertEquals(IMAGES + "up16.png", pics.getFoodList().get(0).getImage());

		// The explicit <FoodList> is needed because the result is chained, leaving Java nothing to
		// infer T from; with adds HERE to the params.
		FoodOne newest = Net.<FoodList>bean(with(Net.params("1", "temp_user", "g1"), HERE)).getFoodList().get(0);
		assertEquals("牛肉炒饭", newest.getName());
		assertEquals("新店", newest.getShopName());
		assertEquals("16", newest.getImage_id());
		assertEquals(240, newest.getIwidth());

		ShopList shops = Net.bean(with(Net.params("4", "keyword", ""), HERE));
		assertEquals("新店", shops.getShopList().get(0).name);
		// "0.00" because the shop was created at the same lat and lng this query sends.
		assertEquals("0.00", shops.getShopList().get(0).distance);

		// Favoriting food 1, image 1 as temp user g1 gives a keep count of 2.
		NearFoodCollectBean fav = Net.bean(Net.params("13", "temp_user", "g1", "food_id", "1", "image_id", "1"));
		assertEquals(2, fav.getKeepnum());
		assertEquals(1, fav.getFavorite());

		UseNotifList tips = Net.bean(Net.params("12", "user_id", "1"));
		assertEquals("3", tips.getNoread());
		assertEquals("游客收藏了你上传的“小笼包”", tips.getUsernotifbean().get(0).content);

		NearFoodInfoBean info = Net.<NearFoodInfoList>bean(Net.params("15", "food_id", "1", "shop_id", "1", "image_id",
				"1", "temp_user", "g1")).getFoodInfoList();
		assertEquals("小笼包", info.getName());
		// Keep count "2" and is_favorites 1 reflect the favorite made above in this test.
		assertEquals("2", info.getKeepnum());
		assertEquals(1, info.getIs_favorites());
		assertEquals("380", info.heat);
		assertEquals(Arrays.asList("42", "48", "63", "95"), info.getSports());

		// A pid not yet known yields user 3, with sex 0.
		LoginBean login = Net.<LoginList>bean(Net.params("21", "pid", "qq-new", "type", "1", "NickName", "新人",
				"headimg", "", "temp_user", "g1")).getLoginBean();
		assertEquals("3", login.getUser_id());
		assertEquals("qq-new", login.getPid());
		assertEquals("新人", login.getNickName());
		assertEquals(0, login.getSex());

		// User 3 from the login above, which carried the same temp_user g1 as the upload, lists
		// that upload.
		UserMyUploadBean mine = Net.<UserMyUploadList>bean(Net.params("16", "user_id", "3", "type", "1"))
				.getMyUploadList().get(0);
		assertEquals("牛肉炒饭", mine.getFood_name());
		assertEquals("新店", mine.getShop_name());
		assertEquals("16", mine.getImage_id());

		// Also sent through uploadImg, since "image" is present.
		UserAccountIconList icon = Net.bean(Net.params("23", "user_id", "3", "image", picture));
		assertEquals(IMAGES + "head3_1.png", icon.getImage_url());
		assertEquals("OK", icon.code);

		SearchFoodList found = Net.bean(Net.params("24", "food_name", "炒饭"));
		assertEquals(2, found.getFoodList().size());
		assertEquals("14", found.getFoodList().get(0).getID());
		assertEquals("扬州炒饭", found.getFoodList().get(0).getName());

		MoreAppList apps = Net.bean(Net.params("11"));
		assertEquals(3, apps.getMoreList().size());
		assertEquals("计步达人", apps.getMoreList().get(0).getName());
		assertEquals(IMAGES + "app_steps.png", apps.getMoreList().get(0).getImage());

		// no call of the app answers FoodInfo; its reply keeps the first value of each sports entry
		FoodInfo dish = new FoodInfo();
		// setJson is fed a hand-written reply directly, with no request made.
		dish.setJson("{\"code\":\"OK\",\"sports\":[[\"42\"],[\"48\"]],\"result\":{\"id\":1,\"name\":\"小笼包\","
				+ "\"image\":\"\",\"iwidth\":\"240\",\"iheight\":\"240\",\"level\":\"3\",\"author\":\"阿芳\",\"author_pic\":\"\","
				+ "\"shop\":\"城隍庙小吃\",\"keepnum\":1,\"addtime\":\"\",\"audit\":1,\"fit_eval\":\"\",\"nu_eval\":\"\",\"is_favorites\":0}}");
		assertEquals(Arrays.asList("42", "48"), dish.getSports());
	}

	@Test
	public void failuresMapToTheirWhatCodes() throws Exception {
		HashMap<String, String> wrongToken = with(Net.params("1", "temp_user", "g1"), HERE);
		wrongToken.put("access_token", "wrong");
		// Net.call rather than Net.bean, since bean would assert success; everything but the token
		// is a valid newest-food query.
		Message msg = Net.call(wrongToken);
		assertEquals(NetTask.WHAT_FAIL, msg.what);
		assertEquals("0", msg.obj);

		msg = Net.call(Net.params("25", "NickName", "阿芳"));
		assertEquals(NetTask.WHAT_FAIL, msg.what);
		assertEquals("1", msg.obj);
		// The same call with another nickname succeeds, so the nickname alone decides the outcome.
		assertEquals(NetTask.WHAT_SUCCESS, Net.call(Net.params("25", "NickName", "没人用过")).what);

		// an upload the server turns down comes back with its code, which FoodSelect tells the user
		String picture = new File("stubs/server/images/shucai.png").getAbsolutePath();
		// Net.bean passes: the refusal arrives as WHAT_SUCCESS and shows only in the bean's code.
		FoodUpload refused = Net.bean(Net.params("9", "temp_user", "g1", "shop_id", "1", "food_id", "7", "image", picture));
		assertEquals("ERROR", refused.code);

		Host.pointAtClosedPort();
		assertEquals(NetTask.WHAT_FAIL, Net.call(Net.params("11")).what);

		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Clearing both proxy properties turns the WHAT_FAIL of the same request into WHAT_NONET.
		assertEquals(NetTask.WHAT_NONET, Net.call(Net.params("11")).what);
	}

	/**
	 * Changes and returns the very map it is given, so callers can keep adding to it; later pairs
	 * overwrite earlier keys, and an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static HashMap<String, String> with(HashMap<String, String> params, String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}
}
