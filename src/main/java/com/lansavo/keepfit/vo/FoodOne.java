/*
 * Holds one food picture from the nearby list as public fields that are filled from outside and
 * read through getters. Only keepNum and is_favorites have setters, so a favourite toggle can
 * change the count and the flag in place without rebuilding the entry.
 */
package com.lansavo.keepfit.vo;

//附近美食列表中的一个美食, 字段由 FoodList 填
public class FoodOne {

	public String id;// 食物ID
	public String name;// 食物名称
	public String image;// 图片地址
	public int iwidth;// 图片宽度
	public int iheight;// 图片高度
	public String level;// 评级
	public String shopName;// 店名
	public String shopID;// 店铺ID
	public int keepNum;// 收藏数
	public String lat;
	public String lng;
	public String author;// 上传者
	public String authorPic;// 上传者头像
	/**
	 * An int flag rather than a boolean: the tests read 1 after a favourite is set and 0 after it
	 * is taken back.
	 */
	public int is_favorites;// 是否已收藏
	public String image_id;// 图片ID

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public int getIwidth() {
		return iwidth;
	}

	public int getIheight() {
		return iheight;
	}

	public String getLevel() {
		return level;
	}

	public String getShopName() {
		return shopName;
	}

	public String getShopID() {
		return shopID;
	}

	public int getKeepNum() {
		return keepNum;
	}

	public void setKeepNum(int keepNum) {
		this.keepNum = keepNum;
	}

	public int getIs_favorites() {
		return is_favorites;
	}

	public void setIs_favorites(int is_favorites) {
		this.is_favorites = is_favorites;
	}

	public String getImage_id() {
		return image_id;
	}

}
