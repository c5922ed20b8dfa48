/*
 * Pages through the photos of one food at one shop in a grid, 20 per request, using NetTask with
 * an offset worked out from a page number. onResume asks for page 0. The scroll listener asks for
 * the next page once the last cell is visible and scrolling stops. FoodHandler builds the adapter
 * from the first page and adds later pages to picList. isLoading allows one request at a time, and
 * loadMore stops paging after a short page.
 */
package com.lansavo.keepfit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lansavo.keepfit.activity.nearfood.NearFoodInfoActivity;
import com.lansavo.keepfit.adapter.ShopFoodPicAdapter;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.view.HeadBar;
import com.lansavo.keepfit.vo.FoodPicList;
import com.lansavo.keepfit.vo.FoodPicOne;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShopFoodPic extends Activity {
	private GridView gridView;
	private HeadBar headbar;
	private ShopFoodPicAdapter foodAdapter;
	private NetTask netTask;
	private FoodHandler mHandler;
	private HashMap<String, String> params;
	private String shopID, foodID, foodName;
	private FoodPicList picList;
	/**
	 * Page size: each request asks for length items starting at length times the page number.
	 */
	private int length = 20;
	private int start = 0;
	// 流作为底部列表时,上拉时的计数
	private int currentPage = 0;
	/**
	 * The position just past the last visible cell, compared with the adapter's count to detect
	 * the end of the grid.
	 */
	private int lastItem;
	// 是否进行加载的标志
	private boolean loadMore = true;
	// 是否正在加载
	private boolean isLoading = false;
	private Button btnLoadMore;
	private LinearLayout listFootView;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// 实现点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FoodPicOne item = foodAdapter.getItem(position);

			Intent intent = new Intent(ShopFoodPic.this,
					NearFoodInfoActivity.class);
			// Each photo opens its info page with the food, image and shop ids; upload_type is set
			// to true.
			intent.putExtra("food_id", item.getID());
			intent.putExtra("title", foodName);
			intent.putExtra("image_id", item.getImageID());
			intent.putExtra("shop_id", shopID);
			intent.putExtra("upload_type", true);
			startActivity(intent);
		}
	};

	View.OnClickListener reSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_food_pic);
		gridView = (GridView) findViewById(R.id.food_pic_gv);
		// 底部线程图片加载状态
		listFootView = (LinearLayout) findViewById(R.id.load_more_linly);
		gridView.setOnItemClickListener(itemClickListener);
		Intent intent = getIntent();
		shopID = intent.getStringExtra("shop_id");
		foodID = intent.getStringExtra("food_id");
		foodName = intent.getStringExtra("food_name");
		headbar = (HeadBar) findViewById(R.id.food_pic_top);
		headbar.setTitleTvString(getResources().getString(
				R.string.tv_shop_food_pic));
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));
		mHandler = new FoodHandler();
		ShowToast.showProgress(ShopFoodPic.this, "");

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, a first visible item of 12 with 8 visible gives 20, which equals
				// the count after a full first page.
				lastItem = firstVisibleItem + visibleItemCount;

				Log.i("lastItem", lastItem + "");

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the last item is shown and scrolling has stopped
				if (lastItem == foodAdapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& loadMore) {
					// The flag is set right after the request is sent, so further idle scrolls at
					// the end send nothing until FoodHandler clears it.
					if (!isLoading) {
						Log.i("eeeeee","加载更多加载更多加载更多加载更多加载更多");
						listFootView.setVisibility(View.VISIBLE);
						// currentPage moves on when the page arrives, so page 1 starts at offset
						// 20 and a failed page is asked for again.
						getFoodPic(currentPage + 1);
						isLoading = true;
					}

				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first page is requested only while no adapter exists and no request is in flight,
		// so resuming does not restart paging or ask for the first page twice.
		if (null == foodAdapter && !isLoading) {
			getFoodPic(currentPage);
			isLoading = true;
		}
		MobclickAgent.onResume(this); 
	}
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); 
    }
	private void getFoodPic(int pageindex) {
		params = new HashMap<String, String>();
		// Page 0 starts at 0, and page 2 starts at 40.
		start = length * pageindex;
		params.put("index", "8");
		params.put("shop_id", shopID);
		params.put("food_id", foodID);
		params.put("start", start + "");
		params.put("length", length + "");
		params.put("access_token", CommonUtil.ACCESS_TOKEN);
		netTask = new NetTask(ShopFoodPic.this, mHandler);
		netTask.go(params);
	}

	class FoodHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any reply ends the wait for a page and hides the footer; a failed page is asked for
			// again on the next drag to the grid's end.
			isLoading = false;
			listFootView.setVisibility(View.GONE);
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				// The first successful reply, with picList still null, builds the adapter; every
				// later one is treated as an extra page.
				if (null == picList) {
					picList = (FoodPicList) msg.obj;
					foodAdapter = new ShopFoodPicAdapter(ShopFoodPic.this,
							picList.getFoodList());
					// Fewer than length items marks the last page; for example, 13 photos on the
					// first page means the scroll listener will not ask again.
					if (picList.getFoodList().size() < length) {
						loadMore = false;
					}
					gridView.setAdapter(foodAdapter);
					ShowToast.dimissProgress();
				} else {
					FoodPicList tempPicList = (FoodPicList) msg.obj;
					// currentPage moves on only when a page is actually appended.
					currentPage++;
					picList.getFoodList().addAll(tempPicList.getFoodList());
					foodAdapter.notifyDataSetChanged();
					if (tempPicList.getFoodList().size() < length) {
						loadMore = false;
					}
				}
				break;
			// 无网络下的返回
			case NetTask.WHAT_NONET:
				// Failures dismiss the progress indicator and show a message but leave currentPage
				// and loadMore unchanged.
				ShowToast.dimissProgress();
				Toast.makeText(ShopFoodPic.this,
						getResources().getString(R.string.no_connect),
						Toast.LENGTH_SHORT).show();
				break;
			// 网络失败的返回
			case NetTask.WHAT_FAIL:
				ShowToast.dimissProgress();
				Toast.makeText(ShopFoodPic.this,
						getResources().getString(R.string.fail_connect),
						Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_OUTTIME:
				ShowToast.dimissProgress();
				Toast.makeText(ShopFoodPic.this,
						getResources().getString(R.string.out_connect),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
