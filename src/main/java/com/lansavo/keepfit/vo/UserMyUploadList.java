/*
 * Parses the list of the user's uploads, where each result element carries shop, food and image
 * fields, into UserMyUploadBean entries. The code and the result array are required; the fourteen
 * per-entry fields use optString, so any that are absent become empty strings.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的上传列表
public class UserMyUploadList extends BaseBean {

	private static final long serialVersionUID = -2654993563965652050L;
	
    private ArrayList<UserMyUploadBean> myuploadList;
	
	public ArrayList<UserMyUploadBean> getMyUploadList() {
		return myuploadList;
	}

	public void setMyUploadList(ArrayList<UserMyUploadBean> myuploadList) {
		this.myuploadList = myuploadList;
	}

	@Override
	public void setJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		this.code = jsonObject.getString("code");
		//获取列表
		JSONArray jArray = jsonObject.getJSONArray("result");
		// Built fresh on each call, so parsing again replaces the list rather than adding to it;
		// an empty result array gives an empty list.
		myuploadList = new ArrayList<UserMyUploadBean>();
		for(int i=0;i<jArray.length();i++){
			UserMyUploadBean bean =  new UserMyUploadBean();			
			JSONObject myuploadObject = jArray.optJSONObject(i);
			bean.shop_id = myuploadObject.optString("shop_id");
			bean.shop_name = myuploadObject.optString("shop_name");
			bean.address = myuploadObject.optString("address");
			bean.lat = myuploadObject.optString("lat");
			bean.lng = myuploadObject.optString("lng");
			bean.food_id = myuploadObject.optString("food_id");
			bean.food_name = myuploadObject.optString("food_name");
			bean.level = myuploadObject.optString("level");
			bean.image = myuploadObject.optString("image");
			// Image size arrives under iwidth and iheight and is kept as text, unlike the ShopInfo
			// food parser, which reads width and height keys.
			bean.iwidth = myuploadObject.optString("iwidth");
			bean.iheight = myuploadObject.optString("iheight");
			bean.addtime = myuploadObject.optString("addtime");
			bean.fid = myuploadObject.optString("fid");
			bean.image_id = myuploadObject.optString("image_id");
			myuploadList.add(bean);
			
		}
			this.setMyUploadList(myuploadList);		
	}
}
