/*
 * Base for reply beans: it keeps the reply's status code and its explanation, and each subclass
 * fills its own fields from a JSON string in setJson.
 */
package com.lansavo.keepfit.vo;

import java.io.Serializable;

import org.json.JSONException;

public abstract class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String code;
	public String tip;//状态码说明
	
	
	
	public BaseBean() {
		super();
	}

	public BaseBean(String code, String tip) {
		super();
		this.code = code;
		this.tip = tip;
	}

	public abstract void setJson(String json) throws JSONException;

}
