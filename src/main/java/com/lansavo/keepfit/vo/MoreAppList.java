/*
 * Builds moreList, with one MoreAppBean per object in the "result" array, in array order. Each
 * entry holds the object's description, name, image and download strings, and missing keys give
 * empty strings.
 */
package com.lansavo.keepfit.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppList extends BaseBean {

	private static final long serialVersionUID = -2325407320877359986L;

	private ArrayList<MoreAppBean> moreList;

	public ArrayList<MoreAppBean> getMoreList() {
		return moreList;
	}

	public void setMoreList(ArrayList<MoreAppBean> moreList) {
		this.moreList = moreList;
	}

	@Override
	public void setJson(String json) throws JSONException {
		System.out.println("json   " + json);
		JSONObject jsonObject = new JSONObject(json);
		// A strict get, unlike the opt calls below: a reply without "code" throws JSONException
		// before the list is rebuilt, so the previous moreList stays.
		code = jsonObject.getString("code");
		JSONArray moreArray = jsonObject.optJSONArray("result");
		MoreAppBean more = null;
		// A new list on each call, so entries from an earlier parse are dropped.
		moreList = new ArrayList<MoreAppBean>();
		for (int i = 0; i < moreArray.length(); i++) {
			more = new MoreAppBean();
			JSONObject moreObject = moreArray.optJSONObject(i);
			more.description = moreObject.optString("description");
			more.name = moreObject.optString("name");
			more.image = moreObject.optString("image");
			more.download = moreObject.optString("download");
			moreList.add(more);
		}
		setMoreList(moreList);
	}
	
}
