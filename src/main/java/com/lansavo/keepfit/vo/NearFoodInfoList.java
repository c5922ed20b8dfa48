/*
 * Parses a detail reply into one NearFoodInfoBean. setJson copies the status code and the fields
 * of the "result" object with opt lookups, rebuilds the bean's sports list from the "sports"
 * value, and stores the bean as infoList.
 */
package com.lansavo.keepfit.vo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearFoodInfoList extends BaseBean {

	private static final long serialVersionUID = -5572586150133109192L;

	private NearFoodInfoBean infoList;

	
	
	public NearFoodInfoBean getFoodInfoList() {
		return infoList;
	}

	public void setFoodInfoList(NearFoodInfoBean infoList) {
		this.infoList = infoList;
	}

	@Override
	public void setJson(String json) throws JSONException {

		System.out.println("json   " + json);
		JSONObject jsonObject = new JSONObject(json);
		code = jsonObject.optString("code");
		JSONObject infoObject = jsonObject.optJSONObject("result");
		// A new bean on each call, so nothing from an earlier parse carries over.
		NearFoodInfoBean foodinfo = new NearFoodInfoBean();
		foodinfo.is_favorites = infoObject.optInt("is_favorites");
		foodinfo.food_id = infoObject.optString("food_id");
		foodinfo.name = infoObject.optString("name");
		foodinfo.image = infoObject.optString("image");
		foodinfo.iwidth = infoObject.optString("iwidth");
		foodinfo.iheight = infoObject.optString("iheight");
		foodinfo.level = infoObject.optString("level");
		foodinfo.author = infoObject.optString("author");
		foodinfo.author_pic = infoObject.optString("author_pic");
		foodinfo.shop = infoObject.optString("shop");
		// keepnum and upnum are kept as strings here, while is_favorites and audit are read as
		// ints.
		foodinfo.keepnum = infoObject.optString("keepnum");
		foodinfo.upnum = infoObject.optString("upnum");
		foodinfo.addtime = infoObject.optString("addtime");
		foodinfo.audit = infoObject.optInt("audit");
		foodinfo.fit_eval = infoObject.optString("fit_eval");
		foodinfo.nu_eval = infoObject.optString("nu_eval");
		foodinfo.heat = infoObject.optString("heat");
		foodinfo.shop_id = infoObject.optString("shop_id");
		// The "[]" default makes a missing key give an empty list. If "sports" holds an array,
		// optString yields its JSON text, which is parsed again. A plain non-array string makes
		// this constructor throw JSONException.
		JSONArray sportsArray = new JSONArray(infoObject.optString("sports", "[]"));
		// Relies on the new bean already having a non-null sports list. The list is cleared only
		// if it starts with entries.
		if (foodinfo.sports.size() != 0) {
			foodinfo.sports.clear();
		}
		for (int j = 0; j < sportsArray.length(); j++) {
			// toString turns each element into text, so 30 becomes "30" and a nested array becomes
			// its JSON text.
			foodinfo.sports.add(sportsArray.get(j).toString());
		}
		setFoodInfoList(foodinfo);
	}

}
