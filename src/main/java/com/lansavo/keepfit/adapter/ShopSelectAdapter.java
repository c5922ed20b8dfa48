package com.lansavo.keepfit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.vo.ShopOne;

import java.util.ArrayList;

/**
 * 附近商家的选择列表, 选中的一行换背景色
 */
public class ShopSelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShopOne> list;
	/**
	 * Index of the picked row, -1 for none.
	 */
	public int isSelected = -1;

	public ShopSelectAdapter(Context context, ArrayList<ShopOne> list) {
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shop_select_item, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.shop_select_name_tv);
		nameTv.setText(list.get(position).name);
		if (position == isSelected) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.orange));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
