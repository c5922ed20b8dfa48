/*
 * Turns a LinearLayout into a paged, side-scrolling container. onMeasure gives each child the
 * container's full size when both size modes are bounded, so each child fills one page, and the
 * horizontal scroll offset decides which page shows. When touch is enabled, dispatchTouchEvent
 * feeds each event to a GestureDetector: a fast, long fling moves one page, and any other release
 * snaps to the nearest page. scrollToScreen animates through the Scroller, which computeScroll
 * advances on each redraw, while setToScreen jumps at once. Both record the new index and tell the
 * optional callback.
 */
package com.lansavo.keepfit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MyViewFlipper extends LinearLayout {
	/**
	 * While false, events go through normal dispatch, so children get touches and swipes never
	 * change the page.
	 */
	private boolean touchEnable = false;

	public void setTouchEnable(boolean enable) {
		touchEnable = enable;
	}
	private Scroller scroller;
	/**
	 * Holds the page last asked for, not the page on screen: scrollToScreen sets it before the
	 * animation ends.
	 */
	private int currentScreenIndex;
	private GestureDetector gestureDetector;
	/**
	 * Set by onFling when it starts a page change, so that the ACTION_UP ending the same gesture
	 * skips snapToDestination. It is cleared on every ACTION_UP.
	 */
	private boolean fling;

	public MyViewFlipper(Context context) {
		this(context, null);
	}

	public int getCurrentIndex() {
		return currentScreenIndex;
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(final Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Both tests must pass: speed above the platform's scaled minimum fling velocity,
				// and more than 85 pixels of horizontal travel between the down and up events.
				if (((Math.abs(velocityX) > ViewConfiguration.get(context).getScaledMinimumFlingVelocity())
				&&(Math.abs(e1.getX()-e2.getX())>85))) {						
					// Positive velocityX means a rightward swipe, which shows the previous page.
					// The index bounds keep it within 0 and the last child.
					if (velocityX > 0 && currentScreenIndex > 0) { // 用户向右拖动，显示左边一页
						fling = true;
						System.out.println("#############################");
						scrollToScreen(currentScreenIndex - 1);
					}
					else if (velocityX < 0 && currentScreenIndex < getChildCount() - 1) { // 用户向左拖动，显示右边一页
						fling = true;
						scrollToScreen(currentScreenIndex + 1);
					}
				}
				return true;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int nWidth = MeasureSpec.getSize(widthMeasureSpec);
		int nWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int nHeight = MeasureSpec.getSize(heightMeasureSpec);
		int nHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		// If either mode is UNSPECIFIED, the children keep the sizes that super.onMeasure gave
		// them.
		if ((nWidthMode != MeasureSpec.UNSPECIFIED) && (nHeightMode != MeasureSpec.UNSPECIFIED)) {
			int nTotalChild = getChildCount();
			for (int i = 0; i < nTotalChild; i++) {
				View localView = getChildAt(i);
				int width = MeasureSpec.makeMeasureSpec(nWidth, MeasureSpec.EXACTLY);
				int height = MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY);
				localView.measure(width, height);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs. Each postInvalidate causes
		// another draw and another computeScroll call, until it ends. Vertical scroll is always
		// forced to 0.
		if (scroller.computeScrollOffset()) {
			this.scrollTo(scroller.getCurrX(), 0);
			this.postInvalidate();
		}
	}

	public interface ScrollToScreenCallback {
		public void callback(int whichScreen);
	}

	private ScrollToScreenCallback scrollToScreenCallback;

	public void setScrollToScreenCallback(ScrollToScreenCallback scrollToScreenCallback) {
		this.scrollToScreenCallback = scrollToScreenCallback;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!touchEnable)
			return super.dispatchTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// A release with no page-changing fling settles on whichever page covers most of the
			// view.
			if (!fling)
				snapToDestination();
			fling = false;
			break;
		}
		// Returning true consumes every event without calling super, so while touch is enabled the
		// children get no touch events.
		return true;
	}

	public void scrollToScreen(int whichScreen) {
		// Drops focus only when it sits in the page being left, and only when the page actually
		// changes.
		if (getFocusedChild() != null && whichScreen != currentScreenIndex && getFocusedChild() == getChildAt(currentScreenIndex)) {
			getFocusedChild().clearFocus();
		}
		// whichScreen is not range-checked here: onFling keeps it within 0 to childCount-1, and
		// snapToDestination derives it from the current offset.
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// The duration is 0.6 ms per pixel moved: with a width of 480, going from page 0 to page 1
		// gives a delta of 480 and 288 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, (int) (Math.abs(delta) * 0.6));
		invalidate();
		// The index and the callback are updated right away, before the animation has run.
		currentScreenIndex = whichScreen;
		if (scrollToScreenCallback != null) {
			scrollToScreenCallback.callback(currentScreenIndex);
		}
	}

	public void setToScreen(int whichScreen) {
		if (getFocusedChild() != null && whichScreen != currentScreenIndex && getFocusedChild() == getChildAt(currentScreenIndex)) {
			getFocusedChild().clearFocus();
		}
		final int newX = whichScreen * getWidth();
		scrollTo(newX, 0);
		currentScreenIndex = whichScreen;
		if (scrollToScreenCallback != null) {
			scrollToScreenCallback.callback(currentScreenIndex);
		}
	}

	private void snapToDestination() {
		// Rounds to the nearest page. With a width of 480, a scrollX of 250 gives (250+240)/480 =
		// 1, and a scrollX of 230 gives 470/480 = 0.
		this.scrollToScreen((getScrollX() + (getWidth() / 2)) / getWidth());
	}
}
