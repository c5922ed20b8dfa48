/*
 * A user notification as public string fields with no accessors; even flags such as is_read are
 * strings.
 */
package com.lansavo.keepfit.vo;

//用户的一条通知, 字段由 UseNotifList 填
public class UserNotifBean {

	public String addtime;
	public String content;
	public String fsid;
	public String is_read;
	public String tid;
	public String user_id;
	public String is_global;
	public String image_id;
	public String shop_id;

}
