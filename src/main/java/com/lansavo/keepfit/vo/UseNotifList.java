/*
 * Parses the user notification response, whose result is an object that carries both the unread
 * indicator noread and the alltips array. Each array element becomes a UserNotifBean with nine
 * text fields copied under the same key names. The list is exposed through the getUsernotifbean
 * and setUsernotifbean pair.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用户通知列表
public class UseNotifList extends BaseBean {

	private static final long serialVersionUID = 8253308886631760995L;
	
	private String noread;
	private ArrayList<UserNotifBean> usernotiflist;
    
	
	
	public String getNoread() {
		return noread;
	}

	public void setNoread(String noread) {
		this.noread = noread;
	}

	public ArrayList<UserNotifBean> getUsernotifbean() {
		return usernotiflist;
	}

	public void setUsernotifbean(ArrayList<UserNotifBean> usernotiflist) {
		this.usernotiflist = usernotiflist;
	}

	@Override
	public void setJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		this.code = jsonObject.getString("code");
		//获取列表
		JSONObject result = jsonObject.getJSONObject("result");
		this.setNoread(result.getString("noread"));
		JSONArray jArray = result.getJSONArray("alltips");
		usernotiflist = new ArrayList<UserNotifBean>();
		for(int i=0;i<jArray.length();i++){
			UserNotifBean bean =  new UserNotifBean();			
			JSONObject myuploadObject = jArray.optJSONObject(i);
			// Per-notification keys are optional: a missing one yields an empty string, never
			// null.
			bean.addtime = myuploadObject.optString("addtime");
			bean.content = myuploadObject.optString("content");
			bean.fsid = myuploadObject.optString("fsid");
			bean.is_read = myuploadObject.optString("is_read");
			bean.tid = myuploadObject.optString("tid");
			bean.user_id = myuploadObject.optString("user_id");
			bean.is_global = myuploadObject.optString("is_global");
			bean.image_id = myuploadObject.optString("image_id");
			bean.shop_id = myuploadObject.optString("shop_id");
			usernotiflist.add(bean);
			
		}
			this.setUsernotifbean(usernotiflist);		
	}
}
