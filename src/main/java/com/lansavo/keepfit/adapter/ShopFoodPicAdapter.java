/*
 * Shows a grid or list of shop food pictures, each loaded at 80x80 with an empty-photo
 * placeholder. Rather than recycling convertView, getView keeps its own cache of inflated views
 * keyed by position in two parallel lists, lstPosition and lstView, which must always stay the
 * same length and order. A cached view is returned as is, so its image is not reloaded.
 */
package com.lansavo.keepfit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.util.ImageManager2;
import com.lansavo.keepfit.view.AsyncImageView;
import com.lansavo.keepfit.vo.FoodPicOne;

import java.util.ArrayList;
import java.util.List;

public class ShopFoodPicAdapter extends BaseAdapter {

	private ArrayList<FoodPicOne> list;

	private Context mContext;
	public volatile int isSelected = -1;

	private LayoutInflater inflater;
	/**
	 * Parallel to lstView: index i of both lists belongs to the same position.
	 */
	List<Integer> lstPosition = new ArrayList<Integer>();
	List<View> lstView = new ArrayList<View>();

	public ShopFoodPicAdapter(Context context, ArrayList<FoodPicOne> list) {
		this.mContext = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);

	}

	public int getCount() {
		// A null list counts as empty rather than throwing.
		return list == null ? 0 : list.size();
	}

	public FoodPicOne getItem(int position) {
		return list == null || list.isEmpty() ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// contains and indexOf scan the list linearly, so each lookup costs up to the cache size.
		if (!lstPosition.contains(position)) {
			// 列表中不包含指定位置对象，添加到列表，同时创建view
			// 超过70个时先移除最早缓存的position和view，再把新的加到集合中
			if (lstPosition.size() > 70) {
				lstPosition.remove(0);
				lstView.remove(0);
			}
			view = inflater.inflate(R.layout.shop_food_pic_item, null);
			ImageView foodImage = (ImageView) view
					.findViewById(R.id.item_shop_food_image);
			

			ImageManager2.from(mContext).displayImage(foodImage,
					list.get(position).getImage(), R.drawable.empty_photo, 80, 80);

			// Eviction runs before this add, so the cache holds at most 71 entries.
			lstPosition.add(position);
			lstView.add(view);
		}

		else {
			// 如果从列表中取出，则直接调用
			view = lstView.get(lstPosition.indexOf(position));
		}

		return view;
	}

	private static class Holder {
		AsyncImageView foodImage;
	}

}
