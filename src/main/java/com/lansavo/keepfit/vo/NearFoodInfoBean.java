/*
 * Holds the detail of one food picture as public fields read through getters; there are no
 * setters, so values are written straight to the fields. Most values are strings, counts such as
 * keepnum and upnum included, while is_favorites and audit are ints.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

//美食详情, 字段由 NearFoodInfoList 填
public class NearFoodInfoBean {

	public int is_favorites;// 是否已收藏
	public String food_id;
	public String name;
	public String image;
	public String iwidth;
	public String iheight;
	public String level;
	public String author;
	public String author_pic;
	public String shop;// 店名
	public String keepnum;// 收藏数
	public String upnum;// 上传人数
	public String addtime;
	public int audit;// 是否审核
	public String fit_eval;
	public String nu_eval;
	public String heat;// 热量
	public String shop_id;
	/**
	 * Starts as an empty list, so getSports never returns null when nothing is added. The getter
	 * hands out this same list, not a copy, so callers that change it change the bean.
	 */
	public ArrayList<String> sports = new ArrayList<String>();// 消耗热量需要的运动时间

	public int getIs_favorites() {
		return is_favorites;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getLevel() {
		return level;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthor_pic() {
		return author_pic;
	}

	public String getShop() {
		return shop;
	}

	public String getKeepnum() {
		return keepnum;
	}

	public String getUpnum() {
		return upnum;
	}

	public String getAddtime() {
		return addtime;
	}

	public int getAudit() {
		return audit;
	}

	public String getFit_eval() {
		return fit_eval;
	}

	public String getNu_eval() {
		return nu_eval;
	}

	public String getShop_id() {
		return shop_id;
	}

	public ArrayList<String> getSports() {
		return sports;
	}

}
