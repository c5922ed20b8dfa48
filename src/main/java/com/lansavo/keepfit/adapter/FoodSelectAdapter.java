/*
 * Lists a shop's foods by name and marks one picked row in orange. The constructor picks the row
 * whose id equals the static foodSelected. getView colours the row at isSelected, so changing
 * isSelected and redrawing the list moves the mark.
 */
package com.lansavo.keepfit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.vo.ShopFood;

import java.util.ArrayList;

/**
 * 店铺的食物列表, 选中的一行换背景色
 */
public class FoodSelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShopFood> list;
	/**
	 * Index of the picked row, -1 for none.
	 */
	public int isSelected = -1;
	/**
	 * Food id given to the screen beforehand; its row starts picked.
	 */
	public static String foodSelected;

	public FoodSelectAdapter(Context context, ArrayList<ShopFood> list) {
		this.context = context;
		this.list = list;
		// Only the first matching id is picked; with no match, or with foodSelected null,
		// isSelected stays -1. For example, foodSelected "7" against ids "3", "7", "7" gives 1.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getID().equals(foodSelected)) {
				isSelected = i;
				break;
			}
		}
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.food_select_item, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.food_select_name_tv);
		nameTv.setText(list.get(position).getName());
		// Both branches set the background, because a recycled row may still carry the orange of
		// the row it showed before.
		if (position == isSelected) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.orange));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
