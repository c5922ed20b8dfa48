/*
 * Holds one dish's details, parsed from a JSON reply, with getters and setters over each field.
 * setJson reads the top-level code, the scalar fields from the "result" object, and a sports list
 * from the top level. It uses the strict get methods, so a missing key or a wrong type throws
 * JSONException. Any fields read before that point keep their new values.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodInfo extends BaseBean {

	private static final long serialVersionUID = -712543159285794832L;
	private String name;// 菜的名称
	private String image;// 菜的图片
	private String iwidth;// 图片宽度
	private String iheight;// 图片高度
	private String level;// 菜的级别
	private String author;// 作者
	private String authorPic;// 作者头像
	private String shopName;// 店名
	private String addTime;// 添加时间
	/**
	 * Read from the "fit_eval" string of the result object.
	 */
	private String fitEval;
	/**
	 * Read from the "nu_eval" string of the result object.
	 */
	private String nuEval;
	private int keepNum;// 收藏的个数
	private int id;// 菜的ID
	private int audit;// 是否被审核
	/**
	 * Read as an int from "is_favorites", so the reply must carry a number or a numeric string.
	 */
	private int is_favorites;
	/**
	 * Replaced by a new list on every setJson call. getSports returns that same list, not a copy.
	 */
	private ArrayList<String> sports;

	public int getIs_favorites() {
		return is_favorites;
	}

	public void setIs_favorites(int is_favorites) {
		this.is_favorites = is_favorites;
	}

	/**
	 * Comes from the "id" key of the result object.
	 */
	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIwidth() {
		return iwidth;
	}

	public void setIwidth(String iwidth) {
		this.iwidth = iwidth;
	}

	public String getIheight() {
		return iheight;
	}

	public void setIheight(String iheight) {
		this.iheight = iheight;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorPic() {
		return authorPic;
	}

	public void setAuthorPic(String authorPic) {
		this.authorPic = authorPic;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getKeepNum() {
		return keepNum;
	}

	public void setKeepNum(int keepNum) {
		this.keepNum = keepNum;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getAudit() {
		return audit;
	}

	public void setAudit(int audit) {
		this.audit = audit;
	}

	public String getFitEval() {
		return fitEval;
	}

	public void setFitEval(String fitUp) {
		this.fitEval = fitUp;
	}

	public String getNuEval() {
		return nuEval;
	}

	public void setNuEval(String nuUp) {
		this.nuEval = nuUp;
	}

	public ArrayList<String> getSports() {
		return sports;
	}

	public void setSports(ArrayList<String> sports) {
		this.sports = sports;
	}

	@Override
	public void setJson(String json) throws JSONException {
		// Malformed text throws JSONException here, before any field changes.
		JSONObject jsonObject = new JSONObject(json);
		System.out.println("jssss  " + json);
		code = jsonObject.getString("code");
		// Throws if "result" is missing or is not an object.
		JSONObject foodObject = jsonObject.getJSONObject("result");
		// getInt accepts a number or a numeric string and throws on anything else, so a missing
		// "id" aborts the parse.
		id = foodObject.getInt("id");
		name = foodObject.getString("name");
		image = foodObject.getString("image");
		iwidth = foodObject.getString("iwidth");
		iheight = foodObject.getString("iheight");
		level = foodObject.getString("level");
		author = foodObject.getString("author");
		authorPic = foodObject.getString("author_pic");
		shopName = foodObject.getString("shop");
		keepNum = foodObject.getInt("keepnum");
		addTime = foodObject.getString("addtime");
		audit = foodObject.getInt("audit");
		fitEval = foodObject.getString("fit_eval");
		nuEval = foodObject.getString("nu_eval");
		is_favorites = foodObject.getInt("is_favorites");
		// A fresh list each time means a repeated parse does not append to the sports of an
		// earlier one.
		sports = new ArrayList<String>();
		// "sports" is read from the top level, not from "result". Each entry is an array whose
		// first value is kept.
		JSONArray sportsArray = jsonObject.getJSONArray("sports");
		for (int i = 0; i < sportsArray.length(); i++) {
			JSONArray object = sportsArray.getJSONArray(i);
			// The cast throws ClassCastException, not JSONException, when the first value is not a
			// string. An empty inner array makes get(0) throw JSONException.
			sports.add((String) object.get(0));
		}
	}

}
