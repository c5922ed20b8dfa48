package com.lansavo.keepfit.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansavo.keepfit.vo.LoginBean;

import java.util.UUID;

/**
 * 本地保存的用户信息: 登录的用户(user_id, pid, 昵称, 头像...), 未登录用户的临时ID, 是否第一次启动.
 * 先调 init(Context) 初始化.
 */
public class SharedPreferenceUtill {

	private static final String NAME = "keepfit";

	private static final String HAS_LOGIN = "hasLogin";
	private static final String TEMP_ID = "temp_id";
	private static final String USER_ID = "user_id";
	private static final String PID = "pid";
	private static final String NICKNAME = "NickName";
	private static final String HEADIMG = "headimg";
	private static final String SEX = "sex";
	private static final String AGE = "age";
	private static final String HEIGHT = "height";
	private static final String WEIGHT = "weight";

	private static SharedPreferences sp;

	public static String UserId = "";

	public static void init(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	// 是否已经启动过(引导页只显示一次)
	public static boolean hasLaunched() {
		return sp.getBoolean(HAS_LOGIN, false);
	}

	public static void setLaunched() {
		sp.edit().putBoolean(HAS_LOGIN, true).commit();
	}

	// 登录用户的ID, 没有登录时为 ""
	public static String getUser_Id(Context context) {
		init(context);
		UserId = sp.getString(USER_ID, "");
		return UserId;
	}

	public static String getUserId() {
		return sp.getString(USER_ID, "");
	}

	// 未登录用户的临时ID, 第一次用时生成并保存
	public static String getTempId(Context context) {
		init(context);
		String tempId = sp.getString(TEMP_ID, "");
		if (tempId.equals("")) {
			tempId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(TEMP_ID, tempId).commit();
		}
		return tempId;
	}

	public static String getPid() {
		return sp.getString(PID, "");
	}

	public static String getNickname() {
		return sp.getString(NICKNAME, "");
	}

	public static String getIconUrl() {
		return sp.getString(HEADIMG, "");
	}

	// 登录成功或者修改资料后保存
	public static void saveLogin(LoginBean bean) {
		sp.edit().putString(USER_ID, bean.getUser_id()).putString(PID, bean.getPid())
				.putString(NICKNAME, bean.getNickName()).putString(HEADIMG, bean.getHeadimg())
				.putInt(SEX, bean.getSex()).putString(AGE, bean.getAge())
				.putString(HEIGHT, bean.getHeight()).putString(WEIGHT, bean.getWeight()).commit();
		UserId = bean.getUser_id();
	}

	public static LoginBean getLogin() {
		LoginBean bean = new LoginBean();
		bean.user_id = sp.getString(USER_ID, "");
		bean.pid = sp.getString(PID, "");
		bean.NickName = sp.getString(NICKNAME, "");
		bean.headimg = sp.getString(HEADIMG, "");
		bean.sex = sp.getInt(SEX, 0);
		bean.age = sp.getString(AGE, "");
		bean.height = sp.getString(HEIGHT, "");
		bean.weight = sp.getString(WEIGHT, "");
		return bean;
	}

	// 登出: 清掉登录用户的信息, 保留临时ID和第一次启动的标记
	public static void clearLogin() {
		sp.edit().remove(USER_ID).remove(PID).remove(NICKNAME).remove(HEADIMG).remove(SEX)
				.remove(AGE).remove(HEIGHT).remove(WEIGHT).commit();
	}
}
