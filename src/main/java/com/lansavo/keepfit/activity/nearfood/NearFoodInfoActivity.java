/*
 * Shows the detail of one nearby food record. onCreate reads the ids from the intent extras, binds
 * the views and sends a detail request through NetTask. The replies go to FoodInfoHandler, which
 * fills the screen. The collect button sends a second request answered by the same handler class.
 * The shared loadingDetail flag decides whether a success reply is read as the detail or as a
 * collect result; a collect result is passed on to CommonService.collectlistener. Taps on the
 * image, shop name and upload count open the image dialog, ShopDetail or ShopFoodPic. Screens
 * opened from an upload send back-navigation to MainTabActivity with CLEAR_TOP.
 */
package com.lansavo.keepfit.activity.nearfood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.activity.MainTabActivity;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.ShopDetail;
import com.lansavo.keepfit.activity.ShopFoodPic;
import com.lansavo.keepfit.activity.usercenter.MyCollectActivity;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonService;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.InitService;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.util.StringUtils;
import com.lansavo.keepfit.view.AsyncImageView;
import com.lansavo.keepfit.view.HeadBar;
import com.lansavo.keepfit.vo.NearFoodCollectBean;
import com.lansavo.keepfit.vo.NearFoodInfoList;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/*
 * mClass : 附近食物记录详情
 */
public class NearFoodInfoActivity extends Activity implements InitService,View.OnClickListener {
	private Context context;
	private NearFoodInfoList mNearFoodList;
	private NearFoodCollectBean mCollectBean;
	/**
	 * Shared with FoodInfoHandler. It is true until the first collect tap sets it false, and it is
	 * never set back to true.
	 */
	private boolean loadingDetail;
	private String food_id;//食物ID
	private String shop_id;//商家ID
	private String image_id;//图片ID
	private String image_url;
	private String shopName;
	/**
	 * temp_name holds the title as shown in the head bar, cut to nine characters plus "..." when
	 * longer.
	 */
	private String temp_name="" ,title_name="";
	/**
	 * Defaults to -1 when the extra is absent. It is only handed on to the collect listener.
	 */
	private int collect_id;
	private TextView mtimeTv,mshopNameTv,mfitTv,mnuTv,mrun1Tv,mrun2Tv,mrun3Tv,mrun4Tv,musernameTv,mupload_numTv;
	private RatingBar mRat;
	private AsyncImageView image,image_pic;
	private LinearLayout lin;
	private boolean from_upload;
	private Button mcollectBtn;
	private ImageView mAuditImg;
	private HeadBar headbar;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.nearinfo_main);
	 context=this;
	 intent = getIntent();
	 // Starts empty so that image and collect taps are refused until the detail reply supplies a
	 // URL.
	 image_url = "";
	 food_id = intent.getStringExtra("food_id");
	 shop_id = intent.getStringExtra("shop_id");
	 collect_id = intent.getIntExtra("collect_id", -1);
	 image_id = intent.getStringExtra("image_id");
	 title_name = intent.getStringExtra("title");
	 from_upload = intent.getBooleanExtra("from_upload", false);
	 // findView reads title_name, image_id and from_upload, so it must run after the extras above
	 // are read.
	 findView();
	 setListener();
	 // Set before sending so that the first success reply is cast to NearFoodInfoList.
	 loadingDetail = true;
     HashMap<String, String> params = new HashMap<String, String>();
		params.put("index", "15");
		params.put("food_id", food_id);
		params.put("shop_id", shop_id);
		String user_id = SharedPreferenceUtill.getUser_Id(context);
		// An empty user id sends the temporary id under "temp_user" instead of "user_id"; the
		// collect request uses the same rule.
		if (user_id.equals("")) {
			user_id = SharedPreferenceUtill.getTempId(context);
			params.put("temp_user", user_id);	
		} else {
			params.put("user_id", user_id);
		}
     	params.put("image_id", image_id);
		params.put("access_token", CommonUtil.ACCESS_TOKEN);
		FoodInfoHandler handler = new FoodInfoHandler();
		NetTask netTask = new NetTask(NearFoodInfoActivity.this, handler);
		netTask.go(params);
		// The handler dismisses this progress on success and on each failure case, and onDestroy
		// dismisses it too.
		ShowToast.showProgress(context,"");
	}

	@Override
	public void findView() {
		lin = (LinearLayout) findViewById(R.id.lin);
		image = (AsyncImageView) findViewById(R.id.image);
		image_pic = (AsyncImageView) findViewById(R.id.pic);
		mtimeTv = (TextView) findViewById(R.id.time);
 		mshopNameTv = (TextView) findViewById(R.id.shop_name);
		mfitTv = (TextView) findViewById(R.id.fit);
		mnuTv = (TextView) findViewById(R.id.nu);
		mrun1Tv = (TextView) findViewById(R.id.run1);
		mrun2Tv = (TextView) findViewById(R.id.run2);
		mrun3Tv = (TextView) findViewById(R.id.run3);
		mrun4Tv = (TextView) findViewById(R.id.run4);
		musernameTv = (TextView) findViewById(R.id.t_username);
		mcollectBtn = (Button) findViewById(R.id.t_collect);
		mRat = (RatingBar) findViewById(R.id.rating);
		mAuditImg =	(ImageView) findViewById(R.id.audit_icon);
		mupload_numTv = (TextView) findViewById(R.id.upload_num);
		headbar = (HeadBar)findViewById(R.id.head_bar);
		// Example: a 12-character title shows its first 9 characters followed by "...". An empty
		// title shows a single space.
		if(!StringUtils.isEmpty(title_name)){
		if(title_name.length()>9){
			temp_name = title_name.substring(0,9)+"...";
		}else{
			temp_name = title_name;
		}
		}
		headbar.setTitleTvString(StringUtils.isEmpty(title_name)?" ":temp_name);
		headbar.setBackBtnBg("返回");
		// The upload-count link is shown and made clickable only when no image_id extra was given.
		if(StringUtils.isEmpty(image_id)){
		mupload_numTv.setVisibility(View.VISIBLE);
		mupload_numTv.setOnClickListener(NearFoodInfoActivity.this);

		}
		// When opened from an upload, the head bar's back button opens MainTabActivity with
		// CLEAR_TOP.
		if(from_upload){
			headbar.setBackBtnListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					{
						Intent intent = new Intent(NearFoodInfoActivity.this,MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						}

				}
			});

		}
	}

	//返回键事件
	@Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	          // Only the first back event (repeat count 0) on an upload-opened screen starts
	          // MainTabActivity. Every key event is still passed to super.
	          if (keyCode == KeyEvent.KEYCODE_BACK
	                   && event.getRepeatCount() == 0 && from_upload
	                   ) {
	        	  Intent intent = new Intent(NearFoodInfoActivity.this,MainTabActivity.class);
	        	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	  startActivity(intent);
	   } 
	   
	   return super.onKeyDown(keyCode, event);
	   }
	@Override
	public void setListener() {
		image.setOnClickListener(this);
		mcollectBtn.setOnClickListener(this);
		mshopNameTv.setOnClickListener(this);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the tab listener, if one is set, to rebuild its view when this screen goes away.
		if(CommonService.tablistener!=null){
			CommonService.tablistener.onInitView();
		}
		ShowToast.dimissProgress();
	}
	/**
	 * Each request gets its own instance, but every instance reads and writes the activity's
	 * fields and the loadingDetail flag.
	 */
	class FoodInfoHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				if (loadingDetail) {
				// Once loadingDetail is false, every success reply is treated as a collect result, so a
				// late detail reply arriving after a collect tap would be cast to the wrong type.
				mNearFoodList = (NearFoodInfoList) msg.obj;
				shopName = mNearFoodList.getFoodInfoList().getShop();
				mtimeTv.setText(mNearFoodList.getFoodInfoList().getAddtime());
				mshopNameTv.setText(shopName);
				musernameTv.setText(mNearFoodList.getFoodInfoList().getAuthor());
				if(mNearFoodList.getFoodInfoList().getAudit() == 0 ){
					mAuditImg.setVisibility(View.VISIBLE);
				}
				// The sports list must hold at least four entries; each one is shown with a
				// "minutes" suffix.
				mrun1Tv.setText(mNearFoodList.getFoodInfoList().getSports().get(0)+"分钟");
				mrun2Tv.setText(mNearFoodList.getFoodInfoList().getSports().get(1)+"分钟");
				mrun3Tv.setText(mNearFoodList.getFoodInfoList().getSports().get(2)+"分钟");
				mrun4Tv.setText(mNearFoodList.getFoodInfoList().getSports().get(3)+"分钟");
				mfitTv.setText(mNearFoodList.getFoodInfoList().getFit_eval());
				mnuTv.setText(mNearFoodList.getFoodInfoList().getNu_eval());
				// Only is_favorites 1 switches to the filled collect background; any other value
				// keeps the layout's default.
				if(mNearFoodList.getFoodInfoList().getIs_favorites()==1 ){
					mcollectBtn.setBackgroundResource(R.drawable.nearfood_collect_btnb);
				}
				// The level arrives as a string and is parsed for the rating bar, so "3.5" shows
				// three and a half stars.
				mRat.setRating(Float.parseFloat(mNearFoodList.getFoodInfoList().getLevel()));
				// The collect button's text is the keep count, not a label.
				mcollectBtn.setText(mNearFoodList.getFoodInfoList().getKeepnum());
				image_url = mNearFoodList.getFoodInfoList().getImage();
				image.asyncLoadBitmapFromUrl(context,
						image_url, 260, 260);
				image_pic.asyncLoadBitmapFromUrl(context,
						mNearFoodList.getFoodInfoList().getAuthor_pic(), 60, 60);
				mupload_numTv.setText("共"+mNearFoodList.getFoodInfoList().getUpnum()+"人上传过此菜");
				// Replaces the extra's shop id with the reply's, so the shop and upload taps use
				// the server value once the reply has arrived.
				shop_id = mNearFoodList.getFoodInfoList().getShop_id();
				String aName = mNearFoodList.getFoodInfoList().getName();
				// The food name from the reply replaces the intent title under the same
				// nine-character rule.
				headbar.setTitleTvString(aName.length()>9?aName.substring(0,9)+"...":aName);
				} else {
					mCollectBean = (NearFoodCollectBean) msg.obj;
					int keepnum = mCollectBean.getKeepnum();
					int favorite = mCollectBean.getFavorite();
					// favorite 1 means the food is now collected: filled background and a success
					// toast. Any other value gives the plain background and a cancel toast. The
					// new keep count is shown in both cases.
					if (favorite == 1) {
						mcollectBtn.setText(keepnum+"");
						mcollectBtn.setBackgroundResource(R.drawable.nearfood_collect_btnb);
						ShowToast.show(context,"收藏成功！");
					} else {
						mcollectBtn.setText(keepnum+"");
						mcollectBtn.setBackgroundResource(R.drawable.nearfood_collect_btna);
						ShowToast.show(context,"取消收藏！");
					}
					// The collect listener receives the new state with the collect_id extra, which
					// defaults to -1 when not supplied.
					CommonService.collectlistener.onSartCollect(mCollectBean,collect_id);
				}
				ShowToast.dimissProgress();
				break;
			// Each failure kind dismisses the progress and shows its own string resource. The flag
			// and fields stay unchanged, so a later tap can retry.
			case NetTask.WHAT_NONET:
				ShowToast.dimissProgress();
				Toast.makeText(context, context.getResources().getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_FAIL:
				ShowToast.dimissProgress();
				Toast.makeText(context, context.getResources().getString(R.string.fail_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_OUTTIME:
				ShowToast.dimissProgress();
				Toast.makeText(context, context.getResources().getString(R.string.out_connect), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
				// Before the detail reply sets image_url, the tap only shows a toast instead of
				// opening the dialog.
				if(image_url.equals("")){
					ShowToast.show(context, "暂无法获取原图，请检查网络链接！");
					return;
				}
				NearFoodInfoDialog dialog = new NearFoodInfoDialog(context, image_url);
				dialog.show();
			break;
		case R.id.t_collect:
			// Collecting also needs image_url, so it cannot be sent before the detail reply
			// arrives.
			if(image_url.equals("")){
				ShowToast.show(context, "暂无法获取原图，请检查网络链接！");
				return;
			}
			// Flipped before sending so that the coming success reply is read as a collect result.
			loadingDetail = false;
			MyCollectActivity.needReload = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("index", "13");
			params.put("access_token", CommonUtil.ACCESS_TOKEN);
			String user_id = SharedPreferenceUtill.getUser_Id(context);
			if (user_id.equals("")) {
				user_id = SharedPreferenceUtill.getTempId(context);
				params.put("temp_user", user_id);	
			} else {
				params.put("user_id", user_id);
			}
			params.put("food_id", food_id);
			params.put("image_id", image_id);
			FoodInfoHandler handler = new FoodInfoHandler();
			NetTask netTask = new NetTask(context, handler);
			netTask.go(params);
			break;
		case R.id.shop_name:
			// shopName is null until the detail reply arrives, while shop_id then still holds the
			// extra's value.
			Intent intent =new Intent(NearFoodInfoActivity.this,ShopDetail.class);
			intent.putExtra("shop_name", shopName);
			intent.putExtra("shop_id", shop_id);
			startActivity(intent);
			break;
		case R.id.upload_num:
			Intent intent2 =new Intent(NearFoodInfoActivity.this,ShopFoodPic.class);
			intent2.putExtra("shop_id", shop_id);
			intent2.putExtra("food_id", food_id);
			// Passes the intent's title, not the name from the reply, as the food name.
			intent2.putExtra("food_name", title_name);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
}
