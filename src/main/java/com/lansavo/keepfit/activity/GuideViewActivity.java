package com.lansavo.keepfit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lansavo.keepfit.view.MyViewFlipper;
import com.umeng.analytics.MobclickAgent;

/**
 * 引导页：首次启动时显示 guide1-guide3，翻过最后一页后关闭，回到主界面。
 */
public class GuideViewActivity extends Activity {
	private MyViewFlipper mGuidePages;
	private boolean downOnLast;
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideview);
		mGuidePages = (MyViewFlipper) findViewById(R.id.guidePages);
		mGuidePages.setTouchEnable(true);
	}

	/**
	 * A tap or a leftward swipe that starts on the last page goes past it and closes the guide;
	 * the other gestures page as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Read on every event, so the finger must also lift with the last page still showing.
		boolean onLast = mGuidePages.getCurrentIndex() == mGuidePages.getChildCount() - 1;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downOnLast = onLast;
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A tap has no movement and passes this test like a leftward swipe does. A rightward
			// swipe fails it and goes to the flipper to page back.
			if (downOnLast && onLast && ev.getX() <= downX) {
				finish();
				// Returning true skips super, so the flipper never gets this up event.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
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
