/*
 * Shows a paged list of shops near the device's location, with a search box that only opens the
 * search screen. At creation a list cached in a file is shown; onResume then waits for a location
 * fix and asks for page 0. Replies come back on ShopHandler. A null shopList means the first page
 * has not arrived: that reply replaces the list and rewrites the cache, while later replies are
 * appended. Scrolling to the footer while loadMore holds asks for the next page through getShop,
 * sharing currentPage with the handler.
 */
package com.lansavo.keepfit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.adapter.ShopNearByAdapter;
import com.lansavo.keepfit.util.BufferStore;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.ExitHelper;
import com.lansavo.keepfit.util.FileUtils;
import com.lansavo.keepfit.util.GPSUtil;
import com.lansavo.keepfit.util.LocationUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.vo.ShopList;
import com.lansavo.keepfit.vo.ShopOne;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopNearBy extends Activity {

	private ListView listView;
	private ShopNearByAdapter shopAdapter;
	private NetTask netTask;
	private ShopHandler mHandler;
	private EditText editText;
	private String searchVal = "";
	/**
	 * Page size: each request asks for this many shops, and a reply with fewer marks the last
	 * page.
	 */
	private int length = 15;
	private int start = 0;
	private int currentPage = 0;
	private View listFootView;
	private ProgressBar loadProBar;
	private TextView loadText;
	private boolean loadMore = true;
	private HashMap<String, String> params;
	private int lastItem;
	private MyApplication app;
	private ArrayList<ShopOne> list = null;
	private BufferStore<ShopOne> buffer = null;
	private ShopList shopList;
	private boolean noLocation = false;
	private boolean isLoading = false;
	private LocationUtil location;
	/**
	 * Start of the location wait window, reset in onResume before getShopByLocation compares
	 * against it.
	 */
	private long creatTime = 1;
	private String[] gpsVal = new String[2];
	private LinearLayout noShopRealy;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_nearby);
		listView = (ListView) findViewById(R.id.shop_nearby_lv);
		listView.setOnItemClickListener(itemClickListener);
		app = (MyApplication) this.getApplication();
		editText = (EditText) findViewById(R.id.shop_nearby_search);
		listFootView = this.getLayoutInflater().inflate(
				R.layout.load_more_view, null);
		loadProBar = (ProgressBar) listFootView
				.findViewById(R.id.load_more_probar);
		loadText = (TextView) listFootView.findViewById(R.id.load_more_text);
		noShopRealy = (LinearLayout) findViewById(R.id.no_shop_linly);
		editText.setOnClickListener(editOnClickListener);
		mHandler = new ShopHandler();
		getCacheData();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer counts as one more row than the adapter holds, so with 15 shops the
				// footer is in view when lastItem is 16.
				if ((lastItem == shopAdapter.getCount() + 1)
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& loadMore) {
					Log.i("eeeeee", "加载更多加载更多加载更多加载更多加载更多");
					loadProBar.setVisibility(View.VISIBLE);
					loadText.setText(R.string.text_loading);
					getShop(++currentPage);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("firstVisibleItem", firstVisibleItem + "");
				Log.i("visibleItemCount", visibleItemCount + "");
				Log.i("totalItemCount", totalItemCount + "");
				// One past the index of the last visible row, compared in onScrollStateChanged.
				lastItem = firstVisibleItem + visibleItemCount;
				Log.i("lastItem", lastItem + "");
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// 列表项单击触发
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions at or past the adapter count are the footer row, which has no shop behind
			// it.
			if (position < shopAdapter.getCount()) {
				ShopOne shop = shopAdapter.getItem(position);
				Intent intent = new Intent(ShopNearBy.this, ShopDetail.class);
				intent.putExtra("shop_id", shop.id);
				intent.putExtra("shop_name",shop.name);
				startActivity(intent);
			}
		}
	};

	View.OnClickListener editOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShopNearBy.this,ShopSearchResult.class);
			startActivity(intent);
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// shopList stays null until the first page arrives, so returning to this screen after a
		// successful load, or while it waits for one, does not refetch.
		if (shopList == null && !isLoading) {
			isLoading = true;
			ShowToast.showProgress(this, "");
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

	private void getCacheData() {
		FileUtils file = new FileUtils();
		// Creates an empty cache file when none exists, so the BufferStore below always has a file
		// to read.
		if (!file.isFileExist(CommonUtil.cachePath, "shopCache.txt")) {
			FileUtils.creatFile(CommonUtil.cachePath, "shopCache.txt");
		}
		String path = FileUtils.sdPath + CommonUtil.cachePath
				+ "shopCache.txt";
		buffer = new BufferStore<ShopOne>(path);
		list = (ArrayList<ShopOne>) buffer.read();
		// The cached list is shown only when it holds at least one shop; the first network page
		// later replaces this adapter.
		if (list != null && list.size() > 0) {
			shopAdapter = new ShopNearByAdapter(this, list);
			listView.setAdapter(shopAdapter);
		}
	}

	// 获取商家列表
	private void getShop(int pageindex) {
		params = new HashMap<String, String>();
		// Offset of the first shop on the page, e.g. page 2 with length 15 gives start 30.
		start = length * pageindex;
		Log.d("ShopNearBy", start + "");
		params.put("index", "4");
		params.put("keyword", searchVal);
		// The converted pair is indexed with [1] as latitude and [0] as longitude.
		params.put("lat", gpsVal[1]);
		params.put("lng", gpsVal[0]);
		params.put("start", start + "");
		params.put("length", length + "");
		params.put("distance", "10");
		params.put("access_token", CommonUtil.ACCESS_TOKEN);
		netTask = new NetTask(ShopNearBy.this, mHandler);
		netTask.go(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ExitHelper.checkExit(this, keyCode, event);
	}

	/**
	 * 获取商家Handler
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
			// 取得商家列表后填入数据并刷新
			case NetTask.WHAT_SUCCESS:
				if (shopList == null) {
					shopList = (ShopList) msg.obj;
					// Only page 0 is written to the cache, capped at length entries, so the next
					// launch opens on the first page.
					if (currentPage == 0) {
						buffer.write(shopList.getShopList(), length);
					}
					shopAdapter = new ShopNearByAdapter(ShopNearBy.this,
							shopList.getShopList());
					int len = shopList.getShopList().size();
					if (len <= 0) {
						noShopRealy.setVisibility(View.VISIBLE);
					}
					// A short first page means nothing more to fetch, so no footer is added; e.g.
					// 10 shops is under 15.
					if (len < length) {
						loadMore = false;
					} else {
						listView.addFooterView(listFootView);
					}
					listView.setAdapter(shopAdapter);
					ShowToast.dimissProgress();
				} else {
					ShopList tempShopList = (ShopList) msg.obj;
					// Later pages are appended to the same list the adapter holds, so
					// notifyDataSetChanged shows them without a new adapter.
					shopList.getShopList().addAll(tempShopList.getShopList());
					shopAdapter.notifyDataSetChanged();
					// A short page ends paging: the footer shows the no-more-data text and
					// scrolling stops asking.
					if (tempShopList.getShopList().size() < length) {
						loadProBar.setVisibility(View.GONE);
						loadText.setText(R.string.tv_load_no_data);
						loadMore = false;
					} else {
						loadProBar.setVisibility(View.VISIBLE);
						loadText.setText(R.string.text_loading);
					}
				}
				break;
			case NetTask.WHAT_NONET:
				ShowToast.dimissProgress();
				Toast.makeText(ShopNearBy.this,
						getResources().getString(R.string.no_connect),
						Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_FAIL:
				ShowToast.dimissProgress();
				Toast.makeText(ShopNearBy.this,
						getResources().getString(R.string.fail_connect),
						Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_OUTTIME:
				ShowToast.dimissProgress();
				Toast.makeText(ShopNearBy.this,
						getResources().getString(R.string.out_connect),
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
		// A latitude of 0 or Double.MIN_VALUE is taken as no fix yet.
		if (lat != 0 && lat != Double.MIN_VALUE) {
			GPSUtil g = new GPSUtil(this);
			gpsVal = g.c2s(app.getLng(), app.getLat());
			getShop(currentPage);
		} else {
			// Without a fix it retries each 1000 ms until 6000 ms have passed since creatTime,
			// about six tries.
			if (newTime - creatTime < 6000) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getShopByLocation();
					}
				}, 1000);
			} else {
				// Clearing isLoading while shopList stays null lets the next onResume start a
				// fresh attempt.
				isLoading = false;
				ShowToast.dimissProgress();
				ShowToast.show(this, "暂时无法获取坐标，稍后再试");
			}

		}
	}
}
