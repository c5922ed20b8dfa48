/*
 * Shows a list of apps fetched from the server; each row has an icon, a name, a description and a
 * button that opens the app's download address. onCreate sends the request at once and shows a
 * progress dialog. MoreAppHandler closes the dialog and, on success, sets a MoreAppAdapter over
 * the returned list, while failures only show a toast and leave the list empty. The adapter is an
 * inner class, so it can use the activity's context and startActivity.
 */
package com.lansavo.keepfit.activity.usercenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.view.AsyncImageView;
import com.lansavo.keepfit.view.HeadBar;
import com.lansavo.keepfit.vo.MoreAppBean;
import com.lansavo.keepfit.vo.MoreAppList;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 更多应用：服务器推荐的应用，点下载打开下载地址。
 */
public class UserMoreAppActivity extends Activity {
	private Context context;
	private HeadBar headbar;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_more_main);
		context = this;
		headbar = (HeadBar) findViewById(R.id.head_bar);
		headbar.setTitleTvString("更多应用");
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));
		mListView = (ListView) findViewById(R.id.listview);

		HashMap<String, String> params = new HashMap<String, String>();
		// Index 11 without content only answers the list of apps.
		params.put("index", "11");
		params.put("access_token", CommonUtil.ACCESS_TOKEN);
		NetTask netTask = new NetTask(context, new MoreAppHandler());
		netTask.go(params);
		ShowToast.showProgress(context, "");
	}

	/**
	 * Created on the main thread in onCreate, so handleMessage runs there and may update the
	 * ListView.
	 */
	class MoreAppHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ShowToast.dimissProgress();
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				MoreAppList moreAppList = (MoreAppList) msg.obj;
				mListView.setAdapter(new MoreAppAdapter(moreAppList.getMoreList()));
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

	class MoreAppAdapter extends BaseAdapter {
		/**
		 * The list from the server answer, read directly by getCount and getView.
		 */
		private List<MoreAppBean> list;

		MoreAppAdapter(List<MoreAppBean> list) {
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
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they come, so every field, including the icon
			// placeholder and the click listener, is set again below for the new position.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.user_more_app_listview_item, null);
			}
			// final so the click listener captures this row's bean; each bind attaches a new
			// listener, so a recycled button opens the current app's address.
			final MoreAppBean bean = list.get(position);
			AsyncImageView icon = (AsyncImageView) convertView.findViewById(R.id.icon);
			// Resetting to the placeholder keeps a recycled row from showing the previous app's
			// icon while the new one loads.
			icon.setImageResource(R.drawable.default_s_icon);
			icon.asyncLoadBitmapFromUrl(context, bean.getImage(), 60, 60);
			((TextView) convertView.findViewById(R.id.t_name)).setText(bean.getName());
			((TextView) convertView.findViewById(R.id.t_description)).setText(bean.getDescription());
			((Button) convertView.findViewById(R.id.btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// ACTION_VIEW on the parsed address needs an installed app that handles
						// it; without one, startActivity throws ActivityNotFoundException, which
						// becomes a toast.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getDownload())));
					} catch (ActivityNotFoundException e) {
						ShowToast.show(context, "没有可以打开下载地址的应用");
					}
				}
			});
			return convertView;
		}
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
