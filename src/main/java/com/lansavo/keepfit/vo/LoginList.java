/*
 * Parses a login reply: it stores the status code and a LoginBean built from the user fields of
 * the "result" object, then makes that bean available through getLoginBean.
 */
package com.lansavo.keepfit.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginList extends BaseBean {

	private static final long serialVersionUID = -6439247141130794259L;

	private LoginBean loginBean;

	

	public LoginBean getLoginBean() {
		return loginBean;
	}

	public void setLoginBean(LoginBean loginBean) {
		this.loginBean = loginBean;
	}

	@Override
	public void setJson(String json) throws JSONException {

		JSONObject jsonObject = new JSONObject(json);
		code = jsonObject.optString("code");
		JSONObject resultObject = jsonObject.optJSONObject("result");
		// A new bean is built on each call and replaces the previous one, so old values never mix
		// with new ones.
		LoginBean bean = new LoginBean();
		bean.headimg = resultObject.optString("headimg");
		bean.NickName = resultObject.optString("NickName");
		bean.pid = resultObject.optString("pid");
		bean.user_id = resultObject.optString("user_id");
		bean.age = resultObject.optString("age");
		bean.height = resultObject.optString("height");
		bean.weight = resultObject.optString("weight");
		// sex is the only int field: it becomes 0 when the key is missing or not numeric. The
		// string fields become empty in that case.
		bean.sex = resultObject.optInt("sex");
		setLoginBean(bean);

	}

}
