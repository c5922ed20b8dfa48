/*
 * User center tab: a header with the account name and avatar, a settings button, and two pages,
 * the shares list and the favourites list, hosted as embedded activities in a MyViewFlipper.
 * onCreate turns both page activities into views, registers this screen as CommonService's user
 * listener and fills the header. showPage switches the flipper, colours the tab buttons and asks
 * the page shown to load if its needReload flag is set. onResume repeats this for the current
 * page.
 */
package com.lansavo.keepfit.activity.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansavo.keepfit.activity.BaseActivityGroup;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonService;
import com.lansavo.keepfit.view.AsyncImageView;
import com.lansavo.keepfit.view.MyViewFlipper;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心：头像、昵称、设置，"我的分享"和"我的收藏"两页。
 */
public class UserMainActivity extends BaseActivityGroup implements CommonService.UserListener, View.OnClickListener {
	private Context context;
	private AsyncImageView mAccountIcon;
	private TextView mAccountNameTv;
	private Button mSettingBtn, mUploadTabBtn, mCollectTabBtn;
	private MyViewFlipper mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_main);
		context = this;
		mAccountIcon = (AsyncImageView) findViewById(R.id.account_icon);
		mAccountNameTv = (TextView) findViewById(R.id.account_name);
		mSettingBtn = (Button) findViewById(R.id.btn);
		mUploadTabBtn = (Button) findViewById(R.id.myupload_tab);
		mCollectTabBtn = (Button) findViewById(R.id.mycollect_tab);
		mContent = (MyViewFlipper) findViewById(R.id.main_content);
		mSettingBtn.setOnClickListener(this);
		mUploadTabBtn.setOnClickListener(this);
		mCollectTabBtn.setOnClickListener(this);

		// The order in which pages are added fixes their indexes, 0 for shares and 1 for
		// favourites, which showPage and the tab buttons rely on.
		mContent.addView(activityToView(MyUploadActivity.class));
		mContent.addView(activityToView(MyCollectActivity.class));
		// Registering here lets UserLoginActivity refresh this header after a login without
		// restarting the screen.
		CommonService.setUserListener(this);
		onInitUserView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			startActivity(new Intent(context, UserSettingActivity.class));
			break;
		case R.id.myupload_tab:
			showPage(0);
			break;
		case R.id.mycollect_tab:
			showPage(1);
			break;
		}
	}

	/**
	 * Shows a page and lets it load (its needReload set by login, logout, uploads or favourites). The
	 * pages run under their class's simple name (BaseActivityGroup.activityToView).
	 */
	private void showPage(int index) {
		mContent.setToScreen(index);
		// Only the tab for index is orange: with index 1 the shares tab turns black and the
		// favourites tab turns orange.
		mUploadTabBtn.setTextColor(getResources().getColor(index == 0 ? R.color.orange : R.color.text_color_black));
		mCollectTabBtn.setTextColor(getResources().getColor(index == 1 ? R.color.orange : R.color.text_color_black));
		if (index == 0) {
			((MyUploadActivity) activityManager.getActivity("MyUploadActivity")).onShowPage();
		} else {
			((MyCollectActivity) activityManager.getActivity("MyCollectActivity")).onShowPage();
		}
	}

	/**
	 * Same as UserSettingActivity.onInitUserView: with no pid the placeholder name and icon.
	 */
	@Override
	public void onInitUserView() {
		SharedPreferenceUtill.init(context);
		if (SharedPreferenceUtill.getPid().equals("")) {
			mAccountNameTv.setText("昵称");
			mAccountIcon.setImageResource(R.drawable.default_s_icon);
		} else {
			mAccountNameTv.setText(SharedPreferenceUtill.getNickname());
			// No placeholder is set before the download, so the previous icon stays until the
			// avatar arrives.
			mAccountIcon.asyncLoadBitmapFromUrl(context, SharedPreferenceUtill.getIconUrl(), 40, 40);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from login, logout or another tab: the page in view loads again if it must.
		showPage(mContent.getCurrentIndex());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
