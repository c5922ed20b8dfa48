/*
 * Parses a list reply: each object in the "result" array becomes a FoodOne, and the objects are
 * added to foodList in array order. Every lookup uses the opt methods, so a missing key gives an
 * empty string or 0 instead of throwing.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodList extends BaseBean {

	private static final long serialVersionUID = -7905360171666161743L;

	private ArrayList<FoodOne> foodList;

	public ArrayList<FoodOne> getFoodList() {
		return foodList;
	}

	public void setFoodList(ArrayList<FoodOne> foodList) {
		this.foodList = foodList;
	}

	@Override
	public void setJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		System.out.println("oo  " + json);
		code = jsonObject.optString("code");
		// The loop needs "result" to be an array, because optJSONArray yields null for a missing
		// key or a non-array value.
		JSONArray foodArray = jsonObject.optJSONArray("result");
		FoodOne food = null;
		foodList = new ArrayList<FoodOne>();
		for (int i = 0; i < foodArray.length(); i++) {
			food = new FoodOne();
			JSONObject foodObject = foodArray.optJSONObject(i);
			// The id comes from the "food_id" key and is kept as a string.
			food.id = foodObject.optString("food_id");
			food.name = foodObject.optString("name");
			food.image = foodObject.optString("image");
			// Width and height are read as ints here, and a non-numeric value becomes 0.
			food.iwidth = foodObject.optInt("iwidth");
			food.iheight = foodObject.optInt("iheight");
			food.level = foodObject.optString("level");
			food.shopName = foodObject.optString("shop");
			food.shopID = foodObject.optString("shop_id");
			food.keepNum = foodObject.optInt("keepnum");
			food.lat = foodObject.optString("lat");
			food.lng = foodObject.optString("lng");
			food.author = foodObject.optString("author");
			food.authorPic = foodObject.optString("author_pic");
			food.is_favorites = foodObject.optInt("is_favorites");
			food.image_id = foodObject.optString("image_id");
			foodList.add(food);
		}
		// This stores the same list that foodList already holds.
		setFoodList(foodList);
	}

}
