package com.lansavo.keepfit.util;

import com.lansavo.keepfit.vo.NearFoodCollectBean;

/**
 * 界面之间的回调, 各界面把自己注册到这里
 */
public class CommonService {

	public interface NearFoodTabListener {
		public void onInitView();
	}

	public interface CollectListener {
		public void onSartCollect(NearFoodCollectBean b, int collect_id);
	}

	public interface UserListener {
		public void onInitUserView();
	}

	public static NearFoodTabListener tablistener;
	public static CollectListener collectlistener;
	public static UserListener userlistener;

	public static void setNearFoodTabListener(NearFoodTabListener listener) {
		tablistener = listener;
	}

	public static void setCollectListener(CollectListener listener) {
		collectlistener = listener;
	}

	public static void setUserListener(UserListener listener) {
		userlistener = listener;
	}
}
