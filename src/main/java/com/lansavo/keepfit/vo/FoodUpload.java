/*
 * Bean for an upload reply: setJson stores the status code and four string values from the
 * "result" object, which the getters then return.
 */
package com.lansavo.keepfit.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodUpload extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String imageID;
	private String foodID;
	private String shopID;
	private String isHeat;

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getIsHeat() {
		return isHeat;
	}

	public void setIsHeat(String isHeat) {
		this.isHeat = isHeat;
	}

	public String getFoodID() {
		return foodID;
	}

	public void setFoodID(String foodID) {
		this.foodID = foodID;
	}

	public String getShopID() {
		return shopID;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}

	/**
	 * Reads the ids returned by the upload from the "result" object. Missing keys give opt
	 * defaults; a reply without "result" keeps only its code.
	 */
	@Override
	public void setJson(String json) throws JSONException {
		System.out.println(json);
		// Malformed text is the only input that makes this method throw. Every later lookup is
		// opt-based.
		JSONObject jsonObject = new JSONObject(json);
		code = jsonObject.optString("code");
		JSONObject shopObject = jsonObject.optJSONObject("result");
		// When "result" is absent or not an object, the four fields keep whatever values they held
		// before.
		if (shopObject == null) {
			return;
		}
		imageID = shopObject.optString("image_id");
		foodID = shopObject.optString("food_id");
		shopID = shopObject.optString("shop_id");
		// is_heat is kept as a string, with no conversion to a boolean or a number.
		isHeat = shopObject.optString("is_heat");
	}

}
