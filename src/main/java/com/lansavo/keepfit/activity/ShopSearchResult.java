/*
 * Searches shops near the current location by keyword and lists them a page at a time. Pressing
 * Enter or Search in the text field resets paging and clears shopList, waits for a location fix,
 * then asks for page 0. ShopHandler treats the first reply after that reset as a new list and
 * appends later ones as the footer is scrolled to. An add-food button opens an image picker, and
 * onActivityResult turns a captured or picked image into a file path for EffectActivity.
 */
package com.lansavo.keepfit.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.adapter.ShopNearByAdapter;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.GPSUtil;
import com.lansavo.keepfit.util.ImageChoice;
import com.lansavo.keepfit.util.LocationUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.util.StringUtils;
import com.lansavo.keepfit.vo.ShopList;
import com.lansavo.keepfit.vo.ShopOne;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShopSearchResult extends Activity{
	private ListView listView;
	private Button searchReturn;
	private Button addFood;
	private ShopNearByAdapter shopAdapter;
	private NetTask netTask;
	private ShopHandler mHandler;
	private EditText editText;
	private String searchVal ="";
	/**
	 * Page size for this screen, 20 where the nearby screen uses 15; a reply shorter than this
	 * ends paging.
	 */
	private int length = 20;
	private int start = 0;
	private int currentPage = 0;
	private View listFootView;
	private ProgressBar loadProBar;
	private TextView loadText;
	private ProgressBar loadingProBar;
	private boolean loadMore = true;
	private HashMap<String, String> params;
	private int lastItem;
	private MyApplication app;
	private ShopList shopList;
	private LocationUtil location;
	private long creatTime = 1;
	private String[] gpsVal = new String[2]; 
	private LinearLayout noShopLinly;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_search_result);
        listView = (ListView) findViewById(R.id.shop_nearby_lv);
        listView.setOnItemClickListener(itemClickListener);
        app = (MyApplication) this.getApplication();
        editText = (EditText) findViewById(R.id.shop_nearby_search);
        noShopLinly = (LinearLayout) findViewById(R.id.no_searchshop_linly);
        addFood = (Button) findViewById(R.id.shop_search_add_food);
        editText.setOnKeyListener(onKeyListener);
        addFood.setOnClickListener(addFoodListener);
        searchReturn = (Button) findViewById(R.id.shop_search_return);
        loadingProBar = (ProgressBar) findViewById(R.id.shop_nearby_progress);
        searchReturn.setOnClickListener(returnListener);
        listFootView = this.getLayoutInflater().inflate(R.layout.load_more_view, null);
        loadProBar = (ProgressBar) listFootView.findViewById(R.id.load_more_probar);
        loadText = (TextView) listFootView.findViewById(R.id.load_more_text);
        mHandler = new ShopHandler();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {  
            
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	
            	// The footer adds one row past the adapter count, so with 20 results the footer is
            	// in view when lastItem reaches 21.
            	if(lastItem == shopAdapter.getCount() + 1 
            			&& scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            			&& loadMore) {
            		Log.i("eeeeee", "加载更多加载更多加载更多加载更多加载更多");
            		loadProBar.setVisibility(View.VISIBLE);
            		loadText.setText(R.string.text_loading);
            		getShop(++currentPage);
            	}
            }  
            
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	Log.i("firstVisibleItem", firstVisibleItem + "");
            	Log.i("visibleItemCount", visibleItemCount + "");
            	Log.i("totalItemCount", totalItemCount + "");
            	lastItem = firstVisibleItem + visibleItemCount;
            	Log.i("lastItem", lastItem + "");
            }  
        });
    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		//列表项单击触发
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position < shopAdapter.getCount()) {
				ShopOne shop = shopAdapter.getItem(position);
				Intent intent = new Intent(ShopSearchResult.this,ShopDetail.class);
				intent.putExtra("shop_id", shop.id);
				intent.putExtra("shop_name",shop.name);
				startActivity(intent);
			}
		}
	};
    
    /**
     * On the keyboard's search action, shows the empty-result view when the list is empty or no
     * adapter exists yet, and hides the keyboard. Returning false leaves the action to the default
     * handling.
     */
    TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEARCH) {
				if(shopList.getShopList().size() <= 0) {
					noShopLinly.setVisibility(View.VISIBLE);
				}
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (shopAdapter == null) {
					noShopLinly.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}
	};
	
	View.OnClickListener addFoodListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the image picker; onActivityResult handles request codes 0 and 1 and reads
			// ImageChoice.theCameraImage.
			ImageChoice choice = new ImageChoice(ShopSearchResult.this);
			choice.setChoice("", "", "");
		}
	};
	
	View.OnClickListener returnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The activity is finished first; the keyboard is hidden afterwards through the view
			// that still has focus.
			ShopSearchResult.this.finish();
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			// Enter and Search both trigger a search, and only on key down, so a single press does
			// not search twice.
			if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == android.view.KeyEvent.KEYCODE_SEARCH) && event.getAction() == KeyEvent.ACTION_DOWN) {
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchVal = editText.getText().toString();
				// An empty keyword starts no search but still consumes the key below.
				if(!StringUtils.isEmpty(searchVal)) {
					// Clearing shopList makes ShopHandler treat the next success as a new first
					// page rather than an append.
					shopList = null;
					loadMore = true;
					noShopLinly.setVisibility(View.GONE);
					loadProBar.setVisibility(View.VISIBLE);
					loadText.setText(R.string.text_loading);
					// start of the wait window for the location fix
					creatTime = System.currentTimeMillis();
					getShopByLocation();
					// Resets the page counter so the first scroll to the footer after this search
					// asks for page 1.
					currentPage = 0;
					loadingProBar.setVisibility(View.VISIBLE);
					// The footer is removed so it comes back only if the new first page is full.
					listView.removeFooterView(listFootView);
				} 
				// The key counts as handled whether or not a search started.
				result = true;
			}
			return result;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	//获取商家列表
	private void getShop(int pageindex) {
		params = new HashMap<String, String>();
		// Offset of the first result on the page, e.g. page 3 with length 20 gives start 60.
		start = length * pageindex;
		params.put("index", "4");
		params.put("keyword", searchVal);
		params.put("lat", gpsVal[1]);
		params.put("lng", gpsVal[0]);
		params.put("start", start+"");
		params.put("length", length+"");
		params.put("distance", "10");
		params.put("access_token", CommonUtil.ACCESS_TOKEN);
		netTask = new NetTask(ShopSearchResult.this,mHandler);
		netTask.go(params);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
         super.onActivityResult(requestCode, resultCode, data);  
         // Code 1 carries a camera capture; the path comes from ImageChoice.theCameraImage, or
         // from CommonUtil.theCameraImage when that is empty.
         if (requestCode == 1) {  
             if (resultCode == Activity.RESULT_OK) {
            	 Intent intent = new Intent(this,EffectActivity.class);
            	 if (StringUtils.isEmpty(ImageChoice.theCameraImage)) {
            		 intent.putExtra("path", CommonUtil.theCameraImage);
				}else {
					intent.putExtra("path", ImageChoice.theCameraImage);
				}
                 startActivity(intent);
			}
         } else if (requestCode == 0) {  
             if (resultCode == Activity.RESULT_OK) {  
                   ContentResolver resolver = getContentResolver();  
                   Uri originalUri = data.getData();  
                   String path = "";
                   if (originalUri.toString().indexOf("file://") != -1) {
                       //获得图片的路径
                       path = originalUri.toString().substring(7).trim();  
                   } else {
	                   // A content URI is resolved through MediaStore to the file path stored in
	                   // its DATA column.
	                   Cursor cursor= resolver.query(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);  
	                   System.out.println("---------------------"+data);  
	                   cursor.moveToFirst();  
	                   // Takes the DATA column (the only one asked for) of the first row as the image path.
	                   path = cursor.getString(0);    //获取照片路径  
	                   cursor.close();
                   }  
                   Intent intent = new Intent(this,EffectActivity.class);
                   intent.putExtra("path", path);
                   startActivity(intent);
                   
             }  
         }  
    }

	class ShopHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// a further page that failed is asked for again on the next scroll to the footer
			if (msg.what != NetTask.WHAT_SUCCESS && shopList != null) {
				currentPage--;
			}
			switch (msg.what) {
			//取得商家列表后填入数据并刷新
			case NetTask.WHAT_SUCCESS:
				// First reply of a search: builds a new adapter, shows the empty view for zero
				// results and adds the footer only for a full page.
				if(shopList == null) {
					shopList = (ShopList) msg.obj;
					shopAdapter = new ShopNearByAdapter(ShopSearchResult.this, shopList.getShopList());
					int len = shopList.getShopList().size();
					if(len <= 0) {
						noShopLinly.setVisibility(View.VISIBLE);
					}
					// Fewer than 20 results means this is the only page; e.g. 12 results leaves
					// loadMore false and no footer.
					if(len < length) {
						loadMore = false;
					} else {
						listView.addFooterView(listFootView);
					}
					listView.setAdapter(shopAdapter);
					loadingProBar.setVisibility(View.GONE);
				} else {
					ShopList tempShopList = (ShopList) msg.obj;
					// Appends to the list the adapter already holds, so notifyDataSetChanged is
					// enough to show the new rows.
					shopList.getShopList().addAll(tempShopList.getShopList());
					shopAdapter.notifyDataSetChanged();
					// A short page ends paging: the spinner hides, the footer shows the
					// no-more-data text, and scrolling stops asking.
					if(tempShopList.getShopList().size() < length) {
						loadText.setText(R.string.tv_load_no_data);
						loadProBar.setVisibility(View.GONE);
						loadMore = false;
					} else {
						loadProBar.setVisibility(View.VISIBLE);
						loadText.setText(R.string.text_loading);
					}
				}
				break;
			case NetTask.WHAT_NONET:
				loadingProBar.setVisibility(View.GONE);
				Toast.makeText(ShopSearchResult.this, getResources().getString(R.string.no_connect),
						Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_FAIL:
				loadingProBar.setVisibility(View.GONE);
				Toast.makeText(ShopSearchResult.this, getResources().getString(R.string.fail_connect),
						Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_OUTTIME:
				loadingProBar.setVisibility(View.GONE);
				Toast.makeText(ShopSearchResult.this, getResources().getString(R.string.out_connect),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 获取经纬度
	 */
	private void getShopByLocation() {
		long newTime = System.currentTimeMillis();
		double lat = app.getLat();
		// A latitude of 0 or Double.MIN_VALUE counts as no fix; once a fix exists, the search
		// always starts from page 0.
		if(lat != 0 && lat != Double.MIN_VALUE) {
			GPSUtil g = new GPSUtil(this);
			gpsVal = g.c2s(app.getLng(), app.getLat());
			getShop(0);
		} else {
			// Retries every 1000 ms until 6000 ms have passed since creatTime, set when the search
			// key was pressed.
			if(newTime - creatTime < 6000) {
				new Handler().postDelayed(new Runnable() {    
					public void run() {    
						getShopByLocation();
					}    
				}, 1000);  
			} else {
				// Gives up after the wait window; the spinner is hidden and a message asks the
				// user to try again later.
				ShowToast.dimissProgress();
				loadingProBar.setVisibility(View.GONE);
				ShowToast.show(this, "暂时无法获取坐标，稍后再试");
			}
			   
		}
	}
}
