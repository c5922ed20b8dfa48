/*
 * Shows one shop on a map. The shop's coordinates, name and address come from the starting intent.
 * The map is centred on that point with a marker, and the two bubble text views show the name and
 * address.
 */
package com.lansavo.keepfit.activity.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.view.HeadBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 商家位置：地图以商家的经纬度为中心并标出，气泡里是商家名称和地址。
 */
public class MapViewDemo extends Activity {
	private HeadBar headbar;
	private MapView mMapView;
	private TextView mTitleTv, mTextTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapviewdemo);
		headbar = (HeadBar) findViewById(R.id.map_top);
		mMapView = (MapView) findViewById(R.id.mapViewDemo);
		mTitleTv = (TextView) findViewById(R.id.map_bubbleTitle);
		mTextTv = (TextView) findViewById(R.id.map_bubbleText);
		headbar.setTitleTvString("商家位置");
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));

		// ShopDetail passes the coordinates as the text the server answered.
		Intent intent = getIntent();
		// Double.parseDouble throws NumberFormatException on text that is not a number and
		// NullPointerException when the lat or lon extra is missing, so the caller must pass both
		// as numeric strings.
		double lat = Double.parseDouble(intent.getStringExtra("lat"));
		double lon = Double.parseDouble(intent.getStringExtra("lon"));
		mMapView.setCenter(lat, lon);
		mMapView.setMarker(lat, lon);
		mTitleTv.setText(intent.getStringExtra("shop_name"));
		mTextTv.setText(intent.getStringExtra("shop_address"));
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
}
