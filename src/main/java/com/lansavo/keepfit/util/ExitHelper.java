package com.lansavo.keepfit.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.lansavo.keepfit.activity.R;

/**
 * 再按一次返回键退出: 第一次提示, 两秒内再按就关闭界面
 */
public class ExitHelper {

	private static final long EXIT_TIME = 2000;

	// 上一次按返回键的界面和时间
	private static Activity mActivity;
	private static long mPressTime;

	public static boolean checkExit(Activity activity, int keyCode) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		long now = SystemClock.uptimeMillis();
		if (activity != mActivity || now - mPressTime > EXIT_TIME) {
			mActivity = activity;
			mPressTime = now;
			ShowToast.show(activity, activity.getString(R.string.tips_exit_app));
		} else {
			mActivity = null;
			activity.finish();
		}
		return true;
	}

	public static boolean checkExit(Activity activity, int keyCode, KeyEvent event) {
		return checkExit(activity, keyCode);
	}
}
