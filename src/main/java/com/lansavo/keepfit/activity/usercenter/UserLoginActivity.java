/*
 * Signs the user in with a QQ or Sina Weibo account through PlatformLogin, then binds that account
 * to a server user. onClick starts authorisation for the tapped platform. loginListener receives
 * the platform id, nickname and avatar and posts them, with the guest temp id, through NetTask.
 * LoginHandler saves the returned login, flags both list pages of the user center for reload,
 * refreshes the registered user view and closes this screen. Failures only show a toast and leave
 * the user signed out.
 */
package com.lansavo.keepfit.activity.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonService;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.view.HeadBar;
import com.lansavo.keepfit.vo.LoginList;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import social.login.PlatformLogin;

/**
 * 登录：用 QQ 或新浪微博账号登录，绑定到服务器上的用户。
 */
public class UserLoginActivity extends Activity implements View.OnClickListener {
	private Context context;
	private HeadBar headbar;
	private Button mQQBtn, mSinaBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_main);
		context = this;
		headbar = (HeadBar) findViewById(R.id.head_bar);
		headbar.setTitleTvString("登录");
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));
		mQQBtn = (Button) findViewById(R.id.qq);
		mSinaBtn = (Button) findViewById(R.id.sina);
		mQQBtn.setOnClickListener(this);
		mSinaBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq:
			PlatformLogin.authorize(context, PlatformLogin.QQ, loginListener);
			break;
		case R.id.sina:
			PlatformLogin.authorize(context, PlatformLogin.SINA, loginListener);
			break;
		}
	}

	/**
	 * Shared by both buttons; the platform argument tells which account answered.
	 */
	PlatformLogin.Listener loginListener = new PlatformLogin.Listener() {
		@Override
		public void onComplete(String platform, String pid, String nickname, String avatarUrl) {
			HashMap<String, String> params = new HashMap<String, String>();
			// Index 21 binds the platform account (type 1 QQ, 2 Sina Weibo) to a user; the guest's
			// temp_user goes along so its uploads and favourites move to that user.
			params.put("index", "21");
			params.put("pid", pid);
			// Only QQ maps to 1; every other platform string is sent as 2.
			params.put("type", PlatformLogin.QQ.equals(platform) ? "1" : "2");
			params.put("NickName", nickname);
			params.put("headimg", avatarUrl);
			SharedPreferenceUtill.init(context);
			params.put("temp_user", SharedPreferenceUtill.getTempId(context));
			params.put("access_token", CommonUtil.ACCESS_TOKEN);
			NetTask netTask = new NetTask(context, new LoginHandler());
			netTask.go(params);
			// The progress dialog appears after the request starts, and LoginHandler closes it on
			// every answer.
			ShowToast.showProgress(context, "正在登录...");
		}

		@Override
		public void onCancel(String platform) {
			// Cancelling sends nothing and keeps the screen open so the user can choose again.
			ShowToast.show(context, "登录已取消，仍未登录");
		}
	};

	class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ShowToast.dimissProgress();
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				LoginList loginList = (LoginList) msg.obj;
				// Replaces the stored login, which UserAccountActivity later reads through
				// getLogin.
				SharedPreferenceUtill.saveLogin(loginList.getLoginBean());
				// The lists belong to the account now, so both pages load again.
				MyUploadActivity.needReload = true;
				MyCollectActivity.needReload = true;
				// UserMainActivity.onCreate registers this listener; until some screen registers
				// one it is null, and only the preferences change.
				if (CommonService.userlistener != null) {
					CommonService.userlistener.onInitUserView();
				}
				Toast.makeText(context, getResources().getString(R.string.login_success_connect), Toast.LENGTH_SHORT).show();
				finish();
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
