/*
 * Lets the user pick a nearby shop, or type a new shop name, and then opens FoodSelect with that
 * choice and the image_url extra this screen was started with. On the first resume it polls the
 * application's location each second for up to six seconds. It then converts the coordinates with
 * GPSUtil and asks NetTask for the first 20 shops within distance 10, and ShopHandler receives
 * every reply on mHandler. The first successful reply builds the adapter and, when a full page
 * came back, adds a footer view. Scrolling to that footer requests the next page, which
 * ShopHandler appends until a short page ends paging.
 */
package com.lansavo.keepfit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.adapter.ShopSelectAdapter;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.GPSUtil;
import com.lansavo.keepfit.util.LocationUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.util.StringUtils;
import com.lansavo.keepfit.view.HeadBar;
import com.lansavo.keepfit.vo.ShopList;
import com.lansavo.keepfit.vo.ShopOne;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShopSelect extends Activity{
	private ListView listView;
	private HeadBar headbar;
	private ShopSelectAdapter shopAdapter;
	private ShopList shopList ;
	private String imageUrl;
	private Button addShopBtn;

	private MyApplication app;

	private EditText editText;
	//下拉加载
	private  boolean  loadMore = true;
	private  View listFootView;
	/**
	 * Count of rows up to and including the last visible one, footer included, refreshed on every
	 * scroll event.
	 */
	private int lastItem; 
	
	private HashMap<String, String> params;
	private	ShopHandler mHandler;
	private NetTask netTask;
	/**
	 * Page size; start is length times the page index, so page 1 asks from start 20.
	 */
	private int length = 20;
	private int start = 0;
	/**
	 * Index of the last page asked for; it is incremented before each further request and
	 * decremented again by ShopHandler when that request fails.
	 */
	private int currentPage = 0;
	private ProgressBar mProgressBar;
	private	ProgressBar  loadProBar;
	private	TextView  loadText;
	private TextView noDateShow; 
	
	private LocationUtil location;
	private boolean noLocation = false;
	/**
	 * True from the start of the first location wait until the wait times out or any reply
	 * arrives, so onResume does not start a second wait meanwhile.
	 */
	private boolean isLoading = false;
	/**
	 * Time the current location wait began; getShopByLocation gives up once 6000 ms have passed
	 * since it.
	 */
	private long creatTime = 1;
	/**
	 * Converted coordinates: index 0 is sent as lng and index 1 as lat.
	 */
	private String[] gpsVal = new String[2];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_select);
		// mHandler must exist before any request, since every NetTask built in getShop reports to
		// it.
		mHandler = new ShopHandler();
		listView = (ListView)findViewById(R.id.shop_select_lv);
		
		listView.setOnItemClickListener(itemClickListener);
		headbar = (HeadBar)findViewById(R.id.shop_select_top);
		headbar.setTitleTvString(getResources().getString(R.string.tv_complete_info));
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));
		imageUrl = this.getIntent().getStringExtra("image_url");
		addShopBtn = (Button)findViewById(R.id.shop_select_add);
		addShopBtn.setOnClickListener(addShopListener);
		app = (MyApplication)getApplication();
		
		editText = (EditText)findViewById(R.id.shop_select_name_et);
		editText.setOnKeyListener(onKeyListener);
		
		// Inflated once here, but attached to the list only when the first page comes back full.
		listFootView = getLayoutInflater().inflate(R.layout.load_more_view, null);
		loadProBar =(ProgressBar)listFootView.findViewById(R.id.load_more_probar);
		loadText =(TextView)listFootView.findViewById(R.id.load_more_text);
		
		mProgressBar = (ProgressBar)findViewById(R.id.shop_select_probar);
		noDateShow = (TextView)findViewById(R.id.shop_select_no_date);
		mProgressBar.setVisibility(View.VISIBLE);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {  
	           
	            @Override  
	            public void onScrollStateChanged(AbsListView view, int scrollState) {  
	                // The footer makes the list one row longer than the adapter, so this holds
	                // once the footer is visible. With 20 shops the total is 21, and
	                // firstVisibleItem 12 plus 9 visible rows gives 21. The request is made only
	                // when scrolling stops there.
	                if (lastItem==shopAdapter.getCount()+1 && scrollState==SCROLL_STATE_IDLE) {  
	                	if (loadMore) 
	                	{
	                		 Log.i("eeeeee", "加载更多加载更多加载更多加载更多加载");
				             loadProBar.setVisibility(View.VISIBLE);
				             loadText.setText(R.string.text_loading);
				             // Pre-increment asks for the page after the last one requested, so
				             // page 1 starts at 20.
				             getShop(++currentPage);
						}
	                	
	                }  
	            }  
	              
	            @Override  
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
	             Log.i("firstVisibleItem", firstVisibleItem+"");
	             Log.i("visibleItemCount", visibleItemCount+"");
	             Log.i("totalItemCount", totalItemCount+"");
	             lastItem = firstVisibleItem + visibleItemCount;
	             Log.i("lastItem", lastItem+"");
	            }  
	        });
		
	}

	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// shopAdapter is created only by the first successful response, so returning to this
		// screen after a load, or while it waits for one, does not fetch again or restart the
		// location wait.
		if(shopAdapter == null && !isLoading){
			isLoading = true;
			creatTime = System.currentTimeMillis();
			getShopByLocation();
		}
		
		MobclickAgent.onResume(this);
	}




	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getShop(int currentPage) {

		// A fresh map for each request; keyword is always sent empty, so results depend only on
		// position, distance 10, start and length.
		params = new HashMap<String, String>();
		params.put("index", "4");
		params.put("keyword", "");
		// With length 20, page 2 gives start 40.
		start = length * currentPage;
		params.put("lat", gpsVal[1]);
		params.put("lng", gpsVal[0]);
		
		params.put("start", start+"");
		params.put("length", length+"");
		params.put("distance", "10");
		params.put("access_token", CommonUtil.ACCESS_TOKEN);

		// A new NetTask per call, all replying to the same mHandler, which tells the first page
		// from later ones by whether shopList is set.
		netTask = new NetTask(ShopSelect.this, mHandler);
		netTask.go(params);
	}
	
	private void getShopByLocation(){

		 long nowTime = System.currentTimeMillis();
		 double	lat = app.getLat();
		 // A latitude of zero or Double.MIN_VALUE is taken as "no fix yet".
		 if (lat!=0 && lat!=Double.MIN_VALUE) {
				 GPSUtil gpsUtil = new GPSUtil(this);
				 // The app's lng and lat are passed to c2s in that order, and its result becomes
				 // gpsVal for getShop.
				 gpsVal = gpsUtil.c2s(app.getLng(), app.getLat());
				 getShop(0);
				} else {
			// Still within 6 s of creatTime, so check again in one second; about six more checks
			// follow the first before the wait ends.
			if (nowTime - creatTime < 6*1000) {
				
				new Handler().postDelayed(new Runnable() {
		            @Override                                                   
		            public void run() {                                               
		            	getShopByLocation();
		                }                         
		            }, 1000);  
			} else {
				// Clearing isLoading while shopAdapter is still null lets the next onResume start
				// a new six-second wait.
				isLoading = false;
				ShowToast.show(ShopSelect.this, "暂时无法获取坐标，稍后再试");
			}	
				
				
				}
			
		 } 

	/**
	 * Tapping a shop other than the selected one marks it and opens FoodSelect with its id and
	 * name. Tapping the selected row again, or the footer (whose position equals getCount()),
	 * clears the selection instead.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position != shopAdapter.isSelected && position < shopAdapter.getCount()) {
				shopAdapter.isSelected = position;
				shopAdapter.notifyDataSetChanged();

				ShopOne shop = shopAdapter.getItem(position);
				Intent intent = new Intent(ShopSelect.this, FoodSelect.class);
				intent.putExtra("shop_id", shop.id);
				intent.putExtra("shop_name", shop.name);
				intent.putExtra("image_url", imageUrl);
				startActivity(intent);

			} else {
				shopAdapter.isSelected = -1;
				shopAdapter.notifyDataSetChanged();
			}

		}

	};

	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			  // Consumes the Enter key-down only after hiding the soft keyboard; other keys and
			  // the key-up return false and pass through.
			  boolean flag = false;
		        //If the event is a key-down event on the "enter" button
		        if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
		            (event.getAction() == KeyEvent.ACTION_DOWN)) {
		          //Hide the soft keyboard on Enter key press
		          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		          flag = true;
		        }
		return flag;
			
			
		}
	};
	/**
	 * Created in onCreate, so replies are handled on that thread's looper and may update views
	 * directly.
	 */
	class ShopHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Any reply ends the first load's wait; a further page that failed is asked for again
			// on the next scroll to the footer.
			isLoading = false;
			if (msg.what != NetTask.WHAT_SUCCESS && shopList != null) {
				currentPage--;
			}
			switch (msg.what) {

			case NetTask.WHAT_SUCCESS:
				// shopList is null only until the first successful reply, so this branch runs once
				// and builds the list; later successes are pages to append.
				if (shopList ==null) {
					mProgressBar.setVisibility(View.GONE);
					shopList = (ShopList) msg.obj;
					shopAdapter = new ShopSelectAdapter(ShopSelect.this,
							 shopList.getShopList());
					int num = shopList.getShopList().size();
					if(num<=0){
						noDateShow.setVisibility(View.VISIBLE);
					}
					// A first page shorter than length means there is nothing more to fetch, so no
					// footer is added and paging stays off.
					if (num < length) {
						loadMore = false;
					} else {
						
						listView.addFooterView(listFootView);
					}
					listView.setAdapter(shopAdapter);
				} else {
					ShopList tempShopList = (ShopList) msg.obj;
					// Appends to the same list the adapter holds, so notifyDataSetChanged shows
					// the new rows.
					shopList.getShopList().addAll(tempShopList.getShopList());
					shopAdapter.notifyDataSetChanged();
					// A short page ends paging and turns the footer into a no-more-data notice.
					if(tempShopList.getShopList().size() <length)
					{
						loadProBar.setVisibility(View.GONE);
						loadText.setText(R.string.tv_load_no_data);
						loadMore =false;
					}
					else {
						
						loadProBar.setVisibility(View.VISIBLE);
						loadText.setText(R.string.text_loading);
					}
				}
				break;
			// The failure cases only show a toast; mProgressBar stays visible if the first request
			// fails.
			case NetTask.WHAT_NONET:
				Toast.makeText(ShopSelect.this,
						getResources().getString(R.string.no_connect),
						Toast.LENGTH_SHORT).show();
				break;

			case NetTask.WHAT_FAIL:
				Toast.makeText(ShopSelect.this,
						getResources().getString(R.string.fail_connect),
						Toast.LENGTH_SHORT).show();
				break;

			case NetTask.WHAT_OUTTIME:
				Toast.makeText(ShopSelect.this,
						getResources().getString(R.string.out_connect),
						Toast.LENGTH_SHORT).show();
				break;

			}

		}
	}
	
	//设置添加商店按钮监听
		View.OnClickListener  addShopListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String shopName = editText.getText().toString() ; //商店名
				if (StringUtils.isEmpty(shopName))   //判空，若为空，提示
				{
					Toast.makeText(ShopSelect.this,
							R.string.tips_no_shop_name,
							Toast.LENGTH_SHORT).show(); 
				}
				else {
					
					// A typed name goes to FoodSelect with an empty shop_id in place of a listed
					// shop's id.
					Intent intent = new Intent(ShopSelect.this, FoodSelect.class);
					intent.putExtra("shop_id", "");
					intent.putExtra("shop_name", editText.getText().toString());
					intent.putExtra("image_url", imageUrl);
					startActivity(intent);
				}
			}
		};

}
