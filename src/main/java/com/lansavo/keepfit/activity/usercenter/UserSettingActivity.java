/*
 * Settings screen that shows the current account's nickname and icon in a header, sends taps on
 * its rows to the rating, account, feedback, more-apps and about screens, and offers a logout
 * button. onCreate binds the views, registers this activity as the one click listener for all of
 * them, then fills the header from SharedPreferenceUtill. onClick picks the action by view id. The
 * header contents and whether the logout button shows both depend on values stored in
 * SharedPreferenceUtill, which findView and onInitUserView initialise with this context before
 * reading.
 */
package com.lansavo.keepfit.activity.usercenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonService;
import com.lansavo.keepfit.util.InitService;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.view.AsyncImageView;
import com.lansavo.keepfit.view.HeadBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面
 *
 */
public class UserSettingActivity extends Activity implements InitService,View.OnClickListener {
	private Context context;
	private HeadBar headbar;
	private RelativeLayout mScoreRetlly,mAccountsetRetlly,mFeedbackRetlly,mAboutRetlly,mMoreRetlly;
	private AsyncImageView mAccountIcon;
	private TextView mAccountNameTv;
	private Button muploginBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		// Must be set before findView, which passes context to SharedPreferenceUtill.init.
		context = this;
		// findView must run first: setListener and onInitUserView use the views it binds and would
		// throw NullPointerException if they were still null.
		findView();
		setListener();
		onInitUserView();
	}

	@Override
	public void findView() {
		headbar = (HeadBar) findViewById(R.id.head_bar);
		
		mScoreRetlly= (RelativeLayout) findViewById(R.id.user_setting_score);			
		mAccountsetRetlly= (RelativeLayout) findViewById(R.id.user_setting_accountset);	
		mFeedbackRetlly= (RelativeLayout) findViewById(R.id.user_setting_feedback);		
		mAboutRetlly= (RelativeLayout) findViewById(R.id.user_setting_about);			
		mMoreRetlly= (RelativeLayout) findViewById(R.id.user_setting_more);
		mAccountIcon = (AsyncImageView) findViewById(R.id.account_icon);
		mAccountNameTv = (TextView) findViewById(R.id.account_name);
		muploginBtn = (Button) findViewById(R.id.user_setting_uplogin);
		// 未登录时隐藏登出按钮
		SharedPreferenceUtill.init(context);
		// The button's visibility is decided once, at creation: an empty stored user id hides the
		// logout button.
		if(SharedPreferenceUtill.getUserId().equals("")) {
			muploginBtn.setVisibility(Button.GONE);
		}
		
		headbar.setTitleTvString("设置");
		headbar.setBackBtnBg("返回");
	}

	@Override
	public void setListener() {
		mScoreRetlly.setOnClickListener(this);
		mAccountsetRetlly.setOnClickListener(this);
		mMoreRetlly.setOnClickListener(this);
		mAboutRetlly.setOnClickListener(this);
		mFeedbackRetlly.setOnClickListener(this);
		muploginBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves every row and the button; the view id picks the action, and an id
		// with no case reaches default and does nothing.
		switch (v.getId()) {
		case R.id.user_setting_score://评分
			onStartScore();			
			break;
		case R.id.user_setting_accountset://账户设置
			// Without a user id, this opens login and finishes this screen, so going back from
			// login does not return here; otherwise it opens the account screen on top of this
			// one.
			if(SharedPreferenceUtill.getUser_Id(context).equals("")) {
				Intent loginintent = new Intent(context,UserLoginActivity.class);
				startActivity(loginintent);
				finish();
			} else {
				Intent intent = new Intent(context, UserAccountActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.user_setting_feedback ://意见反馈
			Intent intent1 = new Intent(context, UserFeedBackActivity.class);
			startActivity(intent1);
			break;
		case R.id.user_setting_more://更多应用
			Intent intent3 = new Intent(context, UserMoreAppActivity.class);
			startActivity(intent3);
			break;
		case R.id.user_setting_about://关于
			Intent intent4 = new Intent(context, UserAboutActivity.class);
			startActivity(intent4);
			break;
		case R.id.user_setting_uplogin://登出
			// Logout clears the stored login and the cached UserId, then refreshes the user header
			// here and in the listener held by CommonService, when one is set.
			SharedPreferenceUtill.clearLogin();
			SharedPreferenceUtill.UserId = "";
			if(CommonService.userlistener != null) {
				CommonService.userlistener.onInitUserView();
			}
			onInitUserView();
			// Sets the static needReload flag on the upload and collect screens after logout.
			MyUploadActivity.needReload = true;
			MyCollectActivity.needReload = true;
			Toast.makeText(context, getResources().getString(R.string.unlogin_success_connect), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * MobclickAgent.onResume and onPause are called in pairs for each screen so the analytics
	 * library can time the visit.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 评分
	 */
	private void onStartScore() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ShowToast.show(context, "您还没有安装应用市场");
		}
	}

	/**
	 * Fills the header: an empty pid shows the placeholder nickname and default icon, otherwise
	 * the stored nickname and an icon loaded from the stored URL at 40 by 40. onClick calls this
	 * again after logout so the header is redrawn from whatever clearLogin leaves stored.
	 */
	public void onInitUserView() {
		SharedPreferenceUtill.init(context);
		if(SharedPreferenceUtill.getPid().equals("")){
			mAccountNameTv.setText("昵称");
			mAccountIcon.setImageResource(R.drawable.default_s_icon);
		}else{
			mAccountNameTv.setText(SharedPreferenceUtill.getNickname());
			mAccountIcon.asyncLoadBitmapFromUrl(context, SharedPreferenceUtill.getIconUrl(), 40, 40);	
		}	
	}
}
