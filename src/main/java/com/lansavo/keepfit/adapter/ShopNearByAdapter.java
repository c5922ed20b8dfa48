package com.lansavo.keepfit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.vo.ShopOne;

import java.util.ArrayList;

/**
 * 附近商家列表: 名称, 地址, 招牌食物和距离
 */
public class ShopNearByAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShopOne> list;

	public ShopNearByAdapter(Context context, ArrayList<ShopOne> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShopOne getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.shop_nearby_item, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.item_shop_nearby_name);
			holder.mAddressTv = (TextView) convertView.findViewById(R.id.item_shop_nearby_address);
			holder.mFoodTv = (TextView) convertView.findViewById(R.id.item_shop_nearby_food);
			holder.mDistanceTv = (TextView) convertView.findViewById(R.id.item_shop_nearby_distance);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ShopOne shop = list.get(position);
		holder.mNameTv.setText(shop.name);
		holder.mAddressTv.setText(shop.address);
		holder.mFoodTv.setText(shop.food);
		holder.mDistanceTv.setText(shop.distance);
		return convertView;
	}

	private static class Holder {
		private TextView mNameTv;
		private TextView mAddressTv;
		private TextView mFoodTv;
		private TextView mDistanceTv;
	}
}
