/*
 * Carries the result of a favourite action. setJson reads the new favourite count and favourite
 * flag from "result". The row position, the button and the FoodOne are set only through setters,
 * and they link the reply back to the item that was tapped.
 */
package com.lansavo.keepfit.vo;

import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

public class NearFoodCollectBean extends BaseBean {

	private static final long serialVersionUID = -6736581624911812993L;

	private int pos;// 标记当前是哪个收藏按钮
	/**
	 * Holds a reference to a view inside a Serializable bean.
	 */
	private Button collect;
	private int keepnum;// 收藏数
	private int favorite;//是否收藏
	private FoodOne foodone;

	
	
	
	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public FoodOne getFoodone() {
		return foodone;
	}

	public void setFoodone(FoodOne foodone) {
		this.foodone = foodone;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public Button getCollect() {
		return collect;
	}

	public void setCollect(Button collect) {
		this.collect = collect;
	}

	public int getKeepnum() {
		return keepnum;
	}

	public void setKeepnum(int keepnum) {
		this.keepnum = keepnum;
	}

	@Override
	public void setJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		code = jsonObject.optString("code");
		JSONObject resultObject = jsonObject.optJSONObject("result");
		// Both values become 0 when their key is missing or not numeric.
		setKeepnum(resultObject.optInt("keepnum"));
		setFavorite(resultObject.optInt("is_favorites"));
	}

}
