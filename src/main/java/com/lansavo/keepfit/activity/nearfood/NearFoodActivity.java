/*
 * Shows foods near the user in a two-column XListView fed by NearFoodAdapter, with pull-to-refresh
 * and load-more. onCreate waits for a location fix through getContainer, which polls each second
 * for up to six seconds. It then converts the coordinates with GPSUtil and requests the first page
 * of 10 foods through AddItemToContainer. Each request records in food_type whether it is a
 * refresh or a load-more, and FoodHandler reads that shared field to prepend or append the reply.
 * Tapping a food opens NearFoodInfoActivity with its row index, and favourite changes reported
 * back through onSartCollect update that row in place.
 */
package com.lansavo.keepfit.activity.nearfood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lansavo.keepfit.activity.MyApplication;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.adapter.NearFoodAdapter;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonService;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.ExitHelper;
import com.lansavo.keepfit.util.GPSUtil;
import com.lansavo.keepfit.util.ImageFetcher;
import com.lansavo.keepfit.util.InitService;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.view.XListView;
import com.lansavo.keepfit.vo.FoodList;
import com.lansavo.keepfit.vo.NearFoodCollectBean;
import com.lansavo.keepfit.waterfall.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NearFoodActivity extends FragmentActivity implements InitService,
		XListView.IXListViewListener, PLA_AdapterView.OnItemClickListener,
		CommonService.CollectListener {
	private XListView mAdapterView = null;
	private NearFoodAdapter mAdapter = null;
	private Context context;
	/**
	 * Page size; start is length times the page index.
	 */
	private int length = 10;
	private int start = 0;

	private ImageFetcher mImageFetcher;
	/**
	 * Index of the last page shown; it rises only when a load-more succeeds and is reset by
	 * onRefresh.
	 */
	private int currentPage = 0;
	private int item_width = 0;
	private LinearLayout mProgressLinely,mTips;
	private int distance = 10;
	
	/**
	 * Time the location wait began; set just before getContainer is first called.
	 */
	private long creatTime = 1;
	private String[] gpsVal = new String[2];
	
	private MyApplication app;
	private Display mDisplay;
	private FoodList mFoodList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_to_refresh);

		context = this;
		user_id = "";
		app = (MyApplication) getApplication();
		findView();
		setListener();
		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setExitTasksEarly(false);
		mDisplay = getWindowManager().getDefaultDisplay();
		//获得宽度
		CommonUtil.widthPixels = mDisplay.getWidth();
		item_width = mDisplay.getWidth() / 2;
		if (item_width == 0) {
			item_width = 240;
		}
		user_id = SharedPreferenceUtill
				.getUser_Id(this);
		// Logged-in users are identified by their user id. Otherwise the stored temp id is used
		// instead and the adapter gets false as its last argument.
		if (user_id.equals(""))
		{
			user_id = SharedPreferenceUtill.getTempId(this);
			mAdapter = new NearFoodAdapter(this, mImageFetcher, item_width, user_id, false);
		}else
			mAdapter = new NearFoodAdapter(this, mImageFetcher, item_width, user_id, true);
		mAdapterView.setAdapter(mAdapter);
  	    creatTime = System.currentTimeMillis();
		getContainer();
	}

	@Override
	public void findView() {
		mAdapterView = (XListView) findViewById(R.id.list);
		mTips = (LinearLayout)findViewById(R.id.tips);
		mProgressLinely = (LinearLayout) findViewById(R.id.progresslayout);
	}

	@Override
	public void setListener() {
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setOnItemClickListener(this);
		// Casts the parent activity, so this activity expects to run inside a parent that
		// implements XListView.AnimationIXListener.
		mAdapterView.setAnimationIXListener((XListView.AnimationIXListener) getParent());
		// Registers this activity for collect callbacks, which arrive in onSartCollect.
		CommonService.setCollectListener(this);
	}

	@Override
	public void onRefresh() {
		// The request is sent before currentPage is reset, but the reply is handled later on the
		// main thread, so FoodHandler already sees page 0.
		this.AddItemToContainer(0, 1);
		currentPage = 0;
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after currentPage; currentPage advances only once that reply succeeds,
		// so a failed load-more repeats the same page.
		this.AddItemToContainer(currentPage + 1, 2);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Shared by all requests and read by FoodHandler when a reply arrives, so it reflects the
	 * latest request sent.
	 */
	int food_type = 1; // 1 刷新数据 2加载更多

	private void AddItemToContainer(int pageindex, int type) {
		food_type = type;
		// With length 10, page 2 gives start 20.
		start = length * pageindex;
		HashMap<String, String> params = new HashMap<String, String>();
		SharedPreferenceUtill.init(context);
		params.put("index", "1");
		params.put("lat", gpsVal[1]);
		params.put("lng", gpsVal[0]);
		
		params.put("start", start+"");
		params.put("length", length+"");
		params.put("distance", distance+"");
	    // This local user_id shadows the field; the request carries either temp_user or user_id,
	    // never both.
	    String  user_id = SharedPreferenceUtill.getUser_Id(context);
	    if (user_id.equals(""))
	    {
	    	user_id = SharedPreferenceUtill.getTempId(context);
	    	params.put("temp_user", user_id);
	    } else {
	    	params.put("user_id", user_id);
	    }
		params.put("access_token", CommonUtil.ACCESS_TOKEN);
		FoodHandler handler = new FoodHandler();
		NetTask netTask = new NetTask(this, handler);
		netTask.go(params);
		
	}



	class FoodHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				mFoodList = (FoodList) msg.obj;
				if (food_type == 1) {
					// An empty first page hides the list and the progress view, shows the tips
					// view and returns before stopRefresh.
					if (currentPage == 0&&mFoodList.getFoodList().size()==0) //第一页并且无数据
					{
						mTips.setVisibility(View.VISIBLE);
						mAdapterView.setVisibility(View.GONE);
						mProgressLinely.setVisibility(View.GONE);
						return;
					}
					// Refresh results go on top of the rows already held.
					mAdapter.addItemTop(mFoodList.getFoodList());
					mAdapter.notifyDataSetChanged();
					mAdapterView.stopRefresh();
					mProgressLinely.setVisibility(View.GONE);
					mAdapterView.setVisibility(View.VISIBLE);
					
				} else if (food_type == 2) {
					currentPage++;
					mAdapterView.stopLoadMore();
					mAdapter.addItemLast(mFoodList.getFoodList());
					mAdapter.notifyDataSetChanged();
				}

				break;

			// Each failure shows a toast, ends both refresh and load-more, and shows the list so
			// the user can pull again.
			case NetTask.WHAT_NONET:
				Toast.makeText(context,
						NearFoodActivity.this.getResources().getString(R.string.no_connect),
						Toast.LENGTH_SHORT).show();
				mProgressLinely.setVisibility(View.GONE);
                mAdapterView.stopRefresh();
                mAdapterView.stopLoadMore();
                mAdapterView.setVisibility(View.VISIBLE);
				break;

			case NetTask.WHAT_FAIL:
				Toast.makeText(context,
						NearFoodActivity.this.getResources().getString(R.string.fail_connect),
						Toast.LENGTH_SHORT).show();
				mProgressLinely.setVisibility(View.GONE);
		          mAdapterView.stopRefresh();
		          mAdapterView.stopLoadMore();
		             mAdapterView.setVisibility(View.VISIBLE);
				break;

			case NetTask.WHAT_OUTTIME:
				Toast.makeText(context,
						NearFoodActivity.this.getResources().getString(R.string.out_connect),
						Toast.LENGTH_SHORT).show();
				mProgressLinely.setVisibility(View.GONE);
                mAdapterView.stopRefresh();
                mAdapterView.stopLoadMore();
                mAdapterView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of mInfos indexes; position 0 and positions beyond the data
		// are ignored.
		int collect_id = position - 1;
		if (collect_id >= 0 && collect_id < mAdapter.mInfos.size()) {
			Intent intent = new Intent(context, NearFoodInfoActivity.class);
			intent.putExtra("food_id", mAdapter.mInfos.get(collect_id).getID());
			intent.putExtra("shop_id", mAdapter.mInfos.get(collect_id).getShopID());
			intent.putExtra("image_id",
					mAdapter.mInfos.get(collect_id).getImage_id());
			// The row index travels with the intent so that onSartCollect can update this row
			// later.
			intent.putExtra("collect_id", collect_id);
			intent.putExtra("title", mAdapter.mInfos.get(collect_id).getName());
			startActivity(intent);
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		if(app.getLat()==0){
			// A latitude of exactly zero restarts the location client, so a fix can still arrive,
			// for instance while getContainer is polling.
			app.mLocationClient.start();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void onSartCollect(NearFoodCollectBean collectBean,
			int collect_id) {
		// Sets the row's favourite flag to 1 only when favorite is 1 and to 0 for any other value,
		// copies the keep count in both cases, then redraws.
		if (mAdapter != null && collect_id >= 0) {
			int num = collectBean.getKeepnum();
			int favorite = collectBean.getFavorite();
			if (favorite == 1) {
				mAdapter.mInfos.get(collect_id).setIs_favorites(1);
				mAdapter.mInfos.get(collect_id).setKeepNum(num);
			} else {
				mAdapter.mInfos.get(collect_id).setIs_favorites(0);
				mAdapter.mInfos.get(collect_id).setKeepNum(num);
			}
			mAdapter.mInfos.set(collect_id, mAdapter.mInfos.get(collect_id));
			mAdapter.notifyDataSetChanged();
		}

	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Every key goes to ExitHelper.checkExit, whose result decides whether the key is
    	// consumed.
    	return ExitHelper.checkExit(this, keyCode);
    }
    private String user_id;
    
    private void getContainer(){
    	long nowTime = System.currentTimeMillis();
		double	lat = app.getLat();
		// Zero, or Double.MIN_VALUE, counts as no fix; otherwise coordinates are converted and the
		// first page is loaded.
		if (lat!=0&&lat!=Double.MIN_VALUE) {
			
			 GPSUtil gpsUtil = new GPSUtil(this);
			 gpsVal = gpsUtil.c2s(app.getLng(), app.getLat());
			 // Loads the page at currentPage as a refresh; in onCreate that page is still 0.
			 AddItemToContainer(currentPage, 1);
			 return;
			}
		//六秒内未获取到坐标则每秒重试，超时后提示获取坐标失败，请稍后再试
		if (nowTime - creatTime < 6*1000) {
			new Handler().postDelayed(new Runnable() {
				    @Override                                                   
				    public void run() {                                               
				    	getContainer();
				        }                         
				    }, 1000);  
		} else {
			mTips.setVisibility(View.VISIBLE);
			mAdapterView.setVisibility(View.GONE);
			mProgressLinely.setVisibility(View.GONE);
			ShowToast.show(NearFoodActivity.this, "暂时无法获取坐标，稍后再试");
		}		
    }

}
