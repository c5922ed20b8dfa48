/*
 * Shows one shop's name, audit badge, address and food grid, loaded by a NetTask request keyed by
 * the shop_id passed in the starting intent. onCreate binds the views and shows a progress
 * indicator, and onResume sends the request until shopInfo is set. FoodHandler receives the reply
 * on the main thread, fills the views and dismisses the progress indicator. Tapping a food that
 * has an image opens its info page. Tapping a food without an image, or the upload button, opens
 * the image chooser, and onActivityResult passes the chosen photo with the shop and food ids to
 * EffectActivity.
 */
package com.lansavo.keepfit.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.activity.map.MapViewDemo;
import com.lansavo.keepfit.activity.nearfood.NearFoodInfoActivity;
import com.lansavo.keepfit.adapter.ShopFoodAdapter;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.ImageChoice;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.util.StringUtils;
import com.lansavo.keepfit.view.HeadBar;
import com.lansavo.keepfit.vo.ShopFood;
import com.lansavo.keepfit.vo.ShopInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShopDetail extends Activity {
	private GridView gridView;
	private HeadBar headbar;
	private ShopFoodAdapter foodAdapter;
	private Button uploadBtn;
	private TextView tvShopName, tvShopAddress;
	private ImageView tvShopAudit;
	private NetTask netTask;
	private FoodHandler mHandler;
	private HashMap<String, String> params;
	/**
	 * foodID and foodName hold the last tapped food; the upload button clears foodID.
	 */
	private String shopID, shopName, foodID, foodName;
	private LinearLayout noFoodLy;
	/**
	 * Stays null until a successful reply, so it also serves as the "loaded" flag for onResume and
	 * the address tap.
	 */
	private ShopInfo shopInfo;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// 实现点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ShopFood food = foodAdapter.getItem(position);

			// Kept in fields because the chooser's result comes back later in onActivityResult,
			// which reads foodID.
			foodID = food.id;
			foodName = food.name;
			// A food with no picture yet asks the user to supply one instead of opening an empty
			// info page.
			if (StringUtils.isEmpty(food.getImage())) {
				ImageChoice imageChoice = new ImageChoice(ShopDetail.this);
				imageChoice.setChoice(foodID, shopID, shopName);
			} else {
				Intent intent = new Intent(ShopDetail.this,
						NearFoodInfoActivity.class);
				intent.putExtra("title", foodName);
				intent.putExtra("food_id", foodID);
				startActivity(intent);
			}
		}
	};

	View.OnClickListener uploadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageChoice imageChoice = new ImageChoice(ShopDetail.this);
			// Cleared so that a photo uploaded from this button is sent with an empty food_id
			// rather than the last tapped food.
			foodID = "";
			imageChoice.setChoice("", shopID, shopName);
		}
	};

	View.OnClickListener addressListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Depends on shopInfo, which is set only after the detail request succeeds; until then
			// the tap does nothing.
			if (shopInfo == null) {
				return;
			}
			Intent intent = new Intent(ShopDetail.this, MapViewDemo.class);
			intent.putExtra("lat", shopInfo.getLat());
			intent.putExtra("lon", shopInfo.getLng());
			intent.putExtra("shop_name", shopInfo.getName());
			intent.putExtra("shop_address", shopInfo.getAddress());
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);
		gridView = (GridView) findViewById(R.id.shop_detail_food_gv);
		gridView.setOnItemClickListener(itemClickListener);
		uploadBtn = (Button) findViewById(R.id.btn_upload_food);
		uploadBtn.setOnClickListener(uploadListener);
		shopID = getIntent().getStringExtra("shop_id");
		// The name from the intent is shown at once and replaced by the loaded name in setShopVal.
		shopName = getIntent().getStringExtra("shop_name");
		tvShopName = (TextView) findViewById(R.id.shop_detail_name);
		tvShopAudit = (ImageView) findViewById(R.id.shop_detail_audit);
		tvShopAddress = (TextView) findViewById(R.id.shop_detail_address);
		tvShopAddress.setOnClickListener(addressListener);
		headbar = (HeadBar) findViewById(R.id.food_select_top);
		noFoodLy = (LinearLayout) findViewById(R.id.no_shop_food);
		headbar.setTitleTvString(getResources().getString(
				R.string.tv_shop_detail));
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));
		tvShopName.setText(shopName);
		mHandler = new FoodHandler();
		// The progress indicator stays up until one of FoodHandler's branches dismisses it.
		ShowToast.showProgress(ShopDetail.this, "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends the request only while nothing is loaded and a shop id exists. Returning from a
		// child activity does not reload, and a failed load leaves shopInfo null, so the next
		// resume tries again.
		if (shopInfo == null && !StringUtils.isEmpty(shopID)) {
			getShopDetail();
		}
		MobclickAgent.onResume(this); 
	}
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); 
    }
	private void getShopDetail() {
		params = new HashMap<String, String>();
		params.put("index", "6");
		params.put("shop_id", shopID);
		params.put("num", "100");
		params.put("access_token", CommonUtil.ACCESS_TOKEN);
		// A new NetTask is built for each request and reports its outcome to mHandler.
		netTask = new NetTask(ShopDetail.this, mHandler);
		netTask.go(params);
	}

	private void setShopVal() {
		tvShopName.setText(shopInfo.getName());
		// The badge is made visible for any audit value other than "1", and nothing here hides it
		// again.
		if (!shopInfo.getAudit().equals("1")) {
			tvShopAudit.setVisibility(View.VISIBLE);
		}
		tvShopAddress.setText(shopInfo.getAddress());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("REQUEST_CODE_GETIMAGE_BYCAMERA");
		// 1: image taken with the camera, 0: image picked from the gallery
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// 启动EffectActivity
				Intent effectIntent = new Intent(ShopDetail.this,
						EffectActivity.class);
				if (StringUtils.isEmpty(ImageChoice.theCameraImage)) {
					effectIntent.putExtra("path", CommonUtil.theCameraImage);
				} else {
					effectIntent.putExtra("path", ImageChoice.theCameraImage);
				}
				// foodID is the tapped grid food, or empty after the upload button.
				effectIntent.putExtra("shop_id", shopID);
				effectIntent.putExtra("food_id", foodID);
				effectIntent.putExtra("shop_name", shopName);
				startActivity(effectIntent);

			}

		} else if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {

				ContentResolver cr = this.getContentResolver();
				Uri uri = data.getData();
				String imgPath = "";
				if (uri.toString().indexOf("file://") != -1) {
					imgPath = uri.toString().substring(7).trim();
				} else {

					Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					System.out.println("---------------------" + data);
					cursor.moveToFirst();
					imgPath = cursor.getString(0);
					cursor.close();

				}
				Intent effectIntent = new Intent(ShopDetail.this,
						EffectActivity.class);
				System.out.println(imgPath);
				effectIntent.putExtra("path", imgPath);
				// Carries the same shop and food extras as the camera branch, so EffectActivity
				// gets the same context either way.
				effectIntent.putExtra("shop_id", shopID);
				effectIntent.putExtra("food_id", foodID);
				effectIntent.putExtra("shop_name", shopName);
				startActivity(effectIntent);
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so messages run on the UI thread and may touch
	 * views; msg.what is one of NetTask's result codes.
	 */
	class FoodHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				// On success, msg.obj carries the parsed shop with its food list.
				shopInfo = (ShopInfo) msg.obj;
				setShopVal();
				foodAdapter = new ShopFoodAdapter(ShopDetail.this,
						shopInfo.getFood());
				gridView.setAdapter(foodAdapter);
				// An empty food list shows the no-food placeholder under the empty grid.
				if (shopInfo.getFood().size() <= 0) {
					noFoodLy.setVisibility(View.VISIBLE);
				}
				ShowToast.dimissProgress();
				break;
			// 无网络下的返回
			case NetTask.WHAT_NONET:
				// Each failure branch dismisses the progress indicator and shows its own message,
				// leaving shopInfo null.
				ShowToast.dimissProgress();
				Toast.makeText(ShopDetail.this,
						getResources().getString(R.string.no_connect),
						Toast.LENGTH_SHORT).show();
				break;
			// 网络失败的返回
			case NetTask.WHAT_FAIL:
				ShowToast.dimissProgress();
				Toast.makeText(ShopDetail.this,
						getResources().getString(R.string.fail_connect),
						Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_OUTTIME:
				ShowToast.dimissProgress();
				Toast.makeText(ShopDetail.this,
						getResources().getString(R.string.out_connect),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
