/*
 * Parses the avatar response: stores the code and copies the headimg string from the result object
 * into image_url; if either key is missing, setJson throws JSONException.
 */
package com.lansavo.keepfit.vo;

import org.json.JSONException;
import org.json.JSONObject;

//用户头像
public class UserAccountIconList extends BaseBean {

	private static final long serialVersionUID = -8630508083383982137L;
	
	private String image_url;
    
	
	
	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	@Override
	public void setJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		System.out.println(json);
		code = jsonObject.getString("code");
		JSONObject result = jsonObject.getJSONObject("result");
		this.setImage_url(result.getString("headimg"));
	}
}
