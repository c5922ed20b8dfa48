// Stand-in for the Umeng analytics SDK, which no registry serves: the screens report their
// resume/pause to it; the stand-in records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
