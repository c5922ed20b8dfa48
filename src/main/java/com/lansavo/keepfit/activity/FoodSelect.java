/*
 * Lets the user name the dish in a photo that is about to be uploaded, then uploads it with the
 * shop and location. The dish can be picked from the shop's menu list or typed into a search box
 * that asks the server for matching dishes. Intent extras fill the shop and image fields. onResume
 * loads the menu through FoodHandler, and each keystroke in the top box may start a search
 * answered by FoodSearchHandler. The header's right button waits for a location fix in
 * uploadByLocation, sends uploadFood, and UploadHandler then opens the dish detail or a waiting
 * panel. A list row and the typed text exclude each other: picking one clears the other through
 * the shared foodID, foodName and cookID fields.
 */
package com.lansavo.keepfit.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.activity.nearfood.NearFoodInfoActivity;
import com.lansavo.keepfit.activity.usercenter.MyUploadActivity;
import com.lansavo.keepfit.adapter.FoodSearchAdapter;
import com.lansavo.keepfit.adapter.FoodSelectAdapter;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.GPSUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.util.StringUtils;
import com.lansavo.keepfit.view.HeadBar;
import com.lansavo.keepfit.vo.FoodUpload;
import com.lansavo.keepfit.vo.SearchFoodList;
import com.lansavo.keepfit.vo.SearchFoodOne;
import com.lansavo.keepfit.vo.ShopFood;
import com.lansavo.keepfit.vo.ShopInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * @Description: 
 * 点击上传之后跳转到手动选择界面
 */
public class FoodSelect extends Activity {
	private String shopID;
	/**
	 * Empty means no menu row is chosen; it is set by tapping a row and cleared by deselecting
	 * that row or by typing a search.
	 */
	private String foodID;
	private String shopName;
	private String imageUrl;
	private HeadBar headbar;
	private TextView tvShopName;
	private Button btnReSelect;
	private ListView listView;
	private FoodSelectAdapter foodAdapter;
	private ShopInfo shopInfo;
	private ProgressBar mProgressBar,sProgressBar;
	private HashMap<String, String> params;
	private FoodHandler mHandler;
	private FoodSearchHandler sHandler;
	private NetTask netTask;
	private EditText editText,searchTop;
	private Button cancleBtn;
	private LinearLayout foodInputLy;//底部输入信息栏
	private LinearLayout foodSelectMainTop;//搜索状态下显示的搜索框
	private RelativeLayout foodSelectMain;
	private TextView noDateShow;
	private TextView waitForDone;
	private ListView listViewSearch;
	private FoodSearchAdapter foodSearchAdapter;
	private SearchFoodList foodSearchList;
	private String foodName;
	private String userID,tempUserID;
	private UploadHandler uHandler;
	private String inputFoodName;
	/**
	 * Id of the tapped search result, sent as cook_id; it is reset to empty whenever the search
	 * text stops matching selectFoodName.
	 */
	private String cookID = "";
	private FoodUpload foodUpload;
	/**
	 * Set false when a search is sent and true again by each result case of FoodSearchHandler, so
	 * only one search runs at a time and keystrokes typed meanwhile send no request.
	 */
	private boolean canSearch = true;
	/**
	 * Reset on each upload tap; uploadByLocation gives up once 6000 ms have passed since this
	 * time.
	 */
	private long creatTime = 1;
	/**
	 * Set on any successful network reply to the upload, even when the server code is not OK, so
	 * the back key then also opens the main tab screen.
	 */
	private boolean hasUploaded = false;
	private ProgressDialog mDialog;
	MyApplication app;
	/**
	 * Index 0 holds the converted longitude and index 1 the converted latitude, and uploadFood
	 * reads them in that order.
	 */
	private String[] gpsVal = new String[2];
	private LinearLayout noFoodHeat;
	/**
	 * Name of the last tapped search result; foodInputListener compares the search text with it to
	 * decide whether cookID still applies.
	 */
	private String selectFoodName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.food_select);
		
		Intent intent=getIntent();
		listView=(ListView) findViewById(R.id.food_select_lv);
		listView.setOnItemClickListener(itemClickListener);
		
		/**
		 * 获取店铺标识，名称，和食物标识和上传图片的路径
		 */
		shopID=intent.getStringExtra("shop_id");
		shopName=intent.getStringExtra("shop_name");
		imageUrl=intent.getStringExtra("image_url");
		foodID=intent.getStringExtra("food_id");
		
		headbar=(HeadBar) findViewById(R.id.food_select_top);
		headbar.setTitleTvString(getResources().getString(R.string.tv_complete_info));
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));
		
		tvShopName=(TextView) findViewById(R.id.food_select_location);
		
		btnReSelect=(Button) findViewById(R.id.food_select_btn);
		
		editText = (EditText) findViewById(R.id.food_select_name_et);
		
		searchTop = (EditText) findViewById(R.id.food_select_name_et_top);
		
		editText.setOnClickListener(editOnClickListener);
		searchTop.addTextChangedListener(foodInputListener);
		searchTop.setOnKeyListener(onKeyListener);
		
		
		//热量尚未计算时显示的等待提示文字
		waitForDone = (TextView) findViewById(R.id.food_waitfor_done);
		
		//热量尚未计算的时候显示的
		noFoodHeat = (LinearLayout) findViewById(R.id.no_food_heat);
		foodSelectMain = (RelativeLayout) findViewById(R.id.food_select_main);
		foodInputLy = (LinearLayout) findViewById(R.id.food_select_bottom);
		mProgressBar=(ProgressBar) findViewById(R.id.food_select_probar);
		sProgressBar = (ProgressBar) findViewById(R.id.food_search_probar);
		noDateShow=(TextView) findViewById(R.id.food_select_no_date);
		foodSelectMainTop = (LinearLayout) findViewById(R.id.food_select_main_top);
		listViewSearch = (ListView) findViewById(R.id.food_search_lv);
		listViewSearch.setOnItemClickListener(searchItemClickListener);
		cancleBtn = (Button) findViewById(R.id.food_search_cancle);
		cancleBtn.setOnClickListener(cancleListener);
		
		tvShopName.setText(shopName);
		mHandler=new FoodHandler();
		sHandler = new FoodSearchHandler();
		btnReSelect.setOnClickListener(reSelectListener);
		// Hands the incoming food id to the adapter through its static field before any adapter
		// instance exists.
		FoodSelectAdapter.foodSelected = foodID;
		userID = SharedPreferenceUtill.getUser_Id(FoodSelect.this);
		// Without a logged-in user id a temporary id is used; uploadFood sends both fields, and
		// tempUserID stays null when a user id exists.
		if(StringUtils.isEmpty(userID)){
			tempUserID = SharedPreferenceUtill.getTempId(FoodSelect.this);
		}
		
		app = (MyApplication) getApplication();
		// The spinner stays up until FoodHandler reports success, or until initView hides it when
		// there is no shop to load.
		mProgressBar.setVisibility(View.VISIBLE);
		headbar.setOtherBtnBg("完成");
		// The header's right button starts the whole upload path.
		headbar.setOtherBtnAction(uploadListener);
		
		initView();
	
		editText.clearFocus();
		
		/**
		 * 滑动搜索列表的时候隐藏键盘
		 */
		listViewSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    	inputMgr.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }

		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem,
		            int visibleItemCount, int totalItemCount) {
		    	System.out.println("sssfffss");
		    }
		});
		// Created once and reused: uploadListener and uploadFood show it, and UploadHandler or the
		// location timeout cancel it.
		mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage("正在上传中...");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The menu is fetched only while foodAdapter is null, so once FoodHandler has built it,
		// later resumes skip the request; after a failed load the next resume tries again.
		if(foodAdapter == null && !StringUtils.isEmpty(shopID)){
			getFood();
		}
		MobclickAgent.onResume(this);
		
	}

	/**
	 * With a known food id the reselect button is hidden; with neither a food id nor a shop id,
	 * getFood will never run, so the spinner is swapped for the no-data message.
	 */
	private void initView(){
		if(!StringUtils.isEmpty(foodID)){
			btnReSelect.setVisibility(View.GONE);
		}else{
			if(StringUtils.isEmpty(shopID)){
				mProgressBar.setVisibility(View.GONE);
				noDateShow.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void getFood(){
		// Asks for up to 100 dishes of this shop, and FoodHandler handles the reply.
		params=new HashMap<String, String>();
		params.put("index", "6");
		params.put("shop_id", shopID);
		params.put("num","100");
		params.put("access_token",CommonUtil.ACCESS_TOKEN);
		NetTask netTask=new NetTask(FoodSelect.this, mHandler);
		netTask.go(params);
	}
	
	private void getSearchFood(){
		// Sends the current search text, shows the search spinner and blocks further searches
		// until FoodSearchHandler answers.
		params=new HashMap<String, String>();
		params.put("index", "24");
		params.put("food_name", inputFoodName);
		params.put("access_token",CommonUtil.ACCESS_TOKEN);
		netTask=new NetTask(FoodSelect.this, sHandler);
		sProgressBar.setVisibility(View.VISIBLE);
		canSearch = false;
		netTask.go(params);
	}
	
	private void uploadFood(){
		// Called only from uploadByLocation after a fix is known, with gpsVal already converted.
		// The header button is disabled here; UploadHandler re-enables it on failure and hides it
		// on success.
		params=new HashMap<String, String>();
		params.put("index", "9");
		params.put("shop_id", shopID);
		params.put("shop_name", shopName);
		params.put("lat", gpsVal[1]);
		params.put("lng", gpsVal[0]);
		params.put("food", foodName);
		params.put("food_id", foodID);
		params.put("image", imageUrl);
		params.put("user_id", userID);
		params.put("cook_id", cookID);
		params.put("temp_user", tempUserID);
		params.put("access_token",CommonUtil.ACCESS_TOKEN);
		NetTask netTask=new NetTask(FoodSelect.this, uHandler);
		mDialog.show();
		headbar.setOtherBtnDisable();
		netTask.uploadImg(params);
		
	}
	/**
	 * @Description: 根据不同的上传结果可能会看到上传的食物的热量也可能
	 * 									看不到。
	 * 根据返回的结果 是否计算完热量可以得到判断
	 */
	private void intentToFoodDetail(){
		// An isHeat of "1" opens the dish detail; any other value swaps the whole screen for the
		// waiting panel, where back goes to the main tab. For foodName rice the panel reads "rice"
		// followed by the waiting text.
		if(foodUpload.getIsHeat().equals("1")){
			Intent intent=new Intent(FoodSelect.this, NearFoodInfoActivity.class);
			intent.putExtra("shop_id", foodUpload.getShopID());
			intent.putExtra("food_id", foodUpload.getFoodID());
			intent.putExtra("image_id", foodUpload.getImageID());
			intent.putExtra("title", foodName);
			intent.putExtra("from_upload", true);
			startActivity(intent);
		}else{
			
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    	inputMgr.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			noFoodHeat.setVisibility(View.VISIBLE);
			foodSelectMain.setVisibility(View.GONE);
			foodSelectMainTop.setVisibility(View.GONE);
			waitForDone.setText("\"" + foodName + "\"的热量，请耐心等待！");
			headbar.setBackBtnListener(returnBtnListener);
		}
		
	}
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Tapping a new row selects it, takes its id and name, and empties the lower name box.
			// Tapping the selected row again sets isSelected to -1 and clears foodID but leaves
			// foodName as it was. For example, tapping row 2 twice leaves no row selected.
			if(position != foodAdapter.isSelected){
				foodAdapter.isSelected = position;
				foodAdapter.notifyDataSetChanged();
				ShopFood shopfood=foodAdapter.getItem(position);
				foodID=shopfood.id;
				editText.setText("");
				foodName = shopfood.getName();
			}else{
				foodAdapter.isSelected = -1;
				foodAdapter.notifyDataSetChanged();
				foodID = "";
			}
		}
	};
	AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SearchFoodOne searchFood=foodSearchAdapter.getItem(position);
			cookID = searchFood.getID();
			// selectFoodName must be set before the text changes below, because the text watcher
			// compares against it and would otherwise clear the cookID just taken.
			selectFoodName = searchFood.getName();
			editText.setText(selectFoodName);
			// This fires foodInputListener, which keeps cookID, clears any menu row selection and
			// may send one more search for this name.
			searchTop.setText(selectFoodName);
		}
	};
	
	View.OnClickListener cancleListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Leaves search mode and empties both boxes; clearing searchTop runs the watcher,
			// which resets cookID unless selectFoodName is also empty.
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    	inputMgr.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			foodSelectMainTop.setVisibility(View.GONE);
			foodSelectMain.setVisibility(View.VISIBLE);
			editText.setText("");
			searchTop.setText("");
		}
	};
	
	View.OnClickListener reSelectListener=new View.OnClickListener() {

		public void onClick(View v) {
			// Closing this screen returns the user to the previous one to choose again.
			finish();
		}
	};
	
	View.OnClickListener uploadListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Without a menu row the name comes from the search box; with a row chosen, foodName
			// already holds that row's name.
			if(StringUtils.isEmpty(foodID)){
				foodName = searchTop.getText().toString();
			}
			// Either a non-empty name or a non-empty food id is enough to go on; with both empty
			// only a toast appears.
			if(!StringUtils.isEmpty(foodName) || !StringUtils.isEmpty(foodID)){
				uHandler = new UploadHandler();
				// A new handler and start time for each attempt; the dialog stays up while
				// uploadByLocation waits for a fix.
				creatTime = System.currentTimeMillis();
				mDialog.show();
				uploadByLocation();
			}else{
				Toast.makeText(FoodSelect.this, R.string.tips_no_food_name , Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	View.OnClickListener returnBtnListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intent = new Intent(FoodSelect.this,MainTabActivity.class);
			// CLEAR_TOP brings an existing main tab activity to the front and closes the
			// activities above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
	
	TextWatcher foodInputListener = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Non-empty text starts a search only if none is pending, and clears any menu row so a
			// row and typed text are never both chosen.
			inputFoodName = searchTop.getText().toString();
			if(!StringUtils.isEmpty(inputFoodName)){
				if(canSearch){
					getSearchFood();
				}
				if(foodAdapter != null){
					foodAdapter.isSelected = -1;
					foodAdapter.notifyDataSetChanged();
					foodID= "";
				}
			}
			// Any edit that makes the text differ from the picked result drops its id: after
			// picking A, typing Ab sets cookID to empty.
			if(!inputFoodName.equals(selectFoodName)){
				cookID = "";
			}
			
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		public void afterTextChanged(Editable s) {}
	};
	
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Either listed key leaves search mode and copies the typed name into the lower box,
			// consuming the event; no key action is checked, so this runs on both key down and key
			// up.
			if(keyCode == 6 || keyCode == KeyEvent.KEYCODE_ENTER){
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    	inputMgr.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				foodSelectMainTop.setVisibility(View.GONE);
				foodSelectMain.setVisibility(View.VISIBLE);
				editText.setText(inputFoodName);
				return true;
			}
			return false;
		}

	};
	
	View.OnClickListener editOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Tapping the lower box switches to search mode and moves focusability to the top box,
			// so typing goes there.
			foodSelectMainTop.setVisibility(View.VISIBLE);
			foodSelectMain.setVisibility(View.GONE);
			editText.setFocusable(false);
			searchTop.setFocusable(true);
			searchTop.setFocusableInTouchMode(true);
		}

		
	};
	
	/**
	 * Each handled result hides the search spinner and sets canSearch again; a success replaces
	 * the results adapter with a new one.
	 */
	class FoodSearchHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				sProgressBar.setVisibility(View.GONE);
				foodSearchList = (SearchFoodList) msg.obj;
				foodSearchAdapter = new FoodSearchAdapter(FoodSelect.this, foodSearchList.getFoodList());
				listViewSearch.setAdapter(foodSearchAdapter);
				canSearch = true;
				break;
			case NetTask.WHAT_NONET:
				sProgressBar.setVisibility(View.GONE);
				canSearch = true;
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_FAIL:
				sProgressBar.setVisibility(View.GONE);
				canSearch = true;
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.fail_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_OUTTIME:
				sProgressBar.setVisibility(View.GONE);
				canSearch = true;
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.out_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_DATA_ERROR:
				sProgressBar.setVisibility(View.GONE);
				canSearch = true;
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * Success builds foodAdapter and shows the no-data message for an empty menu. The other cases
	 * only toast, which leaves foodAdapter null, so onResume loads again.
	 */
	class FoodHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				mProgressBar.setVisibility(View.GONE);
				shopInfo=(ShopInfo) msg.obj;
				foodAdapter = new FoodSelectAdapter(FoodSelect.this,shopInfo.getFood());
				if(shopInfo.getFood().size() <=  0){
					noDateShow.setVisibility(View.VISIBLE);
				}
				listView.setAdapter(foodAdapter);
				break;
			case NetTask.WHAT_NONET:
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_FAIL:
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.fail_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_OUTTIME:
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.out_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_DATA_ERROR:
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	}
	
	/**
	 * On a network success the header button is hidden for good, and only an OK code marks the
	 * uploads list for reload and moves on. Every failure case, including unlisted ones that fall
	 * to default, re-enables the button so the user can retry.
	 */
	class UploadHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				foodUpload = (FoodUpload) msg.obj;
				hasUploaded = true;
				if(foodUpload.code.equals("OK")){
					MyUploadActivity.needReload=true;
					Toast.makeText(FoodSelect.this, getResources().getString(R.string.tips_upload_succeed), Toast.LENGTH_SHORT).show();
					intentToFoodDetail();
				}else{
					Toast.makeText(FoodSelect.this, getResources().getString(R.string.tips_upload_fail), Toast.LENGTH_SHORT).show();
				}
				headbar.setOtherBtnGone();
				mDialog.cancel();
				break;
			case NetTask.WHAT_NONET:
				headbar.setOtherBtnAble();
				mDialog.cancel();
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_FAIL:
				headbar.setOtherBtnAble();
				mDialog.cancel();
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.fail_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_OUTTIME:
				headbar.setOtherBtnAble();
				mDialog.cancel();
				Toast.makeText(FoodSelect.this, getResources().getString(R.string.out_connect), Toast.LENGTH_SHORT).show();
				break;
			default:
				headbar.setOtherBtnAble();
				mDialog.cancel();
				break;
			}
		}
	}
	
	/**
	 * @Description: 按下返回键时如果已经上传过，先跳转到主界面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            // Only the first back press after an upload opens the main tab; the key still goes on
            // to the default handling.
            if (hasUploaded && event.getRepeatCount() == 0) {
            	Intent intent = new Intent(FoodSelect.this,MainTabActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
            }
            
           
        }  
        return super.onKeyDown(keyCode, event);
    }
	
	
	private void uploadByLocation(){
		// While there is no fix this checks again every second. A check made 6000 ms or more after
		// creatTime gives up, so with no fix the checks near 0 to 5 s reschedule and the next one
		// cancels.
		long enterTime = System.currentTimeMillis();
		double lat = app.getLat();
		// The location counts as not yet known while latitude is exactly 0 or Double.MIN_VALUE; any
		// other value, however small, is taken as a real fix and the upload goes ahead.
		if(lat == 0 || lat == Double.MIN_VALUE){
			if(enterTime - creatTime < 6000){
				new Handler().postDelayed(new Runnable(){
					public void run() {
						uploadByLocation();
					}
					
				}, 1000);
			}else{
				// The header button was not disabled at this point, so the user can tap it again
				// right away.
				mDialog.cancel();
				ShowToast.show(FoodSelect.this, "暂时无法获取坐标，稍后再试");
			}
		}else{
			GPSUtil gps = new GPSUtil(this);
			// c2s takes the app's longitude and latitude; its two-element result is kept for
			// uploadFood.
			gpsVal = gps.c2s(app.getLng(), app.getLat());
			uploadFood();
		}
	}
	
	public void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
	}
}
