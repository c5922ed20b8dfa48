/*
 * One row of a user's uploads or favourites, joining shop, location, food and picture data as
 * public strings. Getters cover only some fields; coordinates, picture size and fid are read
 * straight from the fields.
 */
package com.lansavo.keepfit.vo;

//我的上传/我的收藏中的一条, 字段由 UserMyUploadList 填
public class UserMyUploadBean {

	public String shop_id;
	public String shop_name;
	public String address;
	public String lat;
	public String lng;
	public String food_id;
	public String food_name;
	public String level;
	public String image;
	public String iwidth;
	public String iheight;
	public String addtime;
	public String fid;
	public String image_id;

	public String getShop_id() {
		return shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getFood_id() {
		return food_id;
	}

	public String getFood_name() {
		return food_name;
	}

	public String getLevel() {
		return level;
	}

	public String getImage() {
		return image;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getImage_id() {
		return image_id;
	}

}
