/*
 * Carries a logged-in user's profile as public fields, all strings except the int sex. Only age,
 * height, weight and sex have setters, so those four can be edited after filling while the
 * identity fields stay getter-only.
 */
package com.lansavo.keepfit.vo;

//登录用户的资料, 字段由 LoginList 填
public class LoginBean {

	public String headimg;// 头像地址
	public String NickName;// 昵称
	public String pid;// 第三方账号ID
	public String user_id;
	public String age;
	public String height;
	public String weight;
	public int sex;

	public String getHeadimg() {
		return headimg;
	}

	public String getNickName() {
		return NickName;
	}

	public String getPid() {
		return pid;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
