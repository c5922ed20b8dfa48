package com.lansavo.keepfit.vo;

//一个食物的一张图片, 字段由 FoodPicList 填
public class FoodPicOne {

	public String imageID;// 图片ID
	public String id;// 食物ID
	public String image;// 图片地址
	/**
	 * Width and height are strings here, unlike the ints in FoodOne.
	 */
	public String iwidth;
	public String iheight;

	public String getImageID() {
		return imageID;
	}

	public String getID() {
		return id;
	}

	public String getImage() {
		return image;
	}

}
