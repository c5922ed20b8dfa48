/*
 * Lets the user edit sex, age, height and weight, and saves them on the server and in local
 * preferences. onCreate fills the form from the LoginBean that SharedPreferenceUtill stores and
 * starts loading the avatar. The submit button checks that all four fields are filled, sends them
 * with the signed-in user id and shows a progress dialog. UserInfoHandler closes the dialog and,
 * only on success, writes the submitted values into the same LoginBean and saves it, so the local
 * copy changes only after the server accepts them.
 */
package com.lansavo.keepfit.activity.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.util.StringUtils;
import com.lansavo.keepfit.view.AsyncImageView;
import com.lansavo.keepfit.view.HeadBar;
import com.lansavo.keepfit.vo.LoginBean;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 账户设置：头像、昵称，性别、年龄、身高、体重。
 */
public class UserAccountActivity extends Activity {
	private Context context;
	private HeadBar headbar;
	private AsyncImageView mAccountIcon;
	private TextView mAccountNameTv;
	private EditText mSexEt, mAgeEt, mHeightEt, mWeightEt;
	private Button mSubmitBtn;
	/**
	 * Read once in onCreate and updated in place on success; it is saved whole, so its other
	 * fields keep the values read at the start.
	 */
	private LoginBean login;
	/**
	 * Read at submit time and kept for the handler, which stores these rather than the current
	 * field text; a second submit before the answer arrives overwrites them.
	 */
	private String sex, age, height, weight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account_main);
		context = this;
		headbar = (HeadBar) findViewById(R.id.head_bar);
		headbar.setTitleTvString("账户设置");
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));
		mAccountIcon = (AsyncImageView) findViewById(R.id.account_icon);
		mAccountNameTv = (TextView) findViewById(R.id.account_name);
		mSexEt = (EditText) findViewById(R.id.edit_sex);
		mAgeEt = (EditText) findViewById(R.id.edit_age);
		mHeightEt = (EditText) findViewById(R.id.edit_height);
		mWeightEt = (EditText) findViewById(R.id.edit_weight);
		mSubmitBtn = (Button) findViewById(R.id.submit);

		SharedPreferenceUtill.init(context);
		login = SharedPreferenceUtill.getLogin();
		mAccountNameTv.setText(login.getNickName());
		// The placeholder is set first, so the default icon shows until the download sets the
		// avatar.
		mAccountIcon.setImageResource(R.drawable.default_s_icon);
		mAccountIcon.asyncLoadBitmapFromUrl(context, login.getHeadimg(), 40, 40);
		// sex is an int in the bean, so String.valueOf turns it into text for the field; an
		// untouched form sends it back as the same digits.
		mSexEt.setText(String.valueOf(login.getSex()));
		mAgeEt.setText(login.getAge());
		mHeightEt.setText(login.getHeight());
		mWeightEt.setText(login.getWeight());

		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = mSexEt.getText().toString().trim();
				age = mAgeEt.getText().toString().trim();
				height = mHeightEt.getText().toString().trim();
				weight = mWeightEt.getText().toString().trim();
				// sex is kept as a number, so an empty field is not sent.
				if (StringUtils.isEmpty(sex) || StringUtils.isEmpty(age) || StringUtils.isEmpty(height)
						|| StringUtils.isEmpty(weight)) {
					ShowToast.show(context, "请填写完整");
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("index", "20");
				params.put("user_id", SharedPreferenceUtill.getUser_Id(context));
				params.put("sex", sex);
				params.put("age", age);
				params.put("height", height);
				params.put("weight", weight);
				params.put("access_token", CommonUtil.ACCESS_TOKEN);
				NetTask netTask = new NetTask(context, new UserInfoHandler());
				netTask.go(params);
				ShowToast.showProgress(context, "");
			}
		});
	}

	class UserInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ShowToast.dimissProgress();
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				// Integer.parseInt throws NumberFormatException if the sex field held anything but
				// an integer, because the submit check only tests for emptiness.
				login.setSex(Integer.parseInt(sex));
				login.setAge(age);
				login.setHeight(height);
				login.setWeight(weight);
				SharedPreferenceUtill.saveLogin(login);
				ShowToast.show(context, "保存成功");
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
