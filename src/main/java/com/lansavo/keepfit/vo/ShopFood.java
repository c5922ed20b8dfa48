package com.lansavo.keepfit.vo;

//商铺里的一个美食, 字段由 ShopInfo 填
public class ShopFood {

	public String id;// 食物ID
	public String name;// 食物名称
	public String level;// 评级
	public String image;// 图片地址, 没有图片时为空
	/**
	 * Width, height and the upload count have no getters; read the public fields.
	 */
	public String width;
	public String height;
	public int upNum;// 上传数

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getImage() {
		return image;
	}

}
