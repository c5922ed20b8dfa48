/*
 * One search result: a food's id and name, read through getters.
 */
package com.lansavo.keepfit.vo;

//搜索到的一个食物, 字段由 SearchFoodList 填
public class SearchFoodOne {

	public String id;
	public String name;

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

}
