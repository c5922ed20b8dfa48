/*
 * Sends a feedback text and an optional contact to the server, and closes on success. The submit
 * button needs non-empty trimmed content. It tags the request with the signed-in user id, or with
 * the temp id for a guest, and shows a progress dialog. FeedBackHandler hides the dialog and then
 * either finishes the screen or leaves the text in place for another try.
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
import android.widget.Toast;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.NetTask;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.util.StringUtils;
import com.lansavo.keepfit.view.HeadBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 意见反馈。
 */
public class UserFeedBackActivity extends Activity {
	private Context context;
	private HeadBar headbar;
	private EditText mContentEt, mContactEt;
	private Button mSubmitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback_main);
		context = this;
		headbar = (HeadBar) findViewById(R.id.head_bar);
		headbar.setTitleTvString("意见反馈");
		headbar.setBackBtnBg(getResources().getString(R.string.tv_return));
		mContentEt = (EditText) findViewById(R.id.edit_content);
		mContactEt = (EditText) findViewById(R.id.edit_contact);
		mSubmitBtn = (Button) findViewById(R.id.submit);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mContentEt.getText().toString().trim();
				if (StringUtils.isEmpty(content)) {
					ShowToast.show(context, "请输入反馈内容");
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				// Index 11 stores the feedback when content is sent.
				params.put("index", "11");
				params.put("content", content);
				// The contact is optional and is sent as an empty string when left blank.
				params.put("contact", mContactEt.getText().toString().trim());
				SharedPreferenceUtill.init(context);
				String user_id = SharedPreferenceUtill.getUser_Id(context);
				// A guest is known by an empty stored user id; the request then carries temp_user
				// instead of user_id, matching MyUploadActivity.getData.
				if (user_id.equals("")) {
					params.put("temp_user", SharedPreferenceUtill.getTempId(context));
				} else {
					params.put("user_id", user_id);
				}
				params.put("access_token", CommonUtil.ACCESS_TOKEN);
				NetTask netTask = new NetTask(context, new FeedBackHandler());
				netTask.go(params);
				ShowToast.showProgress(context, "");
			}
		});
	}

	class FeedBackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before the switch, so every answer closes it, including codes
			// not listed below.
			ShowToast.dimissProgress();
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:
				Toast.makeText(context, getResources().getString(R.string.send_sucess), Toast.LENGTH_SHORT).show();
				// Finishing only on success keeps the typed text when sending fails.
				finish();
				break;
			case NetTask.WHAT_NONET:
			// No network, a failed request and a timeout all show the same send-failed text, where
			// the other screens show three separate messages.
			case NetTask.WHAT_FAIL:
			case NetTask.WHAT_OUTTIME:
				Toast.makeText(context, getResources().getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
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
