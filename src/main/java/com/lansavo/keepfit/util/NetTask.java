/*
 * Runs one numbered server request off the UI thread and reports the outcome to a Handler. The
 * caller puts the request number under the "index" key along with the form fields, then calls go
 * or uploadImg. doInBackground gets the address from getUrl, posts through NetUtil.postImg and
 * turns the reply into a BaseBean subclass with getBean. onPostExecute sends WHAT_SUCCESS with the
 * bean, or WHAT_FAIL when it is null. Network and parse errors send their own codes and cancel the
 * task instead.
 */
package com.lansavo.keepfit.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Button;

import com.lansavo.keepfit.vo.BaseBean;
import com.lansavo.keepfit.vo.FoodInfo;
import com.lansavo.keepfit.vo.FoodList;
import com.lansavo.keepfit.vo.FoodOne;
import com.lansavo.keepfit.vo.FoodPicList;
import com.lansavo.keepfit.vo.FoodUpload;
import com.lansavo.keepfit.vo.LoginList;
import com.lansavo.keepfit.vo.MoreAppList;
import com.lansavo.keepfit.vo.NearFoodCollectBean;
import com.lansavo.keepfit.vo.NearFoodInfoList;
import com.lansavo.keepfit.vo.SearchFoodList;
import com.lansavo.keepfit.vo.ShopInfo;
import com.lansavo.keepfit.vo.ShopList;
import com.lansavo.keepfit.vo.UseNotifList;
import com.lansavo.keepfit.vo.UserAccountIconList;
import com.lansavo.keepfit.vo.UserMyUploadList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetTask extends AsyncTask<HashMap<String, String>, Integer, BaseBean> {

	private static final String TAG = "NetTask";

	/**
	 * These are Message.what values. WHAT_SUCCESS carries the parsed bean as obj, WHAT_FAIL
	 * carries user_name_bool, and the other codes sent here carry nothing.
	 */
	public static final int WHAT_SUCCESS = 1;
	public static final int WHAT_NONET = 2;
	public static final int WHAT_FAIL = 3;
	public static final int WHAT_OUTTIME = 4;
	public static final int WHAT_UP_SUCCESS = 5;
	public static final int WHAT_DATA_ERROR = 6;
	public static final int WHAT_UP_FAIL = 7;
	/**
	 * Parsed from "index" in doInBackground before any reply arrives, because getBean switches on
	 * it.
	 */
	int type = 0;
	/**
	 * Set in onPreExecute and cleared in the finally block of doInBackground. go and uploadImg
	 * skip execute while it is true.
	 */
	public boolean isRunning = false;

	Context mContext;
	NetUtil netUtil;
	Handler handler;
	ConnectivityManager conMan;
	private ProgressDialog mDialog;
	/**
	 * Set only by uploadImg. When true, doInBackground sends the file named by the "image"
	 * parameter along with the fields.
	 */
	private boolean uploadImage = false;

	/**
	 * These three are filled only by the second constructor and are copied into the bean built for
	 * request 13.
	 */
	private Button collect;// 或者去否的按钮
	private int pos;// 第几行的位置
	private FoodOne foodone;// 收藏或者取消收藏的食物
	/**
	 * getBean resets it to "0" and sets "1" only when the request 25 reply has a code other than
	 * OK.
	 */
	private String user_name_bool = "0";// 昵称注册判断

	public NetTask(Context c, Handler h) {
		mContext = c;
		handler = h;
	}

	public NetTask(Context c, Handler h, Button collect, int pos,
			FoodOne foodone) {
		mContext = c;
		handler = h;
		this.collect = collect;
		this.foodone = foodone;
		this.pos = pos;
	}

	/**
	 * An AsyncTask instance can be executed only once, so each request needs a new NetTask.
	 */
	public void go(HashMap<String, String> params) {
		System.out.println(params);
		if (isRunning == false) {
			execute(params);
		}
	}

	/**
	 * Marks the request as a file upload before starting. params must then include an "image"
	 * path.
	 */
	public void uploadImg(HashMap<String, String> params) {
		uploadImage = true;
		if (isRunning == false) {
			execute(params);
		}
	}

	/**
	 * Requires params[0] to hold "index" as a decimal string. It is parsed before the try, so a
	 * missing or non-numeric value throws instead of reaching the handler. The index is then
	 * removed from the caller's own map so it is not posted as a field.
	 */
	@Override
	protected BaseBean doInBackground(HashMap<String, String>... params) {
		String index = params[0].get("index");
		type = Integer.parseInt(index);
		String url = getUrl(index);
		BaseBean data = null;

		// Each failure below sends one code and calls cancel(true). A cancelled AsyncTask runs
		// onCancelled instead of onPostExecute, so the handler does not also get WHAT_FAIL. The
		// IOException subclasses must be caught before IOException itself to keep their own codes.
		try {
			HashMap<String, String> param = params[0];
			param.remove("index");
			if (uploadImage) {
				String image = param.get("image");
				// A missing file only logs and leaves data null, so onPostExecute reports
				// WHAT_FAIL. Other IOExceptions are rethrown to the outer clause.
				try {
					File files = new File(image);
					String result = NetUtil.postImg(url, param, files);
					data = getBean(result);
				} catch (FileNotFoundException e) {
					System.out.println("SD openFileOutput - FileNotFoundException!!!");
				} catch (IOException e) {
					System.out.println("SD openFileOutput - IOException!!!");
					throw e;
				}

			} else {
				String result = NetUtil.postImg(url, param, null);

				data = getBean(result);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			handler.obtainMessage(WHAT_NONET).sendToTarget();
			this.cancel(true);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.obtainMessage(WHAT_FAIL, user_name_bool).sendToTarget();
			this.cancel(true);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.obtainMessage(WHAT_OUTTIME).sendToTarget();
			this.cancel(true);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.obtainMessage(WHAT_DATA_ERROR).sendToTarget();
			this.cancel(true);
		} catch (IOException e) {
			e.printStackTrace();
			handler.obtainMessage(WHAT_FAIL, user_name_bool).sendToTarget();
			this.cancel(true);
		} catch (Exception e) {
			// Any other exception only logs. data stays null and onPostExecute sends WHAT_FAIL.
			e.printStackTrace();
		}finally{
			// Cleared on the background thread whether or not the request succeeded.
			isRunning = false;
		}

		return data;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground.
		isRunning = true;
	}

	@Override
	protected void onPostExecute(BaseBean result) {
		super.onPostExecute(result);

		// A null bean covers a missing file, an index with no parser, a reply that failed to parse
		// and a reply whose code was not OK.
		if (result == null) {
			handler.obtainMessage(WHAT_FAIL, user_name_bool).sendToTarget();
		} else {
			handler.obtainMessage(WHAT_SUCCESS, result).sendToTarget();
		}
	}

	//用来处理，返回的json的处理成对应的类数据
	@SuppressWarnings("deprecation")
	BaseBean getBean(String json) throws JSONException {
		// Builds the reply class chosen by type and has it parse the JSON with setJson. A
		// JSONException in any case is caught and yields null, and a type with no case, such as
		// 17, also yields null.
		BaseBean bean = null;
		// Reset for each reply so a "1" from an earlier nickname check does not ride along with a
		// later failure.
		user_name_bool = "0";
		switch (type) {
		case 1:
			try {
				FoodList fbl = new FoodList();
				fbl.setJson(json);
				bean = fbl;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;
		case 3:
			try {

				FoodInfo foodInfo = new FoodInfo();
				foodInfo.setJson(json);
				bean = foodInfo;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;
		case 4:
			try {

				ShopList shopList = new ShopList();
				shopList.setJson(json);
				bean = shopList;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;
		case 6:
			try {

				ShopInfo shopInfo = new ShopInfo();
				shopInfo.setJson(json);
				bean = shopInfo;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 8:
			try {
				FoodPicList foodPicList = new FoodPicList();
				foodPicList.setJson(json);
				bean = foodPicList;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;
		case 9:
			try {
				FoodUpload foodUpload = new FoodUpload();
				foodUpload.setJson(json);
				bean = foodUpload;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;
		case 11:
			try {

				MoreAppList moreAppList = new MoreAppList();
				moreAppList.setJson(json);
				bean = moreAppList;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 12:
			try {
				System.out.println("tipsjsons    " + json);
				UseNotifList useNotifList = new UseNotifList();
				useNotifList.setJson(json);
				bean = useNotifList;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 13:
			System.out.println("jsss   " + json);
			try {
				NearFoodCollectBean nearFoodCollectBean = new NearFoodCollectBean();
				// The button, row and food item from the second constructor travel with the parsed
				// reply to the handler.
				nearFoodCollectBean.setCollect(collect);
				nearFoodCollectBean.setPos(pos);

				nearFoodCollectBean.setJson(json);
				nearFoodCollectBean.setFoodone(foodone);
				bean = nearFoodCollectBean;

			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 15:
			try {
				NearFoodInfoList nearFoodInfoList = new NearFoodInfoList();
				nearFoodInfoList.setJson(json);
				bean = nearFoodInfoList;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 16:
			System.out.println("upload " + json);
			try {
				UserMyUploadList userMyUploadList = new UserMyUploadList();
				userMyUploadList.setJson(json);
				bean = userMyUploadList;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 18:
			System.out.println("del  " + json);
			try {
				// For requests 18, 19, 20, 22 and 25, only the "code" field is read. OK yields an
				// empty UseNotifList as a success marker, and anything else leaves bean null. A
				// missing code throws JSONException and also gives null.
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("OK")) {
					UseNotifList useNotifList = new UseNotifList();
					bean = useNotifList;
				}

			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 19:
			try {
				System.out.println("tips    " + json);
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("OK")) {
					UseNotifList useNotifList = new UseNotifList();
					bean = useNotifList;
				}
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}

			break;
		case 20:
			try {
				System.out.println("jsn   " + json);
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("OK")) {
					UseNotifList useNotifList = new UseNotifList();
					bean = useNotifList;
				}
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}

			break;
		case 21:
			try {
				System.out.println("login  " + json);
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("OK")) {
					LoginList loginList = new LoginList();
					loginList.setJson(json);
					bean = loginList;
				}
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 22:
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("OK")) {
					UseNotifList useNotifList = new UseNotifList();
					bean = useNotifList;
				}
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 23:
			try {
				UserAccountIconList accountIconList = new UserAccountIconList();
				accountIconList.setJson(json);
				bean = accountIconList;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;

		case 24:
			try {

				SearchFoodList searchList = new SearchFoodList();
				searchList.setJson(json);
				bean = searchList;
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;
		case 25:
			try {
				System.out.println("name   ---->  " + json);
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("OK")) {
					UseNotifList useNotifList = new UseNotifList();
					bean = useNotifList;
				} else {
					// Only place the flag becomes "1". bean stays null, so onPostExecute sends
					// WHAT_FAIL with "1" as obj.
					user_name_bool = "1";
				}
			} catch (JSONException e) {
				bean = null;
				e.printStackTrace();
			}
			break;
		}
		return bean;
	}
//根据Url的编号来找到相应的地址来进行数据的请求
	String getUrl(String index) {
		// Maps the request number to a fixed endpoint, and 16 and 17 share one address. A number
		// with no case, such as 3, returns an empty string.
		String url = "";
		int id = Integer.parseInt(index);
		switch (id) {
		case 1:
			url = "http://app-server.example/app/food/catesnearby";
			break;
		case 4:
			url = "http://app-server.example/app/shop/shopnearby";
			break;
		case 6:
			url = "http://app-server.example/app/shop/shopinfo";
			break;

		case 8:
			url = "http://app-server.example/app/food/shopfoodpics";
			break;
		case 9:
			url = "http://app-server.example/app/shop/addshopinfo";
			break;
		case 11:
			url = "http://app-server.example/app/account/suggest";
			break;
		case 12:
			url = "http://app-server.example/app/account/tips";
			break;

		case 13:
			url = "http://app-server.example/app/store/favorite";
			break;
		case 15:
			url = "http://app-server.example/app/food/foodinfo";
			break;
		case 16:
			url = "http://app-server.example/app/account/infos";
			break;
		case 17:
			url = "http://app-server.example/app/account/infos";
			break;

		case 18:
			url = "http://app-server.example/app/account/delinfos";
			break;
		case 19:
			url = "http://app-server.example/app/account/updatetips";
			break;
		case 20:
			url = "http://app-server.example/app/account/userinfo";
			break;
		case 21:
			url = "http://app-server.example/app/UserBind/getbind";
			break;
		case 22:
			url = "http://app-server.example/app/UserBind/unbind";
			break;
		case 23:
			url = "http://app-server.example/app/account/uploadavatar";
			break;
		case 24:
			url = "http://app-server.example/app/food/searchfood";
			break;

		case 25:
			url = "http://app-server.example/app/Account/checkNickName";
			break;

		}
		return url;
	}
}
