package com.lansavo.keepfit.activity.usercenter;

import android.widget.BaseAdapter;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.adapter.MyCollectAdapter;
import com.lansavo.keepfit.vo.UserMyUploadBean;

import java.util.List;

/**
 * 我的收藏：UserMainActivity 的第二页, 和我的分享一样, 只是列表和提示不同。
 */
public class MyCollectActivity extends MyUploadActivity {
	/**
	 * Reload on the next show; set by favourite changes, login and logout.
	 */
	public static boolean needReload = true;

	@Override
	public void onShowPage() {
		// Overridden because the inherited onShowPage reads MyUploadActivity.needReload. This
		// class's static field hides that one, so each page keeps its own flag.
		if (needReload) {
			needReload = false;
			getData();
		}
	}

	@Override
	protected int getTipsId() {
		return R.id.lin_collect_tips;
	}

	@Override
	protected String getType() {
		// Type 2 asks index 16 for favourites.
		return "2";
	}

	@Override
	protected BaseAdapter getAdapter(List<UserMyUploadBean> list) {
		// user_id and hasUserId are set by getData before any reply arrives.
		return new MyCollectAdapter(context, list, user_id, hasUserId);
	}
}
