/*
 * A fixed about screen: it inflates the about layout, sets the head bar's title and back label,
 * and reports resume and pause to the Umeng analytics agent.
 */
package com.lansavo.keepfit.activity.usercenter;

import android.app.Activity;
import android.os.Bundle;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.view.HeadBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于。
 */
public class UserAboutActivity extends Activity {
	private HeadBar headbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_about_main);
		headbar = (HeadBar) findViewById(R.id.head_bar);
		headbar.setTitleTvString("关于");
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));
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
