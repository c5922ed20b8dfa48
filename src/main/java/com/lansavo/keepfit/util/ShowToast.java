package com.lansavo.keepfit.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息和等待框
 */
public class ShowToast {

	private static ProgressDialog mProgress;

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 同一时间只有一个等待框, 新的替换旧的
	public static void showProgress(Context context, String text) {
		dimissProgress();
		mProgress = new ProgressDialog(context);
		mProgress.setMessage(text);
		mProgress.show();
	}

	public static void dimissProgress() {
		if (mProgress != null) {
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
			mProgress = null;
		}
	}
}
