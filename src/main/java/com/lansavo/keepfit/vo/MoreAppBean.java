/*
 * One entry of a list of other apps: name, description, icon and download address, set on public
 * fields and read through getters.
 */
package com.lansavo.keepfit.vo;

//更多应用中的一个应用, 字段由 MoreAppList 填
public class MoreAppBean {

	public String description;
	public String name;
	public String image;// 图标地址
	public String download;// 下载地址

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDownload() {
		return download;
	}

}
