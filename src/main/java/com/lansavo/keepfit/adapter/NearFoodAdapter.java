/*
 * Backs a list view of nearby foods and lets the user toggle a food's "collect" state from each
 * row. getView binds items from mInfos into recycled rows and sizes each photo to item_width while
 * keeping the item's aspect ratio. A click on the collect button sends a NetTask request, and
 * CollectHandler applies the reply to that button and to the matching mInfos entry. mTotalInfos is
 * a backlog that addItemLast() moves to the head of mInfos up to ten items per call, while the
 * list-taking methods append to or replace mInfos directly.
 */
package com.lansavo.keepfit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.usercenter.MyCollectActivity;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.ImageFetcher;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.view.AsyncImageView;
import com.lansavo.keepfit.vo.FoodOne;
import com.lansavo.keepfit.vo.NearFoodCollectBean;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NearFoodAdapter extends BaseAdapter {
	/**
	 * Width and height used for the aspect-ratio calculation; getView overwrites both on every
	 * call, so they only hold the last bound row's values.
	 */
	private int tempWidth = 0;// 临时要适应的item图片的宽度
	private int tempHeight = 0;// 临时高度
	/**
	 * Chooses the request key for userid in the collect request: "user_id" when true, "temp_user"
	 * otherwise.
	 */
	private boolean hasUserId = false;

	/**
	 * Placeholder bitmap decoded once; its size is the fallback aspect ratio for items that report
	 * no width.
	 */
	private Bitmap tempImage;// 临时图片

	/**
	 * Items currently shown; getCount, getItem and getView all read this list.
	 */
	public LinkedList<FoodOne> mInfos;
	/**
	 * Backlog that addItemLast() drains into mInfos.
	 */
	public LinkedList<FoodOne> mTotalInfos;

	private Context context;
	private ImageFetcher mImageFetcher;

	private NearFoodCollectBean mCollectbean;
	/**
	 * Scratch reference reassigned on every getView; the click listener captures final copies of
	 * its fields instead of reading this.
	 */
	FoodOne foodOne;
	private int item_width;
	private String userid;

	// 构造方法
	public NearFoodAdapter(Context con, ImageFetcher fetcher, int width,
			String userid, boolean hasUserId) {
		this.context = con;
		this.item_width = width;
		this.userid = userid;
		this.mImageFetcher = fetcher;
		this.hasUserId = hasUserId;

		mInfos = new LinkedList<FoodOne>();
		mTotalInfos = new LinkedList<FoodOne>();

		tempImage = BitmapFactory.decodeResource(con.getResources(),
				R.drawable.empty_food_photo);
		tempWidth = tempImage.getWidth();
		tempHeight = tempImage.getHeight();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Standard view-holder reuse: child views are looked up once per inflated row and kept in
		// the tag.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.nearfood_main, null);

			holder.mImg = (ImageView) convertView.findViewById(R.id.news_pic);
			holder.mAuthorpicImg = (AsyncImageView) convertView
					.findViewById(R.id.author_pic);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.t_name);
			holder.mTipTv = (TextView) convertView.findViewById(R.id.t_tip);
			holder.mCollectBtn = (Button) convertView
					.findViewById(R.id.t_collect);
			holder.mRat = (RatingBar) convertView.findViewById(R.id.rating);
			holder.mlinRetlly = (RelativeLayout) convertView
					.findViewById(R.id.re_lin);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		foodOne = mInfos.get(position);
		// The default icon is set first so a recycled row doesn't show the previous row's author
		// picture while the new one loads.
		holder.mAuthorpicImg.setImageResource(R.drawable.default_z_icon);
		holder.mAuthorpicImg
				.asyncLoadBitmapFromUrl(this.context, foodOne.authorPic, 60,
						60);
		// 设置适应的图片宽和高,即listViewitem的宽度

		if (foodOne.getIwidth() > 0) {
			// The item's own size is used only when its width is positive; a zero width would
			// otherwise divide by zero in the height formula.
			tempWidth = foodOne.getIwidth();
			tempHeight = foodOne.getIheight();
		} else {
			tempWidth = tempImage.getWidth();
			tempHeight = tempImage.getHeight();
		}

		// 新高度=目标宽度/原图宽度*原图高度

		double height = (double) item_width / tempWidth * tempHeight;
		// 图片的布局参数
		holder.mImg.setLayoutParams(new RelativeLayout.LayoutParams(item_width,
				(int) height));
		// With item_width 300 and a 600x400 image, height = 300 / 600 * 400 = 200, so the image
		// view is 300x200 and this container is 300x260; the fetch below asks for 310 by 300.
		holder.mlinRetlly.setLayoutParams(new LinearLayout.LayoutParams(
				item_width, (int) height + 60));

		mImageFetcher.loadImage(foodOne.getImage(), holder.mImg,
				(int) height + 110, item_width);
		holder.mNameTv.setText(foodOne.getName());
		holder.mTipTv.setText(foodOne.getShopName());
		holder.mCollectBtn.setText(String.valueOf(foodOne.getKeepNum()));
		// The background is reset before the favourite check because a recycled button may still
		// show the collected state of another item.
		holder.mCollectBtn.setBackgroundResource(R.drawable.nearfood_collect_btna);
		if (mInfos.get(position).getIs_favorites() == 1) {
			holder.mCollectBtn
					.setBackgroundResource(R.drawable.nearfood_collect_btnb);
		}

		// level must be a numeric string; parseFloat throws NumberFormatException for null or
		// non-numeric values.
		holder.mRat.setRating(Float.parseFloat(foodOne.getLevel()));

		// Captured as finals so the listener keeps this row's values even after foodOne is
		// reassigned for other rows.
		final String food_id = foodOne.getID();
		final String image_id = foodOne.getImage_id();
		final int collect_id = position;
		holder.mCollectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags the collection screen to refresh, because this toggle changes the user's
				// collection.
				MyCollectActivity.needReload = true;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("index", "13");
				params.put("access_token", CommonUtil.ACCESS_TOKEN);
				if (hasUserId) {
					params.put("user_id", userid);
				} else {
					params.put("temp_user", userid);
				}
				params.put("food_id", food_id);
				params.put("image_id", image_id);

				CollectHandler handler = new CollectHandler();
				// The button, position and item travel with the request so the reply can update
				// exactly this row.
				NetTask netTask = new NetTask(context, handler,
						(Button) v, collect_id,
						mInfos.get(collect_id));
				netTask.go(params);
			}
		});

		return convertView;
	}

	private static class Holder {
		private ImageView mImg;
		private AsyncImageView mAuthorpicImg;
		private TextView mNameTv;
		private TextView mTipTv;
		private Button mCollectBtn;
		private RatingBar mRat;
		private RelativeLayout mlinRetlly;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int index) {
		return mInfos.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	// 加新的数据到集合头
	public void addItemLast() {
		// i counts moved items; bol stops the loop at 10.
		boolean bol = true;
		int i = 0;
		// Moves items from the backlog to the head of mInfos, one at a time, until 10 have moved
		// or the backlog is empty.
		while (mTotalInfos.size() >= 1 && bol == true) {
			// Each item goes to the head, so items end up in reverse backlog order: backlog a, b,
			// c makes mInfos start c, b, a.
			mInfos.addFirst(mTotalInfos.get(0));
			mTotalInfos.removeFirst();
			i++;
			if (i == 10) {
				bol = false;
			}
		}

	}

	// 加新的数据到集合尾
	public void addItemLast(List<FoodOne> datas) {

		// Appends at the tail without touching the backlog.
		mInfos.addAll(datas);

	}

	public void addItemTop(List<FoodOne> datas) {
		// The old list is cleared before the field is replaced, so anyone still holding the old
		// mInfos reference sees it empty.
		mInfos.clear();
		mInfos = new LinkedList<FoodOne>();
		mInfos.addAll(datas);
	}

	/**
	 * Created with the no-argument Handler constructor inside onClick, so it is bound to the UI
	 * thread's looper and may touch views directly.
	 */
	class CollectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only WHAT_SUCCESS is handled. favorite == 1 marks the item as collected and anything
			// else marks it as not collected. In both cases the button, the item and mInfos at
			// getPos() are updated.
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				// msg.obj must be a NearFoodCollectBean; any other object makes this cast throw.
				mCollectbean = (NearFoodCollectBean) msg.obj;
				int id = mCollectbean.getPos();
				int keepnum = mCollectbean.getKeepnum();
				int favorite = mCollectbean.getFavorite();
				if (favorite == 1) {
					mCollectbean.getCollect().setBackgroundResource(
							R.drawable.nearfood_collect_btnb);
					mCollectbean.getCollect().setText(
							String.valueOf(keepnum));
					mCollectbean.getFoodone().setKeepNum(keepnum);
					mCollectbean.getFoodone().setIs_favorites(1);
					// Writes the updated item back at the position captured when the button was
					// clicked.
					mInfos.set(id, mCollectbean.getFoodone());
					ShowToast.show(context, "收藏成功！");
				} else {
					mCollectbean.getCollect().setBackgroundResource(
							R.drawable.nearfood_collect_btna);
					mCollectbean.getCollect().setText(
							String.valueOf(keepnum));
					mCollectbean.getFoodone().setKeepNum(keepnum);
					mCollectbean.getFoodone().setIs_favorites(0);
					mInfos.set(id, mCollectbean.getFoodone());
					ShowToast.show(context, "取消收藏！");
				}
			}

		}
	}

}
