/*
 * Adapts a list of food search results to rows that show only each result's name, reusing recycled
 * rows and using the row's position as its id.
 */
package com.lansavo.keepfit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.vo.SearchFoodOne;

import java.util.ArrayList;

/**
 * 搜索食物名称的结果列表
 */
public class FoodSearchAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SearchFoodOne> list;

	public FoodSearchAdapter(Context context, ArrayList<SearchFoodOne> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SearchFoodOne getItem(int position) {
		// Returns the typed SearchFoodOne, so callers need no cast.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when none is recycled; either way the name is set again
			// for this position.
			convertView = View.inflate(context, R.layout.food_search_item, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.food_search_name_tv);
		nameTv.setText(list.get(position).getName());
		return convertView;
	}
}
