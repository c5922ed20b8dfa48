/*
 * Parses a food search response: stores the inherited code and turns each element of the result
 * array into a SearchFoodOne that holds only its id and name, kept in foodList.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//食物列表
public class SearchFoodList extends BaseBean {

	private static final long serialVersionUID = -7905360171666161743L;

	private ArrayList<SearchFoodOne> foodList;

	/**
	 * 获取食物列表
	 */
	public ArrayList<SearchFoodOne> getFoodList() {
		return foodList;
	}

	/**
	 * 设置食物列表
	 */
	public void setFoodList(ArrayList<SearchFoodOne> foodList) {

		this.foodList = foodList;
	}

	@Override
     public void setJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		this.code = jsonObject.optString("code");
		//获取列表
		JSONArray foodArray = jsonObject.optJSONArray("result");
		// A new list is built on every call, so parsing again replaces earlier results instead of
		// appending; a missing id or name becomes an empty string through optString.
		foodList = new ArrayList<SearchFoodOne>();
		for (int i = 0; i < foodArray.length(); i++) {
			SearchFoodOne food =new SearchFoodOne();
			JSONObject foodObject = foodArray.optJSONObject(i);
			food.id = foodObject.optString("id");
			food.name = foodObject.optString("name");
			foodList.add(food);			
		}
		setFoodList(foodList);
	}
}
