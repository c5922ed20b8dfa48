package com.lansavo.keepfit.vo;

import java.io.Serializable;

//附近商铺列表中的一个商铺, 字段由 ShopList 填; 可序列化, 第一页存在本地缓存里
public class ShopOne implements Serializable {

	/**
	 * Keep this value fixed, because a new value makes pages already cached unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public String id;// 商铺ID
	public String name;// 商铺名称
	public String address;// 地址
	public String lat;
	public String lng;
	public String food;// 美食
	public String distance;// 距离

}
