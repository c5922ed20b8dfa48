/*
 * Parses a picture-list reply: each object in the "result" array becomes a FoodPicOne with its
 * image id, food id, image value and size. The objects are kept in array order in picList, which
 * getFoodList and setFoodList expose. Missing keys give empty strings.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodPicList extends BaseBean {

	private static final long serialVersionUID = -7905360171666161743L;

	private ArrayList<FoodPicOne> picList;

	public ArrayList<FoodPicOne> getFoodList() {
		return picList;
	}

	public void setFoodList(ArrayList<FoodPicOne> picList) {
		this.picList = picList;
	}

	@Override
	public void setJson(String json) throws JSONException {
		System.out.println("==================json=========" + json);
		JSONObject jsonObject = new JSONObject(json);
		code = jsonObject.optString("code");
		JSONArray foodArray = jsonObject.optJSONArray("result");
		FoodPicOne food = null;
		picList = new ArrayList<FoodPicOne>();
		for (int i = 0; i < foodArray.length(); i++) {
			food = new FoodPicOne();
			JSONObject foodObject = foodArray.optJSONObject(i);
			food.imageID = foodObject.optString("image_id");
			food.id = foodObject.optString("food_id");
			food.image = foodObject.optString("image");
			// Width and height are kept as strings here, unlike in FoodList, which reads them with
			// optInt.
			food.iwidth = foodObject.optString("iwidth");
			food.iheight = foodObject.optString("iheight");
			picList.add(food);
		}
		setFoodList(picList);
	}

}
