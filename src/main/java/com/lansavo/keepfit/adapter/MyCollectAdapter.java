/*
 * List adapter for collected food items, each row showing shop, food name, time, rating and an
 * image, with a delete control. Tapping delete stores the row's position in del_pos and opens a
 * confirm dialog; confirming sends a NetTask request whose result reaches DeleteHandler, which on
 * success removes the row at del_pos from list and refreshes the view. del_pos is one field shared
 * by all rows, so it holds the position of the most recently tapped delete.
 */
package com.lansavo.keepfit.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.view.AsyncImageView;
import com.lansavo.keepfit.vo.UserMyUploadBean;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏adapter
 */
public class MyCollectAdapter extends BaseAdapter{
	private Context context;
	/**
	 * The adapter keeps the list reference it is given, so when DeleteHandler removes an item on
	 * success, any caller holding the same list sees that removal too.
	 */
	public List<UserMyUploadBean> list;
	/**
	 * Decides whether userid is sent as user_id or as temp_user in the delete request.
	 */
	private Boolean hasUserId;
	/**
	 * Position of the row whose delete control was tapped last; set in the row listener and read
	 * when the delete result arrives.
	 */
	private int del_pos;
	private String userid;

	public MyCollectAdapter(Context context, List<UserMyUploadBean> list,String userid,boolean hasUserId) {
		this.context = context;
		this.hasUserId = hasUserId;
		this.userid=userid;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Row ids are only positions, so they change when an item is removed.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// View-holder pattern: a new row inflates the layout and stores its child views in a
		// Holder tag, and a recycled row reuses that Holder instead of calling findViewById again.
		if(convertView==null){
			holder=new Holder();
			convertView=View.inflate(context, R.layout.myupload_listview_item, null);
			holder.mTimeTv=(TextView) convertView.findViewById(R.id.time);
			holder.mShop_nameTv=(TextView) convertView.findViewById(R.id.shop_name);
			holder.mNameTv=(TextView) convertView.findViewById(R.id.name);
			holder.mDelLinely=(LinearLayout) convertView.findViewById(R.id.delete);
			holder.mRat=(RatingBar) convertView.findViewById(R.id.rating);
			holder.mImageImg=(AsyncImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		holder.mShop_nameTv.setText(list.get(position).getShop_name());
		holder.mNameTv.setText(list.get(position).getFood_name());
		holder.mTimeTv.setText(list.get(position).getAddtime());
		// level must be a numeric string such as 4.5; anything else makes parseFloat throw
		// NumberFormatException.
		holder.mRat.setRating(Float.parseFloat(list.get(position).getLevel()));
		// The placeholder is set first so a recycled row does not keep showing the previous item's
		// picture while the new one loads at 98 by 98.
		holder.mImageImg.setImageResource(R.drawable.upload_icons);
		holder.mImageImg.asyncLoadBitmapFromUrl(context, list.get(position).getImage(), 98, 98);
		
		// Ids are copied into finals for the listener, and a new listener is attached on every
		// bind, so a recycled row always deletes the item it currently shows.
		final String f_id = list.get(position).getFood_id();
		final String i_id = list.get(position).getImage_id();
		final String name = list.get(position).getFood_name();
		holder.mDelLinely.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				del_pos = position;
				dialog(f_id, i_id, name);
			}
		});
		return convertView;
	}
	
	protected void dialog(final String a_foodid,final String image_id,final String a_name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认删除美食:"+a_name+"吗？");
		builder.setTitle("删除提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShowToast.showProgress(context, "正在进行删除中...");
				HashMap<String, String> params = new HashMap<String, String>();
				// Delete request index 13 carries both food_id and image_id; the same id is sent
				// as user_id when hasUserId is true, else as temp_user.
				params.put("index", "13");
				params.put("access_token",CommonUtil.ACCESS_TOKEN);
				if (hasUserId) {
					params.put("user_id", userid);
				} else {
					params.put("temp_user", userid);
				}
				params.put("food_id",a_foodid);
				params.put("image_id",image_id);
				// A new Handler for each request; it is created on the UI thread where this click
				// runs, so handleMessage runs there too and may change the list and the views.
				DeleteHandler handler = new DeleteHandler();
				NetTask netTask = new NetTask(context, handler);
				netTask.go(params);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Every case dismisses the progress shown when delete was confirmed.
	 */
	class DeleteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Result codes other than the four below are ignored.
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				ShowToast.dimissProgress();
				// On success the row at del_pos is removed and later rows shift up: with 5 items
				// and del_pos 2, 4 remain and the item that was at 3 is now at 2.
				if (del_pos != -1) {
					ShowToast.show(context, "删除成功！");
					list.remove(del_pos);
					notifyDataSetChanged();
				} else {
					ShowToast.show(context, "删除失败！");
				}
				break;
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
			}
		}
	}

	private static class Holder{
		private TextView mTimeTv;
		private TextView mShop_nameTv;
		private TextView mNameTv;
		private LinearLayout mDelLinely;
		private RatingBar mRat;
		private AsyncImageView mImageImg;
	}
}
