package com.lansavo.keepfit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.util.ImageManager2;
import com.lansavo.keepfit.vo.ShopFood;

import java.util.ArrayList;

/**
 * 商家详情里的食物格子: 图片, 名称和评分
 */
public class ShopFoodAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ShopFood> list;

	public ShopFoodAdapter(Context context, ArrayList<ShopFood> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShopFood getItem(int position) {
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
			convertView = View.inflate(mContext, R.layout.shop_food_item, null);
			holder.mFoodImg = (ImageView) convertView.findViewById(R.id.item_shop_food_image);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.item_shop_food_name);
			holder.mRat = (RatingBar) convertView.findViewById(R.id.item_shop_food_level);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ShopFood food = list.get(position);
		holder.mNameTv.setText(food.getName());
		// level must hold a number; Float.parseFloat throws on empty or non-numeric text.
		holder.mRat.setRating(Float.parseFloat(food.getLevel()));
		ImageManager2.from(mContext).displayImage(holder.mFoodImg, food.getImage(),
				R.drawable.empty_photo, 80, 80);
		return convertView;
	}

	private static class Holder {
		private ImageView mFoodImg;
		private TextView mNameTv;
		private RatingBar mRat;
	}
}
