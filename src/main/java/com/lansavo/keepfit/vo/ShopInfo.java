/*
 * Parses the detail response for one shop: the code, the shop's own fields from the result object,
 * and its food array as ShopFood entries. Unlike the list parsers, it reads every key with a
 * strict getter, so any absent key stops setJson with a JSONException.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//商铺信息
public class ShopInfo extends BaseBean {
	private static final long serialVersionUID = 6892948383692442212L;

	private int id;
	private String name;
	private String address;
	private String audit;
	private String lat;
	private String lng;
	private ArrayList<ShopFood> food;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public ArrayList<ShopFood> getFood() {
		return food;
	}

	public void setFood(ArrayList<ShopFood> food) {
		this.food = food;
	}

	@Override
	public void setJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// Fields are assigned in the order they are read, so a JSONException partway through
		// leaves the earlier fields updated and the later ones holding their previous values.
		this.code = jsonObject.getString("code");
		System.out.println("////////////////////////"+json);
		JSONObject shopObject = jsonObject.getJSONObject("result");
		System.out.println(shopObject);
		// getInt throws unless shop_id converts to a number; the list parser instead keeps the
		// same key as a string.
		this.id = shopObject.getInt("shop_id");
		this.name = shopObject.getString("name");
		this.address = shopObject.getString("address");
		this.lat = shopObject.getString("lat");
		this.lng = shopObject.getString("lng");
		this.audit = shopObject.getString("audit");
		
		
		food = new ArrayList<ShopFood>();
		//获取美食列表
		JSONArray foodArray=shopObject.getJSONArray("food");
		for(int i=0;i<foodArray.length();i++){
			ShopFood shopFood =new ShopFood();
			JSONObject object =foodArray.getJSONObject(i);
			// Server keys map to differently named fields (food_id to id, food to name); width and
			// height stay as text, while upnum must convert to int.
			shopFood.id = object.getString("food_id");
			shopFood.name = object.getString("food");
			shopFood.level = object.getString("level");
			shopFood.image = object.getString("image");
			shopFood.width = object.getString("width");
			shopFood.height = object.getString("height");
			shopFood.upNum = object.getInt("upnum");
			food.add(shopFood);
		}
		System.out.println(food);
	}

}
