/*
 * Parses a shop search response into ShopOne entries, one for each element of the result array.
 * The code and result keys are required, but each shop's own fields fall back to empty strings
 * when absent, so a sparse entry still yields a ShopOne.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查询商铺列表
public class ShopList extends BaseBean {

	private static final long serialVersionUID = -2654993563965652050L;
	
    private ArrayList<ShopOne> shopList;
	
	public ArrayList<ShopOne> getShopList() {
		return shopList;
	}

	public void setShopList(ArrayList<ShopOne> shopList) {
		this.shopList = shopList;
	}

	@Override
	public void setJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		this.code = jsonObject.getString("code");
		System.out.println("-------------json------"+json);
		//获取列表
		JSONArray jArray = jsonObject.getJSONArray("result");
		// Reassigned on each call, so a second parse replaces the previous list; an empty result
		// array leaves the list empty, not null.
		shopList = new ArrayList<ShopOne>();
		for(int i=0;i<jArray.length();i++){
			ShopOne shop =  new ShopOne();			
			JSONObject shopObject = jArray.optJSONObject(i);
			shop.id = shopObject.optString("shop_id");
			shop.name = shopObject.optString("name");
			shop.address = shopObject.optString("address");
			shop.lat = shopObject.optString("lat");
			shop.lng = shopObject.optString("lng");
			shop.food = shopObject.optString("food");
			shop.distance = shopObject.optString("distance");
			shopList.add(shop);
			
		}
	}
}
