package com.lansavo.keepfit.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavo.keepfit.activity.R;

/**
 * Title bar shared by the screens: a back button, a title or the two near-food/near-shop tabs,
 * and an "other" button on the right. Both buttons stay hidden until a text is given.
 */
public class HeadBar extends LinearLayout {
	private Button mBackBtn;
	private TextView mTitleTv;
	private Button mOtherBtn;
	private LinearLayout mTabLinely;
	private Button mNearFoodBtn;
	private Button mNearShopBtn;

	public HeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.head_view, this, true);
		mBackBtn = (Button) findViewById(R.id.tbBackBtn);
		mTitleTv = (TextView) findViewById(R.id.tbTitleTv);
		mOtherBtn = (Button) findViewById(R.id.tbOtherBtn);
		mTabLinely = (LinearLayout) findViewById(R.id.head_tab);
		mNearFoodBtn = (Button) findViewById(R.id.tabNearFood);
		mNearShopBtn = (Button) findViewById(R.id.tabNearShop);
		// Back closes the hosting screen until a screen sets its own listener.
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}

	public void setTitleTvString(String title) {
		mTitleTv.setText(title);
	}

	public void setBackBtnBg(String text) {
		mBackBtn.setText(text);
		mBackBtn.setVisibility(View.VISIBLE);
	}

	public void setBackBtnListener(View.OnClickListener listener) {
		mBackBtn.setOnClickListener(listener);
	}

	public void setOtherBtnBg(String text) {
		mOtherBtn.setText(text);
		mOtherBtn.setVisibility(View.VISIBLE);
	}

	public void setOtherBtnAction(View.OnClickListener listener) {
		mOtherBtn.setOnClickListener(listener);
	}

	public void setOtherBtnDisable() {
		mOtherBtn.setEnabled(false);
	}

	public void setOtherBtnAble() {
		mOtherBtn.setEnabled(true);
	}

	public void setOtherBtnGone() {
		mOtherBtn.setVisibility(View.GONE);
	}

	/**
	 * Only the main screen's bar has tab actions; it starts on the near-food tab, so the tabs show.
	 */
	public void setTabBtnAction(View.OnClickListener listener) {
		mNearFoodBtn.setOnClickListener(listener);
		mNearShopBtn.setOnClickListener(listener);
		setTabView(true);
	}

	/**
	 * true shows the two tab buttons in place of the title (near-food tab), false the title.
	 */
	public void setTabView(boolean show) {
		if (show) {
			mTabLinely.setVisibility(View.VISIBLE);
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTabLinely.setVisibility(View.GONE);
			mTitleTv.setVisibility(View.VISIBLE);
		}
	}
}
