/*
 * Lists the current user's shared foods from the server inside a page of UserMainActivity, and is
 * also the base of the favourites page, which overrides getTipsId, getType and getAdapter. The
 * list is fetched only when onShowPage finds the static needReload flag set, so other screens ask
 * for a refresh by setting it. getData picks the signed-in id or the guest temp id and sends the
 * request through NetTask. ListHandler then builds the adapter from the answer and shows the
 * empty-list tips. Tapping a row opens that food's detail screen.
 */
package com.lansavo.keepfit.activity.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.nearfood.NearFoodInfoActivity;
import com.lansavo.keepfit.adapter.MyUploadAdapter;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.vo.UserMyUploadBean;
import com.lansavo.keepfit.vo.UserMyUploadList;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 我的分享：UserMainActivity 的第一页。
 */
public class MyUploadActivity extends Activity {
	/**
	 * Reload on the next show; set by uploads, login and logout.
	 */
	public static boolean needReload = true;
	/**
	 * Window used for the adapter, toasts and starting activities: the parent group when embedded,
	 * otherwise this activity.
	 */
	protected Context context;
	private ListView mListView;
	private LinearLayout mTipsLinly;
	/**
	 * Filled by getData with the signed-in user id, or with the guest temp id when hasUserId is
	 * false, and then passed to the adapter.
	 */
	protected String user_id;
	protected boolean hasUserId;
	/**
	 * Null until the first successful load; the item click listener reads its rows from it.
	 */
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myupload_main);
		// Embedded in UserMainActivity, itself a tab: the adapter's delete dialog and progress
		// need the group's window, not this page's.
		context = getParent() == null ? this : getParent();
		mListView = (ListView) findViewById(R.id.listview);
		mTipsLinly = (LinearLayout) findViewById(getTipsId());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserMyUploadBean bean = (UserMyUploadBean) mAdapter.getItem(position);
				Intent intent = new Intent(context, NearFoodInfoActivity.class);
				intent.putExtra("food_id", bean.getFood_id());
				intent.putExtra("image_id", bean.getImage_id());
				intent.putExtra("shop_id", bean.getShop_id());
				intent.putExtra("title", bean.getFood_name());
				startActivity(intent);
			}
		});
	}

	/**
	 * UserMainActivity calls this each time it shows this page: the list loads when needReload is set.
	 */
	public void onShowPage() {
		// The flag is cleared before the load starts, so a failed request is not retried until
		// something sets needReload again.
		if (needReload) {
			needReload = false;
			getData();
		}
	}

	protected int getTipsId() {
		return R.id.lin_tips;
	}

	// 1: 我的分享, 2: 我的收藏
	protected String getType() {
		return "1";
	}

	protected BaseAdapter getAdapter(List<UserMyUploadBean> list) {
		return new MyUploadAdapter(context, list, user_id, hasUserId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Index 16 lists the user's uploads (type 1) or favourites (type 2).
		params.put("index", "16");
		params.put("type", getType());
		SharedPreferenceUtill.init(context);
		// A signed-in user is sent as user_id, a guest as temp_user; the adapter's delete does the same.
		user_id = SharedPreferenceUtill.getUser_Id(context);
		hasUserId = !user_id.equals("");
		if (hasUserId) {
			params.put("user_id", user_id);
		} else {
			user_id = SharedPreferenceUtill.getTempId(context);
			params.put("temp_user", user_id);
		}
		params.put("access_token", CommonUtil.ACCESS_TOKEN);
		NetTask netTask = new NetTask(context, new ListHandler());
		netTask.go(params);
	}

	class ListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				UserMyUploadList uploadList = (UserMyUploadList) msg.obj;
				// Each load builds a new adapter that replaces the old one, so the ListView shows
				// only the latest answer.
				mAdapter = getAdapter(uploadList.getMyUploadList());
				mListView.setAdapter(mAdapter);
				// The tips view shows only for an empty list and is hidden otherwise, so a reload
				// that finds items also hides tips left over from an earlier empty answer.
				mTipsLinly.setVisibility(uploadList.getMyUploadList().size() == 0 ? View.VISIBLE : View.GONE);
				break;
			case NetTask.WHAT_NONET:
				Toast.makeText(context, getResources().getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_FAIL:
				Toast.makeText(context, getResources().getString(R.string.fail_connect), Toast.LENGTH_SHORT).show();
				break;
			case NetTask.WHAT_OUTTIME:
				Toast.makeText(context, getResources().getString(R.string.out_connect), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
